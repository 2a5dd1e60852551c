/*
 * Shows the fase 4 client list for the prospector whose id and email are read from static fields
 * of UbicacionFragment. onCreate posts that id to the server, turns the JSON array reply into
 * ClienteFase4 rows and gives them to MyAdapter, whose ClienteFilter narrows the list as text is
 * typed in the search box. Tapping a row opens showAlertDialog, which asks through Dialogo whether
 * to send the client to fase 5, starts ClienteCita4 to see the client's appointments, or starts
 * CausasWeb to reject the client. The shared progressDialog is shown before each of these screens
 * or the menu is started, and onStop dismisses it. Both server calls use OkHttp's blocking
 * execute, so each waits for the reply before the next line runs.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

public class clientes_fase4 extends AppCompatActivity {

    String[] nombreCliente = null;
    String[] dia = null;

    String[] hora = null;
    String[] tipoReunion = null;

    String[] fechaModificacion = null;

    String[] idCliente = null;

    ImageView home;

    EditText edtbuscar;


    /**
     * Holds the last parsed reply from the fase 4 request; it stays an empty array if that request
     * or its parsing fails.
     */
    JSONArray informacion = new JSONArray();
    ListView listaFase4;
    String correo, idProspectador;

    SQLiteDatabase sqLiteDatabase;
    PreparedStatement queryUpdateCita, registrarClienteFase5, updateFase5_2, updateFase5,fechaFinFase4;
    ResultSet resultado, resultTipoContrato;
    PreparedStatement queryClientes, queryRows, obtenerTipoContrato;
    ResultSet resultRows;

    /**
     * One spinner is shared by every navigation path. Each path shows it as not cancelable, so
     * onStop is the only place that hides it.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fase2);

        edtbuscar = findViewById(R.id.edTB);
        listaFase4 = findViewById(R.id.lista_fase_2);
        home = findViewById(R.id.home);
        progressDialog = new ProgressDialog(this);

        //IDPROSPECTDOR
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        // The list is filled inside the try below. If the request or parsing fails, it stays empty
        // and the adapter is still built over it, so the screen shows no rows rather than failing.
        final ArrayList<ClienteFase4> myListaFase4 = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        // The form carries a single field, idProspectador, taken from the static field read just
        // above.
        RequestBody formBody = new FormBody.Builder()
                        .add("idProspectador", idProspectador)
                        .build();

                Request request = new Request.Builder()
                        .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-cuatro.php"))
                        .post(formBody)
                        .build();

                try {
                    // execute blocks until the server answers, and string() reads the whole body,
                    // so the list is complete before the adapter is created below.
                    Response response = client.newCall(request).execute();
                    String respuesta = response.body().string();
                    // The reply must be a top-level JSON array. Any other shape throws
                    // JSONException and lands in the catch with the connection toast.
                    informacion = new JSONArray(respuesta);

                    // Each object must have all six keys. A missing key makes getString throw,
                    // which ends the loop, and rows already added stay in the list.
                    for (int i = 0; i < informacion.length(); i++) {
                        JSONObject item = informacion.getJSONObject(i);
                        myListaFase4.add(new ClienteFase4(
                                item.getString("RAZON_SOCIAL"),
                                item.getString("DIA_REUNION"),
                                item.getString("HORA_REUNION"),
                                item.getString("TIPO_REUNION"),
                                item.getString("FECHA_MODIFICACION"),
                                item.getString("ID_CLIENTE")
                        ));
                    }

                } catch (IOException | JSONException exception) {
                    exception.printStackTrace();
                    // The same message is shown for network failures and for replies that cannot
                    // be parsed.
                    Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                }

                //Adapter
                MyAdapter adapter = new MyAdapter(this, myListaFase4);
                listaFase4.setAdapter(adapter);
                edtbuscar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every keystroke refilters from the full list. Filter does the matching
                        // off the UI thread and then calls publishResults back on it.
                        adapter.getFilter().filter(s);
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                listaFase4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItem reads the ArrayAdapter's own backing list, which publishResults
                        // rebuilds after each filter, so the position matches the row shown even
                        // while a search is active.
                        ClienteFase4 clienteFase4 = adapter.getItem(position);
                        showAlertDialog(view, clienteFase4);

                    }
                });
                home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The home icon reuses the back handling, so both open the menu the same
                        // way.
                        onBackPressed();
                    }
                });

    }

    /**
     * The option index maps as follows: 0 CONTRATO, 1 VER CITAS, 2 RECHAZAR. Index 3, CANCELAR,
     * matches no branch, so choosing it only closes the dialog.
     */
    public void showAlertDialog(View view, ClienteFase4 clienteFase4) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("¿Que deseas hacer con " + clienteFase4.getNombreCliente() + "?");
        alertDialog.setCancelable(false);

        final String items[] = {"CONTRATO", "VER CITAS", "RECHAZAR", "CANCELAR"};
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getBaseContext(), seguimientoInserta.class);
                if (which == 0) {
                    // The client id must be a decimal integer string, because Integer.parseInt
                    // throws NumberFormatException on anything else. Opcion 1 makes Dialogo ask
                    // for confirmation before sending the client to fase 5.
                    Dialogo(getBaseContext(), Integer.parseInt(clienteFase4.getId()), 1, clienteFase4.getNombreCliente());

                    intent.putExtra("paramFase4", "1");
                } else if (which == 1) {

                    // The spinner stays up until this activity stops, which happens once
                    // ClienteCita4 covers it.
                    progressDialog.setMessage("Cargando...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    intent = new Intent(getBaseContext(), ClienteCita4.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);
                    intent.putExtra("razonSocial", clienteFase4.getNombreCliente());
                    intent.putExtra("idCliente", clienteFase4.getId());
                    intent.putExtra("paramVerCitas4", "1");
                    startActivity(intent);

                } else if (which == 2) {
                    // Opcion 2 is passed here, so only CausasWeb actually appears. It receives the
                    // client with the RechazoFaseCuatro extra set to "1".
                    Dialogo(getBaseContext(), Integer.parseInt(clienteFase4.getId()), 2, clienteFase4.getNombreCliente());
                    intent = new Intent(getBaseContext(), CausasWeb.class);
                    intent.putExtra("correo", correo);
                    intent.putExtra("idProspectador", idProspectador);//Variable global
                    intent.putExtra("razonSocial", clienteFase4.getNombreCliente());
                    intent.putExtra("idCliente", clienteFase4.getId());
                    intent.putExtra("RechazoFaseCuatro", "1");
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();

    }

    @Override
    public void onStop() {
        // Dismissing here hides any spinner shown just before startActivity, once the next screen
        // has covered this one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Holds one row's six string values exactly as read from the JSON reply. No value is parsed or
     * checked here.
     */
    public class ClienteFase4 {
        String nombreCliente = null;
        String dia = null;
        String hora = null;
        String tipoReunion = null;
        String fechaModificacion = null;
        String id = null;

        public ClienteFase4(String nombreCliente, String dia, String hora, String tipoReunion, String fechaModificacion, String id) {
            this.nombreCliente = nombreCliente;
            this.dia = dia;
            this.hora = hora;
            this.tipoReunion = tipoReunion;
            this.fechaModificacion = fechaModificacion;
            this.id = id;
        }

        public String getNombreCliente() {
            return nombreCliente;
        }

        public void setNombreCliente(String nombreCliente) {
            this.nombreCliente = nombreCliente;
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

        public String getTipoReunion() {
            return tipoReunion;
        }

        public void setTipoReunion(String tipoReunion) {
            this.tipoReunion = tipoReunion;
        }

        public String getFechaModificacion() {
            return fechaModificacion;
        }

        public void setFechaModificacion(String fechaModificacion) {
            this.fechaModificacion = fechaModificacion;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Joins all six fields with spaces, and ClienteFilter searches this text. A search
            // therefore matches any field, not only the name. For example, with name "Taller Sol"
            // and dia "lunes", the search "sol lunes" matches across the two fields.
            return this.nombreCliente + " " + this.dia + " " + this.hora
                    + " " + this.tipoReunion + " " + this.fechaModificacion + " " + this.id;
        }

    }

    /**
     * Keeps two lists beside the ArrayAdapter's own backing list. listaOriginal is a fixed copy of
     * every row, used as the source for each search. clientesList holds the rows currently shown,
     * which getView reads.
     */
    class MyAdapter extends ArrayAdapter<ClienteFase4> {


        Context context;
        private ArrayList<ClienteFase4> clientesList;
        private ArrayList<ClienteFase4> listaOriginal;
        private ClienteFilter filter;

        MyAdapter(Context c, ArrayList<ClienteFase4> clientes) {
            // The caller's list becomes the ArrayAdapter's backing list, so the clear and add
            // calls in publishResults change that list. The two lists set up below are separate
            // copies of it.
            super(c, R.layout.costumlist_fase4, R.id.textoNombreCliente, clientes);
            this.context = c;
            this.clientesList = new ArrayList<>();
            this.clientesList.addAll(clientes);
            listaOriginal = new ArrayList<>();
            listaOriginal.addAll(clientes);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ClienteFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) clientes_fase4.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.costumlist_fase4, parent, false);
            // Rows alternate background by position: position 0 gets "#D0D0D0", position 1 gets
            // "#FFFFFF", and so on. The stripe follows the filtered positions, not the original
            // ones.
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.parseColor("#D0D0D0"));
            } else {
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            TextView textoNombreCliente = row.findViewById(R.id.textoNombreCliente);
            TextView textoId = row.findViewById(R.id.textoId);
            TextView textoDia = row.findViewById(R.id.textoDia);
            TextView textoHora = row.findViewById(R.id.textoHora);
            TextView textoTipoReunion = row.findViewById(R.id.textoTipoReunion);
            TextView textoFechaModificacion = row.findViewById(R.id.textoFechaModificacion);

            //relacionamos los items con los valores de un arreglo
            ClienteFase4 clienteFase4 = clientesList.get(position);

            textoNombreCliente.setText(clienteFase4.getNombreCliente());
            textoId.setText(clienteFase4.getId());
            textoDia.setText("Día: " + clienteFase4.getDia());
            textoHora.setText("Hora: " + clienteFase4.getHora());
            textoTipoReunion.setText("Tipo Cita: " + clienteFase4.getTipoReunion());
            textoFechaModificacion.setText("Fecha Modificación: " + clienteFase4.getFechaModificacion());

            return row;
        }

        private class ClienteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The search text is lowercased here and each row's toString is lowercased below,
                // so matching ignores case.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                // An empty search returns listaOriginal itself, which restores every row.
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ClienteFase4> filterList = new ArrayList<ClienteFase4>();
                    // Searching always starts from listaOriginal, not from the previous result, so
                    // deleting characters can bring rows back.
                    for (int i = 0, l = listaOriginal.size(); i < l; i++) {
                        ClienteFase4 cliente = listaOriginal.get(i);
                        if (cliente.toString().toLowerCase().contains(constraint))
                            filterList.add(cliente);
                    }
                    result.count = filterList.size();
                    result.values = filterList;

                } else {
                    synchronized (this) {
                        result.values = listaOriginal;
                        result.count = listaOriginal.size();
                    }
                }
                return result;
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // When the search is empty, clientesList becomes the listaOriginal object itself
                // rather than a copy.
                clientesList = (ArrayList<ClienteFase4>) results.values;
                notifyDataSetChanged();
                // clear and add rebuild the ArrayAdapter's backing list from clientesList, so
                // getCount and getItem agree with what getView draws.
                clear();
                for (int i = 0, l = clientesList.size(); i < l; i++) {
                    add(clientesList.get(i));
                }
                // Called once after the rebuild, so the ListView redraws from the new contents.
                notifyDataSetInvalidated();
            }

        }

    }

    /**
     * Only opcion 1 sets a message and buttons and shows dialogo1. Any other value shows nothing.
     */
    public void Dialogo(final Context context, int idCliente, int opcion, String razonSocial) {
        // dialoConsideracion is built up front so the catch block below can show it.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        AlertDialog.Builder dialoConsideracion = new AlertDialog.Builder(this);

        if (opcion == 1) {
            dialogo1.setMessage("¿Enviar cliente: " + razonSocial + " a Fase 5?")
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                //Dos herramientas
                                OkHttpClient okHttpClient = new OkHttpClient();

                                // The server receives the client id, the prospector id and
                                // consideracion "SI". Nothing is sent if the user answers NO.
                                RequestBody formBody = new FormBody.Builder()
                                        .add("idCliente", String.valueOf(idCliente))
                                        .add("idProspectador", idProspectador)
                                        .add("consideracion", "SI")
                                        .build();

                                Request request = new Request.Builder()
                                        .url(Servidor.url("/prospeccion-autovend/apis-app/fases/fase-cinco.php"))
                                        .post(formBody)
                                        .build();

                                // Only a reply that the server accepts leads on to fase 5.
                                Response respuesta = okHttpClient.newCall(request).execute();
                                // The body is never read, so the response is closed at once. The
                                // status code is still available to the isSuccessful check after
                                // the close.
                                respuesta.close();
                                if (!respuesta.isSuccessful()) throw new IOException("Unexpected code " + respuesta);



                                // The spinner appears only after the server has accepted the
                                // request, and then clientes_fase5 is opened.
                                progressDialog.setMessage("Registrando Cliente...");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                Intent intent = new Intent(getBaseContext(), clientes_fase5.class);
                                startActivity(intent);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                                // This second dialog tells of a failed request.
                                dialoConsideracion.setMessage("Verifica conexión a internet.");
                                dialoConsideracion.setPositiveButton("OK", null);
                                dialoConsideracion.setCancelable(false);
                                dialoConsideracion.show();
                            }
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Answering NO only shows a toast. The client stays in fase 4 and no
                            // request is made.
                            Toast.makeText(getBaseContext(), "¡Cancelado!", Toast.LENGTH_SHORT).show();

                        }
                    });
            // The dialog cannot be dismissed by tapping outside it, so the user must choose SI or
            // NO.
            dialogo1.setCancelable(false);
            dialogo1.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is replaced entirely, and super is not called, so this activity is not finished
        // here. The menu is started on top of it instead.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        // menuActivity receives correo, idProspectador under the key "nombreCompleto", and the
        // integer 1 under "seguimiento".
        intent.putExtra("correo", correo);
        intent.putExtra("nombreCompleto", idProspectador);
        intent.putExtra("seguimiento", 1);
        startActivity(intent);
    }
}
