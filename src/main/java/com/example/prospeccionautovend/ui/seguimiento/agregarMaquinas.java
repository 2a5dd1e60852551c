/*
 * Declares an activity with only fields: five text inputs and five int counters, all starting at
 * zero, a send button, a home image, client and prospector ids, and a JDBC statement.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.PreparedStatement;

public class agregarMaquinas extends AppCompatActivity {

    EditText txtSnack, txtAlimentos, txtMixta, txtCombo, txtBebidas;
    Button enviar;
    ImageView home;
    int vSnack=0, vAlimentos=0, vMixta=0, vCombo=0, vBebidas=0;
    String idCliente, idProspectador, correo;
    PreparedStatement updateTipoMaquina;
    ProgressDialog progressDialog;
}
