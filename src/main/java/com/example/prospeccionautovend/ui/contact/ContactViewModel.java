/*
 * Keeps a screen label in LiveData, set to "Conection Center" when the ViewModel is built, and
 * getText hands it out typed as read-only LiveData.
 */
package com.example.prospeccionautovend.ui.contact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ContactViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ContactViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Conection Center");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
