/*
 * Declares an activity with only package-private fields: a table and row, parallel TextView arrays
 * for client, phase, date and time, JDBC statement and result, a progress dialog and an SQLite
 * handle.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class actividad_notificacion extends AppCompatActivity {

    String correo, idProspectador;
    TableLayout tabla;
    TableRow tableRow;
    TextView[] textCliente, textFase, textFecha, textHora;
    PreparedStatement queryClientes;
    ResultSet resultado;
    ProgressDialog progressDialog;
    SQLiteDatabase sqLiteDatabase;
}
