/*
 * Shows the rejection causes recorded for one client in a WebView and offers one button that leads
 * to a phase-specific screen. onCreate reads the client and prospector data from the launching
 * intent. It then checks flag extras in a fixed order, RechazoFaseUno through RechazoFaseCinco and
 * then RechazoUbicacion. The first flag present decides which of six ImageView buttons is visible
 * and where it navigates. Every branch loads the same causas-rechazo page for idCliente. The back
 * key is disabled, so leaving goes through the visible button rather than back.
 */
package com.example.prospeccionautovend.ui.seguimiento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.menuActivity;
import com.example.prospeccionautovend.ui.clientes.detalleClientes;

public class CausasWeb extends AppCompatActivity {

    /**
     * Those read in onCreate come from intent extras; an absent extra leaves the field null.
     */
    String idCliente,idProspectador,razonSocial,nombrec,correo;
    ProgressDialog progressDialog;
    /**
     * One button per rejection flag; onCreate shows exactly one of them when a flag matches.
     */
    ImageView boton1,boton2,boton3,boton4,boton5,boton6;

    /**
     * Overridden with an empty body so the back key does not finish the activity.
     */
    @Override
    public void onBackPressed(){
        //Do nothing
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_causas_web);


        idCliente = getIntent().getStringExtra("idCliente");
        razonSocial = getIntent().getStringExtra("razonSocial");
        idProspectador = getIntent().getStringExtra("idProspectador");
        correo = getIntent().getStringExtra("correo");

        boton1 = findViewById(R.id.boton1);
        boton2 = findViewById(R.id.boton2);
        boton3 = findViewById(R.id.boton3);
        boton4 = findViewById(R.id.boton4);
        boton5 = findViewById(R.id.boton5);
        boton6 = findViewById(R.id.boton6);

        // Only the first matching flag is handled, and only its presence counts, not its value.
        // With none of the flags set, no page loads and the buttons keep the visibility given in
        // the layout.
        if(getIntent().hasExtra("RechazoFaseUno")) {
            // INVISIBLE hides the other buttons but keeps their space in the layout, unlike GONE.
            boton1.setVisibility(View.VISIBLE);
            boton2.setVisibility(View.INVISIBLE);
            boton3.setVisibility(View.INVISIBLE);
            boton4.setVisibility(View.INVISIBLE);
            boton5.setVisibility(View.INVISIBLE);
            boton6.setVisibility(View.INVISIBLE);

            WebView wv = findViewById(R.id.wv1);
            // Setting a WebViewClient keeps navigation inside this WebView rather than opening
            // another app.
            wv.setWebViewClient(new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            // idCliente is appended without encoding; a null extra becomes the literal text "null"
            // in the query.
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this button forwards data: razonSocial, idCliente and idProspectador
                    // are passed on to detalleClientes.
                    Intent intent_bton = new Intent(CausasWeb.this, detalleClientes.class);
                    intent_bton.putExtra("razonSocial",razonSocial);
                    intent_bton.putExtra("idCliente",idCliente);
                    intent_bton.putExtra("idProspectador",idProspectador);
                    // startActivity does not finish CausasWeb, so it stays beneath the new screen.
                    startActivity(intent_bton);
                }
            });
        }else if (getIntent().hasExtra("RechazoFaseDos")){
            // Phase two rejection: same page, with boton2 leading to cliente_fase2.
            boton1.setVisibility(View.INVISIBLE);
            boton2.setVisibility(View.VISIBLE);
            boton3.setVisibility(View.INVISIBLE);
            boton4.setVisibility(View.INVISIBLE);
            boton5.setVisibility(View.INVISIBLE);
            boton6.setVisibility(View.INVISIBLE);

            WebView wv = findViewById(R.id.wv1);
            wv.setWebViewClient( new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started with no extras, so cliente_fase2 receives nothing from this screen's
                    // intent.
                    Intent intent_bton = new Intent(CausasWeb.this,cliente_fase2.class);
                    startActivity(intent_bton);
                }
            });
        }else if (getIntent().hasExtra("RechazoFaseTres")){
            // Phase three: boton3 opens clientes_fase3, again without extras.
            boton1.setVisibility(View.INVISIBLE);
            boton2.setVisibility(View.INVISIBLE);
            boton3.setVisibility(View.VISIBLE);
            boton4.setVisibility(View.INVISIBLE);
            boton5.setVisibility(View.INVISIBLE);
            boton6.setVisibility(View.INVISIBLE);

            WebView wv = findViewById(R.id.wv1);
            wv.setWebViewClient( new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_bton = new Intent(CausasWeb.this,clientes_fase3.class);
                    startActivity(intent_bton);
                }
            });
        }else if (getIntent().hasExtra("RechazoFaseCuatro")){
            // Phase four: boton4 opens clientes_fase4 without extras.
            boton1.setVisibility(View.INVISIBLE);
            boton2.setVisibility(View.INVISIBLE);
            boton3.setVisibility(View.INVISIBLE);
            boton4.setVisibility(View.VISIBLE);
            boton5.setVisibility(View.INVISIBLE);
            boton6.setVisibility(View.INVISIBLE);

            WebView wv = findViewById(R.id.wv1);
            wv.setWebViewClient( new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_bton = new Intent(CausasWeb.this,clientes_fase4.class);
                    startActivity(intent_bton);
                }
            });
        }else if (getIntent().hasExtra("RechazoFaseCinco")){
            // Phase five: boton5 opens clientes_fase5 without extras.
            boton1.setVisibility(View.INVISIBLE);
            boton2.setVisibility(View.INVISIBLE);
            boton3.setVisibility(View.INVISIBLE);
            boton4.setVisibility(View.INVISIBLE);
            boton5.setVisibility(View.VISIBLE);
            boton6.setVisibility(View.INVISIBLE);

            WebView wv = findViewById(R.id.wv1);
            wv.setWebViewClient( new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_bton = new Intent(CausasWeb.this,clientes_fase5.class);
                    startActivity(intent_bton);
                }
            });
        }else if (getIntent().hasExtra("RechazoUbicacion")){
            // A location rejection uses boton6, which goes to menuActivity instead of a phase
            // screen.
            boton1.setVisibility(View.INVISIBLE);
            boton2.setVisibility(View.INVISIBLE);
            boton3.setVisibility(View.INVISIBLE);
            boton4.setVisibility(View.INVISIBLE);
            boton5.setVisibility(View.INVISIBLE);
            boton6.setVisibility(View.VISIBLE);

            WebView wv = findViewById(R.id.wv1);
            wv.setWebViewClient( new WebViewClient());
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.loadUrl(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente="+idCliente));

            boton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menuActivity is started and this activity is not finished, so it stays
                    // on the back stack beneath it.
                    Intent intent_bton = new Intent(CausasWeb.this,menuActivity.class);
                    startActivity(intent_bton);
                }
            });
        }


    }
}
