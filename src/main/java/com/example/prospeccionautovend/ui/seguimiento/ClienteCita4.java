/*
 * Lists one client's appointments for the citasFaseCuatro flag and limits when a new appointment
 * may be added. onCreate writes the Intent extras into four header views and reads the two ids
 * back from them for the add button and for two server requests. The requests post identical form
 * fields, with citasFaseCuatro "1" and the other flags "0", first to count-citas.php and then to
 * citas-cliente.php. The count hides the add button and its label at five or more, or when it
 * cannot be read. Each object in the list reply becomes a ClienteCita_4 shown by CitasAdapter4.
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

public class ClienteCita4 extends AppCompatActivity {
    RecyclerView recycler_view;
    CitasAdapter4 adapter;
    Button agrega;
    String id, tipo_cita, dia, hora, observaciones;

    //ResultSet bd
    ResultSet resultado;
    PreparedStatement queryCitas;
    ResultSet resultadoCount;
    PreparedStatement queryCount;
    TextView txtnuevacita;


    /**
     * Reused for both replies: the count reply is parsed into it first, and the list reply
     * replaces it.
     */
    JSONArray informacion = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientecita4);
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

        // The ids are the views' text, not the raw extras, so what the screen shows is what the
        // requests and the next screen receive.
        String idProspectador = textoIdPros.getText().toString();
        String idCliente = textoIdCliente.getText().toString();


        // Captures the two ids for seguimientoInserta; a hidden button cannot be tapped, so this
        // runs only when the count allowed it.
        agrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, seguimientoInserta.class);
                intent.putExtra("idProspectador",idProspectador);
                intent.putExtra("idCliente",idCliente);
                // The flag name marks this screen; the sibling screens send "1" under
                // paramAgregaCitaBotton and paramAgregaCitaBotton3.
                intent.putExtra("paramAgregaCitaBotton4", "1");
                startActivity(intent);
            }
        });

        List<ClienteCita_4> arrClienteCita4 = new ArrayList<>();

        OkHttpClient clientCount = new OkHttpClient();

        // Identical to the list request's fields, so both calls name the same client, prospector
        // and flags.
        RequestBody bodyCount = new FormBody.Builder()
                .add("idCliente", idCliente)
                .add("idProspectador", idProspectador)
                .add("citasFaseDos", "0")
                .add("citasFaseTres", "0")
                .add("citasFaseCuatro", "1")
                .build();

        Request requestCount = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/count-citas.php"))
                .post(bodyCount)
                .build();

        try {

            // Blocks until the server replies; the full body is then read as a string and parsed
            // as a JSON array.
            Response responseCount = clientCount.newCall(requestCount).execute();
            String contentCount = responseCount.body().string();
            informacion = new JSONArray(contentCount);
            int contar_count=0;
            // Each pass overwrites contar_count, so the final element decides: [{"contar":4}]
            // keeps the controls visible, [{"contar":1},{"contar":7}] hides them, and an empty
            // array counts as 0.
            for (int x=0;x<informacion.length();x++){
                JSONObject objeto=informacion.getJSONObject(x);
                contar_count=objeto.getInt("contar");
            }if(contar_count>=5){
                // INVISIBLE removes the views from sight while keeping their space in the layout.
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
                .add("citasFaseTres", "0")
                .add("citasFaseCuatro", "1")
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/citas-cliente.php"))
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            String content = response.body().string();
            // Replaces the count reply held in informacion with the list reply.
            informacion = new JSONArray(content);
            for (int x = 0; x < informacion.length(); x++) {
                JSONObject objeto = informacion.getJSONObject(x);
                // getString throws when a key is missing; the remaining objects are skipped,
                // earlier items stay in the list, and the toast appears.
                String id = objeto.getString("id");
                String tipo_cita = objeto.getString("nombre");
                String dia = objeto.getString("dia_cita");
                String hora = objeto.getString("hora_cita");
                String observaciones = objeto.getString("observaciones");
                ClienteCita_4 citas4 = new ClienteCita_4(id,tipo_cita, dia, hora, observaciones);
                arrClienteCita4.add(citas4);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // Runs after both outcomes, so a failed list request still leaves an adapter over an empty
        // or partial list.
        setRecyclerView(arrClienteCita4);
    }

    /**
     * Sets a vertical LinearLayoutManager and a fresh CitasAdapter4 for the list; setHasFixedSize
     * declares that item changes do not alter the RecyclerView's own size.
     */
    private void setRecyclerView(List<ClienteCita_4> lista){
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CitasAdapter4(this, lista);
        recycler_view.setAdapter(adapter);
    }

    //Datos de una cita
    public class ClienteCita_4{
        /**
         * One appointment's five strings from the reply, with tipo_cita taken from "nombre". As an
         * inner class, each instance holds a reference to its ClienteCita4.
         */
        String id, tipo_cita, dia,hora, observaciones;
        public ClienteCita_4(String id, String tipo_cita, String dia, String hora, String observaciones){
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
