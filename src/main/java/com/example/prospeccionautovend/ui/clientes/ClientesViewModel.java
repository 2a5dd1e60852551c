/*
 * Keeps the title text "Repositorio de Clientes" in LiveData, set once by the constructor and
 * exposed read-only through getText.
 */
package com.example.prospeccionautovend.ui.clientes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ClientesViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ClientesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Repositorio de Clientes");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
