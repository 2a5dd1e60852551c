/*
 * Loads the server's location page for one client into a WebView, with a reject button that opens
 * CausasWeb marked with RechazoUbicacion. The URL is built through Servidor.url, so the host
 * follows the prospeccion.servidor property at the moment the screen opens.
 */
package com.example.prospeccionautovend.ui.ubicacion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.seguimiento.CausasWeb;

/**
 * Shows the client's location page from the server, with the option to reject the client.
 */
public class ubicacionClientes extends AppCompatActivity {

    String razonSocial, idCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacion_clientes);

        razonSocial = getIntent().getStringExtra("razonSocial");
        idCliente = getIntent().getStringExtra("idCliente");

        TextView textoNombreCliente = findViewById(R.id.textoNombreCliente);
        Button rechazar = findViewById(R.id.rechazar);
        textoNombreCliente.setText(razonSocial);

        WebView wv = findViewById(R.id.wv1);
        // Setting a plain WebViewClient makes links and redirects load inside this WebView instead
        // of being handed to another app.
        wv.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // idCliente is appended without encoding, so a missing extra produces the query
        // idCliente=null.
        wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/ubicacion-cliente.php?idCliente=" + idCliente));

        rechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ubicacionClientes.this, CausasWeb.class);
                intent.putExtra("razonSocial", razonSocial);
                intent.putExtra("idCliente", idCliente);
                // Unlike detalleClientes, the prospector here comes only from the session static,
                // and no correo extra is passed on to CausasWeb.
                intent.putExtra("idProspectador", UbicacionFragment.idProspectadorG);
                intent.putExtra("RechazoUbicacion", "1");
                startActivity(intent);
            }
        });
    }
}
