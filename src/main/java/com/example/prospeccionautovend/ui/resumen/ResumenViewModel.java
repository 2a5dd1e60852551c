/*
 * Holds one LiveData string, set once in the constructor and exposed read-only through getText;
 * the fragments here observe it without using the value.
 */
package com.example.prospeccionautovend.ui.resumen;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResumenViewModel extends ViewModel {

        private MutableLiveData<String> mText;

        public ResumenViewModel() {
            mText = new MutableLiveData<>();
            mText.setValue("Conection Center");
        }

        public LiveData<String> getText() {
            return mText;
        }
    }
