/*
 * Shows the current prospector's appointment page from the server inside a WebView. The prospector
 * id is read from UbicacionFragment's static field and passed as a query parameter.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.resumen.ResumenViewModel;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

public class AgendaFase extends Fragment {
    WebView wv;
    String idProspectador;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ResumenViewModel resumenViewModel =
                ViewModelProviders.of(this).get(ResumenViewModel.class);
        View root = inflater.inflate(R.layout.fragment_agenda_fase, container, false);
        // The observer callback is empty, so the ViewModel text never reaches the layout.
        resumenViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {

            }
        });

        idProspectador = UbicacionFragment.idProspectadorG;

        WebView wv = root.findViewById(R.id.wv2);
        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        wv.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The id is concatenated as-is into the query string; if the static field is still null,
        // the URL carries the text "null".
        wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/cita-general.php?idProspectador="+idProspectador));

        return root;
    }
}
