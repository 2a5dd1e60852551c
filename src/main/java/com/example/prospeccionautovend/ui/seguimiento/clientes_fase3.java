/*
 * Shows the current prospector's phase-three clients and sends each one on to a follow-up screen.
 * onCreate posts the prospector id to a server endpoint and waits for the reply. It parses the
 * JSON array into ClienteFase3 rows and hands them to MyAdapter. Typing in the search box drives
 * the adapter's ClienteFilter, and tapping a row opens showAlertDialog, whose choice starts
 * another activity with the client's fields as extras. The prospector id and email are read once
 * from UbicacionFragment's static fields and reused by every outgoing intent, including the menu
 * intent sent by onBackPressed. A ProgressDialog is shown before navigating and dismissed in
 * onStop.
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

public class clientes_fase3 extends AppCompatActivity {
    ImageView home;
    ProgressDialog progressDialog;
    ResultSet resultRows;
    PreparedStatement queryRows;
    String idProspectador;
    ResultSet resultado;
    PreparedStatement queryClientes;
    EditText edtbuscar;
    ListView listaFase3;
    String[] idCliente ;
    String[] nombreCliente;
    String[]  tipoMaquina;
    String[]  tipoContrato;
    String[]  listaPrecios;
    String[] obv;
    String[] fechaModificacion;
    String[] hora;
    String[] dia;
    String[] tipoReunion;
    String correo;
    /**
     * Starts as an empty array and is replaced only when the server reply parses as a JSON array,
     * so after a failed request it still holds no rows.
     */
    JSONArray informacion = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);
        edtbuscar=findViewById(R.id.edTB);
        listaFase3=findViewById(R.id.lista_fase_2);
        home=findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);
        ArrayList<ClienteFase3> lista = new ArrayList<ClienteFase3>();
        // Both values are taken from UbicacionFragment's static fields at creation time, so later
        // changes to those fields do not reach this screen until it is recreated.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-tres.php"))
                .post(formBody)
                .build();

        try {

            // execute() blocks until the reply arrives, so the list is fully built before the
            // adapter below is created.
            Response response = client.newCall(request).execute();
            String respuesta = response.body().string();

            // The body must be a JSON array of objects. getString throws JSONException when a key
            // is absent, which ends the loop; rows already added stay in lista.
            informacion = new JSONArray(respuesta);
            for (int i = 0; i < informacion.length(); i++){
                JSONObject d = informacion.getJSONObject(i);
                // Key order matches the constructor: RAZON_SOCIAL becomes nombreCliente,
                // OBSERVACIONES becomes obv, ULTIMA_MODIFICACION becomes fechaModificacion and ID
                // becomes id.
                ClienteFase3 cliente3 = new ClienteFase3(d.getString("RAZON_SOCIAL"), d.getString("TIPO_MAQUINA"), d.getString("TIPO_CONTRATO"),
                        d.getString("LISTA_PRECIOS"), d.getString("OBSERVACIONES"), d.getString("ULTIMA_MODIFICACION"), d.getString("ID"));
                lista.add(cliente3);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // After the toast, execution continues, so the adapter is still built from whatever
            // rows were parsed, possibly none.
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }
        // Declared final so the anonymous listeners below can capture it.
        final MyAdapter adapter = new MyAdapter(this, lista);
        listaFase3.setAdapter(adapter);
        edtbuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass over the adapter's full original list,
                // not over the previous result.
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listaFase3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // getItem reads the adapter's current, possibly filtered contents, so the position
                // matches the row the user actually sees.
                ClienteFase3 clienteF3 = adapter.getItem(i);
                showAlertDialog(view, clienteF3);

            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Holds one server row as seven strings. Its toString output is also the text the search
     * filter matches against.
     */
    public class ClienteFase3{
        String nombreCliente=null;
        String tipoMaquina=null;
        String tipoContrato=null;
        String listaPrecios=null;
        String obv=null;
        String fechaModificacion=null;
        String id=null;

        // constructor
        public ClienteFase3( String nombreCliente, String tipoMaquina, String tipoContrato, String listaPrecios, String obv, String fechaModificacion, String id) {
            this.nombreCliente =nombreCliente;
            this.tipoMaquina =tipoMaquina;
            this.tipoContrato =tipoContrato;
            this.listaPrecios =listaPrecios;
            this.obv =obv;
            this.fechaModificacion =fechaModificacion;
            this.id =id;
        }

        // getter y setter nombreCliente
        public String getNombreCliente() {
            return nombreCliente;
        }

        public void setNombreCliente(String nombreCliente) {
            this.nombreCliente = nombreCliente;
        }

        // getter y setter tipoMaquina
        public String getTipoMaquina() {
            return tipoMaquina;
        }

        public void setTipoMaquina(String tipoMaquina) {
            this.tipoMaquina = tipoMaquina;
        }

        // getter y setter tipoContrato
        public String getTipoContrato() {
            return tipoContrato;
        }

        public void setTipoContrato(String tipoContrato) {
            this.tipoContrato = tipoContrato;
        }

        // getter y setter listaPrecios
        public String getListaPrecios() {
            return listaPrecios;
        }

        public void setListaPrecios(String listaPrecios) {
            this.listaPrecios = listaPrecios;
        }

        // getter y setter obv
        public String getObv() {
            return obv;
        }

        public void setObv(String obv) {
            this.obv = obv;
        }

        // getter y setter fechaModificacion
        public String getFechaModificacion() {
            return fechaModificacion;
        }

        public void setFechaModificacion(String fechaModificacion) {
            this.fechaModificacion = fechaModificacion;
        }

        // getter y setter id
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Fields are joined with single spaces, so a search can span two fields. For example,
            // name "Acme" and machine "X" give "Acme X ...", which the query "acme x" matches.
            return nombreCliente + " " + tipoMaquina + " " + tipoContrato + " " + listaPrecios + " " + obv + " "
                    + fechaModificacion + " " + id;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick one of the
     * five options. The index i follows the order of opciones.
     */
    public void showAlertDialog( View view, ClienteFase3 clienteF3){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("¿Que deseas hacer con "+clienteF3.getNombreCliente()+"?");
        alert.setCancelable(false);
        final String[] opciones = {"ACEPTACION", "MODIFICAR", "VER CITAS", "RECHAZAR", "CANCELAR"};
        alert.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // All four intents are built on every click, but only the one matching the chosen
                // index is started.
                Intent intent = new Intent(getBaseContext(), seguimientoInserta.class);
                Intent intent1= new Intent(getBaseContext(), ClienteCita3.class);
                Intent intent2= new Intent(getBaseContext(), cliente_fase3.class);
                Intent intent3= new Intent(getBaseContext(), CausasWeb.class);
                // Index 0 (ACEPTACION) opens seguimientoInserta. paramFase4 is put as an int, so
                // the receiver must read it with an int getter.
                if(i==0){
                    // The spinner stays up until onStop dismisses it, which happens once the
                    // started activity covers this one.
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    progressDialog.show();
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("idCliente", clienteF3.getId());
                    intent.putExtra("razonSocial", clienteF3.getNombreCliente());
                    intent.putExtra("paramFase4", 1);
                    startActivity(intent);
                }else if(i == 1){
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    progressDialog.show();
                    intent2.putExtra("correo", correo);
                    intent2.putExtra("idProspectador", idProspectador);
                    intent2.putExtra("razonSocial", clienteF3.getNombreCliente());
                    intent2.putExtra("idCliente", clienteF3.getId());
                    intent2.putExtra("param", "1");
                    intent2.putExtra("observaciones", clienteF3.getObv());
                    startActivity(intent2);
                } else if (i == 2) {
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    progressDialog.show();
                    intent1.putExtra("correo", correo);
                    intent1.putExtra("idProspectador", idProspectador);
                    intent1.putExtra("razonSocial", clienteF3.getNombreCliente());
                    intent1.putExtra("idCliente", clienteF3.getId());
                    intent1.putExtra("listaPrecios", clienteF3.getListaPrecios());
                    intent1.putExtra("tipoContrato", clienteF3.getTipoContrato());
                    intent1.putExtra("fechaModificacion", clienteF3.getFechaModificacion());
                    intent1.putExtra("paramVerCitas3", "1");
                    startActivity(intent1);

                } else if (i == 3) {
                    intent3.putExtra("correo", correo);
                    intent3.putExtra("idProspectador", idProspectador);
                    intent3.putExtra("razonSocial", clienteF3.getNombreCliente());
                    intent3.putExtra("idCliente", clienteF3.getId());
                    intent3.putExtra("RechazoFaseTres", "1");
                    startActivity(intent3);
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onStop() {
        // Dismisses whichever ProgressDialog the field currently references; onBackPressed may
        // have replaced the one created in onCreate.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back (and the home icon, which calls this method)
        // starts menuActivity instead of finishing this activity. A new dialog is assigned to the
        // field so onStop dismisses this one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progressDialog.show();
        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra ("correo", correo);
        // The key nombreCompleto carries the idProspectador value, and seguimiento is put as an
        // int 1.
        intent.putExtra ("nombreCompleto", idProspectador);
        intent.putExtra("seguimiento", 1);
        startActivity(intent);
    }
    /**
     * Keeps three lists. The list passed to super is ArrayAdapter's own storage behind getCount
     * and getItem. listaOriginal is a separate copy that filtering never changes. clientesList is
     * the set currently shown, which getView reads.
     */
    class MyAdapter extends ArrayAdapter<ClienteFase3> {

        private final Context context;
        private ArrayList<ClienteFase3> clientesList;
        private ArrayList<ClienteFase3> listaOriginal;
        private ClienteFilter filter;
        MyAdapter(Context c, ArrayList<ClienteFase3> clientes){
            super(c, R.layout.costumlist_fase3, R.id.textoNombreCliente, clientes);
            this.context=c;
            this.clientesList =new ArrayList<ClienteFase3>();
            this.clientesList.addAll(clientes);
            this.listaOriginal=new ArrayList<ClienteFase3>();
            this.listaOriginal.addAll(clientes);
        }
        @Override
        public Filter getFilter() {
            // Created on first use and then reused for every later filter call.
            if(filter == null){
                filter = new ClienteFilter();
            }
            return filter;
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){

            // Inflates a new row on every call rather than reusing convertView.
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.costumlist_fase3, parent, false);

            // Shading follows the position in the current, possibly filtered list. Positions 0, 2,
            // 4 are grey and 1, 3, 5 are white.
            if ((position % 2)==0) {
                view.setBackgroundColor(Color.parseColor("#D0D0D0"));
            }
            else{
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            TextView textoNombreCliente = view.findViewById(R.id.textoNombreCliente);
            TextView textoId = view.findViewById(R.id.textoId);
            TextView textoTipoMaquina = view.findViewById(R.id.textoTipoMaquina);
            TextView textoTipoContrato = view.findViewById(R.id.textoTipoContrato);
            TextView textoListaPrecios = view.findViewById(R.id.textoListaPrecios);
            TextView textoObservaciones = view.findViewById(R.id.textoObservaciones);
            TextView textoFechaModificacion = view.findViewById(R.id.textoFechaModificacion);

            // Reads clientesList rather than getItem. After publishResults both hold the same rows
            // in the same order.
            ClienteFase3 clienteF3 = clientesList.get(position);
            textoNombreCliente.setText(clienteF3.getNombreCliente());
            textoId.setText(clienteF3.getId());
            textoTipoMaquina.setText("Tipo Máquinas: "+ clienteF3.getTipoMaquina());
            textoTipoContrato.setText("Tipo Contrato: "+ clienteF3.getTipoContrato());
            textoListaPrecios.setText("Lista Precios: "+ clienteF3.getListaPrecios());
            textoObservaciones.setText(clienteF3.getObv());
            textoFechaModificacion.setText("Fecha Modificación: "+ clienteF3.getFechaModificacion());

            return view;
        }
        private class ClienteFilter extends Filter{
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both the query and each row's toString makes matching a
                // case-insensitive substring test. For example, "acme" matches a row whose name is
                // "ACME SA".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // An empty query returns listaOriginal itself, so clearing the search box restores
                // every row the server sent.
                if(constraint != null && constraint.toString().length() >0){
                    ArrayList<ClienteFase3> filterList = new ArrayList<ClienteFase3>();
                    for(int i=0, l=listaOriginal.size(); i<l; i++){
                        ClienteFase3 cliente = listaOriginal.get(i);
                        if(cliente.toString().toLowerCase().contains(constraint))
                            filterList.add(cliente);
                    }
                    result.count = filterList.size();
                    result.values = filterList;
                }
                else{
                    synchronized(this){
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. For an empty query, clientesList becomes
                // the same object as listaOriginal.
                clientesList = (ArrayList<ClienteFase3>)results.values;
                notifyDataSetChanged();
                // clear() empties ArrayAdapter's own storage, which is a different list object
                // from clientesList. The loop then refills it from clientesList so getCount and
                // getItem match the displayed rows.
                clear();
                for(int i=0, l=clientesList.size(); i<l; i++)
                    add(clientesList.get(i));
                notifyDataSetInvalidated();
            }
        }

    }

}
