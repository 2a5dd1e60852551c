/*
 * Declares an activity with fields for a client table (per-row text views and buttons), SQL and
 * SQLite handles, a progress dialog, the e-mail, the prospector id and a home icon; it overrides
 * no method, so it runs only inherited AppCompatActivity behaviour.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class clientes_fases extends AppCompatActivity {

    TableLayout tablaFase1;
    TextView[] textCliente;
    TextView[] textDirecion;
    TextView[] textObservaciones;
    TextView[] textContacto;
    TextView[] textHora;
    TextView[] textDia;
    TextView[] txtIdCliente;
    Button[] fase3;
    Button[] agregarCita;
    Button[] reagendar;

    //BASE DE DATOS
    ResultSet resultado;
    //CONSULTA
    PreparedStatement queryClientes;

    //DRIVER SQLITE
    SQLiteDatabase sqLiteDatabase;

    ProgressDialog progressDialog;

    String correo;
    TableRow tableRow;

    String idProspectador;

    ImageView home;

}
