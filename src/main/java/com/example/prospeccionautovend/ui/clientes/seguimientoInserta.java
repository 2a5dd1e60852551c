/*
 * Collects a date, hour, meeting type and notes for a client appointment and posts them to server
 * endpoints. The launching intent picks the screen's mode by which extras it carries, never by
 * their values. onCreate reads the client and prospector ids from the intent and limits the date
 * picker to today onward. It then shows the enviarSeguimiento button, the guardarCita button, or,
 * in the phase 4 mode, only a confirmation dialog. enviarSeguimiento formats the picked values and
 * hands them to Dialogo, which posts to fase-dos.php. onClick repeats that formatting, asks
 * valida-citas.php what is already booked at that slot, and warns about any clash before it
 * creates or reschedules through crea-citas.php or posts a phase 10 follow-up. Each create or
 * update goes through envia, which throws on a transport failure or a non-2xx status, while the
 * slot lookup calls execute directly and parses the body.
 */
package com.example.prospeccionautovend.ui.clientes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.seguimiento.cliente_fase2;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase10;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase3;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase4;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Screen state lives in fields rather than locals, so the anonymous dialog listeners can read
 * fecha, horaS, observacionesS and tipoReunionFin at the moment the user taps. That is after the
 * button listener or onClick has filled them and returned.
 */
public class seguimientoInserta extends AppCompatActivity  {

    /**
     * onCreate switches between the two save paths by visibility. enviarSeguimiento leads to
     * Dialogo and fase-dos.php. guardarCita is made visible in the reschedule and add modes, whose
     * save logic is the onClick method below.
     */
    Button enviarSeguimiento,guardarCita;
    DatePicker datePicker;
    TimePicker timePicker;
    /**
     * mes is one-based, the picker month plus one. dia is the day of month. minutos is read only
     * to decide whether the minute needs a leading zero, and the hour string itself reads the
     * minute again from the picker.
     */
    int mes,dia,minutos;
    /**
     * fecha, mesS, diaS and horaS are rebuilt on every save. observacionesS starts as the empty
     * string and is overwritten only when the notes field has text, so an emptied field leaves the
     * last sent notes in place. correo, razonSocial, idCliente, idProspectador and idCita are
     * copied from intent extras once and are null for any extra the launcher did not put.
     */
    String fecha="",correo,razonSocial,idCliente,idProspectador,idCita,mesS="",diaS="",
            horaS="",observacionesS="";
    TextView observacionesSeg,tituloText;
    PreparedStatement updateFase2,insercionFase2,deleteFase4,updateFase3,insercionFase3,validacionQuery,
            insercionSeguimiento,updateSeguimiento,obtieneSeguimiento10,updateSeguimiento2,
            insercionFase10,updateFase4,insercionFase4,queryUpdateCita,fechaFinFase3;
    ResultSet noSeguimiento10;
    Spinner tipoReunion;
    /**
     * calendario and today are created together with the activity object. The minimum date set in
     * onCreate is therefore the moment this screen was built, not the moment a save is made.
     */
    Calendar calendario = Calendar.getInstance();
    Date today = new Date();
    /**
     * nombreClientes and tipoCitas are parallel lists filled from the same JSON entries, so index
     * i of each describes one conflicting appointment. The warning message depends on this
     * alignment because it reads both lists with the same index. onClick clears both before each
     * lookup.
     */
    List<String> nombreClientes = new ArrayList<String>();
    List<String> tipoCitas = new ArrayList<String>();
    /**
     * informacion holds the last parsed valida-citas.php reply. Each lookup replaces it rather
     * than appending to it, so it never mixes two slots.
     */
    JSONArray informacion = new JSONArray();
    ProgressDialog progressDialog;
    /**
     * tipoReunionFin is the spinner text captured at save time. The type switches compare it with
     * the exact option strings, so it has to match them character for character or it ends up sent
     * as type 0.
     */
    String tipoReunionFin;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
       // setContentView has to run before every findViewById below. Without it those lookups would
       // find no views, and the first setter call on them would throw.
       super.onCreate(savedInstanceState);
       setContentView(R.layout.seguimiento_datos);

       // Every extra is read once, here. getStringExtra returns null for a missing key, and later
       // code passes these values straight into form bodies and messages.
       correo = getIntent().getStringExtra("correo");
       razonSocial = getIntent().getStringExtra("razonSocial");
       idCliente = getIntent().getStringExtra("idCliente");
       idProspectador = getIntent().getStringExtra("idProspectador");
       // idCita comes from the extra named "id". Only the reschedule branches send it, to name the
       // appointment being moved, while the add branches send idCliente instead.
       idCita = getIntent().getStringExtra("id");

       enviarSeguimiento = findViewById(R.id.enviarSegumiento);
       datePicker = findViewById(R.id.dateSeguimiento);
       guardarCita = findViewById(R.id.guardarCita);
       // ===> Establecer DatePicker a partir de hoy
       calendario.setTime(today);
       // getTime().getTime() gives the current instant in epoch milliseconds. setMinDate with that
       // value disables every earlier day, so the picker can only return today or a later date.
       long time = calendario.getTime().getTime();
       datePicker.setMinDate(time);
       // <===

