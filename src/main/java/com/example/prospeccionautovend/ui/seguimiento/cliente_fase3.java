/*
 * Runs the phase 3 screen for one client: the user picks a contract type and price list, enters
 * machine counts per category, and posts them with the notes to the server. The client id,
 * prospector id and email come from the launching intent. With a "param" extra the notes are
 * prefilled and the form goes to an update endpoint; without it, it goes to the fase-tres
 * endpoint. A commission calculator, shown only for the second contract option, fetches regional
 * cost rows and sets comisionDato, which every later submit sends. Both server calls expect a JSON
 * array whose first object holds a "bandera" flag.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.menuActivity;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cliente_fase3 extends AppCompatActivity {

    /**
     * Values read from the intent or the widgets when a button is tapped; bandera holds the
     * server's flag from the last submit.
     */
    String
            idCliente,
            idProspectador,
            bandera,
            tipoContrato,
            listaPrecios,
            observaciones,
            correo,
            tipoMaquina,
            regionSelect;

    Button
            enviarfase3,
            calculadoraCalcular;

    PreparedStatement
            updateTipoMaquina,
            updateClientesFases,
            queryUpdateFase,
            fechafinFase2,
            queryUpdateCita,
            insercionSeguimiento,
            borraRegistro,
            queryCalculos;

    ResultSet resultCalculos;

    EditText
            Txtobservaciones,
            txtAlimentos,
            txtBebidas,
            txtCombo,
            txtHogar,
            txtMixta,
            txtSnack,
            textCalculadora;

    TextView txtInfo, txtA, txtB,
            txtC,txtD,txtE,txtF,txtG,txtH,txtI,txtVtaRequerida;

    /**
     * Machine counts per category and the commission percent; all start at 0 and are only
     * overwritten from non-empty fields, so an untouched field is sent as 0.
     */
    int
            vAlimentos=0,
            vBebidas = 0,
            vCombo = 0,
            vMixta = 0,
            vSnack = 0,
            vHogar=0,
            comisionDato =0;

    /**
     * Result of the calculator formula, kept only for display in txtVtaRequerida.
     */
    Double ventaSemanalMinimaRequerida= 0.0;

    private static final String TAG = "cliente_fase3";

    /**
     * Reused for the parsed response of both the calculator request and the submit request; each
     * response replaces it.
     */
    JSONArray informacion = new JSONArray();

    Spinner
            selectContato,
            selectPrecio,
            selecRegionCalculadora;

    LinearLayout calculadoraLayout;

    TableLayout calculadoraTabla;

    /**
     * One field shared by the submit handler and onBackPressed, so onStop can dismiss whichever
     * dialog was created last.
     */
    ProgressDialog progressDialog;

    /**
     * Binds the views, fills the three spinners, and wires the contract spinner, the calculator
     * button and the submit button; no request is sent until a button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientes_fase3);

        txtInfo =  findViewById(R.id.txt_info_fase3);
        Txtobservaciones = findViewById(R.id.observaciones_fase3);
        enviarfase3 = findViewById(R.id.buttonFase3);
        selectContato = findViewById(R.id.selectContrato);
        selectPrecio = findViewById(R.id.selectPrecios);
        calculadoraLayout = findViewById(R.id.calculadoraLayout);
        textCalculadora = findViewById(R.id.textCalculadora);
        calculadoraCalcular = findViewById(R.id.calculadoraCalcular);
        selecRegionCalculadora = findViewById(R.id.selectRegionCalculadora);
        calculadoraTabla = findViewById(R.id.tablaCalculadora);
        txtA = findViewById(R.id.a);
        txtB = findViewById(R.id.b);
        txtC = findViewById(R.id.c);
        txtD = findViewById(R.id.d);
        txtE = findViewById(R.id.e);
        txtF = findViewById(R.id.f);
        txtG = findViewById(R.id.g);
        txtH = findViewById(R.id.h);
        txtI = findViewById(R.id.i);
        txtVtaRequerida = findViewById(R.id.txtVtaRequerida);
        txtAlimentos = findViewById(R.id.editAlimentos);
        txtBebidas = findViewById(R.id.editBebidas);
        txtCombo = findViewById(R.id.editCombo);
        txtHogar = findViewById(R.id.editHogar);
        txtMixta = findViewById(R.id.editMixta);
        txtSnack = findViewById(R.id.editSnack);


        // A missing extra leaves the field null; the email still shows as "Correo: null" and the
        // ids are later added to the form as they are.
        correo = getIntent().getStringExtra("correo");
        idProspectador = getIntent().getStringExtra("idProspectador");
        idCliente = getIntent().getStringExtra("idCliente");

        txtInfo.setText("Correo: "+correo);


        // Order matters: position 1, "RENTA VARIABLE", is the only selection that shows the
        // calculator.
        String[] contratos = {"COMODATO","RENTA VARIABLE", "CARTA COMODATO"};
        // The chosen text is sent verbatim as regionSelect to the calculator endpoint.
        String[] regiones = {"MEXICO", "NORTE", "CENTRAL", "SURESTE"};

        ArrayAdapter<String> adapterSpinnerContratos = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contratos);
        adapterSpinnerContratos.setDropDownViewResource(R.layout.spinner_item);
        selectContato.setAdapter(adapterSpinnerContratos);

        ArrayAdapter<String> adapterSpinnerRegiones = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, regiones);
        adapterSpinnerRegiones.setDropDownViewResource(R.layout.spinner_item);
        selecRegionCalculadora.setAdapter(adapterSpinnerRegiones);

        selectContato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hiding the calculator does not reset comisionDato, so a commission computed
                // earlier is still sent after switching to another contract.
                if (position == 1)
                {
                    calculadoraLayout.setVisibility(View.VISIBLE);
                    calculadoraTabla.setVisibility(View.VISIBLE);

                }else{
                    calculadoraLayout.setVisibility(View.GONE);
                    calculadoraTabla.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calculadoraCalcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field sets the commission to 0, which the next check treats as invalid,
                // so the request below only runs with a non-zero percent.
                if (textCalculadora.getText().toString().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"¡Favor de colocar % de comisión!", Toast.LENGTH_SHORT).show();
                    // A cleared field also clears the commission of an earlier calculation.
                    comisionDato = 0;
                }else
                    {

                        comisionDato = Integer.parseInt(textCalculadora.getText().toString());
                    }
                if (comisionDato == 0)
                {
                    Toast.makeText(getApplicationContext(),"¡Favor de colocar % de comisión válido!", Toast.LENGTH_SHORT).show();
                }else
                {
                    // The adapter uses android.R.layout.simple_spinner_item, a TextView, so the
                    // selected view can be cast to read the shown region name.
                    TextView textViewRegion = (TextView) selecRegionCalculadora.getSelectedView();
                    regionSelect = textViewRegion.getText().toString();
                    OkHttpClient client = new OkHttpClient();

                    FormBody formbody = new FormBody.Builder()

                            .add("regionSelect", regionSelect)
                            .build();

                    Request request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/read/calculadora.php"))
                            .post(formbody)
                            .build();


                    try {
                        // The call runs synchronously and its body is parsed as a JSON array of
                        // cost rows.
                        String respuesta = client.newCall(request).execute().body().string();
                        informacion = new JSONArray(respuesta);

                        // Every row writes to the same text views, so the last row in the array is
                        // what stays on screen.
                        for (int i = 0; i < informacion.length(); i++) {
                            JSONObject jsonObject = informacion.getJSONObject(i);
                            String A = jsonObject.getString("PORCENTAJE_CONTR_MARG");
                            String B = jsonObject.getString("VTA_PROM_SEM_MAQ");
                            String C = jsonObject.getString("COSTO_SEM_VEH");
                            String D = jsonObject.getString("COSTO_SEM_VENDEDOR");
                            String E = jsonObject.getString("COSTO_SEM_TRANSPORTACION");
                            String F = jsonObject.getString("COSTO_SEM_DISTRIBUCION");
                            String G = jsonObject.getString("GASTOS_DIRECTOS_SEM");
                            String H = jsonObject.getString("GASTOS_INDIRECTOS_SEM");
                            String I = jsonObject.getString("VTA_MIN_GASTOS_DIR");
                            // Example: G 1000 and H 500 give 1500; with A 0.30 and a commission of
                            // 10, the percent becomes 0.10, and 1500 / (0.30 - 0.10) = 7500.
                            double gastosTotalesMes = Double.parseDouble(G) + Double.parseDouble(H);
                            double ContraMargenMinimo = Double.parseDouble(A);
                            // The percent is parsed again from the field rather than taken from
                            // comisionDato; dividing by 100.0 keeps the result a double, so 10
                            // becomes 0.10, not 0.
                            double sacarPorcentajeParaComparar = Integer.parseInt(textCalculadora.getText().toString())/100.0;
                            // Venta mínima = gastos totales / (margen de contribución - comisión)
                            ventaSemanalMinimaRequerida = gastosTotalesMes / (ContraMargenMinimo - sacarPorcentajeParaComparar);



                            // "$ 0.00" shows 7500 as "$ 7500.00"; ".00%" multiplies by 100, so 0.3
                            // shows as "30.00%".
                            DecimalFormat df = new DecimalFormat("$ 0.00");
                            DecimalFormat percentage =new DecimalFormat(".00%");
                            txtA.setText(""+percentage.format(Float.parseFloat(A)));
                            txtB.setText(""+df.format(Float.parseFloat(B)));
                            txtC.setText(""+df.format(Float.parseFloat(C)));
                            txtD.setText(""+df.format(Float.parseFloat(D)));
                            txtE.setText(""+df.format(Float.parseFloat(E)));
                            txtF.setText(""+df.format(Float.parseFloat(F)));
                            txtG.setText(""+df.format(Float.parseFloat(G)));
                            txtH.setText(""+df.format(Float.parseFloat(H)));
                            txtI.setText(""+df.format(Float.parseFloat(I)));
                            txtVtaRequerida.setText(""+df.format(ventaSemanalMinimaRequerida));


                        }


                    } catch (IOException | JSONException e) {
                        // A network or parse failure only shows a dialog; values shown from an
                        // earlier calculation stay on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(cliente_fase3.this);
                        builder.setCancelable(false);
                        builder.setMessage("Verifica conexión a internet. \n\n" +
                                "Si el problema persiste contacta a: soporte@servicios.example");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();

                            }
                        });

                        builder.show();
                        e.printStackTrace();
                    }
                }

            }
        });



        // The chosen label is sent verbatim as listaPrecios.
        String[] precios = {"ZONA 1", "COMODATO", "CLIENTES PLUS", "COMISIONES ESP","ZONA CARIBE +2","ZONA CARIBE +5"};

        ArrayAdapter<String> adapterSpinnerPrecios = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, precios);
        adapterSpinnerPrecios.setDropDownViewResource(R.layout.spinner_item);
        selectPrecio.setAdapter(adapterSpinnerPrecios);

        // The "param" extra marks an edit of existing data; only then are the notes prefilled, and
        // it also selects the update endpoint on submit.
        if (getIntent().hasExtra("param")){
            Txtobservaciones.setText(getIntent().getStringExtra("observaciones"));
        }

        enviarfase3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both spinners use simple_spinner_item, so their selected views are TextViews
                // whose text is the submitted value.
                TextView tipoContratoS = (TextView) selectContato.getSelectedView();
                TextView listaPreciosVal = (TextView) selectPrecio.getSelectedView();

                tipoContrato = tipoContratoS.getText().toString();
                listaPrecios = listaPreciosVal.getText().toString();
                observaciones = Txtobservaciones.getText().toString();

                // A new dialog is built on each tap and shown only once validation passes.
                progressDialog = new ProgressDialog(cliente_fase3.this);
                progressDialog.setMessage("Enviando Datos...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);

                if (getIntent().hasExtra("param")) {

                    // At least one of the six count fields must have text; otherwise nothing is
                    // sent and the screen stays open.
                    if (txtAlimentos.getText().toString().isEmpty() && txtBebidas.getText().toString().isEmpty() && txtMixta.getText().toString().isEmpty() && txtSnack.getText().toString().isEmpty() && txtCombo.getText().toString().isEmpty() && txtHogar.getText().toString().isEmpty()){
                        Toast.makeText(getBaseContext(), "¡FAVOR DE COLOCAR AL MENOS UNA MÁQUINA!", Toast.LENGTH_SHORT).show();

                    }else{
                        // The button is disabled before the request so a second tap cannot send
                        // the form twice. Only a refused proposal enables it again.
                        enviarfase3.setEnabled(false);
                        progressDialog.show();

                        // Only filled fields overwrite their count, so a field cleared after an
                        // earlier refused submit keeps its previous number.
                        if (!txtBebidas.getText().toString().isEmpty())
                        {

                            vBebidas = Integer.parseInt(txtBebidas.getText().toString());
                        }

                        if (!txtAlimentos.getText().toString().isEmpty())
                        {

                            vAlimentos = Integer.parseInt(txtAlimentos.getText().toString());
                        }

                        if (!txtMixta.getText().toString().isEmpty())
                        {

                            vMixta = Integer.parseInt(txtMixta.getText().toString());
                        }

                        if (!txtSnack.getText().toString().isEmpty())
                        {

                            vSnack = Integer.parseInt(txtSnack.getText().toString());
                        }

                        if (!txtCombo.getText().toString().isEmpty())
                        {

                            vCombo = Integer.parseInt(txtCombo.getText().toString());
                        }

                        if (!txtHogar.getText().toString().isEmpty())
                        {

                            vHogar = Integer.parseInt(txtHogar.getText().toString());
                        }
                        try {

                            OkHttpClient client = new OkHttpClient();


                            // The form carries the ids, both spinner texts, six counts, the
                            // calculator commission and the notes; all values are sent as strings.
                            FormBody formbody = new FormBody.Builder()

                                    .add("idCliente", idCliente)
                                    .add("idProspectador", idProspectador)
                                    .add("tipoContrato",tipoContrato)
                                    .add("listaPrecios",listaPrecios)
                                    .add("vBebidas", String.valueOf(vBebidas))
                                    .add("vAlimentos", String.valueOf(vAlimentos))
                                    .add("vCombo", String.valueOf(vCombo))
                                    .add("vHogar", String.valueOf(vHogar))
                                    .add("vMixta", String.valueOf(vMixta))
                                    .add("vSnack", String.valueOf(vSnack))
                                    .add("comisionDato", String.valueOf(comisionDato))
                                    .add("observaciones", observaciones)
                                    .build();

                            Request request = new Request.Builder()
                                    .url(Servidor.url("/prospeccion-autovend/apis-app/update/actualiza-maquina-fase-tres.php"))
                                    .post(formbody)
                                    .build();


                            // The body must be a JSON array; getJSONObject(0) throws JSONException
                            // on an empty array, which lands in the catch below.
                            String respuesta = client.newCall(request).execute().body().string();
                            informacion = new JSONArray(respuesta);
                            JSONObject jsonObject = informacion.getJSONObject(0);
                            // Only "1" counts as success. Any other flag gives the form back.
                            bandera = jsonObject.getString("bandera");

                            // On success the progress dialog stays up; onStop dismisses it once
                            // the next screen covers this one.
                            if (bandera.equals("1")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(cliente_fase3.this);
                                builder.setCancelable(false);
                                builder.setMessage("Información actualizada con éxito.");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Opens clientes_fase3 without extras and does not finish
                                        // this activity.
                                        Intent intent = new Intent(getBaseContext(), clientes_fase3.class);
                                        startActivity(intent);

                                    }
                                });
                                builder.show();


                            } else {
                                // Dismissing the dialog and enabling the button lets the user
                                // correct the form and submit again.
                                progressDialog.dismiss();
                                enviarfase3.setEnabled(true);
                                Toast.makeText(getBaseContext(), "¡No se pudo enviar la información!", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | JSONException e) {
                            // A failed request or unreadable reply closes the screen when the
                            // dialog is confirmed, leaving the button disabled until then.
                            e.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(cliente_fase3.this);
                            builder.setCancelable(false);
                            builder.setMessage("Verifica conexión a internet. \n\n" +
                                    "Si el problema persiste contacta a: soporte@servicios.example");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    cliente_fase3.this.finish();

                                }
                            });
                            builder.show();
                        }
                    }
                }else{

                    // Unlike the edit branch, an empty form here closes the screen after the
                    // toast.
                    if (txtAlimentos.getText().toString().isEmpty() && txtBebidas.getText().toString().isEmpty() && txtMixta.getText().toString().isEmpty() && txtSnack.getText().toString().isEmpty() && txtCombo.getText().toString().isEmpty() && txtHogar.getText().toString().isEmpty()){
                        Toast.makeText(getBaseContext(), "¡FAVOR DE COLOCAR AL MENOS UNA MÁQUINA!", Toast.LENGTH_SHORT).show();
                        cliente_fase3.this.finish();

                    }else{


                        enviarfase3.setEnabled(false);
                        progressDialog.show();

                        if (!txtBebidas.getText().toString().isEmpty())
                        {

                            vBebidas = Integer.parseInt(txtBebidas.getText().toString());
                        }

                        if (!txtAlimentos.getText().toString().isEmpty())
                        {

                            vAlimentos = Integer.parseInt(txtAlimentos.getText().toString());
                        }

                        if (!txtMixta.getText().toString().isEmpty())
                        {

                            vMixta = Integer.parseInt(txtMixta.getText().toString());
                        }

                        if (!txtSnack.getText().toString().isEmpty())
                        {

                            vSnack = Integer.parseInt(txtSnack.getText().toString());
                        }

                        if (!txtCombo.getText().toString().isEmpty())
                        {

                            vCombo = Integer.parseInt(txtCombo.getText().toString());
                        }

                        if (!txtHogar.getText().toString().isEmpty())
                        {

                            vHogar = Integer.parseInt(txtHogar.getText().toString());

                        }

                        try {

                            OkHttpClient client = new OkHttpClient();


                            // Same fields as the edit branch; only the endpoint and the success
                            // message differ.
                            FormBody formbody = new FormBody.Builder()

                                    .add("idCliente", idCliente)
                                    .add("idProspectador", idProspectador)
                                    .add("tipoContrato",tipoContrato)
                                    .add("listaPrecios",listaPrecios)
                                    .add("vBebidas", String.valueOf(vBebidas))
                                    .add("vAlimentos", String.valueOf(vAlimentos))
                                    .add("vCombo", String.valueOf(vCombo))
                                    .add("vHogar", String.valueOf(vHogar))
                                    .add("vMixta", String.valueOf(vMixta))
                                    .add("vSnack", String.valueOf(vSnack))
                                    .add("comisionDato", String.valueOf(comisionDato))
                                    .add("observaciones", observaciones)
                                    .build();

                            // The new-entry endpoint, used when the screen was opened without
                            // "param".
                            Request request = new Request.Builder()
                                    .url(Servidor.url("/prospeccion-autovend/apis-app/fases/fase-tres.php"))
                                    .post(formbody)
                                    .build();


                            String respuesta = client.newCall(request).execute().body().string();
                            informacion = new JSONArray(respuesta);
                            JSONObject jsonObject = informacion.getJSONObject(0);
                            bandera = jsonObject.getString("bandera");

                            if (bandera.equals("1")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(cliente_fase3.this);
                                builder.setCancelable(false);
                                // The message includes the client id read from the intent.
                                builder.setMessage("Cliente " + idCliente + " enviado a fase 3 con éxito.");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Same navigation as the edit branch's success dialog.
                                        Intent intent = new Intent(getBaseContext(), clientes_fase3.class);
                                        startActivity(intent);

                                    }
                                });
                                builder.show();


                            } else {
                                // A flag other than "1" keeps the activity open with the entered
                                // data for another try.
                                progressDialog.dismiss();
                                enviarfase3.setEnabled(true);
                                Toast.makeText(getBaseContext(), "¡No se pudo enviar la información!", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            AlertDialog.Builder builder = new AlertDialog.Builder(cliente_fase3.this);
                            builder.setCancelable(false);
                            builder.setMessage("Verifica conexión a internet. \n\n" +
                                    "Si el problema persiste contacta a: soporte@servicios.example");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Closing the activity returns to the previous screen on the
                                    // back stack.
                                    cliente_fase3.this.finish();

                                }
                            });
                            builder.show();
                        }
                    }
                }



            }
        });

    }

    /**
     * Replaces the default back action: instead of finishing, it shows a loading dialog and starts
     * the menu with the session values.
     */
    @Override
    public void onBackPressed() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The email and prospector id from this screen's intent are passed on so the menu can keep
        // its session data.
        Intent intent = new Intent(getBaseContext(), menuActivity.class);
        intent.putExtra("correo", correo);
        // The menu receives idProspectador under the key "nombreCompleto", which it does not read.
        intent.putExtra("nombreCompleto", idProspectador);
        // An int extra with value 1 is added under "seguimiento" for the menu activity.
        intent.putExtra("seguimiento",1);
        startActivity(intent);
    }

    /**
     * Dismisses any progress dialog from a submit or back press when another activity covers this
     * one, so the dialog is not left attached to a hidden screen.
     */
    @Override
    public void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

}
