/*
 * Lists the prospector's phase-two clients. onCreate posts the prospector id to a phase-two
 * endpoint, builds one ClienteFase2 per JSON row, and shows them through MyAdapter, whose filter
 * narrows the rows as the search box changes. Tapping a row opens a dialog whose options start a
 * next-phase, appointments or rejection activity, passing the client's id and the prospector's
 * data as extras. Both the home button and Back start menuActivity, and progressDialog, shown
 * before each launch, is dismissed in onStop.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class cliente_fase2 extends AppCompatActivity {
    ListView listaFase2;
    EditText edtbuscar;
    ImageView home;

    String[] contacto, direccion, dia, hora, obv, idCliente, nombreCliente, tipoReunion;
    String idProspectador, correo;
    PreparedStatement queryClientes ,queryRows;
    ResultSet resultado, resultRows;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);
        edtbuscar = findViewById(R.id.edTB);
        listaFase2 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);

        // Created without configuration; each place that shows it sets the message, spinner style
        // and non-cancelable flag first.
        progressDialog = new ProgressDialog(this);

        // Read once from UbicacionFragment's static fields; every outgoing intent and the request
        // body use these copies.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        // Stays empty if the request fails before any row is parsed, so the list then shows no
        // rows.
        ArrayList<ClienteFase2> clientes = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();

        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-dos.php"))
                .post(formBody)
                .build();

        try {
            // Blocking call: onCreate does not continue until the response has been read or an
            // IOException is thrown.
            Response response = client.newCall(request).execute();

            String responseData = response.body().string();
            // Assigns the informacion field declared further down the class. A row missing any of
            // the seven keys throws JSONException, which stops the loop; rows added before it stay
            // in clientes and are still shown.
            informacion = new JSONArray(responseData);
            int i = 0;
            while (i < informacion.length()) {

                JSONObject row = informacion.getJSONObject(i);
                // These locals shadow the String-array fields of the same names; only the locals
                // are used here.
                String nombreCliente = row.getString("RAZON_SOCIAL");
                String contacto = row.getString("NOMBRE_CONTACTO");
                String direccion = row.getString("DIRECCION");
                String dia = row.getString("DIA_REUNION");
                String hora = row.getString("HORA_REUNION");
                String obv = row.getString("OBSERVACIONES");
                String idCliente = row.getString("ID_CLIENTE");

                // Argument order must match the ClienteFase2 constructor: name, contact, address,
                // day, hour, observations, id.
                clientes.add(new ClienteFase2(nombreCliente, contacto, direccion, dia, hora, obv, idCliente));

                i++;
            }

        } catch (IOException | JSONException e) {

            e.printStackTrace();
            // Shown on any network or parse failure; it is not cancelable, so only OK closes it,
            // and setup of the list below still runs.
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setCancelable(false);
            dialogo.setMessage("Verifica conexión a internet. \n\nSi el problema persiste contacta a: soporte@empresa.example");
            dialogo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogo.show();
            e.printStackTrace();
        }

        // The adapter copies this list into its own two lists, so later changes to
        // clientes are not seen by it.
        MyAdapter adapter = new MyAdapter(this, clientes);
        listaFase2.setAdapter(adapter);

        // Only onTextChanged acts, so each keystroke re-runs the filter with the whole current
        // text.
        edtbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listaFase2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the ArrayAdapter's own list, which publishResults rebuilds to
                // match clientesList, so the position refers to the filtered row actually shown.
                ClienteFase2 clicked = adapter.getItem(position);
                showAlertDialog(view, clicked);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the home button through onBackPressed so both exits take the same path to
                // menuActivity.
                cliente_fase2.this.onBackPressed();
            }
        });
    }

    //Muestra las opciones disponibles para el cliente seleccionado
    public void showAlertDialog(View v, final ClienteFase2 c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¿Que deseas hacer con "+c.getNombreCliente()+"?");
        builder.setCancelable(false);

        // The index of the chosen item drives the branches below. CANCELAR, at index 3, matches
        // none of them, so choosing it just closes the dialog.
        final String[] seleccion = {"PROPUESTA ADHOC", "VER CITAS", "RECHAZAR", "CANCELAR"};
        builder.setItems(seleccion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getBaseContext(), seguimientoInserta.class);
                if (which == 0) {
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // PROPUESTA ADHOC passes only correo, idProspectador and the client's id.
                    intent = new Intent(getBaseContext(), cliente_fase3.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("idCliente", c.getId());
                    startActivity(intent);
                }else if (which == 1) {

                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // VER CITAS also passes the client's name, contact and address, plus
                    // paramVerCitas set to "1".
                    intent = new Intent(getBaseContext(), ClienteCita2.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("razonSocial", c.getNombreCliente());
                    intent.putExtra("contacto", c.getContacto());
                    intent.putExtra("direccion", c.getDireccion());
                    intent.putExtra("idCliente", c.getId());
                    intent.putExtra("paramVerCitas", "1");
                    startActivity(intent);

                } else if(which == 2){
                    // RECHAZAR shows no spinner and adds the flag RechazoFaseDos set to "1".
                    intent = new Intent(getBaseContext(), CausasWeb.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("razonSocial", c.getNombreCliente());
                    intent.putExtra("idCliente", c.getId());
                    intent.putExtra("RechazoFaseDos","1");
                    startActivity(intent);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Inner class holding one server row as seven strings. Its toString is the text the search
     * filter matches against.
     */
    public class ClienteFase2 {
        String nombreCliente = null;
        String contacto = null, direccion = null, dia = null, hora = null, obv = null, id = null;

        public ClienteFase2(String nombreCliente, String contacto, String direccion, String dia, String hora, String obv, String id) {
            this.nombreCliente = nombreCliente;
            this.contacto = contacto;
            this.direccion = direccion;
            this.dia = dia;
            this.hora = hora;
            this.obv = obv;
            this.id = id;
        }

        public String getNombreCliente() {
            return nombreCliente;
        }

        public void setNombreCliente(String nombreCliente) {
            this.nombreCliente = nombreCliente;
        }

        public String getContacto() {
            return contacto;
        }

        public void setContacto(String contacto) {
            this.contacto = contacto;
        }

        public String getDireccion() {
            return direccion;
        }

        public void setDireccion(String direccion) {
            this.direccion = direccion;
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

        public String getObv() {
            return obv;
        }

        public void setObv(String obv) {
            this.obv = obv;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Joins every field with single spaces. For example, if dia is "Lunes", typing "lun"
         * matches this client, because the filter lowercases both sides.
         */
        public String toString(){
            return nombreCliente+" "+contacto+" "+direccion+" "+dia+" "+hora+" "+obv+" "+id;
        }
    }

    /**
     * Filled in onCreate from the server response; it is declared here, after the inner class, but
     * it is still an ordinary instance field.
     */
    JSONArray informacion = new JSONArray();

    /**
     * Works from three lists: ArrayAdapter's own list, read by getCount and getItem; clientesList,
     * read by getView; and listaOriginal, the full unfiltered copy that every search starts from.
     */
    public class MyAdapter extends ArrayAdapter<ClienteFase2> {
        Context context;
        private ArrayList<ClienteFase2> clientesList;
        private ArrayList<ClienteFase2> listaOriginal;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase2> clientes) {
            // ArrayAdapter keeps the list it is given as its own data; the clear() and add() calls
            // in publishResults change that list.
            super(c, R.layout.costumlist_fase2, R.id.textoNombreCliente,  clientes);
            this.context = c;

            this.clientesList = new ArrayList<ClienteFase2>();
            this.clientesList.addAll(clientes);
            this.listaOriginal = new ArrayList<ClienteFase2>();
            this.listaOriginal.addAll(clientes);
        }

        @Nullable
        @Override
        public Filter getFilter() {
            // Created lazily, and the same filter instance is reused for every search.
            if(filter == null)
                filter = new ClienteFilter();
            return filter;
        }

        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A new row view is inflated on each call from the costumlist_fase2 layout.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.costumlist_fase2, parent, false);

            //  Alternar color
            if((position % 2) == 0){
                layout.setBackgroundColor(Color.parseColor("#D0D0D0"));
            }
            // Odd child.
            else{
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            TextView nombreCliente = layout.findViewById(R.id.textoNombreCliente);
            TextView id = layout.findViewById(R.id.textoId);
            TextView nombreContacto = layout.findViewById(R.id.textoNombreContacto);
            TextView direccion = layout.findViewById(R.id.textoDireccion);
            TextView dia = layout.findViewById(R.id.textoDia);
            TextView hora = layout.findViewById(R.id.textoHora);
            TextView obv = layout.findViewById(R.id.textoObservaciones);

            // Reads clientesList rather than getItem; after publishResults both hold the same rows
            // in the same order.
            ClienteFase2 temp = clientesList.get(position);
            nombreCliente.setText(temp.getNombreCliente());
            id.setText(temp.getId());
            nombreContacto.setText(temp.getContacto());
            dia.setText("Día: "+temp.getDia());
            hora.setText("Hora: "+temp.getHora());
            direccion.setText(temp.getDireccion());
            obv.setText(temp.getObv());

            return layout;
        }

        private class ClienteFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lowercasing the query and each row's toString makes the substring match
                // case-insensitive.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                // An empty query restores the full list by returning listaOriginal itself rather
                // than a copy.
                if(constraint != null && constraint.toString().length() > 0){
                    ArrayList<ClienteFase2> filteredItems = new ArrayList<ClienteFase2>();

                    // performFiltering runs on a background thread. It only reads listaOriginal,
                    // which nothing changes after the constructor.
                    for(int i = 0, l = listaOriginal.size(); i < l; i++){
                        ClienteFase2 cliente = listaOriginal.get(i);
                        if(cliente.toString().toLowerCase().contains(constraint))
                            filteredItems.add(cliente);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                }else{
                    synchronized(this){
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread. For example, if 5 clients load and 2 contain "sol",
                // clientesList becomes those 2, and the clear-and-add loop makes the ArrayAdapter
                // count 2, so getView and getItem agree on positions 0 and 1.
                clientesList = (ArrayList<ClienteFase2>) results.values;
                notifyDataSetChanged();
                clear();
                for(int i = 0, l = clientesList.size(); i < l; i++)
                    add(clientesList.get(i));
                notifyDataSetInvalidated();

            }
        }
    }

    @Override
    public void onStop() {
        // Closes the spinner shown before a launch once the started activity hides this one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished by Back; it starts menuActivity
        // instead.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra("correo", correo);
        // The nombreCompleto extra carries the idProspectador value, and seguimiento is sent as
        // the int 1.
        intent.putExtra("nombreCompleto", idProspectador);
        intent.putExtra("seguimiento", 1);
        startActivity(intent);
    }
}
