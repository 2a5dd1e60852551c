/*
 * Holds the label "Perfil" in LiveData from construction on, and getText returns it typed as
 * read-only LiveData for the profile screen.
 */
package com.example.prospeccionautovend.ui.perfil;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PerfilViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public PerfilViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Perfil");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
