package com.example.prospeccionautovend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.stubs.ServidorApi;
import com.example.prospeccionautovend.stubs.Sesion;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the job tests share: the stand-in server once per class, the sign-in and the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

    static ServidorApi servidor;
    static String direccion;

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        servidor = new ServidorApi(ServidorApi.DATOS);
        direccion = servidor.inicia();
    }

    /** Points the app at the stand-in server; each test starts with it in reach. */
    @Before
    public void conRed() {
        // Reset before every test, because sinRed changes the same JVM-wide property and the next
        // test would otherwise find no server.
        System.setProperty("prospeccion.servidor", direccion);
    }

    /** Points the app at a port where nothing answers, as when the network is down. */
    static void sinRed() {
        // Nothing listens on loopback port 1, so every request fails to connect.
        System.setProperty("prospeccion.servidor", "http://127.0.0.1:1");
    }

    @AfterClass
    public static void detieneServidor() {
        servidor.detiene();
    }

    /** Signs in and launches menuActivity as the launcher would. */
    static menuActivity inicia(String idProspectador) {
        // The session must exist before setup() runs the activity's lifecycle; MenuTest reads the
        // signed-in email from the menu header.
        Sesion.inicia(RuntimeEnvironment.getApplication(), idProspectador, "prospectador" + idProspectador + "@autovend.example");
        return Robolectric.buildActivity(menuActivity.class).setup().get();
    }

    static void menu(menuActivity menu, int opcion) {
        // Idling lets the fragment transaction posted by the click finish before the container is
        // read.
        shadowOf(menu).clickMenuItem(opcion);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity that the given one started next, checked against the class. */
    static Intent iniciada(Activity desde, Class<?> clase) {
        // Taking the intent removes it from the queue, so a second call sees the following start
        // or null.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the given one started next, as the system would. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        return Robolectric.buildActivity(clase, iniciada(desde, clase)).setup().get();
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static String campo(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    static AlertDialog dialogo() {
        // Idle first so that a dialog shown from posted work already exists.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return (AlertDialog) d;
    }

    /** The title and message of the latest dialog. */
    static String texto() {
        AlertDialog d = dialogo();
        TextView titulo = d.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView mensaje = d.findViewById(android.R.id.message);
        // A missing title or message becomes an empty string, so the result always has the form
        // title|message and prefix checks stay valid.
        return (titulo == null ? "" : titulo.getText()) + "|" + (mensaje == null ? "" : mensaje.getText());
    }

    /** Picks an entry of the latest dialog's list. */
    static void elige(int posicion) {
        ListView lista = dialogo().getListView();
        lista.performItemClick(null, posicion, posicion);
        idle();
    }

    static void boton(int cual) {
        dialogo().getButton(cual).performClick();
        idle();
    }

    /** Taps the row of an adapter view, laid out as on screen. */
    static void fila(ListView lista, int posicion) {
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        lista.performItemClick(lista.getChildAt(posicion), posicion, posicion);
        // measure(0, 0) is unspecified, and the 1000 by 4000 layout creates the row views.
        // getChildAt counts only laid-out children from the first visible row, so posicion must be
        // one of the rows that fit.
        idle();
    }

    /** The on-screen row at a position of a RecyclerView, laid out in full. */
    static View fila(RecyclerView lista, int posicion) {
        // An exact 20000 height makes the RecyclerView bind every row that fits. A row past that
        // has no view holder, so the itemView lookup throws NullPointerException.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 20000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void espera(BooleanSupplier condicion) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. Idling after each sleep runs the callbacks
        // that background threads posted to the main looper.
        for (int i = 0; i < 200 && !cumple(condicion); i++) {
            Thread.sleep(25);
            idle();
        }
        // This last check calls the condition directly, so a ClassCastException after the timeout
        // surfaces instead of being swallowed.
        assertTrue("timed out", condicion.getAsBoolean());
    }

    /** A condition on the latest dialog does not hold yet while a spinner is still the latest one. */
    private static boolean cumple(BooleanSupplier condicion) {
        try {
            return condicion.getAsBoolean();
        } catch (ClassCastException e) {
            return false;
        }
    }

    /** Posts a form to the stand-in server directly, to set up a case or check what the app stored. */
    static String envia(String ruta, String... claveValor) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // claveValor holds key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < claveValor.length; i += 2) {
            form.add(claveValor[i], claveValor[i + 1]);
        }
        Request request = new Request.Builder().url(Servidor.url("/prospeccion-autovend/" + ruta)).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    static JSONArray pide(String ruta, String... claveValor) throws Exception {
        // The reply must be a JSON array, or this throws JSONException.
        return new JSONArray(envia("apis-app/" + ruta, claveValor));
    }

    /**
     * Returns the first row whose llave equals valor, or null if none does. The id is sent under
     * both parameter names.
     */
    static JSONObject clienteEn(String ruta, String idProspectador, String llave, String valor) throws Exception {
        JSONArray filas = pide(ruta, "idProspectador", idProspectador, "prospectador", idProspectador);
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getString(llave).equals(valor)) {
                return filas.getJSONObject(i);
            }
        }
        return null;
    }
}
