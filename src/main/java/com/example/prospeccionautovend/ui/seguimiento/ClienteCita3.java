/*
 * Shows the appointments selected by the citasFaseTres flag for one client and controls the button
 * that adds a new one. onCreate fills four header views from the Intent, including
 * fechaModificacion, and takes the prospector and client ids back from two of them. With those ids
 * it posts a count request and then a list request, both with citasFaseTres set to "1" and the
 * other two flags "0". A count of five or more, or a failed count, hides the add controls. The
 * list reply becomes ClienteCita_3 items shown through CitasAdapter3.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteCita3 extends AppCompatActivity {
    RecyclerView recycler_view;
    CitasAdapter3 adapter;
    Button agrega;
    String id, tipo_cita, dia, hora, observaciones;

    //ResultSet bd
    ResultSet resultado;
    PreparedStatement queryCitas;
    ResultSet resultadoCount;
    PreparedStatement queryCount;
    TextView txtnuevacita;

    /**
     * Receives the count reply first and the list reply second; after onCreate it holds the list.
     */
    JSONArray informacion = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientecita3);
        //Texts View
        TextView textoIdPros= findViewById(R.id.textoIdPros);
        TextView textoNombreCliente = findViewById(R.id.textoNombreCliente);
        TextView textoIdCliente = findViewById(R.id.textoIdCliente);
        TextView textoFechaModificacion = findViewById(R.id.textoFechaModificacion);
        agrega = findViewById(R.id.nuevacita);
        recycler_view = findViewById(R.id.recycler_view);
        txtnuevacita= findViewById(R.id.txtnuevacita);

        //Datos recibidos en el Intent
        textoIdPros.setText(getIntent().getStringExtra("idProspectador"));
        textoNombreCliente.setText(getIntent().getStringExtra("razonSocial"));
        textoIdCliente.setText(getIntent().getStringExtra("idCliente"));
        textoFechaModificacion.setText(getIntent().getStringExtra("fechaModificacion"));

        // Both ids are read from the displayed text, so the Intent of the add button and both
        // requests send exactly what these views show.
        String idProspectador = textoIdPros.getText().toString();
        String idCliente = textoIdCliente.getText().toString();


        // The click opens seguimientoInserta with the two captured ids; it can only happen while
        // the button is visible.
        agrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, seguimientoInserta.class);
                intent.putExtra("idProspectador",idProspectador);
                intent.putExtra("idCliente",idCliente);
                // Flag name specific to this screen; the other two appointment screens use
                // paramAgregaCitaBotton and paramAgregaCitaBotton4.
                intent.putExtra("paramAgregaCitaBotton3", "1");
                startActivity(intent);
            }
        });

        List<ClienteCita_3> arrClienteCita3 = new ArrayList<>();

        OkHttpClient clientCount = new OkHttpClient();

        // Same fields and values as the list request further down; only the endpoint differs.
        RequestBody bodyCount = new FormBody.Builder()
                .add("idCliente", idCliente)
                .add("idProspectador", idProspectador)
                .add("citasFaseDos", "0")
                .add("citasFaseTres", "1")
                .add("citasFaseCuatro", "0")
                .build();

        Request requestCount = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/count-citas.php"))
                .post(bodyCount)
                .build();

        try {

            // A synchronous call: onCreate waits here for the reply, then reads the whole body as
            // a string.
            Response responseCount = clientCount.newCall(requestCount).execute();
            String contentCount = responseCount.body().string();
            informacion = new JSONArray(contentCount);
            int contar_count=0;
            // The loop overwrites contar_count with each element, so the last one decides:
            // [{"contar":2},{"contar":5}] gives 5, which reaches the limit and hides the controls;
            // an empty array gives 0.
            for (int x=0;x<informacion.length();x++){
                JSONObject objeto=informacion.getJSONObject(x);
                contar_count=objeto.getInt("contar");
            }if(contar_count>=5){
                // INVISIBLE keeps the layout space of the hidden views.
                agrega.setVisibility(View.INVISIBLE);
                txtnuevacita.setVisibility(View.INVISIBLE);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Without the count the limit of five cannot be checked, so no appointment is added.
            agrega.setVisibility(View.INVISIBLE);
            txtnuevacita.setVisibility(View.INVISIBLE);
        }

        OkHttpClient client = new OkHttpClient();


        RequestBody body = new FormBody.Builder()
                .add("idCliente", idCliente)
                .add("idProspectador", idProspectador)
                .add("citasFaseDos", "0")
                .add("citasFaseTres", "1")
                .add("citasFaseCuatro", "0")
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/citas-cliente.php"))
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String content = response.body().string();
            // Overwrites the count reply kept in informacion.
            informacion = new JSONArray(content);
            for (int x = 0; x < informacion.length(); x++) {
                JSONObject objeto = informacion.getJSONObject(x);
                // A missing key makes getString throw; the loop stops there, the items already
                // added are kept, and the toast is shown.
                String id = objeto.getString("id");
                String tipo_cita = objeto.getString("nombre");
                String dia = objeto.getString("dia_cita");
                String hora = objeto.getString("hora_cita");
                String observaciones = objeto.getString("observaciones");
                ClienteCita_3 citas3 = new ClienteCita_3(id,tipo_cita, dia, hora, observaciones);
                arrClienteCita3.add(citas3);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // Called whether or not the list request succeeded, so the screen always gets an adapter,
        // even for an empty list.
        setRecyclerView(arrClienteCita3);
    }

    /**
     * Installs a vertical LinearLayoutManager and a new CitasAdapter3 over the given list;
     * setHasFixedSize states that item changes do not resize the RecyclerView itself.
     */
    private void setRecyclerView(List<ClienteCita_3> lista){
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CitasAdapter3(this, lista);
        recycler_view.setAdapter(adapter);
    }

    //Datos de una cita
    public class ClienteCita_3{
        /**
         * Five strings copied from one reply object, where tipo_cita comes from "nombre", dia from
         * "dia_cita" and hora from "hora_cita". Being an inner class, each instance also refers to
         * its ClienteCita3.
         */
        String id, tipo_cita, dia,hora, observaciones;
        public ClienteCita_3(String id, String tipo_cita, String dia, String hora, String observaciones){
            this.id= id;
            this.tipo_cita=tipo_cita;
            this.dia= dia;
            this.hora=hora;
            this.observaciones =observaciones;
        }
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTipo_cita() {
            return tipo_cita;
        }

        public void setTipo_cita(String tipo_cita) {
            this.tipo_cita = tipo_cita;
        }

        public String getDia() {
            return dia;
        }

        public void setDia(String dia) {
            this.dia = dia;
        }

        public String getHora() {
            return hora;
        }

        public void setHora(String hora) {
            this.hora = hora;
        }

        public String getObservaciones() {
            return observaciones;
        }

        public void setObservaciones(String observaciones) {
            this.observaciones = observaciones;
        }
    }
}
