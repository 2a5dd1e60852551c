/*
 * Holds the label "Registro Cliente Nuevo" in LiveData from construction on; getText returns it
 * typed as read-only LiveData so observers cannot set it.
 */
package com.example.prospeccionautovend.ui.registro;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RegistroViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public RegistroViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Registro Cliente Nuevo");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
