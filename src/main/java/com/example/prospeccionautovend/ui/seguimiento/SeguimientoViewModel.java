/*
 * Holds the follow-up screen's header text in LiveData, set once in the constructor, which
 * SeguimientoFragment observes for its text_seguimiento view.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SeguimientoViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SeguimientoViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("CLIENTES EN SEGUIMIENTO");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
