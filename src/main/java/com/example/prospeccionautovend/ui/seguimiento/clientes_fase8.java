/*
 * Shows the phase-eight follow-up clients of the current prospector, with the date of their first
 * load and the days elapsed, and lets the user narrow the list by typing. onCreate posts the
 * prospector id, read from static fields of UbicacionFragment, to a server script and turns each
 * JSON object of the reply into a ClienteFase8 for MyAdapter. Each change in the search box runs
 * ClienteFilter, which matches the lowercased text against each client's toString and republishes
 * the matches. Home and back both open menuActivity behind a spinner that onStop dismisses.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clientes_fase8 extends AppCompatActivity {
    ListView listaFase8;
    EditText edtbuscar;
    ImageView home;
    String idProspectador, correo;
    String[] nombreCliente, fma, fechaCarga, diasTrans, idCliente;
    ProgressDialog progressDialog;
    PreparedStatement queryClientes, queryRows;
    ResultSet resultado, resultadoRows;
    /**
     * Starts as an empty array, so it is never null even when the request or the parsing fails.
     */
    JSONArray informacion = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase8 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);

        // Read once when the screen is created; the id is the only form field posted, and correo
        // is used again only when returning to the menu.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        // Left empty when the request or the parsing fails, so the screen then shows no rows
        // instead of stopping.
        ArrayList<ClienteFase8> clientes = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder().add("idProspectador", idProspectador).build();
        Request request = new Request.Builder().url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-ocho.php")).post(formBody).build();
        try {
            // Runs synchronously and reads the whole body as text without checking the HTTP
            // status, so a reply that is not a JSON array goes to the JSONException branch.
            Response response = client.newCall(request).execute();
            String jsonData = response.body().string();
            try {
                informacion = new JSONArray(jsonData);
                // getString throws when an element lacks one of the five keys, which ends the
                // loop; clients parsed before that element remain, so a bad fourth element leaves
                // three rows.
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject jsonObject = informacion.getJSONObject(i);
                    clientes.add(new ClienteFase8(jsonObject.getString("ID_CLIENTE"), jsonObject.getString("RAZON_SOCIAL"), jsonObject.getString("FMA"), jsonObject.getString("FECHA_PRIMER_CARGA"), jsonObject.getString("DIAS_TRANSCURIDOS")));
                }
            } catch (JSONException err) {
                err.printStackTrace();
                // The same message covers both a malformed reply and a network failure.
                Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
            }
        } catch (IOException err) {
            err.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // Both internal lists of the adapter are copies of clientes.
        MyAdapter adapter = new MyAdapter(clientes_fase8.this, clientes);
        listaFase8.setAdapter(adapter);
        edtbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The full current text is the query each time, so clearing the box brings back
                // every client; the filtering itself finishes asynchronously.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed gives the icon the same spinner and the same extras
                // as the back key.
                onBackPressed();
            }
        });

    }
    @Override
    public void onStop() {
        // Dismisses the spinner shown by onBackPressed once menuActivity hides this screen.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * listaOriginal keeps every loaded client and is what each search scans; clientesList is the
     * visible subset that getView reads by position.
     */
    class MyAdapter extends ArrayAdapter<ClienteFase8> {
        private ArrayList<ClienteFase8> listaOriginal;
        private ArrayList<ClienteFase8> clientesList;
        Context context;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase8> clientesList) {
            // The base ArrayAdapter keeps a separate item list whose size getCount reports;
            // publishResults refills it so its length matches clientesList.
            super(c, R.layout.costumlist_fase8, R.id.textoNombreCliente, clientesList);
            this.context= c;
            this.clientesList = new ArrayList<ClienteFase8>();
            this.clientesList.addAll(clientesList);
            this.listaOriginal = new ArrayList<ClienteFase8>();
            this.listaOriginal.addAll(clientesList);

        }
        @Override
        public Filter getFilter() {
            // Built on first use and kept, so all keystrokes share one ClienteFilter.
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }

        /**
         * Reads the client at this position of the filtered subset; even positions get gray
         * #D0D0D0 and odd ones white, so position 2 is gray and position 3 white, counted within
         * the subset.
         */
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.costumlist_fase8, parent, false);
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            } else {
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            final TextView myDiasTrasc = row.findViewById(R.id.textoDiasTrans);
            final TextView myFechaCarga = row.findViewById(R.id.textoFechaCarga);
            final TextView myTitle = row.findViewById(R.id.textoNombreCliente);
            final TextView myFma = row.findViewById(R.id.textoFma);

            final ClienteFase8 cliente = clientesList.get(position);

            myTitle.setText(cliente.getNombreCliente());
            myFma.setText(cliente.getFma());
            // The "Días: " and "Fecha Primera Carga: " labels are added only here, so the search
            // matches the bare values and not the labels.
            myDiasTrasc.setText("D\u00edas: " + cliente.getDiasTrans());
            myFechaCarga.setText("Fecha Primera Carga: " + cliente.getFechaCarga());

            return row;
        }

        /**
         * performFiltering runs on the Filter's worker thread and only reads listaOriginal;
         * publishResults runs on the UI thread and swaps in the new subset.
         */
        private class ClienteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both the query and each client's text are lowercased, so typing "SOL" matches a
                // client whose toString is "Tienda Sol F1 ..." anywhere across the joined fields.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase8> filteredItems = new ArrayList<ClienteFase8>();
                    int count = listaOriginal.size();
                    for (int i = 0; i < count; i++) {
                        ClienteFase8 cliente = listaOriginal.get(i);
                        if (cliente.toString().toLowerCase().contains(constraint)) {
                            filteredItems.add(cliente);
                        }
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        // An empty query hands back listaOriginal itself, so afterwards
                        // clientesList and listaOriginal are one list object.
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // ClienteFase8 in values.
                clientesList = (ArrayList<ClienteFase8>) results.values;
                // notifica que los datos han cambiado
                notifyDataSetChanged();
                // cambia la lista de datos
                clear();
                // Refilling the base adapter with each result keeps getCount equal to
                // clientesList.size(), so getView never asks clientesList for a position past its
                // end.
                int count = clientesList.size();
                for (int i = 0; i < count; i++) {
                    ClienteFase8 cliente = clientesList.get(i);
                    add(cliente);
                }
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds the four fields shown in a row, as the strings read from the JSON reply.
     */
    public class ClienteFase8 {
        String nombreCliente = null;
        String fma = null;
        String fechaCarga = null;
        String diasTrans = null;

        public ClienteFase8(String idCliente, String nombreCliente, String fma, String fechaCarga, String diasTrans) {
            this.nombreCliente = nombreCliente;
            this.fma = fma;
            this.fechaCarga = fechaCarga;
            this.diasTrans = diasTrans;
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

        public String getFechaCarga() {
            return fechaCarga;
        }

        public void setFechaCarga(String fechaCarga) {
            this.fechaCarga = fechaCarga;
        }

        public String getDiasTrans() {
            return diasTrans;
        }

        public void setDiasTrans(String diasTrans) {
            this.diasTrans = diasTrans;
        }
        @Override
        public String toString() {
            // Joins the four fields with single spaces in display order; this string is what the
            // search matches against.
            return nombreCliente + " " + fma + " " + fechaCarga + " " + diasTrans;
        }
    }
    @Override
    public void onBackPressed() {
        // The spinner cannot be cancelled and stays until onStop dismisses it, covering the screen
        // while menuActivity starts.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent menu = new Intent(getBaseContext(), menuActivity.class);
        menu.putExtra("correo", correo);
        // The prospector id travels under "nombreCompleto"; the menu reads only "seguimiento".
        menu.putExtra("nombreCompleto", idProspectador);
        menu.putExtra("seguimiento", 1);
        // finish is not called, so this screen stays on the back stack beneath the new menu
        // instance.
        startActivity(menu);
    }

}
