/*
 * Shows the current prospector's phase-five clients in a searchable list and lets a row be sent to
 * the rejection flow. onCreate posts the prospector id to the clientes-fase-cinco endpoint, turns
 * each object of the returned JSON array into a ClienteFase5, and hands the list to MyAdapter.
 * MyAdapter's ClienteFilter narrows the rows as text is typed in the search box. Tapping a row
 * opens a dialog whose first choice starts CausasWeb with that client's id and name. The home icon
 * and the back key both open menuActivity with the prospector's mail and id.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.menuActivity;
import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;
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

public class clientes_fase5 extends AppCompatActivity {

    ProgressDialog progressDialog;

    ListView listaFase5;
    ImageView home;
    EditText edtbuscar;

    ResultSet resultado, resultadoRows;

    PreparedStatement queryClientes, queryRows;

    /**
     * Copied from UbicacionFragment's static fields in onCreate, then reused as intent extras by
     * the row dialog and by onBackPressed.
     */
    String idProspectador, correo;

    String[] fechaCreacion,
            nombreCliente,
            idCliente,
            tipoContrato,
            consideracionEspecial;

    /**
     * Replaced by the parsed response in onCreate; it stays an empty array when the request or the
     * parse fails before that assignment.
     */
    JSONArray informacion = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase5 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);

        // Both come from static fields, so they must already hold values when this activity is
        // created; idProspectador is the only form field posted to the server.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        ArrayList<ClienteFase5> clientes = new ArrayList<ClienteFase5>();

        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-cinco.php"))
                .post(body)
                .build();

        try {

            // execute() is synchronous, so onCreate waits here for the reply and the client list
            // is complete before the adapter is built; a failed call or body read lands in the
            // catch below.
            Response response = client.newCall(request).execute();
            final String Info = response.body().string();
            // The body must be a JSON array of objects; anything else throws JSONException, the
            // toast is shown, and the list stays empty.
            informacion = new JSONArray(Info);

            for (int i = 0; i < informacion.length(); i++) {
                JSONObject jobject = informacion.getJSONObject(i);
                // Every object needs all five keys; a missing key throws JSONException, which ends
                // the loop, so clients parsed before it stay in the list and the toast still
                // appears.
                clientes.add(new ClienteFase5(
                        jobject.getString("RAZON_SOCIAL"),
                        jobject.getString("TIPO_CONTRATO"),
                        jobject.getString("CONSIDERACION_ESPECIAL"),
                        jobject.getString("FECHA_CREACION"),
                        jobject.getString("ID_CLIENTE")
                ));
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        // Built even after a failure, so the screen then shows only what was parsed before the
        // error, possibly nothing.
        MyAdapter adapter = new MyAdapter(this, clientes);

        listaFase5.setAdapter(adapter);

        edtbuscar.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the filter over the full original list with the whole
                // current text, not only the changed characters.
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listaFase5.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem reads the adapter's own item list, which publishResults refills in the
                // same order as the filtered rows, so the tapped position maps to the client drawn
                // there.
                ClienteFase5 cliente = adapter.getItem(position);

                showAlertDialog(view, cliente);

            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the overridden back behaviour, so the home icon and the back key
                // lead to the same menu screen.
                onBackPressed();
            }
        });

    }

    /**
     * Builds a non-cancelable dialog listing RECHAZAR and CANCELAR; picking either item closes it,
     * and only RECHAZAR (index 0) starts another screen.
     */
    public void showAlertDialog(View view, final ClienteFase5 cliente){
        // Construir el Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Establecer el titulo
        builder.setTitle("¿Que deseas hacer con " + cliente.getNombreCliente() + "?");

        // No permitir que el dialog lo cancelen al tocar fuera del mismo
        builder.setCancelable(false);

        // Crear variable tipo String con los valores
        String [] selections = {"RECHAZAR", "CANCELAR"};

        // Crear listener
        DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(getBaseContext(), seguimientoInserta.class);

                // Index 0 is RECHAZAR: CausasWeb receives the prospector's mail and id, the
                // client's name and id, and RechazoFaseCinco set to "1". For index 1 (CANCELAR)
                // nothing is started, so the dialog simply closes.
                if (which == 0) {

                    intent = new Intent(getBaseContext(), CausasWeb.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("razonSocial", cliente.getNombreCliente());
                    intent.putExtra("idCliente", cliente.getId());
                    intent.putExtra("RechazoFaseCinco", "1");
                    startActivity(intent);

                }

            };

        };

        // Establecer los items
        builder.setItems(selections, alertClickListener);

        // Obtener el dialog
        AlertDialog dialog = builder.create();

        // Mostrar el dialog
        dialog.show();
    }

    // Clase para el frontend en las fases 5

    public class ClienteFase5{

        /**
         * Values are kept exactly as the server sent them, and getView reads these fields
         * directly.
         */
        String  nombreCliente = null,
                tipoContrato = null,
                consideracionEspecial = null,
                fechaCreacion = null,
                id = null;

        public ClienteFase5(String nombreCliente,
                            String tipoContrato,
                            String consideracionEspecial,
                            String fechaCreacion,
                            String id) {
            this.nombreCliente = nombreCliente;
            this.tipoContrato = tipoContrato;
            this.consideracionEspecial = consideracionEspecial;
            this.fechaCreacion = fechaCreacion;
            this.id = id;

        }

        public String getNombreCliente() {
            return nombreCliente;
        }

        public void setNombreCliente(String nombreCliente) {
            this.nombreCliente = nombreCliente;
        }

        public String getTipoContrato() {
            return tipoContrato;
        }

        public void setTipoContrato(String tipoContrato) {
            this.tipoContrato = tipoContrato;
        }

        public String getConsideracionEspecial() {
            return consideracionEspecial;
        }

        public void setConsideracionEspecial(String consideracionEspecial) {
            this.consideracionEspecial = consideracionEspecial;
        }

        public String getFechaCreacion() {
            return fechaCreacion;
        }

        public void setFechaCreacion(String fechaCreacion) {
            this.fechaCreacion = fechaCreacion;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Search text for ClienteFilter, made of name, contract type, special note and creation
         * date joined by spaces. The id is left out, so typing a client id matches only if it also
         * occurs in those four fields. For example, name "Acme" and contract "Anual" give "Acme
         * Anual ...", so the query "ual" matches.
         */
        public String toString(){
            return (nombreCliente + " " + tipoContrato + " " + consideracionEspecial + " " + fechaCreacion);
        }

    }

    // Adapter que muestra la informacion de los clientes en las fases 5

    class MyAdapter extends ArrayAdapter<ClienteFase5> {

        Context context;
        /**
         * listaOriginal is the unfiltered copy that every search scans; clientesList holds the
         * rows currently shown and is what getView reads. Both start as copies of the list passed
         * in.
         */
        private ArrayList<ClienteFase5> clientesList, listaOriginal;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase5> clientes) {
            // The list given to super becomes the adapter's own item list, which getItem and
            // getCount read and which publishResults clears and refills.
            super(c, R.layout.costumlist_fase5, R.id.textoNombreCliente, clientes);
            this.context = c;
            clientesList = new ArrayList<>();
            clientesList.addAll(clientes);
            listaOriginal = new ArrayList<>();
            listaOriginal.addAll(clientes);
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused for every later keystroke.
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.costumlist_fase5, parent, false);

            // Stripes rows by their position in the current filtered list: position 0 is gray, 1
            // white, 2 gray. The colour follows the row's place, not the client, so it can change
            // after a search.
            if (position % 2 == 0){
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            }else{
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            TextView nombreClienteTV = row.findViewById(R.id.textoNombreCliente);
            TextView idTV = row.findViewById(R.id.textoId);
            TextView tipoContratoTV = row.findViewById(R.id.textoContrato);
            TextView consideracionEspecialTV = row.findViewById(R.id.textoConsideracion);
            TextView fechaCreacionTV = row.findViewById(R.id.textoFechaCreacion);

            // Reads clientesList rather than getItem, so it relies on publishResults keeping both
            // lists in the same order.
            ClienteFase5 cliente = clientesList.get(position);

            nombreClienteTV.setText(cliente.nombreCliente);
            idTV.setText(cliente.id);
            tipoContratoTV.setText("Contrato: " + cliente.tipoContrato);
            consideracionEspecialTV.setText(cliente.consideracionEspecial);
            fechaCreacionTV.setText("Fecha Modificación: " + cliente.fechaCreacion);

            return row;
        }

        private class ClienteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercased once so that, with each candidate's toString also lowercased,
                // matching ignores case: the query "ACM" becomes "acm" and matches a client named
                // "Acme".
                constraint = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // A non-empty query builds a new list; an empty one returns listaOriginal itself,
                // restoring every client in server order.
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase5> filterList = new ArrayList<>();
                    for (int i = 0, l = listaOriginal.size(); i < l; i++) {
                        ClienteFase5 cliente = listaOriginal.get(i);
                        // Substring match over the joined fields, so a query can hit the name,
                        // contract, note or date, and can even span the spaces between them.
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
                // refilled in the same order so getItem and getView agree. After an empty query,
                // clientesList is listaOriginal itself.
                clientesList = (ArrayList<ClienteFase5>) results.values;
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
     * Dismisses the spinner that onBackPressed shows, so it is not left open once menuActivity
     * covers this screen.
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
     * Does not call super, so back never finishes this activity. Instead it shows a new
     * non-cancelable spinner and opens menuActivity, passing idProspectador under the
     * nombreCompleto key and seguimiento set to 1.
     */
    @Override
    public void onBackPressed(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra("correo", correo);
        intent.putExtra("nombreCompleto", idProspectador);
        intent.putExtra("seguimiento", 1);
        startActivity(intent);
    }
}
