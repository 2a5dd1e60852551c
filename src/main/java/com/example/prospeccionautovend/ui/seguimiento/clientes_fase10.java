/*
 * Shows a prospector's phase-10 clients in a table and lets the user either close one of them or
 * pick a phase-9 client to add. onCreate makes two blocking HTTP POST calls in turn, each sending
 * the prospector id read from UbicacionFragment: the first fills a searchable single-choice
 * spinner, and the second builds one table row per returned record. The add button and each row's
 * close button both go through Dialogo, which asks for confirmation. It then either opens
 * seguimientoInserta or posts a close request and restarts this activity. A shared non-cancelable
 * ProgressDialog is shown before each navigation and dismissed in onStop.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.SingleSpinnerListener;
import com.androidbuts.multispinnerfilter.SingleSpinnerSearch;
import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.menuActivity;
import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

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

/**
 * The table is filled only in onCreate, so Dialogo refreshes it by starting a new instance of this
 * activity.
 */
public class clientes_fase10 extends AppCompatActivity {
    private final static String TAG = "clientes_fase10";
    ImageView home;

    /**
     * Parallel per-row arrays: index i holds the views of the i-th record of the phase-10
     * response. The close button at that index carries i as its view id, so its listener can find
     * the matching name and client id.
     */
    TextView[] textCliente, txtIdCliente, textNoSegumiento, textFecha, textHora, textFechaSeguimiento, textObservaciones;
    Button[] cerrarCliente;

    TableLayout tablaFase10;
    TableRow tableRow;
    Button siAgregaCliente10, agregarYaCliente10;
    /**
     * Copied from UbicacionFragment's static fields in onCreate and forwarded as request
     * parameters and Intent extras.
     */
    String idProspectador, correo;
    /**
     * Shared by Dialogo and onBackPressed; each shows it non-cancelable just before starting
     * another activity, and onStop dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced by the parsed phase-10 response; its length bounds both row loops.
     */
    JSONArray informacion = new JSONArray();
    PreparedStatement queryClientes, rechazarCliente2, fechaFinFase9, fechaFinFase10, rechazaCliente, queryClientesFase9;
    ResultSet resultado, resultClientesFase9;
    EditText edtbuscar;

