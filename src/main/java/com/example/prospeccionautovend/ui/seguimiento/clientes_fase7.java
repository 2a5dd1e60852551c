/*
 * Shows the phase-seven follow-up clients of the current prospector and lets the user narrow the
 * list by typing. onCreate posts the prospector id, read from static fields of UbicacionFragment,
 * to a server script, turns each JSON object of the reply into a ClienteFase7 and hands the list
 * to MyAdapter. Each change in the search box runs the adapter's ClienteFilter, which matches the
 * text against each client's toString and republishes the matching subset. The home icon and the
 * back key both open menuActivity behind a blocking spinner, which onStop dismisses once this
 * screen is hidden.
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

public class clientes_fase7 extends AppCompatActivity {
    ListView listaFase7;
    EditText edtbuscar;
    ImageView home;
    String idProspectador, correo;
    String[] nombreCliente, fma, idInstancia, fechaAlta, ceve, idCliente;
    ProgressDialog progressDialog;
    PreparedStatement queryCeves, queryClientes, queryRows, updateCeve;
    ResultSet resultadoCeves, resultado, resultadoRows;
    /**
     * Starts as an empty array, so it is never null even when the request or the parsing fails.
     */
    JSONArray informacion = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase7 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);

        // Both values are read once here; the id is the only form field posted, and correo is used
        // again only when returning to the menu.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        // Stays empty when the request or the parsing fails, so the screen then shows an empty
        // list instead of stopping.
        ArrayList<ClienteFase7> clientes = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder().add("idProspectador", idProspectador).build();
        Request request = new Request.Builder().url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-siete.php")).post(formBody).build();
        try {
            // The call runs synchronously and the whole body is read as text; the HTTP status is
            // not checked, so a body that is not a JSON array ends in the JSONException branch.
            Response response = client.newCall(request).execute();
            String jsonData = response.body().string();
            try {
                informacion = new JSONArray(jsonData);
                // Every element must carry all six keys, because getString throws on a missing
                // key; that ends the loop and keeps only the clients added before it, so a bad
                // third element leaves two rows.
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject jsonObject = informacion.getJSONObject(i);
                    clientes.add(new ClienteFase7(jsonObject.getString("ID_CLIENTE"), jsonObject.getString("RAZON_SOCIAL"), jsonObject.getString("FMA"), jsonObject.getString("ID_INSTANCIA"), jsonObject.getString("FECHA_ALTA"), jsonObject.getString("CEVE")));
                }
            } catch (JSONException err) {
                err.printStackTrace();
                // Parse failures and network failures show the same message, so the user cannot
                // tell them apart.
                Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
            }
        } catch (IOException err) {
            err.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // The adapter copies clientes, so later changes to clientes do not reach the list.
        MyAdapter adapter = new MyAdapter(clientes_fase7.this, clientes);
        listaFase7.setAdapter(adapter);
        edtbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is the new query each time, so deleting back to an empty
                // box restores every client; filtering finishes asynchronously through the
                // adapter's single ClienteFilter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon reuses the back-key path, so both exits show the spinner and send the
                // same extras.
                onBackPressed();
            }
        });

    }
    @Override
    public void onStop() {
        // Dismisses the spinner that onBackPressed shows, once menuActivity covers this screen.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Keeps two lists: listaOriginal stays unchanged and is what every search scans, while
     * clientesList is the current subset that getView reads by position.
     */
    class MyAdapter extends ArrayAdapter<ClienteFase7> {
        private ArrayList<ClienteFase7> listaOriginal;
        private ArrayList<ClienteFase7> clientesList;
        Context context;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase7> clientesList) {
            // The base ArrayAdapter keeps its own item list, and getCount reports that list's
            // size; publishResults rebuilds it so it stays the same length as clientesList.
            super(c, R.layout.costumlist_fase7, R.id.textoNombreCliente, clientesList);
            this.clientesList = new ArrayList<ClienteFase7>();
            this.clientesList.addAll(clientesList);
            this.listaOriginal = new ArrayList<ClienteFase7>();
            this.listaOriginal.addAll(clientesList);

        }

        /**
         * Builds the row for a position in the current subset; the stripes follow that position,
         * so position 0 is gray #D0D0D0 and position 1 is white, and a client's row color can
         * change after filtering.
         */
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.costumlist_fase7, parent, false);
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            } else {
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            final TextView myTitle = row.findViewById(R.id.textoNombreCliente);
            final TextView myFma = row.findViewById(R.id.textoFma);
            final TextView myInstancia = row.findViewById(R.id.textoIdInstancia);
            final TextView myFA = row.findViewById(R.id.textoFechaAlta);
            final TextView myCeve = row.findViewById(R.id.textoCeve);

            final ClienteFase7 cliente = clientesList.get(position);

            myTitle.setText(cliente.getNombreCliente());
            myFma.setText(cliente.getFma());
            // The labels are added only here, so toString and the search see the bare values;
            // typing "ceve" matches a client only if one of its values contains that text.
            myInstancia.setText("ID Instancia: " + cliente.getIdInstancia());
            myFA.setText("Fecha Alta: " + cliente.getFechaAlta());
            myCeve.setText("Ceve: " + cliente.getCeve());

            return row;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every keystroke goes through the same
            // ClienteFilter instance.
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }

        /**
         * performFiltering runs on the Filter's worker thread and only reads listaOriginal;
         * publishResults runs on the UI thread and, after construction, is where clientesList and
         * the adapter items change.
         */
        private class ClienteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lowercasing both sides makes the match case-insensitive and a substring search
                // across all joined fields: typing "SOL" becomes "sol" and matches a client whose
                // toString is "Tienda Sol F1 ...".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase7> filteredItems = new ArrayList<ClienteFase7>();
                    int count = listaOriginal.size();
                    for (int i = 0; i < count; i++) {
                        ClienteFase7 cliente = listaOriginal.get(i);
                        if (cliente.toString().toLowerCase().contains(constraint)) {
                            filteredItems.add(cliente);
                        }
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        // An empty query returns listaOriginal itself, not a copy, so after
                        // publishResults clientesList and listaOriginal are the same list object.
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is always an ArrayList of ClienteFase7 built by performFiltering,
                // which is what makes this unchecked cast hold.
                clientesList = (ArrayList<ClienteFase7>) results.values;
                // notifica que los datos han cambiado
                notifyDataSetChanged();
                // cambia la lista de datos
                clear();
                // Re-adding each result to the base adapter keeps getCount equal to
                // clientesList.size(), which getView needs when it indexes clientesList by
                // position.
                int count = clientesList.size();
                for (int i = 0; i < count; i++) {
                    ClienteFase7 cliente = clientesList.get(i);
                    add(cliente);
                }
                notifyDataSetInvalidated();
            }
        }


    }

    /**
     * Holds the five fields shown in a row, as the strings read from the JSON reply.
     */
    public class ClienteFase7 {
        String nombreCliente = null;
        String fma = null;
        String idInstancia = null;
        String fechaAlta = null;
        String ceve = null;


        public ClienteFase7(String idCliente, String nombreCliente, String fma, String idInstancia, String fechaAlta, String ceve) {
            this.nombreCliente = nombreCliente;
            this.fma = fma;
            this.idInstancia = idInstancia;
            this.fechaAlta = fechaAlta;
            this.ceve = ceve;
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

        public String getIdInstancia() {
            return idInstancia;
        }

        public void setIdInstancia(String idInstancia) {
            this.idInstancia = idInstancia;
        }

        public String getFechaAlta() {
            return fechaAlta;
        }

        public void setFechaAlta(String fechaAlta) {
            this.fechaAlta = fechaAlta;
        }

        public String getCeve() {
            return ceve;
        }

        public void setCeve(String ceve) {
            this.ceve = ceve;
        }

        @Override
        public String toString() {
            // Joins the fields with single spaces in display order; this string is the text the
            // search matches against.
            return nombreCliente + " " + fma + " " + idInstancia + " " + fechaAlta + " " + ceve;
        }
    }


    @Override
    public void onBackPressed() {
        // The spinner cannot be cancelled and stays up until onStop dismisses it, which blocks
        // touches while menuActivity starts.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent menu = new Intent(getBaseContext(), menuActivity.class);
        menu.putExtra("correo", correo);
        // The prospector id is sent under the "nombreCompleto" key, which the menu does not read.
        menu.putExtra("nombreCompleto", idProspectador);
        menu.putExtra("seguimiento", 1);
        // finish is not called, so this screen stays on the back stack beneath the new menu
        // instance.
        startActivity(menu);
    }

}