       timePicker = findViewById(R.id.timeSeguimiento);
       // The notes field, title, spinner and time picker are looked up before the mode checks
       // below, because each mode block changes their text or visibility.
       observacionesSeg = findViewById(R.id.observaciones_seguimiento);
       tituloText = findViewById(R.id.tituloText);
       tipoReunion = findViewById(R.id.selectTipoReunion);

         // Only the presence of the extra matters here, and its value is never read. This
         // first-appointment mode shows enviarSeguimiento and hides guardarCita, so a save in this
         // mode goes through Dialogo and fase-dos.php rather than through onClick.
         if (getIntent().hasExtra("agregaPrimerCita")){
             tituloText.setText("Nueva cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.VISIBLE);
             guardarCita.setVisibility(View.INVISIBLE);
             // The four option strings have to stay identical to the case labels in onClick's type
             // switches. A renamed option falls through to the default case and is posted as type
             // 0 instead of 1 to 4.
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             // simple_spinner_item draws each closed-spinner row as a TextView. That is why the
             // save code can cast getSelectedView to TextView and read the option string from it.
             // The dropdown rows use the app's own spinner_item layout instead.
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
         }

         // This check is not chained to the first-appointment check above. If a launch carried
         // both extras, this block would run later and its visibility settings would be the ones
         // left on screen.
         if (getIntent().hasExtra("paramReagendarBotton")){
             tituloText.setText("Reagendar cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
             // The stored notes are pre-filled so a reschedule keeps them unless the user edits
             // them. Because observacionesS only picks up non-empty text, the pre-filled value is
             // what gets sent if it is left as is.
             String observaciones = getIntent().getStringExtra("observaciones");
             observacionesSeg.setText(observaciones);

         } else if (getIntent().hasExtra("paramAgregaCitaBotton")){
             tituloText.setText("Nueva cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
         }

         // The phase 3 modes set up the screen exactly as phase 2 does. They differ only in
         // onClick, where they send the insertaFaseTres flag and return to clientes_fase3.
         if (getIntent().hasExtra("paramReagendarBotton3")){
             tituloText.setText("Reagendar cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
             // As in phase 2, the reschedule mode carries its earlier notes through the
             // "observaciones" extra. A missing extra gives null, and setText with null leaves the
             // field blank.
             String observaciones = getIntent().getStringExtra("observaciones");
             observacionesSeg.setText(observaciones);

         } else if (getIntent().hasExtra("paramAgregaCitaBotton3")){
             tituloText.setText("Nueva cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
         }

         // In the phase 4 reschedule mode the spinner holds the same four options, so onClick's
         // mapping yields type ids 1 to 4 here as in the other phases.
         if (getIntent().hasExtra("paramReagendarBotton4")){
             tituloText.setText("Reagendar cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
             String observaciones = getIntent().getStringExtra("observaciones");
             observacionesSeg.setText(observaciones);

         } else if (getIntent().hasExtra("paramAgregaCitaBotton4")){
             tituloText.setText("Nueva cita para cliente:");
             tipoReunion.setVisibility(View.VISIBLE);
             enviarSeguimiento.setVisibility(View.INVISIBLE);
             guardarCita.setVisibility(View.VISIBLE);
             /*PARA CARGAR TIPO DE CITAS*/
             String[] opciones = { "REUNION VIRTUAL","LLAMADA","CORREO","VISITA"};
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, opciones);
             adapter.setDropDownViewResource(R.layout.spinner_item);
             tipoReunion.setAdapter(adapter);
         }

         /*FASE4*/
       if (getIntent().hasExtra("paramFase4")){
           //SE DESACTIVAN ELEMENTOS PARA QUE NO INTERFIERAN AL INSERTAR
           tituloText.setVisibility(View.INVISIBLE);
           // Every input is hidden so that only the confirmation dialog remains. This mode sends
           // no picker values, notes or meeting type.
           tipoReunion.setVisibility(View.INVISIBLE);
           enviarSeguimiento.setVisibility(View.INVISIBLE);
           guardarCita.setVisibility(View.INVISIBLE);
           observacionesSeg.setVisibility(View.INVISIBLE);
           timePicker.setVisibility(View.INVISIBLE);
           datePicker.setVisibility(View.INVISIBLE);

           // The dialog is built here and shown at the end of this block. setCancelable(false)
           // forces a choice of SI or NO. Both NO and a failed send call finish, so the user never
           // stays on the blank, hidden form.
           final AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setCancelable(false);
           // razonSocial is only concatenated into the prompt, so a missing extra shows as the
           // text "null" rather than failing.
           builder.setMessage("¿Enviar cliente "+razonSocial+" a fase 4?");
           builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   try {
                       OkHttpClient client = new OkHttpClient();
                       // fase-cuatro.php receives only identifiers: idCliente, razonSocial and
                       // idProspectador. Unlike the other endpoints, it gets no date, hour or
                       // notes.
                       RequestBody formBody = new FormBody.Builder()
                               .add("idCliente", idCliente)
                               .add("razonSocial", razonSocial)
                               .add("idProspectador", idProspectador)
                               .build();
                       Request request = new Request.Builder()
                               .url(Servidor.url("/prospeccion-autovend/apis-app/fases/fase-cuatro.php"))
                               .post(formBody)
                               .build();
                       // The fase-cuatro.php call blocks until it returns. The clientes_fase4
                       // screen opens only if the server accepts it.
                       envia(client, request);
                       // On success this activity is not finished. Only the failure and NO paths
                       // call finish, so after the move clientes_fase4 is opened over this blank
                       // screen.
                       Intent intent = new Intent(getBaseContext(), clientes_fase4.class);
                       startActivity(intent);
                   } catch (IOException ex) {
                       // The catch covers a dropped connection and also a non-2xx status turned
                       // into an IOException by envia, so both show the same connectivity toast
                       // and close the screen.
                       ex.printStackTrace();
                       Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                       finish();
                   }

               }
           })
                   .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           // Declining sends nothing and closes the screen, returning to whatever
                           // launched it.
                           Toast.makeText(getBaseContext(), "¡Cancelado!", Toast.LENGTH_SHORT).show();
                           finish();
                       }
                   });
           builder.show();
       }

       /*FASE10*/
       if (getIntent().hasExtra("paramFase10")){
           // Phase 10 only changes the title here. Its save happens in onClick, which posts to
           // fase-diez.php without any slot lookup or meeting type.
           tituloText.setText("Seguimiento para: "+ razonSocial);
       }


       // The listener turns the picker values into fecha and horaS, then defers the send to
       // Dialogo so the user can confirm the exact values before anything is posted.
       enviarSeguimiento.setOnClickListener(new View.OnClickListener() {
           // RequiresApi(M) marks the body for lint as using API 23 calls such as getHour and
           // getMinute. The runtime SDK checks inside it still keep a path for older devices.
           @RequiresApi(api = Build.VERSION_CODES.M)
           @Override
           public void onClick(View v) {

               // Se obtiene el mes
               mes = datePicker.getMonth() + 1;
               mesS = String.valueOf(mes);
               // Se obtiene el dia
               dia = datePicker.getDayOfMonth();
               diaS = String.valueOf(dia);
               // SDK_INT above LOLLIPOP_MR1 means API 23 or newer, where getMinute exists. Older
               // devices use getCurrentMinute, which returns an Integer that is unboxed into
               // minutos.
               if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                   minutos = timePicker.getMinute();
               } else {
                   minutos = timePicker.getCurrentMinute();

               }
               // Month and day are zero-padded to two digits, so fecha takes the form year-MM-DD.
               // Month 3 and day 7 become "03" and "07". Values of 10 or more keep the plain
               // String.valueOf text set just above.
               if(mes < 10){
                   mesS = "0" + mes;
               }
               if(dia < 10){
                   diaS = "0" + dia;

               }

               // Se obtiene el minuto
               if(minutos < 10){
                   // Only the minute is padded; the hour is not. Hour 9 with minute 5 gives
                   // "9:05", and hour 14 with minute 30 gives "14:30". The minute in the string is
                   // read again from the picker rather than taken from minutos.
                   if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                       horaS = timePicker.getHour() + ":0" + timePicker.getMinute();
                   } else {
                       horaS = timePicker.getCurrentHour() + ":0" + timePicker.getCurrentMinute();
                   }

               }else{
                   if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                       horaS = timePicker.getHour() + ":" + timePicker.getMinute();
                   } else {
                       horaS = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                   }
               }

               // The year from the picker is used as is, with no padding, and is joined with the
               // padded month and day by hyphens.
               fecha = datePicker.getYear() + "-"
                       + mesS + "-"
                       + diaS;

               // Empty notes leave observacionesS at its previous value. On first use that is the
               // empty string the field was initialised with, so an empty "observacionesS"
               // parameter is still posted.
               if(observacionesSeg.getText().length() >0){
                   observacionesS = observacionesSeg.getText().toString();
               }

               // Dialogo receives the date, hour and notes as arguments, but it reads the spinner
               // and the id fields itself when the user confirms.
               Dialogo(seguimientoInserta.this,fecha,horaS,observacionesS);
           }

       });


   }
    /*ALERTA CONFIRMACIÓN QUE MUESTRA LA INFORMACIÓN QUE SE GUARDARÁ*/
    public void Dialogo(Context context, final String fecha, final String horaS,final String observacionesS){

        // Nothing is sent until SI is tapped. NO only shows a toast and leaves the form open, so
        // the user can change the values and press enviarSeguimiento again.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Se enviarán los datos con la siguiente Fecha: "+ fecha+" y Hora: " + horaS)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The type is read when SI is tapped. getSelectedView returns the row
                        // drawn from simple_spinner_item, whose text is the chosen option string.
                        TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
                        tipoReunionFin = selectedTypeReunion.getText().toString();

                        try {
                            OkHttpClient client = new OkHttpClient();
                            // fase-dos.php receives the meeting type as its display text in
                            // tipoReunionFin. crea-citas.php, by contrast, receives a numeric
                            // idTipoCita built in onClick.
                            RequestBody formBody = new FormBody.Builder()
                                    .add("idCliente", idCliente)
                                    .add("razonSocial", razonSocial)
                                    .add("idProspectador", idProspectador)
                                    .add("fecha", fecha)
                                    .add("hora", horaS)
                                    .add("observacionesS", observacionesS)
                                    .add("tipoReunionFin", tipoReunionFin)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(Servidor.url("/prospeccion-autovend/apis-app/fases/fase-dos.php"))
                                    .post(formBody)
                                    .build();

                            // envia either returns normally after a 2xx reply or throws. The code
                            // after this try block therefore runs only once the server has
                            // accepted the data.
                            envia(client, request);

                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                            // return skips the success dialog, so the form stays open with its
                            // values for another try.
                            return;
                        }

                        // This confirmation is shown only once the server has accepted the request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                        // The confirmation appends the correo value from the intent; it reads
                        // "null" if that extra was missing.
                        builder.setMessage("¡Datos enviados correctamente!" + " Usuario: "+correo);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK shows a non-cancelable spinner and starts cliente_fase2. This
                                // method does not call finish, so the activity is not closed by
                                // this path.
                                progressDialog = new ProgressDialog(seguimientoInserta.this);
                                progressDialog.setMessage("Cargando...");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                Intent intent = new Intent(getBaseContext(), cliente_fase2.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog alerta = builder.create();
                        // Setting cancelable on the built AlertDialog means only OK can close it,
                        // so every success on this path ends by opening cliente_fase2.
                        alerta.setCancelable(false);
                        alerta.show();

                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getBaseContext(),"¡Cancelado!", Toast.LENGTH_SHORT).show();
                    }
                });
                    // The confirm dialog cannot be dismissed with back or by touching outside it.
                    // The user has to pick SI or NO.
                    builder.setCancelable(false);
                    builder.show();

    }

    /**
     * Handles the guardarCita modes. The same date and time formatting as enviarSeguimiento is
     * repeated here, then the branch is picked by intent extra. Phases 2, 3, 4 and 10 use independent
     * if-chains, and each returns to its own list screen.
     */
    public void onClick(final View v) {

        // Se obtiene el mes
        mes = datePicker.getMonth() + 1;
        // This is the same formatting as in the enviarSeguimiento listener. The two copies have to
        // change together so that every endpoint receives fecha and horaS in the same shape.
        mesS = String.valueOf(mes);
        // Se obtiene el dia
        dia = datePicker.getDayOfMonth();
        diaS = String.valueOf(dia);
        // The version check matches the button listener: API 23 and up use getMinute, and older
        // versions use getCurrentMinute.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            minutos = timePicker.getMinute();
        } else {
            minutos = timePicker.getCurrentMinute();

        }
        // The one-based month and the day are padded below 10 exactly as in the listener: month 12
        // stays "12", and month 1 becomes "01".
        if(mes < 10){
            mesS = "0" + mes;
        }
        if(dia < 10){
            diaS = "0" + dia;

        }

        // Se obtiene el minuto
        if(minutos < 10){
            // Example: a picker at 8:04 gives minutos 4, so horaS is "8:04". At 8:40 it is "8:40".
            // Without this branch, minute 4 would be written as "8:4".
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                horaS = timePicker.getHour() + ":0" + timePicker.getMinute();
            } else {
                horaS = timePicker.getCurrentHour() + ":0" + timePicker.getCurrentMinute();
            }

        }else{
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                horaS = timePicker.getHour() + ":" + timePicker.getMinute();
            } else {
                horaS = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
            }
        }

        // fecha and horaS are written to fields here, so the dialog callbacks built further down
        // read these values when they are tapped.
        fecha = datePicker.getYear() + "-"
                + mesS + "-"
                + diaS;
        // Notes follow the same rule as in the listener: an empty field keeps whatever
        // observacionesS held before.
        if(observacionesSeg.getText().length() >0){
            observacionesS = observacionesSeg.getText().toString();
        }

        // Each save checks its own date and hour, so the conflicts found by an earlier save go.
        nombreClientes.clear();
        tipoCitas.clear();

        /*FASE2 REAGENDAR CITA*/
        //Interpreta y asigna el tipo de cita correspondiente
        if (getIntent().hasExtra("paramReagendarBotton")){

            //obtiene valor seleccionado
            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            // The text goes into the tipoReunionFin field because the SI listener further down
            // converts it only after the user confirms, once this method has already returned.
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            // The lookup is keyed on idProspectador, fecha and horaS only. The client id is not
            // part of it, and the hour is sent as the same unpadded text that will be saved.
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                // execute blocks until the reply arrives. Its status is not checked, so the body
                // of a non-2xx reply is parsed like any other.
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                // The body has to be a JSON array. Any other text makes the JSONArray constructor
                // throw JSONException, and the loop never runs.
                informacion = new JSONArray(respuesta);
                // Each element needs RAZON_SOCIAL and nombre. getString throws on a missing key,
                // leaving the lists with only the entries added before that element.
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }

            } catch (IOException | JSONException e) {
                // Lookup and parse failures are only printed. The lists stay empty or partly
                // filled, and the code goes on as if that were the full answer, so a failed lookup
                // leads to saving without a warning.
                e.printStackTrace();
            }

            // An empty list means no appointment was reported at that slot, so the save goes ahead
            // without asking the user.
            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    // The type id is derived in two steps: option text to 0 to 3, then 0 to 3 to
                    // the posted id 1 to 4. "LLAMADA" becomes 1 and then 2.
                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL":
                            idTipoCita = 0;
                            break;
                        case "LLAMADA":
                            idTipoCita = 1;
                            break;
                        case "CORREO":
                            idTipoCita = 2;
                            break;
                        case "VISITA":
                            idTipoCita = 3;
                            break;
                        default:
                            break;
                    }
                    // Text that matches no option keeps the initial -1. The default case here
                    // turns it into 0, so the server receives "0" rather than a negative id.
                    switch (idTipoCita) {
                        case 0:
                            idTipoCita = 1;
                            break;
                        case 1:
                            idTipoCita = 2;
                            break;
                        case 2:
                            idTipoCita = 3;
                            break;
                        case 3:
                            idTipoCita = 4;
                            break;
                        default:
                            System.out.println("opcion no valida");
                            idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // Reschedule sends idCita, not idCliente, and sets insertaFaseDos to "0". The
                    // add branches send "1" along with idCliente.
                    formBody = new FormBody.Builder()
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idCita", idCita)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseDos", "0")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    // The call is synchronous. The code moves on to cliente_fase2 only if the server
                    // accepted the request; otherwise the user is told and stays here.
                    envia(client, request);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // This point is reached only after envia returned. The progress dialog is shown
                // just before cliente_fase2 starts, and unlike the warned path, no success dialog
                // comes first.
                Intent intent = new Intent(this, cliente_fase2.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                //INFORMA QUE EXISTEN CITAS EN ESA FECHA Y HORA
                System.out.println("existen citas duplicadas");

                // The warning gets one line per conflict, built from the parallel lists. With
                // tipoCitas ["A"] and nombreClientes ["B"], the line reads "-A con B".
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";

                // SI saves anyway and then confirms. NO skips the save and still goes to
                // cliente_fase2, with the spinner labelled "Cancelando...".
                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // The mapping is repeated inside the listener because the
                                    // listener runs later, on the tap. It reads the tipoReunionFin
                                    // field as it stands at that moment.
                                    int idTipoCita = -1;

                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":
                                            idTipoCita = 0;
                                            break;
                                        case "LLAMADA":
                                            idTipoCita = 1;
                                            break;
                                        case "CORREO":
                                            idTipoCita = 2;
                                            break;
                                        case "VISITA":
                                            idTipoCita = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:
                                            idTipoCita = 1;
                                            break;
                                        case 1:
                                            idTipoCita = 2;
                                            break;
                                        case 2:
                                            idTipoCita = 3;
                                            break;
                                        case 3:
                                            idTipoCita = 4;
                                            break;
                                        default:
                                            System.out.println("opcion no valida");
                                            idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    // This body is the same as on the no-conflict path. Keep both
                                    // in step when changing the fields that crea-citas.php
                                    // expects.
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idCita", idCita)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseDos", "0")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();

                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    // return only leaves this callback. The warning dialog has
                                    // already closed, so the user stays on the form with the
                                    // values intact.
                                    return;
                                }

                                // This builder shadows the outer one. It is built with
                                // seguimientoInserta.this because plain this inside the listener
                                // refers to the listener object, not the activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Intent intent = new Intent(getBaseContext(), cliente_fase2.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining returns to the phase 2 list without contacting crea-citas.php
                        // at all.
                        Intent intent = new Intent(seguimientoInserta.this, cliente_fase2.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);

                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

        } else if (getIntent().hasExtra("paramAgregaCitaBotton")){
            //AGREGAR CITAS PARA NUEVOS CLIENTES
            //obtiene valor seleccionado
            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            // In phase 2 add, the slot check is the same, but the save names the client by
            // idCliente and sends insertaFaseDos "1".
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            // The lookup body is identical to the reschedule branch; only the later save differs.
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                // informacion is overwritten by this parse, so it holds only the entries for the
                // current slot.
                informacion = new JSONArray(respuesta);
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // No clash was reported, so the new appointment is posted right away.
            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    // Example: "VISITA" maps to 3 in this switch and to 4 in the next one, so "4"
                    // is posted as idTipoCita.
                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL":
                            idTipoCita = 0;
                            break;
                        case "LLAMADA":
                            idTipoCita = 1;
                            break;
                        case "CORREO":
                            idTipoCita = 2;
                            break;
                        case "VISITA":
                            idTipoCita = 3;
                            break;
                        default:
                            break;
                    }
                    switch (idTipoCita) {
                        case 0:
                            idTipoCita = 1;
                            break;
                        case 1:
                            idTipoCita = 2;
                            break;
                        case 2:
                            idTipoCita = 3;
                            break;
                        case 3:
                            idTipoCita = 4;
                            break;
                        default:
                            System.out.println("opcion no valida");
                            idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // The add branches send idCliente where the reschedule branches send idCita,
                    // and set insertaFaseDos to "1".
                    formBody = new FormBody.Builder()
                            .add("idCliente", idCliente)
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseDos", "1")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    // A non-2xx reply surfaces here as an IOException from envia and takes the
                    // toast-and-return path below.
                    envia(client, request);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The direct save ends by opening cliente_fase2 straight away, with the
                // "Cargando..." spinner shown over this screen.
                Intent intent = new Intent(this, cliente_fase2.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                //INFORMA QUE EXISTEN CITAS EN ESA FECHA Y HORA
                System.out.println("existen citas duplicadas");

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The warning shows the same fecha and horaS that were just checked and are about
                // to be saved.
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";

                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            // The listener runs after onClick has returned. It relies only on
                            // fields of the activity, so nothing from this call's locals is needed
                            // when it fires.
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    int idTipoCita = -1;

                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":
                                            idTipoCita = 0;
                                            break;
                                        case "LLAMADA":
                                            idTipoCita = 1;
                                            break;
                                        case "CORREO":
                                            idTipoCita = 2;
                                            break;
                                        case "VISITA":
                                            idTipoCita = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:
                                            idTipoCita = 1;
                                            break;
                                        case 1:
                                            idTipoCita = 2;
                                            break;
                                        case 2:
                                            idTipoCita = 3;
                                            break;
                                        case 3:
                                            idTipoCita = 4;
                                            break;
                                        default:
                                            System.out.println("opcion no valida");
                                            idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    // This is identical to the no-conflict add body, including
                                    // insertaFaseDos "1".
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idCliente", idCliente)
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseDos", "1")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();

                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // OK is the only way out of this confirmation, and it always
                                // starts cliente_fase2.
                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Intent intent = new Intent(getBaseContext(), cliente_fase2.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining goes back to the phase 2 list without saving anything.
                        Intent intent = new Intent(seguimientoInserta.this, cliente_fase2.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }


        /*FASE3 REAGENDAR CITA*/
        if (getIntent().hasExtra("paramReagendarBotton3")){
            // Phase 3 is checked with a separate if, not an else-if after phase 2. An intent
            // carrying extras from two phases would run both saves in turn.
            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            // The slot check is identical to phase 2. The phase only changes the flag name and the
            // screen that opens afterwards.
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                // The call is synchronous: onClick waits here until the reply arrives or an
                // exception is thrown.
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                informacion = new JSONArray(respuesta);
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // An empty list, including after a failed lookup, saves without showing the warning.
            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    // This is a compact form of the same two-step mapping: "REUNION VIRTUAL" goes
                    // to 0 and then to 1.
                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL": idTipoCita = 0;break;
                        case "LLAMADA": idTipoCita = 1; break;
                        case "CORREO": idTipoCita = 2;break;
                        case "VISITA": idTipoCita = 3;break;
                        default: break;
                    }
                    switch (idTipoCita) {
                        case 0: idTipoCita = 1; break;
                        case 1: idTipoCita = 2; break;
                        case 2: idTipoCita = 3; break;
                        case 3: idTipoCita = 4; break;
                        default: System.out.println("opcion no valida"); idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // insertaFaseTres replaces insertaFaseDos. Its "0" value, together with
                    // idCita, marks the reschedule.
                    formBody = new FormBody.Builder()
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idCita", idCita)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseTres", "0")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    envia(client, request);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Phase 3 saves return to clientes_fase3 instead of the phase 2 list.
                Intent intent = new Intent(this, clientes_fase3.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                //INFORMA QUE EXISTEN CITAS EN ESA FECHA Y HORA
                System.out.println("existen citas duplicadas");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Each conflict adds one "-type con name" line, and "Desea continuar?" closes the
                // message.
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";
                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int idTipoCita = -1;
                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":idTipoCita = 0;break;
                                        case "LLAMADA":idTipoCita = 1;break;
                                        case "CORREO":idTipoCita = 2;break;
                                        case "VISITA":idTipoCita = 3;break;
                                        default: break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:idTipoCita = 1;break;
                                        case 1:idTipoCita = 2;break;
                                        case 2:idTipoCita = 3;break;
                                        case 3:idTipoCita = 4;break;
                                        default: System.out.println("opcion no valida"); idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idCita", idCita)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseTres", "0")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();
                                    // A failure returns from the listener before the success
                                    // dialog is created.
                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // getBaseContext is used to build the Intent, while
                                        // startActivity here is the activity's own method, reached
                                        // from the anonymous listener.
                                        Intent intent = new Intent(getBaseContext(), clientes_fase3.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining returns to clientes_fase3 without saving.
                        Intent intent = new Intent(seguimientoInserta.this, clientes_fase3.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);

                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

        } else if (getIntent().hasExtra("paramAgregaCitaBotton3")){
            //AGREGAR CITAS PARA NUEVOS CLIENTES

            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            // The phase 3 add mode reads the type before the lookup, so the direct save and the
            // confirmed save both use the same captured text.
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                // Parse errors and I/O errors share one catch. Either way the flow continues to
                // the emptiness check with whatever the lists hold.
                informacion = new JSONArray(respuesta);
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Zero entries, including after a failed lookup, lead to an immediate save.
            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL":
                            idTipoCita = 0;
                            break;
                        case "LLAMADA":
                            idTipoCita = 1;
                            break;
                        case "CORREO":
                            idTipoCita = 2;
                            break;
                        case "VISITA":
                            idTipoCita = 3;
                            break;
                        default:
                            break;
                    }
                    switch (idTipoCita) {
                        case 0:
                            idTipoCita = 1;
                            break;
                        case 1:
                            idTipoCita = 2;
                            break;
                        case 2:
                            idTipoCita = 3;
                            break;
                        case 3:
                            idTipoCita = 4;
                            break;
                        default:
                            System.out.println("opcion no valida");
                            idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // idCliente together with insertaFaseTres "1" is what the phase 3 add mode
                    // sends.
                    formBody = new FormBody.Builder()
                            .add("idCliente", idCliente)
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseTres", "1")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    envia(client, request);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The screen opens only after envia has returned without throwing.
                Intent intent = new Intent(this, clientes_fase3.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                //INFORMA QUE EXISTEN CITAS EN ESA FECHA Y HORA
                System.out.println("existen citas duplicadas");

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The warning text starts from the checked slot and then lists each conflict on
                // its own line.
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";

                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int idTipoCita = -1;

                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":
                                            idTipoCita = 0;
                                            break;
                                        case "LLAMADA":
                                            idTipoCita = 1;
                                            break;
                                        case "CORREO":
                                            idTipoCita = 2;
                                            break;
                                        case "VISITA":
                                            idTipoCita = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:
                                            idTipoCita = 1;
                                            break;
                                        case 1:
                                            idTipoCita = 2;
                                            break;
                                        case 2:
                                            idTipoCita = 3;
                                            break;
                                        case 3:
                                            idTipoCita = 4;
                                            break;
                                        default:
                                            System.out.println("opcion no valida");
                                            idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    // This body matches the direct phase 3 add save field for
                                    // field.
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idCliente", idCliente)
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseTres", "1")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();

                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Intent intent = new Intent(getBaseContext(), clientes_fase3.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining here also goes to clientes_fase3 without saving.
                        Intent intent = new Intent(seguimientoInserta.this, clientes_fase3.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }

        //FASE4
        if (getIntent().hasExtra("paramReagendarBotton4")){

            // Phase 4 reschedule is checked independently of the phase 2 and 3 checks above.
            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                // The lookup reply is read whatever its status code; only its body matters here.
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                // An empty JSON array leaves both lists empty, which counts as no conflict.
                informacion = new JSONArray(respuesta);

                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // No reported clash: save immediately.
            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL":
                            idTipoCita = 0;
                            break;
                        case "LLAMADA":
                            idTipoCita = 1;
                            break;
                        case "CORREO":
                            idTipoCita = 2;
                            break;
                        case "VISITA":
                            idTipoCita = 3;
                            break;
                        default:
                            break;
                    }
                    switch (idTipoCita) {
                        case 0:
                            idTipoCita = 1;
                            break;
                        case 1:
                            idTipoCita = 2;
                            break;
                        case 2:
                            idTipoCita = 3;
                            break;
                        case 3:
                            idTipoCita = 4;
                            break;
                        default:
                            System.out.println("opcion no valida");
                            idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // insertaFaseCuatro "0" together with idCita marks the phase 4 reschedule.
                    formBody = new FormBody.Builder()
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idCita", idCita)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseCuatro", "0")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    envia(client, request);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Phase 4 saves return to clientes_fase4, the same screen the paramFase4 dialog
                // opens.
                Intent intent = new Intent(this, clientes_fase4.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                System.out.println("existen citas duplicadas");

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The conflicting appointments are listed from the parallel lists, index by index.
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";

                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    int idTipoCita = -1;

                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":
                                            idTipoCita = 0;
                                            break;
                                        case "LLAMADA":
                                            idTipoCita = 1;
                                            break;
                                        case "CORREO":
                                            idTipoCita = 2;
                                            break;
                                        case "VISITA":
                                            idTipoCita = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:
                                            idTipoCita = 1;
                                            break;
                                        case 1:
                                            idTipoCita = 2;
                                            break;
                                        case 2:
                                            idTipoCita = 3;
                                            break;
                                        case 3:
                                            idTipoCita = 4;
                                            break;
                                        default:
                                            System.out.println("opcion no valida");
                                            idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idCita", idCita)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseCuatro", "0")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();

                                    // A failure here shows the connectivity toast and leaves the
                                    // user on this form.
                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Intent intent = new Intent(getBaseContext(), clientes_fase4.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining returns to clientes_fase4 without saving.
                        Intent intent = new Intent(seguimientoInserta.this, clientes_fase4.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);

                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

        } else if (getIntent().hasExtra("paramAgregaCitaBotton4")){

            TextView selectedTypeReunion = (TextView) tipoReunion.getSelectedView();
            // The phase 4 add mode captures the spinner text before the lookup, as the other modes
            // do.
            tipoReunionFin = selectedTypeReunion.getText().toString();

            //Validar citas agendadas en esas fechas y horas
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("idProspectador", idProspectador)
                    .add("fecha", fecha)
                    .add("horaS", horaS)
                    .build();
            Request request = new Request.Builder()
                    .url(Servidor.url("/prospeccion-autovend/apis-app/read/valida-citas.php"))
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String respuesta = response.body().string();
                informacion = new JSONArray(respuesta);
                // Each element contributes one name and one type, kept at the same index in the
                // two lists.
                for (int i = 0; i < informacion.length(); i++) {
                    JSONObject clientesJson = informacion.getJSONObject(i);
                    nombreClientes.add(clientesJson.getString("RAZON_SOCIAL"));
                    tipoCitas.add(clientesJson.getString("nombre"));
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            if (nombreClientes.size()==0){
                //INSERTA CITA
                System.out.println("no hay citas duplicada");
                try {
                    //url de insercion  api
                    int idTipoCita = -1;

                    switch (tipoReunionFin) {
                        case "REUNION VIRTUAL":
                            idTipoCita = 0;
                            break;
                        case "LLAMADA":
                            idTipoCita = 1;
                            break;
                        case "CORREO":
                            idTipoCita = 2;
                            break;
                        case "VISITA":
                            idTipoCita = 3;
                            break;
                        default:
                            break;
                    }
                    switch (idTipoCita) {
                        case 0:
                            idTipoCita = 1;
                            break;
                        case 1:
                            idTipoCita = 2;
                            break;
                        case 2:
                            idTipoCita = 3;
                            break;
                        case 3:
                            idTipoCita = 4;
                            break;
                        default:
                            System.out.println("opcion no valida");
                            idTipoCita = 0;
                    }
                    client = new OkHttpClient();
                    // The phase 4 add mode sends idCliente and insertaFaseCuatro "1".
                    formBody = new FormBody.Builder()
                            .add("idCliente", idCliente)
                            .add("idProspectador", idProspectador)
                            .add("fecha", fecha)
                            .add("horaS", horaS)
                            .add("observacionesS", observacionesS)
                            .add("idTipoCita", String.valueOf(idTipoCita))
                            .add("insertaFaseCuatro", "1")
                            .build();
                    request = new Request.Builder()
                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                            .post(formBody)
                            .build();

                    envia(client, request);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Navigation follows only a save that envia accepted.
                Intent intent = new Intent(this, clientes_fase4.class);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Cargando...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                progressDialog.setCancelable(false);
                progressDialog.show();
                startActivity(intent);

            } else {
                System.out.println("existen citas duplicadas");

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The warning for phase 4 is built the same way as in the other phases.
                String concatenaMensaje = "Ya cuenta con las siguentes citas en la fecha: "+ fecha + " y hora: " + horaS + "\n";
                int i;
                for (i=0;i<nombreClientes.size(); i++){
                    concatenaMensaje += "-" + tipoCitas.get(i) + " con " + nombreClientes.get(i) + "\n" ;
                }
                concatenaMensaje += "Desea continuar?";

                builder.setMessage(concatenaMensaje)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    int idTipoCita = -1;

                                    switch (tipoReunionFin) {
                                        case "REUNION VIRTUAL":
                                            idTipoCita = 0;
                                            break;
                                        case "LLAMADA":
                                            idTipoCita = 1;
                                            break;
                                        case "CORREO":
                                            idTipoCita = 2;
                                            break;
                                        case "VISITA":
                                            idTipoCita = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (idTipoCita) {
                                        case 0:
                                            idTipoCita = 1;
                                            break;
                                        case 1:
                                            idTipoCita = 2;
                                            break;
                                        case 2:
                                            idTipoCita = 3;
                                            break;
                                        case 3:
                                            idTipoCita = 4;
                                            break;
                                        default:
                                            System.out.println("opcion no valida");
                                            idTipoCita = 0;
                                    }
                                    //url de insercion  api
                                    OkHttpClient client = new OkHttpClient();
                                    // This body matches the direct phase 4 add save.
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("idCliente", idCliente)
                                            .add("idProspectador", idProspectador)
                                            .add("fecha", fecha)
                                            .add("horaS", horaS)
                                            .add("observacionesS", observacionesS)
                                            .add("idTipoCita", String.valueOf(idTipoCita))
                                            .add("insertaFaseCuatro", "1")
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(Servidor.url("/prospeccion-autovend/apis-app/create/crea-citas.php"))
                                            .post(formBody)
                                            .build();

                                    envia(client, request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(seguimientoInserta.this);
                                builder.setMessage("¡Datos enviados correctamente!");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                                        progressDialog.setMessage("Cargando...");
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Intent intent = new Intent(getBaseContext(), clientes_fase4.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alerta = builder.create();
                                alerta.setCancelable(false);
                                alerta.show();

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining returns to clientes_fase4 without saving.
                        Intent intent = new Intent(seguimientoInserta.this, clientes_fase4.class);
                        progressDialog = new ProgressDialog(seguimientoInserta.this);
                        progressDialog.setMessage("Cancelando...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // on veut un spinner
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startActivity(intent);

                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }

        /*FASE10 SEGUIMIENTO*/
        if (getIntent().hasExtra("paramFase10")){
            // Phase 10 skips the slot lookup and the meeting type. It posts the follow-up's date,
            // hour and notes for the client straight to fase-diez.php.
            try {
                OkHttpClient client = new OkHttpClient();
                // Sends idCliente and idProspectador along with the formatted fecha, horaS and
                // observacionesS. Empty notes fall back to observacionesS's earlier value, just as
                // in the other saves.
                RequestBody formBody = new FormBody.Builder()
                        .add("idCliente", idCliente)
                        .add("idProspectador", idProspectador)
                        .add("fecha", fecha)
                        .add("horaS", horaS)
                        .add("observacionesS", observacionesS)
                        .build();
                Request request = new Request.Builder()
                        .url(Servidor.url("/prospeccion-autovend/apis-app/fases/fase-diez.php"))
                        .post(formBody)
                        .build();
                envia(client, request);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
                // return keeps the form open after a failed send, so the user can retry.
                return;
            }
            // No progress or success dialog is shown here: clientes_fase10 starts as soon as envia
            // returns.
            Intent intent = new Intent(this, clientes_fase10.class);
            startActivity(intent);
        }

    }

    /** Sends the request, and fails with an IOException unless the server accepts it. */
    private void envia(OkHttpClient client, Request request) throws IOException {
        // execute blocks until the server answers. Only the status is used, and the body is never
        // read.
        Response response = client.newCall(request).execute();
        // close releases the connection before the status check. The status code stays readable
        // after close, so isSuccessful still works.
        response.close();
        // isSuccessful is true only for codes 200 to 299. A 404 or 500 becomes an IOException
        // whose message includes the response's text form, and callers only print that message.
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
    }
}
