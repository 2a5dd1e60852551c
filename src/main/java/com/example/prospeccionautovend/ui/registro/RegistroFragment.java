/*
 * Runs the form that registers a new client with the server. Three spinners store the chosen
 * business line, status and registration type in fields, and leaving the postal code field looks
 * the code up and fills state, municipality and locality. The send button checks the form, and
 * duplicadosCheck then asks the server in the background whether the name is already known. A
 * reply of "null" goes straight to insertaDatos; any other reply is shown by Dialogo, which lets
 * the user register anyway or cancel. insertaDatos posts every field, keeps the returned client id
 * and opens detalleClientes.
 */
package com.example.prospeccionautovend.ui.registro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.clientes.detalleClientes;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroFragment extends Fragment {

    private RegistroViewModel registroViewModel;
    PreparedStatement queryAsignaCliente;
    PreparedStatement queryCP,registroClientes,queryID;
    ResultSet resultCP;
    /**
     * Their listeners copy the current item's text into giroCliente, statusCliente and
     * tipoCliente.
     */
    Spinner selectGiro,selectStatusCliente,selectTipoRegistro;
    /**
     * Shown by duplicadosCheck while the name is checked, and dismissed when the reply or a
     * failure arrives, or by the No registrar button.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the last postal-code lookup reply.
     */
    JSONArray informacion = new JSONArray();
    /**
     * Holds the last registration reply, from which idCliente is taken.
     */
    JSONArray cliente = new JSONArray();

    /**
     * Shared state between the listeners, the send handler and insertaDatos: cp, estado, municipio
     * and localidad are written by the postal-code lookup and again from the views on send;
     * giroCliente, statusCliente and tipoCliente only by the spinners; idCliente only by
     * insertaDatos.
     */
    String idProspectador,correo,nombCliente,nombCont,direccion,municipio,localidad,cp,tel,tel2,mail,estado,giroCliente,statusCliente,idCliente,tipoCliente;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        registroViewModel =
                ViewModelProviders.of(this).get(RegistroViewModel.class);
        View root = inflater.inflate(R.layout.fragment_registro, container, false);

        registroViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        // Copied once from UbicacionFragment's static fields when the view is built; insertaDatos
        // sends these copies.
        idProspectador = UbicacionFragment.idProspectadorG;
        correo = UbicacionFragment.correoG;

        // One dialog serves the whole fragment and is reused on every send.
        progressDialog = new ProgressDialog(requireContext());

        selectGiro = root.findViewById(R.id.selectGiro);
        selectTipoRegistro = root.findViewById(R.id.selectTipoRegistro);
        selectStatusCliente = root.findViewById(R.id.selectStatusCliente);

        // Array order is the order shown in each spinner; the selected item's text, not its
        // position, is what gets sent.
        String[] items = {"COLEGIO", "COMERCIAL", "CORPORATIVO", "DEPORTIVO", "ENTRETENIMIENTO", "ESTATAL", "HOGAR", "INDUSTRIAL", "SALUD", "UNIVERSIDADES"};
        String[] status = {"NUEVO CLIENTE","ADICIÓN","RENOVACIÓN"};
        String[] tipos = {"REGIONAL","OFICINAS NACIONALES"};

        ArrayAdapter<String> aaGiro = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
        aaGiro.setDropDownViewResource(R.layout.spinner_item);
        selectGiro.setAdapter(aaGiro);
        selectGiro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the text through the spinner rather than the index i, so the stored value
                // is the displayed label, e.g. "SALUD".
                giroCliente = selectGiro.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> aaStatus = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, status);
        aaStatus.setDropDownViewResource(R.layout.spinner_item);
        selectStatusCliente.setAdapter(aaStatus);
        selectStatusCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // statusCliente is sent as the status field.
                statusCliente = selectStatusCliente.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ArrayAdapter<String> aaTipoRegistro = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tipos);
        aaTipoRegistro.setDropDownViewResource(R.layout.spinner_item);
        selectTipoRegistro.setAdapter(aaTipoRegistro);
        selectTipoRegistro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // tipoCliente is sent as the tipo field.
                tipoCliente = selectTipoRegistro.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView  nombreCliente = root.findViewById(R.id.reg_nombrecliente);
        TextView  txtDireccion = root.findViewById(R.id.reg_direccion);
        TextView  codigoPostal = root.findViewById(R.id.reg_codigopostal);
        TextView  telefono = root.findViewById(R.id.reg_telefono);
        TextView  telefono2 = root.findViewById(R.id.reg_telefono_2);
        TextView  txtCorreo = root.findViewById(R.id.reg_correo);
        TextView  nombreContacto = root.findViewById(R.id.nombreContacto);

        // Filled by the postal-code lookup and read back from the views on send.
        TextView  txtEstado = root.findViewById(R.id.reg_estado);
        TextView  txtMunicipio = root.findViewById(R.id.reg_municipio);
        TextView  txtLocalidad = root.findViewById(R.id.reg_localidad);


        Button BNuevoCL = root.findViewById(R.id.reg_botonEnviar);

        codigoPostal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only losing focus (b false) triggers the check; gaining focus does nothing.
                if (!b){
                    cp= codigoPostal.getText().toString();
                    // An empty field becomes "0", so charAt(0) has a character and the empty case
                    // joins the leading-zero case: "" and "01234" both show the dialog, while
                    // "45100" goes to the lookup.
                    if (cp.isEmpty()){cp="0";}
                    if (cp.charAt(0)=='0'){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Favor de quitar el número '0' del inicio en CP: "+cp);
                        builder.setCancelable(false);

                        // Configuración del botón OK
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel(); // Cierra el diálogo
                            }
                        });
                        // Clearing cp and the three looked-up fields, in both the variables and
                        // the views, keeps values from an earlier code from being sent; the
                        // emptied CP field is then flagged on send.
                        cp="";
                        estado="";
                        municipio="";
                        localidad="";
                        codigoPostal.setText(cp);
                        txtEstado.setText(estado);
                        txtMunicipio.setText(municipio);
                        txtLocalidad.setText(localidad);

                        // Crear y mostrar el AlertDialog
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else {
                        // The lookup call blocks inside the focus callback until the server
                        // answers.
                        OkHttpClient client = new OkHttpClient();
                        RequestBody formBody = new FormBody.Builder()
                                .add("cp", cp)
                                .build();
                        Request request = new Request.Builder()
                                .url(Servidor.url("/prospeccion-autovend/apis-app/read/codigo-postal.php"))
                                .post(formBody)
                                .build();

                        try {
                            Response response = client.newCall(request).execute();
                            String res = response.body().string();
                            informacion=new JSONArray(res);
                            int i;
                            // i is declared outside so it survives the loop and ends equal to the
                            // array length; each element overwrites the three values, so the last
                            // one is shown.
                            for (i = 0; i < informacion.length(); i++) {
                                JSONObject jsonObject = informacion.getJSONObject(i);
                                estado = jsonObject.getString("ESTADO");
                                municipio = jsonObject.getString("MUNICIPIO");
                                localidad = jsonObject.getString("CIUDAD");
                            }
                            // On an empty reply these still show the earlier values, which the
                            // block below then clears.
                            txtEstado.setText(estado);
                            txtMunicipio.setText(municipio);
                            txtLocalidad.setText(localidad);

                            // i is 0 only for an empty array, e.g. a reply of [] for an unknown
                            // code; then the code and the three fields are wiped and the user is
                            // told.
                            if (i<=0){
                                cp="";
                                estado="";
                                municipio="";
                                localidad="";
                                codigoPostal.setText(cp);
                                txtEstado.setText(estado);
                                txtMunicipio.setText(municipio);
                                txtLocalidad.setText(localidad);
                                Toast.makeText(getContext(), "Sin datos de CP", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            // On failure the fields keep what they had and only a toast is shown.
                            Toast.makeText(getContext(), "Verifica conexión a internet.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        BNuevoCL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A postal code still being typed loses focus here, so its lookup runs before the
                // form is read.
                codigoPostal.clearFocus();
                // Only the first empty field in this order gets an error mark: client, contact,
                // address, postal code, state, municipality, locality, email, phone; the second
                // phone is not checked.
                if (TextUtils.isEmpty(nombreCliente.getText()))
                {
                    nombreCliente.setError("Agregar Cliente");
                }else
                if (TextUtils.isEmpty(nombreContacto.getText()))
                {
                    nombreContacto.setError("Agregar Nombre De Contacto");
                }else
                if (TextUtils.isEmpty(txtDireccion.getText()))
                {
                    txtDireccion.setError("Agregar Dirección");
                }else
                if (TextUtils.isEmpty(codigoPostal.getText()))
                {
                    codigoPostal.setError("Agregar Código Postal");
                }else
                if (TextUtils.isEmpty(txtEstado.getText()))
                {
                    txtEstado.setError("Agregar Estado");
                }else
                if (TextUtils.isEmpty(txtMunicipio.getText()))
                {
                    txtMunicipio.setError("Agregar Municipio");
                }else
                if (TextUtils.isEmpty(txtLocalidad.getText()))
                {
                    txtLocalidad.setError("Agregar Localidad");
                }else
                if (TextUtils.isEmpty(txtCorreo.getText()))
                {
                    txtCorreo.setError("Agregar Correo");
                }else
                if (TextUtils.isEmpty(telefono.getText()))
                {
                    telefono.setError("Agregar Teléfono");
                }


                // Every value is read back from its view, so what is sent is what the form shows.
                cp=codigoPostal.getText().toString();
                estado=txtEstado.getText().toString();
                nombCliente = nombreCliente.getText().toString();
                nombCont = nombreContacto.getText().toString();
                direccion=txtDireccion.getText().toString();
                tel=telefono.getText().toString();
                tel2=telefono2.getText().toString();
                mail=txtCorreo.getText().toString();
                municipio=txtMunicipio.getText().toString();
                localidad=txtLocalidad.getText().toString();
                // The duplicate check starts only when client, contact, address, phone, email,
                // municipality, locality and postal code are all non-empty; the error marks above
                // do not stop this step by themselves.
                if (!(nombCliente.isEmpty())&&!(nombCont.isEmpty())&&!(direccion.isEmpty())&&!(tel.isEmpty())&&!(mail.isEmpty())&&!(municipio.isEmpty())&&!(localidad.isEmpty())&&!(cp.isEmpty())){
                    duplicadosCheck(nombCliente);
                }

            }
        });


        return root;
    }




    /**
     * Posts the complete form and blocks its calling thread until the server replies. It runs from
     * the OkHttp callback thread in duplicadosCheck and from the Dialogo button on the main
     * thread. Every value comes from fields set earlier by the spinners and the send handler.
     */
    public void insertaDatos(){
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .add("correo", correo)
                .add("razonSocial", nombCliente)
                .add("direccion", direccion)
                .add("estado", estado)
                .add("municipio", municipio)
                .add("localidad", localidad)
                .add("nombCont", nombCont)
                .add("telUno", tel)
                .add("telDos", tel2)
                .add("email", mail)
                .add("giro", giroCliente)
                .add("tipo", tipoCliente)
                .add("status", statusCliente)
                .add("cp",cp)
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/create/crear-registro.php"))
                .post(formBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String res = response.body().string();
            cliente=new JSONArray(res);
            // Each element overwrites idCliente, so the last id wins; an empty array leaves the
            // earlier value, which is null on first use.
            for (int i = 0; i < cliente.length(); i++) {
                JSONObject jsonObject = cliente.getJSONObject(i);
                idCliente = jsonObject.getString("idCliente");
            }

             {
                 if (progressDialog.isShowing()) // Si se está mostrando
                 {
                     progressDialog.setMessage("Registrando Cliente...");
                     progressDialog.setCancelable(false);
                 } else // No se está mostrando
                 {
                     progressDialog.setMessage("Registrando Cliente...");
                     progressDialog.setCancelable(false);
                 }


                 // The details screen opens only after the reply parsed; a network or parse
                 // failure goes to avisaSinConexion instead and nothing opens.
                 Intent intent = new Intent(getContext(), detalleClientes.class);
                 intent.putExtra("razonSocial", nombCliente);
                 intent.putExtra("idCliente", idCliente);
                 intent.putExtra("idProspectador", idProspectador);
                 intent.putExtra("vieneDeRegistro", 1);
                 startActivity(intent);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            avisaSinConexion();
        }


    }

    /** Tells the user that the server could not be reached; it may be called from any thread. */
    private void avisaSinConexion() {
        // The toast is posted to the main thread; requireActivity needs the fragment to still be
        // attached to an activity.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from the send handler on the main thread; the request is enqueued, so the handler
     * returns at once and the result arrives on an OkHttp background thread.
     */
    public void duplicadosCheck(String nombre){

        // Muestra el círculo de carga (ProgressDialog)
        progressDialog.setMessage("Verificando si el cliente existe...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The dialog stays up and cannot be dismissed by the user until a callback below dismisses
        // it.
        progressDialog.show();

        // Crear una instancia de OkHttpClient
        OkHttpClient client = new OkHttpClient();

        // Crear el cuerpo de la solicitud POST
        RequestBody body = new FormBody.Builder()
                .add("nombre", nombre)
                .build();

        // Crear la solicitud POST
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/servicio-duplicados.php"))
                .post(body)
                .build();

        // Ejecutar la solicitud asincrónicamente en un hilo de fondo
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, and non-2xx replies routed here, dismiss the dialog and show
                // the connection toast.
                e.printStackTrace();
                progressDialog.dismiss();
                avisaSinConexion();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is handled as a failed call.
                if (!response.isSuccessful()) {
                    // The body is closed before handing over, since this path never reads it.
                    response.close();
                    // Example: a 500 reply lands in onFailure, and the user sees the same message
                    // as for no connection.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                // The body is read before the dialog is dismissed, so the spinner stays up for the
                // whole download.
                String respuesta = response.body().string();
                progressDialog.dismiss();

                // Sin duplicados registra directamente; si los hay, pregunta en el hilo principal
                if (respuesta.trim().equals("null")) {
                    // The comparison trims first, so a reply of "null" followed by a newline also
                    // counts as no duplicates; insertaDatos then runs on this callback thread.
                    insertaDatos();
                } else {
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's reply text itself becomes the dialog message.
                            Dialogo(getView(), respuesta);
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets the user decide after a possible duplicate; the dialog is non-cancelable, so one of the
     * two buttons must be chosen.
     */
    public void Dialogo(View v, String mensaje){
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext());
        dialog.setCancelable(false);
        dialog.setMessage(mensaje)
                .setPositiveButton("Registrar", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Registers anyway, this time from the main thread.
                        insertaDatos();
                    }
                })
                .setNegativeButton("No registrar", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "¡REGISTRO CANCELADO!", Toast.LENGTH_LONG).show();
                    }
                });
        AlertDialog alerta= dialog.create();
        alerta.show();
    }
}
