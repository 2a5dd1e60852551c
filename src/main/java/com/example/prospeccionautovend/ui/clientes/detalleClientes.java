/*
 * Shows one client's name and id and opens one of two next screens for that client. The
 * first-appointment button opens seguimientoInserta with agregaPrimerCita = "1" to book the first
 * appointment. The reject button opens CausasWeb with RechazoFaseUno = "1". Both buttons forward
 * the same four values read in onCreate, so the next screen gets exactly what arrived here, or the
 * session fallback.
 */
package com.example.prospeccionautovend.ui.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.ui.seguimiento.CausasWeb;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

/**
 * Client detail, opened with razonSocial and idCliente. It schedules the client's first
 * appointment or opens the rejection causes.
 */
public class detalleClientes extends AppCompatActivity {

    /**
     * Set once in onCreate and only read afterwards by both click listeners, so a later click
     * forwards these stored values rather than reading the intent again.
     */
    String razonSocial, idCliente, idProspectador, correo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_clientes);

        razonSocial = getIntent().getStringExtra("razonSocial");
        idCliente = getIntent().getStringExtra("idCliente");
        // An extra that is present wins even if its value is null. Only a missing key falls back
        // to the static that UbicacionFragment fills from the stored session, and that static is
        // still null if that fragment has not run in this process. The same rule applies to correo
        // on the next line.
        idProspectador = getIntent().hasExtra("idProspectador") ? getIntent().getStringExtra("idProspectador") : UbicacionFragment.idProspectadorG;
        correo = getIntent().hasExtra("correo") ? getIntent().getStringExtra("correo") : UbicacionFragment.correoG;

        TextView textoNombreCliente = findViewById(R.id.textoNombreCliente);
        TextView textoIdCliente = findViewById(R.id.textoIdCliente);
        Button primerCita = findViewById(R.id.primerCita);
        Button rechazar = findViewById(R.id.rechazar);

        textoNombreCliente.setText(razonSocial);
        // String concatenation turns a missing idCliente extra into the text "ID: null" rather
        // than failing.
        textoIdCliente.setText("ID: " + idCliente);

        primerCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(detalleClientes.this, seguimientoInserta.class);
                intent.putExtra("correo", correo);
                intent.putExtra("razonSocial", razonSocial);
                intent.putExtra("idCliente", idCliente);
                intent.putExtra("idProspectador", idProspectador);
                intent.putExtra("agregaPrimerCita", "1");
                startActivity(intent);
            }
        });

        rechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(detalleClientes.this, CausasWeb.class);
                intent.putExtra("correo", correo);
                intent.putExtra("razonSocial", razonSocial);
                intent.putExtra("idCliente", idCliente);
                intent.putExtra("idProspectador", idProspectador);
                intent.putExtra("RechazoFaseUno", "1");
                startActivity(intent);
            }
        });
    }
}
