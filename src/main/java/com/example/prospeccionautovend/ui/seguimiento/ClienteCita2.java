/*
 * Lists one client's appointments and decides whether another may be added. onCreate copies the
 * Intent extras into header views, then reads the prospector and client ids back from those views.
 * Those ids go into the add button's Intent and into two POST requests built with Servidor.url,
 * both sending the same form fields with only citasFaseDos set to "1". The count request runs
 * first and hides the add controls at five or more appointments, or when it fails. The list reply
 * is then turned into ClienteCita_2 items and handed to CitasAdapter through setRecyclerView.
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

public class ClienteCita2 extends AppCompatActivity {
    RecyclerView recycler_view;
    CitasAdapter adapter;
    Button agrega;
    String id, tipo_cita, dia, hora, observaciones;

    //ResultSet bd
    ResultSet resultado;
    PreparedStatement queryCitas;
    ResultSet resultadoCount;
    PreparedStatement queryCount;
    TextView txtnuevacita;

    /**
     * Holds the parsed reply of the latest request: the count reply is stored here first and then
     * replaced by the list reply.
     */
    JSONArray informacion = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientecita2);
        //Texts View
        TextView textoNombreCliente = findViewById(R.id.textoNombreCliente);
        TextView textoNombreContacto = findViewById(R.id.textoNombreContacto);
        TextView textoDireccion = findViewById(R.id.textoDireccion);
        TextView textoIdPros = findViewById(R.id.textoIdPros);
        TextView textoIdCliente = findViewById(R.id.textoIdCliente);
        agrega = findViewById(R.id.nuevacita);
        recycler_view = findViewById(R.id.recycler_view);
        txtnuevacita= findViewById(R.id.txtnuevacita);

        //Datos recibidos en el Intent
        textoNombreCliente.setText(getIntent().getStringExtra("razonSocial"));
        textoNombreContacto.setText(getIntent().getStringExtra("contacto"));
        textoDireccion.setText(getIntent().getStringExtra("direccion"));
        textoIdPros.setText(getIntent().getStringExtra("idProspectador"));
        textoIdCliente.setText(getIntent().getStringExtra("idCliente"));

        // The ids come from the views' text, not straight from the Intent, so changing how those
        // views are filled also changes what is sent to the server and to the next screen.
        String idProspectador = textoIdPros.getText().toString();
        String idCliente = textoIdCliente.getText().toString();


        // The listener captures the two local id strings; hiding the button below makes it
        // unreachable but leaves the listener attached.
        agrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, seguimientoInserta.class);
                intent.putExtra("idProspectador",idProspectador);
                intent.putExtra("idCliente",idCliente);
                // This flag name belongs to this screen; ClienteCita3 and ClienteCita4 send "1"
                // under paramAgregaCitaBotton3 and paramAgregaCitaBotton4 instead.
                intent.putExtra("paramAgregaCitaBotton", "1");
                startActivity(intent);
            }
        });

        List<ClienteCita_2> arrClienteCita2 = new ArrayList<>();

        // Count
        OkHttpClient clientCount = new OkHttpClient();
        // These fields are identical to those of the list request below; the number returned is
        // the one compared against the limit of five.
        RequestBody bodyCount = new FormBody.Builder()
                .add("idCliente", idCliente)
                .add("idProspectador", idProspectador)
                .add("citasFaseDos", "1")
                .add("citasFaseTres", "0")
                .add("citasFaseCuatro", "0")
                .build();
        Request requestCount = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/count-citas.php"))
                .post(bodyCount)
                .build();
        try {

            // execute() blocks until the server answers, and body().string() reads the whole reply
            // as text before it is parsed.
            Response responseCount = clientCount.newCall(requestCount).execute();
            String contentCount = responseCount.body().string();
            informacion = new JSONArray(contentCount);
            int contar_count=0;
            // Only the last element's "contar" survives the loop: a reply of
            // [{"contar":3},{"contar":6}] leaves 6 and hides the controls, while an empty array
            // leaves 0 and keeps them visible.
            for (int x=0;x<informacion.length();x++){
                JSONObject objeto=informacion.getJSONObject(x);
                contar_count=objeto.getInt("contar");
            }if(contar_count>=5){
                // INVISIBLE hides the button and its label but keeps their space in the layout.
                agrega.setVisibility(View.INVISIBLE);
                txtnuevacita.setVisibility(View.INVISIBLE);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Without the count the limit of five cannot be checked, so no appointment is added.
            agrega.setVisibility(View.INVISIBLE);
            txtnuevacita.setVisibility(View.INVISIBLE);
        }

        //lIST
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("idCliente", idCliente)
                .add("idProspectador", idProspectador)
                .add("citasFaseDos", "1")
                .add("citasFaseTres", "0")
                .add("citasFaseCuatro", "0")
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/citas-cliente.php"))
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String content = response.body().string();
            informacion = new JSONArray(content);
            for (int x = 0; x < informacion.length(); x++) {
                JSONObject objeto = informacion.getJSONObject(x);
                // getString throws JSONException when a key is absent; the loop then stops, items
                // added before it stay in the list, and the toast below is shown.
                String id = objeto.getString("id");
                String tipo_cita = objeto.getString("nombre");
                String dia = objeto.getString("dia_cita");
                String hora = objeto.getString("hora_cita");
                String observaciones = objeto.getString("observaciones");
                ClienteCita_2 citas = new ClienteCita_2(id,tipo_cita, dia, hora, observaciones);
                arrClienteCita2.add(citas);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // Reached after success or failure, so the adapter is always installed, possibly with an
        // empty or partial list.
        setRecyclerView(arrClienteCita2);
    }

    /**
     * Each call builds a vertical list with a new CitasAdapter; setHasFixedSize tells RecyclerView
     * that changes to the items do not change its own size.
     */
    private void setRecyclerView(List<ClienteCita_2> lista){
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CitasAdapter(this, lista);
        recycler_view.setAdapter(adapter);
    }

    //Datos de una cita
    public class ClienteCita_2{
        /**
         * Holds the five strings read from one JSON object: id, nombre, dia_cita, hora_cita and
         * observaciones. As a non-static inner class, each instance also keeps a reference to the
         * enclosing activity.
         */
        String id, tipo_cita, dia,hora, observaciones;
        public ClienteCita_2(String id, String tipo_cita, String dia, String hora, String observaciones){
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
