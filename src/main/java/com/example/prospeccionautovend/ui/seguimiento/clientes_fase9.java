/*
 * Shows the prospector's phase-nine clients in a searchable list. onCreate posts the prospector
 * id, read from UbicacionFragment's static fields, to a server script, turns each JSON object of
 * the returned array into a ClienteFase9 and hands the list to MyAdapter. Typing in the search box
 * runs the adapter's ClienteFilter, which matches the text against each client's toString and
 * swaps the visible rows. The back action and the home icon both show a spinner and open
 * menuActivity with the e-mail, the prospector id and a seguimiento flag; onStop dismisses that
 * spinner.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.annotation.SuppressLint;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class clientes_fase9 extends AppCompatActivity {

    ProgressDialog progressDialog;
    //BASE DE DATOS
    ResultSet resultado;
    //CONSULTA
    PreparedStatement queryClientes;
    //CONSULTA DE NUMERO DE FILAS
    PreparedStatement queryRows;
    ResultSet resultadoRows;
    /**
     * Copied from UbicacionFragment in onCreate and forwarded as extras when leaving for
     * menuActivity.
     */
    String correo;
    String idProspectador;

    ImageView home;
    EditText edtbuscar;

    //RESPUESTA DE LA API
    JSONArray informacion = new JSONArray();

    ListView listaFase9;
    String[] idCliente;
    String[] nombreCliente;
    String[] fma;
    String[] fechaPrimerCarga;
    String[] fechaUltimaVenta;
    String[] ventaPromSem;
    String[] ventaAcum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase9 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);
        // Both values are static fields on UbicacionFragment, so they hold whatever that fragment
        // last stored there.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        ArrayList<ClienteFase9> items = new ArrayList<>();

        //APIS
        //CLIENTES EN FASE 9
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-nueve.php"))
                .post(body).build();
        try {
            // execute() is synchronous, so onCreate waits here until the server answers or the
            // call fails.
            Response response = client.newCall(request).execute();
            String content = response.body().string();
            // The body must be a JSON array; any other content throws JSONException and goes to
            // the catch below.
            informacion = new JSONArray(content);
            for (int i = 0; i < informacion.length(); i++) {
                JSONObject jsonObject = informacion.getJSONObject(i);
                // getString throws JSONException when a key is missing, which stops the loop;
                // clients added before that row stay in items.
                items.add(new ClienteFase9(jsonObject.getString("ID_CLIENTE"), jsonObject.getString("RAZON_SOCIAL"), jsonObject.getString("FMA"), jsonObject.getString("FECHA_PRIMER_CARGA"), jsonObject.getString("FECHA_ULTIMA_VENTA"), jsonObject.getString("VENTA_PROM_SEM"), jsonObject.getString("VENTA_ACUM")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Both failures end here and the screen still opens, showing whatever was parsed so
            // far, possibly nothing.
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        // The adapter copies items into its own lists, so later filtering works on copies of this
        // list.
        final MyAdapter miAdaptador = new MyAdapter(this, items);

        listaFase9.setAdapter(miAdaptador);

        edtbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters with the whole current text; Filter runs performFiltering
                // off the UI thread and publishResults back on it.
                miAdaptador.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home icon takes the same route as the back key.
                onBackPressed();
            }
        });

    }

    @Override
    public void onStop() {
        // The dialog is the one onBackPressed shows; it is dismissed once this activity stops, for
        // example when menuActivity covers it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished and stays under
        // menuActivity.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent i = new Intent(getBaseContext(), menuActivity.class);
        i.putExtra("correo", correo);
        i.putExtra("nombreCompleto", idProspectador);
        i.putExtra("seguimiento", 1);
        startActivity(i);
    }

    /**
     * Keeps three lists: ArrayAdapter's own list (the items passed to super, which sets getCount),
     * clientesList (what getView reads) and listaOriginal (the unfiltered copy the filter
     * searches); publishResults keeps the first two the same length.
     */
    class MyAdapter extends ArrayAdapter<ClienteFase9> {
        Context context;
        private ArrayList<ClienteFase9> clientesList, listaOriginal;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase9> clientes) {
            super(c, R.layout.costumlist_fase9, R.id.textoNombreCliente, clientes);
            this.context = c;
            this.clientesList = new ArrayList<>();
            this.clientesList.addAll(clientes);
            this.listaOriginal = new ArrayList<>();
            this.listaOriginal.addAll(clientes);
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused after that.
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }

        public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            @SuppressLint({"ViewHolder", "InflateParams"}) View row = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.costumlist_fase9, parent, false);

            // Alternates shading by position: 0 is grey, 1 white, 2 grey again.
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            } else {
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            TextView nombreCliente;
            TextView txtFma;
            TextView txtFechaPrimerCarga;
            TextView txtFechaUltimaVenta;
            TextView txtVentaPromSem;
            TextView txtVentaAcum;

            nombreCliente = row.findViewById(R.id.textoNombreCliente);
            txtFma = row.findViewById(R.id.textoFma);
            txtFechaPrimerCarga = row.findViewById(R.id.textoFechaPrimeraCarga);
            txtFechaUltimaVenta = row.findViewById(R.id.textoUltimaVenta);
            txtVentaPromSem = row.findViewById(R.id.textoVentaPromSem);
            txtVentaAcum = row.findViewById(R.id.textoVentaAcum);

            // position indexes clientesList, so that list must hold at least as many entries as
            // ArrayAdapter's count.
            final ClienteFase9 cliente = clientesList.get(position);
            nombreCliente.setText(cliente.getNombreCliente());
            txtFma.setText(cliente.getFma());

            // Amounts arrive as text, are parsed as double and are grouped with US separators, so
            // "12345.5" shows as "12,345.5". A non-numeric value throws NumberFormatException
            // while the row is drawn.
            txtVentaPromSem.setText("Venta Promedio Semanal: " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(cliente.getVentaPromSem())));
            txtVentaAcum.setText("Venta Acumulada: " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(cliente.getVentaAcum())));
            txtFechaPrimerCarga.setText("Fecha Primer Carga: " + cliente.getFechaPrimerCarga());
            txtFechaUltimaVenta.setText("Última Venta: " + cliente.getFechaUltimaVenta());

            return row;
        }

        private class ClienteFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes the match case-insensitive, so "ana" finds "ANA
                // LOPEZ".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // Empty text restores the full, unfiltered list.
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase9> filteredItems = new ArrayList<>();
                    for (int i = 0, l = listaOriginal.size(); i < l; i++) {
                        ClienteFase9 cliente = listaOriginal.get(i);
                        // The search runs over toString, which joins six fields with spaces, so
                        // typing part of a name, the FMA value or an amount matches that client.
                        if (cliente.toString().toLowerCase().contains(constraint))
                            filteredItems.add(cliente);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        // The original list itself is handed back, not a copy, so the next publish
                        // makes clientesList refer to listaOriginal.
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // clientesList is replaced first because getView reads it, then ArrayAdapter's
                // list is cleared and refilled so getCount matches its size.
                clientesList = (ArrayList<ClienteFase9>) results.values;
                notifyDataSetChanged();
                // clear() empties only the list passed to super; listaOriginal is unaffected
                // because the constructor copied it.
                clear();
                for (int i = 0, l = clientesList.size(); i < l; i++)
                    add(clientesList.get(i));
                notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Holds one client's values as received text; the sales amounts stay strings until getView
     * parses them.
     */
    public class ClienteFase9 {

        String nombreCliente = null;
        String fma = null;
        String fechaPrimerCarga = null;
        String fechaUltimaVenta = null;
        String ventaPromSem = null;
        String ventaAcum = null;

        public ClienteFase9(String idCliente, String nombreCliente, String fma, String fechaPrimerCarga, String fechaUltimaVenta, String ventaPromSem, String ventaAcum) {
            this.nombreCliente = nombreCliente;
            this.fma = fma;
            this.fechaPrimerCarga = fechaPrimerCarga;
            this.fechaUltimaVenta = fechaUltimaVenta;
            this.ventaPromSem = ventaPromSem;
            this.ventaAcum = ventaAcum;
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

        public String getFechaPrimerCarga() {
            return fechaPrimerCarga;
        }

        public void setFechaPrimerCarga(String fechaPrimerCarga) {
            this.fechaPrimerCarga = fechaPrimerCarga;
        }

        public String getFechaUltimaVenta() {
            return fechaUltimaVenta;
        }

        public void setFechaUltimaVenta(String fechaUltimaVenta) {
            this.fechaUltimaVenta = fechaUltimaVenta;
        }

        public String getVentaPromSem() {
            return ventaPromSem;
        }

        public void setVentaPromSem(String ventaPromSem) {
            this.ventaPromSem = ventaPromSem;
        }

        public String getVentaAcum() {
            return ventaAcum;
        }

        public void setVentaAcum(String ventaAcum) {
            this.ventaAcum = ventaAcum;
        }

        @NonNull
        @Override
        public String toString() {
            // Also serves as the search text for ClienteFilter, so changing the order or the
            // fields here changes what the search box matches.
            return this.nombreCliente + " " + this.fma + " " + this.fechaPrimerCarga + " " + this.fechaUltimaVenta + " " + this.ventaPromSem + " " + this.ventaAcum;
        }
    }

}
