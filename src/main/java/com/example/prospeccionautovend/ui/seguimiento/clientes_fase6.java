/*
 * Shows the current prospector's phase-six clients in a list that narrows as text is typed.
 * onCreate posts the prospector id to the clientes-fase-seis endpoint, builds a ClienteFase6 from
 * each object of the returned JSON array, and passes the list to MyAdapter. MyAdapter's
 * ClienteFilter matches the search text against each client's name, FMA and two dates. Rows are
 * display only. The home icon and the back key both open menuActivity with the prospector's mail
 * and id, under a spinner that onStop dismisses.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.menuActivity;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clientes_fase6 extends AppCompatActivity {

    ProgressDialog progressDialog;

    ListView listaFase6;

    ImageView home;

    EditText edtbuscar;

    ResultSet resultado, resultRow;

    PreparedStatement queryClientes, queryRows;

    String idProspectador, correo;

    String[] fechaConsumacion,
            nombreCliente,
            idCliente,
            fma,
            fechaProgramada;

    JSONArray informacion = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase6 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        // Created once here and shown again by each back press; onStop dismisses it.
        progressDialog = new ProgressDialog(clientes_fase6.this);

        // Both come from static fields, so they must already hold values when this activity is
        // created; only idProspectador is posted.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        ArrayList<ClienteFase6> clientes = new ArrayList<ClienteFase6>();

        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-seis.php"))
                .post(body)
                .build();

        try {

            // execute() is synchronous: onCreate waits for the reply, and a failed call or body
            // read goes to the catch below with the list left as built so far.
            Response response = client.newCall(request).execute();
            final String Info = response.body().string();
            // A body that is not a JSON array throws JSONException here, so the toast shows and
            // the list stays empty.
            informacion = new JSONArray(Info);

            for (int i = 0; i < informacion.length(); i++) {
                JSONObject jobject = informacion.getJSONObject(i);
                // Arguments follow the constructor's order: ID_CLIENTE, RAZON_SOCIAL, FMA,
                // FECHA_PROGRAMADA, FECHA_CONSUMACION. A missing key throws JSONException, ends
                // the loop, and keeps the clients parsed so far.
                clientes.add(new ClienteFase6(
                        jobject.getString("ID_CLIENTE"),
                        jobject.getString("RAZON_SOCIAL"),
                        jobject.getString("FMA"),
                        jobject.getString("FECHA_PROGRAMADA"),
                        jobject.getString("FECHA_CONSUMACION")
                ));
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        // Built even after a failure, so the screen shows only what was parsed before the error,
        // possibly nothing.
        MyAdapter adapter = new MyAdapter(this, clientes);

        listaFase6.setAdapter(adapter);

        edtbuscar.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the full original list with the whole current text.
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the back key, so both lead to the menu screen.
                onBackPressed();
            }
        });

    }

    // Clase para el frontend en las fases 6

    public class ClienteFase6{

        /**
         * Holds the four values shown in a row, exactly as received; getView reads them directly.
         */
        String  nombreCliente = null,
                fma = null,
                fechaProgramada = null,
                fechaConsumacion = null;

        public ClienteFase6(String idCliente,
                            String nombreCliente,
                            String fma,
                            String fechaProgramada,
                            String fechaConsumacion) {
            this.nombreCliente = nombreCliente;
            this.fma = fma;
            this.fechaProgramada = fechaProgramada;
            this.fechaConsumacion = fechaConsumacion;
        }

        public String getNombreCliente() {
            return nombreCliente;
        }

        public void setNombreCliente(String nombreCliente) {
            this.nombreCliente = nombreCliente;
        }

        public String getFma() {
            return fma;
        }

        public void setFma(String fma) {
            this.fma = fma;
        }

        public String getFechaProgramada() {
            return fechaProgramada;
        }

        public void setFechaProgramada(String fechaProgramada) {
            this.fechaProgramada = fechaProgramada;
        }

        public String getFechaConsumacion() {
            return fechaConsumacion;
        }

        public void setFechaConsumacion(String fechaConsumacion) {
            this.fechaConsumacion = fechaConsumacion;
        }

        /**
         * Search text: name, FMA, scheduled date and completion date joined by spaces. For
         * example, name "Acme" and FMA "X1" give "Acme X1 ...", so the query "x1" matches after
         * lowercasing.
         */
        public String toString(){
            return (nombreCliente + " " + fma + " " + fechaProgramada + " " + fechaConsumacion);
        }
    }

    // Adapter que muestra la informacion de los clientes en las fases 6

    class MyAdapter extends ArrayAdapter<ClienteFase6> {

        Context context;
        /**
         * listaOriginal is the unfiltered copy each search scans; clientesList holds the rows
         * currently drawn by getView.
         */
        private ArrayList<ClienteFase6> clientesList, listaOriginal;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase6> clientes) {
            // The list given to super becomes the adapter's own item list, which getCount reads
            // and publishResults clears and refills.
            super(c, R.layout.costumlist_fase6, R.id.textoNombreCliente, clientes);
            this.context = c;
            clientesList = new ArrayList<>();
            clientesList.addAll(clientes);
            listaOriginal = new ArrayList<>();
            listaOriginal.addAll(clientes);
        }
        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later keystroke.
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.costumlist_fase6, parent, false);

            // Alternates gray and white by position in the current filtered list, starting with
            // gray at position 0.
            if (position % 2 == 0){
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            }else{
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            TextView nombreClienteTV = row.findViewById(R.id.textoNombreCliente);
            TextView fmaTV = row.findViewById(R.id.textoFma);
            TextView fechaProgramadaTV = row.findViewById(R.id.textoFechaProgramada);
            TextView fechaConsumacionTV = row.findViewById(R.id.textoFechaConsumacion);

            // Reads clientesList, which publishResults keeps in the same order as the adapter's
            // own list.
            ClienteFase6 cliente = clientesList.get(position);

            nombreClienteTV.setText(cliente.nombreCliente);
            fmaTV.setText(cliente.fma);
            fechaProgramadaTV.setText("Fecha Programada: " + cliente.fechaProgramada);
            fechaConsumacionTV.setText("Fecha Consumación: " + cliente.fechaConsumacion);

            return row;
        }
        private class ClienteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercased so that, with the candidate text also lowercased, "ACME" and "acme"
                // match alike.
                constraint = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // A non-empty query collects the matching clients in original order; an empty one
                // returns listaOriginal itself, restoring the full list.
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase6> filterList = new ArrayList<>();
                    for (int i = 0, l = listaOriginal.size(); i < l; i++) {
                        ClienteFase6 cliente = listaOriginal.get(i);
                        if (cliente.toString().toLowerCase().contains(constraint)) {
                            filterList.add(cliente);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    synchronized (this) {
                        results.values = listaOriginal;
                        results.count = listaOriginal.size();
                    }
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result replaces clientesList, then the adapter's own list is cleared and
                // refilled in the same order so the row count and the rows drawn agree.
                clientesList = (ArrayList<ClienteFase6>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = clientesList.size(); i < l; i++) {
                    add(clientesList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Closes the spinner opened by onBackPressed, so it does not remain once menuActivity covers
     * this screen.
     */
    @Override
    public void onStop() {

        // Cierra el progressDialog

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onStop();

    }

    /**
     * Does not call super, so back never finishes this activity. It reuses the dialog from
     * onCreate as a non-cancelable spinner and opens menuActivity with idProspectador under
     * nombreCompleto and seguimiento set to 1.
     */
    @Override
    public void onBackPressed(){
        // Muestra un ProgressDialog

        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Se dirije a la activity menuActivity

        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra("correo", correo);
        intent.putExtra("nombreCompleto", idProspectador);
        intent.putExtra("seguimiento", 1);
        startActivity(intent);
    }
}