    /**
     * Both stay null until the spinner reports a selection, and onClear sets them to empty
     * strings; the add button treats null and empty alike.
     */
    String clienteSeleccionado, idSeleccionado; //NOMBRE Y ID DEL CLIENTE DEL SPINNER;
    SingleSpinnerSearch selectCliente;
    /**
     * Filled in lockstep from the phase-9 response, so position k in both lists describes the same
     * client.
     */
    ArrayList<String> clientesArray, idClientesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fase10_layout);

        home = findViewById(R.id.home);
        edtbuscar = findViewById(R.id.edTB_2);
        tablaFase10 = findViewById(R.id.tablaFase10);
        siAgregaCliente10 = findViewById(R.id.siAgregaCliente10);
        agregarYaCliente10 = findViewById(R.id.agregandoCliente10);

        // Sized once at 500 entries; the table loop stores row i directly at index i.
        txtIdCliente = new TextView[500];
        textCliente = new TextView[500];
        textNoSegumiento = new TextView[500];
        textFecha = new TextView[500];
        textHora = new TextView[500];
        textFechaSeguimiento = new TextView[500];
        textObservaciones = new TextView[500];
        cerrarCliente = new Button[500];

        progressDialog = new ProgressDialog(this);
        // Read from static fields of UbicacionFragment, so these hold whatever that fragment last
        // stored there.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;
        selectCliente = findViewById(R.id.selectClienteFase10);
        clientesArray = new ArrayList<String>();
        idClientesArray = new ArrayList<String>();
        // The prospector's phase-9 clients are the ones that can be added, names and ids in the
        // same order.
        OkHttpClient clientFase9 = new OkHttpClient();
        RequestBody formBodyFase9 = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();
        Request requestFase9 = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-nueve.php"))
                .post(formBodyFase9)
                .build();
        try {
            // execute() blocks until the server answers, and the body is parsed as a JSON array of
            // objects with RAZON_SOCIAL and ID_CLIENTE. On an IOException or JSONException the
            // error is only printed and whatever was already added is kept, so the spinner may end
            // up empty.
            JSONArray clientesFase9 = new JSONArray(clientFase9.newCall(requestFase9).execute().body().string());
            for (int i = 0; i < clientesFase9.length(); i++) {
                clientesArray.add(clientesFase9.getJSONObject(i).getString("RAZON_SOCIAL"));
                idClientesArray.add(clientesFase9.getJSONObject(i).getString("ID_CLIENTE"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        List<KeyPairBoolData> listSpinner = new ArrayList<KeyPairBoolData>();
        for (int i = 0; i < clientesArray.size(); i++) {
            KeyPairBoolData h = new KeyPairBoolData();
            // Spinner ids start at 1, one above the list index: the third phase-9 client gets id 3
            // and maps back to idClientesArray index 2 in onItemsSelected.
            h.setId(i + 1);
            h.setName(clientesArray.get(i));
            listSpinner.add(h);
        }

        // The listener keeps clienteSeleccionado and idSeleccionado in step with the spinner, and
        // the add button reads them later.
        selectCliente.setItems(listSpinner, new SingleSpinnerListener() {
            @Override
            public void onItemsSelected(KeyPairBoolData item) {
                clienteSeleccionado = "";
                idSeleccionado = "";
                clienteSeleccionado = item.getName();
                // Converts the 1-based spinner id back to the list index; an item with id 3 reads
                // idClientesArray.get(2).
                idSeleccionado = idClientesArray.get((int) item.getId() - 1);
            }

            @Override
            public void onClear() {
                clienteSeleccionado = "";
                idSeleccionado = "";
            }
        });

        siAgregaCliente10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding takes two steps. This button only reveals the spinner and the confirm
                // button, and it hides itself so it can't be pressed again.
                siAgregaCliente10.setVisibility(View.GONE);
                selectCliente.setVisibility(View.VISIBLE);
                agregarYaCliente10.setVisibility(View.VISIBLE);
            }
        });

        agregarYaCliente10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null covers the case where nothing was ever selected, and empty covers a cleared
                // selection; in either case only the toast is shown. accion 1 makes Dialogo offer
                // the add flow.
                if (clienteSeleccionado != null && !clienteSeleccionado.isEmpty()) {
                    Dialogo(getApplicationContext(),clienteSeleccionado,idSeleccionado, 1);
                }
                else{
                    Toast.makeText(getBaseContext(), "¡Debes de seleccionar un cliente!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the spinner and add buttons are set up, so a failed phase-10 request still
        // leaves the add controls working.
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/clientes-fase-diez.php"))
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request)
                    .execute();
            String info = response.body().string();

            // Each object must carry the seven keys read below. A missing key throws JSONException
            // and jumps to the catch, which abandons the rest of the loop.
            informacion = new JSONArray(info);
            int i = 0;
            for (i = 0; i < informacion.length(); i++) {
                JSONObject obj = informacion.getJSONObject(i);
                String id = obj.getString("ID_CLIENTE");
                String Nombre = obj.getString("RAZON_SOCIAL");
                String NumSeg = obj.getString("NUM_SEGUIMIENTO");
                String Fecha = obj.getString("FECHA");
                String Hora = obj.getString("HORA");
                String FechaSeg = obj.getString("FECHA_SEGUIMIENTO");
                String obs = obj.getString("OBSERVACIONES");

                tablaFase10.setColumnStretchable(i, true);
                textCliente[i] = new TextView(this);
                // Every view in row i gets id i, but only the button's id is read back, in its
                // click listener.
                textCliente[i].setId(i);
                textCliente[i].setTextSize(12);
                textCliente[i].setText(Nombre);
                textCliente[i].setWidth(1);
                textCliente[i].setTypeface(textCliente[i].getTypeface(), Typeface.BOLD);
                textCliente[i].setPadding(15, 20, 15, 20);
                textCliente[i].setTextColor(Color.parseColor("#000000"));

                // Holds the client id for row i but is never added to the row; it exists so the
                // close listener can look the id up by index.
                txtIdCliente[i] = new TextView(this);
                txtIdCliente[i].setId(i);
                txtIdCliente[i].setText(id);

                textNoSegumiento[i] = new TextView(this);
                textNoSegumiento[i].setWidth(1);
                textNoSegumiento[i].setId(i);
                textNoSegumiento[i].setTextSize(12);
                textNoSegumiento[i].setGravity(Gravity.CENTER);
                textNoSegumiento[i].setText(NumSeg);
                textNoSegumiento[i].setPadding(15, 20, 15, 20);
                textNoSegumiento[i].setTextColor(Color.parseColor("#000000"));

                textFecha[i] = new TextView(this);
                textFecha[i].setWidth(1);
                textFecha[i].setId(i);
                textFecha[i].setTextSize(12);
                textFecha[i].setGravity(Gravity.CENTER);
                textFecha[i].setText(Fecha);
                textFecha[i].setPadding(15, 20, 15, 20);
                textFecha[i].setTextColor(Color.parseColor("#000000"));

                textHora[i] = new TextView(this);
                textHora[i].setWidth(1);
                textHora[i].setId(i);
                textHora[i].setTextSize(12);
                textHora[i].setGravity(Gravity.CENTER);
                textHora[i].setText(Hora);
                textHora[i].setPadding(15, 20, 15, 20);
                textHora[i].setTextColor(Color.parseColor("#000000"));

                textFechaSeguimiento[i] = new TextView(this);
                textFechaSeguimiento[i].setWidth(1);
                textFechaSeguimiento[i].setId(i);
                textFechaSeguimiento[i].setTextSize(12);
                textFechaSeguimiento[i].setGravity(Gravity.CENTER);
                textFechaSeguimiento[i].setText(FechaSeg);
                textFechaSeguimiento[i].setPadding(15, 20, 15, 20);
                textFechaSeguimiento[i].setTextColor(Color.parseColor("#000000"));

                textObservaciones[i] = new TextView(this);
                textObservaciones[i].setWidth(1);
                textObservaciones[i].setId(i);
                textObservaciones[i].setTextSize(12);
                textObservaciones[i].setGravity(Gravity.CENTER);
                textObservaciones[i].setText(obs);
                textObservaciones[i].setPadding(15, 20, 15, 20);
                textObservaciones[i].setTextColor(Color.parseColor("#000000"));

                // Its click listener is attached after the loop, once all rows exist.
                cerrarCliente[i] = new Button(this);
                cerrarCliente[i].setWidth(1);
                cerrarCliente[i].setId(i);
                cerrarCliente[i].setTextSize(12);
                cerrarCliente[i].setGravity(Gravity.CENTER);
                cerrarCliente[i].setText("Cerrar Cliente");
                cerrarCliente[i].setPadding(15, 20, 15, 20);
                cerrarCliente[i].setTextColor(Color.parseColor("#FF0000"));

                // A new row per record. Its gray background is set again by the parity check after
                // the row is added, so row 0 stays gray and row 1 turns white.
                tableRow = new TableRow(getBaseContext());
                tableRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
                tableRow.addView(textCliente[i]);
                tableRow.addView(textNoSegumiento[i]);
                tableRow.addView(textFecha[i]);
                tableRow.addView(textHora[i]);
                tableRow.addView(textFechaSeguimiento[i]);
                tableRow.addView(textObservaciones[i]);
                tableRow.addView(cerrarCliente[i]);
                tablaFase10.addView(tableRow);

                // filas alternadas en gris y blanco
                if (i % 2 == 0) {
                    tableRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
                } else {
                    tableRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
            // After a complete loop i equals informacion.length(), so every created button gets a
            // listener. If parsing threw midway, control went to the catch and no button gets one.
            for (int e = 0; e < i; e++) {
                cerrarCliente[e].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's view id is its row index; for example, the button in the
                        // second row has id 1, which selects textCliente[1] and txtIdCliente[1].
                        int id = v.getId();
                        Dialogo(getApplicationContext(),textCliente[id].getText().toString(), txtIdCliente[id].getText().toString(), 0);

                    }
                });
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Shown for parse failures as well as network failures, because both exceptions share
            // this handler.
            Toast.makeText(this, "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the home icon through the overridden onBackPressed, which opens the menu.
                onBackPressed();
            }
        });
    }

    /**
     * Shows a confirmation dialog for one client. accion 1 offers to add the client through
     * seguimientoInserta, and any other value offers to close it on the server. Cancelling either
     * one only shows a toast, and the dialog is built on this activity.
     */
    public void Dialogo(Context context, String cliente, String idC,int accion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(accion==1){      //ACCION = 1 AGARGA CLIENTE
            builder.setMessage("Se agregará el siguiente cliente: " + cliente)
                    .setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.setMessage("Cargando...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // The extras carry the prospector and the chosen client; paramFase10
                            // is always the string "1" from this screen.
                            Intent intent = new Intent(getBaseContext(), seguimientoInserta.class);
                            intent.putExtra("correo",correo);
                            intent.putExtra("idProspectador",idProspectador);
                            intent.putExtra("razonSocial",cliente);
                            intent.putExtra("idCliente",idC);
                            intent.putExtra("paramFase10","1");
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Toast.makeText(getBaseContext(), "¡Cancelado!", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else{               //ACCION = 0 CERRAR CLIENTE
            builder.setMessage("Se cerrará el siguiente cliente: " + cliente)
                    .setPositiveButton("Cerrar Cliente", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.setMessage("Actualizando...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            try {
                                OkHttpClient client = new OkHttpClient();
                                RequestBody formBody = new FormBody.Builder()
                                        .add("idCliente", idC)
                                        .add("idProspectador", idProspectador)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(Servidor.url("/prospeccion-autovend/apis-app/update/cierra-cliente.php"))
                                        .post(formBody)
                                        .build();
                                // The response is not inspected; an IOException is printed and the
                                // flow still continues to the restart below.
                                client.newCall(request).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The table is built again, without the closed client.
                            Intent intent = new Intent(getBaseContext(), clientes_fase10.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Toast.makeText(getBaseContext(), "¡Cancelado!", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        // Shows whichever branch's dialog was configured; the work happens only in the button
        // callbacks.
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced rather than passed to super: the loading dialog is shown and the menu
        // is started, and onStop clears the dialog once this screen is covered.
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra("correo", correo);
        // The prospector id is sent under the key nombreCompleto; menuActivity reads only
        // seguimiento.
        intent.putExtra("nombreCompleto", idProspectador);
        // seguimiento is sent as the int 1, unlike the other extras, which are strings.
        intent.putExtra("seguimiento",1);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        // The loading dialog is non-cancelable, so dismissing it here keeps it from still covering
        // this activity if the user comes back to it.
        progressDialog.dismiss();
        super.onStop();
    }
}
