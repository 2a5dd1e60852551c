/*
 * Drives menuActivity's client list, the registration form, detalleClientes, ubicacionClientes and
 * CausasWeb the way a user would. Each test then checks both what the screens show and what the
 * server returns afterwards through pide, envia and clienteEn. Each test uses its own prospector
 * id, and counts such as zero clients for 31, 32 or 36 hold only while no other code registers
 * clients under that id. Setup that the screens do not need to exercise, such as creating a
 * client, goes straight to the server endpoints.
 */
package com.example.prospeccionautovend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.ui.clientes.detalleClientes;
import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;
import com.example.prospeccionautovend.ui.seguimiento.CausasWeb;
import com.example.prospeccionautovend.ui.seguimiento.cliente_fase2;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase3;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase4;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase5;
import com.example.prospeccionautovend.ui.ubicacion.ubicacionClientes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 6 and 16, and the rules of the client list, the registration and the causes. */
public class ClientesTest extends Prueba {

    /**
     * Creates a client for the prospector through create/crear-registro.php and returns the
     * idCliente of the first returned element. An empty reply throws from getJSONObject(0) instead
     * of returning null.
     */
    static String registra(String idProspectador, String nombre) throws Exception {
        return pide("create/crear-registro.php", "idProspectador", idProspectador, "razonSocial", nombre, "direccion", "CALLE 1",
                "giro", "COMERCIAL").getJSONObject(0).getString("idCliente");
    }

    /**
     * menuActivity switches screens with commitNow, so the list is in the view tree as soon as the
     * menu item has been handled.
     */
    static RecyclerView listaDeClientes(menuActivity menu) {
        menu(menu, R.id.nav_clientes);
        return menu.findViewById(R.id.cardList_clientes);
    }

    @Test
    public void listaDeClientesMuestraBuscaYAbreDetalleYUbicacion() throws Exception {
        menuActivity menu = inicia("7");
        RecyclerView lista = listaDeClientes(menu);
        // Prospector 7's data holds five clients. The first is COLEGIO SAN JOSE, id 101, in phase
        // INSTALACION MAQUINA, which shows the yellow marker.
        assertEquals(5, lista.getAdapter().getItemCount());
        View primera = fila(lista, 0);
        assertEquals("RAZÓN SOCIAL: COLEGIO SAN JOSE", texto(primera, R.id.row_nombre));
        assertEquals("ID: 101", texto(primera, R.id.row_idCliente));
        assertEquals("DIRECCIÓN: AV. HIDALGO 120", texto(primera, R.id.row_direcion));
        assertEquals("FASE: INSTALACION MAQUINA", texto(primera, R.id.row_fase));
        assertEquals(View.VISIBLE, primera.findViewById(R.id.colorAmarillo).getVisibility());

        EditText buscar = menu.findViewById(R.id.ltSearch);
        buscar.setText("hospital");
        // The count is awaited rather than read at once, so the check also holds if filtering
        // finishes after setText. Lower-case "hospital" matching HOSPITAL DEL VALLE shows that the
        // search ignores case.
        espera(() -> lista.getAdapter().getItemCount() == 1);
        // Both buttons of filtered row 0 carry id 102 rather than the full list's row 0 (101), so
        // the buttons follow the filtered list.
        fila(lista, 0).findViewById(R.id.row_botonDetalle).performClick();
        Intent detalle = iniciada(menu, detalleClientes.class);
        assertEquals("HOSPITAL DEL VALLE", detalle.getStringExtra("razonSocial"));
        assertEquals("102", detalle.getStringExtra("idCliente"));
        fila(lista, 0).findViewById(R.id.row_botonUbicacion).performClick();
        assertEquals("102", iniciada(menu, ubicacionClientes.class).getStringExtra("idCliente"));

        buscar.setText("");
        // Clearing the search brings back all five clients.
        espera(() -> lista.getAdapter().getItemCount() == 5);
    }

    @Test
    public void elColorDeCadaClienteSigueSuFase() throws Exception {
        String rojo = registra("8", "TIENDA ROJA");
        String negro = registra("8", "TIENDA NEGRA");
        // The second client is rejected through the causes page, which sets status 12 according to
        // the last test of this class.
        envia("webviews-az/causas-rechazo.php?idCliente=" + negro, "causa", "PRECIO ALTO");
        pide("fases/fase-diez.php", "idCliente", "201", "idProspectador", "8", "fecha", "2026-12-20", "horaS", "9:00", "observacionesS", "");
        // Existing client 201 of prospector 8 gets a phase-ten follow-up and is then closed.
        // Together with the two new clients this gives the expected order: row 0 is 201 (green),
        // row 1 is the new unrejected client (red) and row 2 is the rejected one (black).
        pide("update/cierra-cliente.php", "idCliente", "201", "idProspectador", "8");
        RecyclerView lista = listaDeClientes(inicia("8"));
        int[] colores = {R.id.colorVerde, R.id.colorRojo, R.id.colorNegro};
        for (int i = 0; i < colores.length; i++) {
            View fila = fila(lista, i);
            for (int color : new int[]{R.id.colorVerde, R.id.colorRojo, R.id.colorAmarillo, R.id.colorNegro}) {
                // Exactly one of the four colour views is visible in each row, and every other one
                // is GONE.
                assertEquals(color == colores[i] ? View.VISIBLE : View.GONE, fila.findViewById(color).getVisibility());
            }
        }
        assertEquals("ID: " + rojo, texto(fila(lista, 1), R.id.row_idCliente));
    }

    static menuActivity registro(String idProspectador) {
        menuActivity menu = inicia(idProspectador);
        menu(menu, R.id.nav_registro);
        return menu;
    }

    static void escribe(menuActivity menu, int id, String texto) {
        ((EditText) menu.findViewById(id)).setText(texto);
    }

    /**
     * The form looks up state, municipality and locality when the CP field loses focus, so the
     * listener is called with false directly. idle() then runs whatever that lookup posts to the
     * main looper.
     */
    static void cp(menuActivity menu, String cp) {
        EditText campo = menu.findViewById(R.id.reg_codigopostal);
        campo.setText(cp);
        campo.getOnFocusChangeListener().onFocusChange(campo, false);
        idle();
    }

    /**
     * Fills every field the form requires. CP 64000 resolves to NUEVO LEON / MONTERREY, which
     * later assertions rely on.
     */
    static void llena(menuActivity menu, String nombre) {
        escribe(menu, R.id.reg_nombrecliente, nombre);
        escribe(menu, R.id.nombreContacto, "PEDRO RUIZ");
        escribe(menu, R.id.reg_direccion, "AV. JUAREZ 10");
        cp(menu, "64000");
        escribe(menu, R.id.reg_correo, "compras@cliente.example");
        escribe(menu, R.id.reg_telefono, "8180001122");
    }

    @Test
    public void registroGuardaElClienteYAbreSuDetalle() throws Exception {
        menuActivity menu = registro("30");
        llena(menu, "FARMACIA LA ESTRELLA");
        assertEquals("NUEVO LEON", campo(menu, R.id.reg_estado));
        assertEquals("MONTERREY", campo(menu, R.id.reg_municipio));
        assertEquals("MONTERREY", campo(menu, R.id.reg_localidad));
        menu.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> shadowOf(menu).peekNextStartedActivity() != null);

        JSONObject guardado = clienteEn("read/clientes-prospeccion.php", "30", "nombre", "FARMACIA LA ESTRELLA");
        // A newly registered client is stored with status "1", and the detail screen opens with
        // the id the server assigned.
        assertEquals("1", guardado.getString("estatus"));
        detalleClientes detalle = siguiente(menu, detalleClientes.class);
        assertEquals(guardado.getString("idCliente"), detalle.getIntent().getStringExtra("idCliente"));
        assertEquals("FARMACIA LA ESTRELLA", campo(detalle, R.id.textoNombreCliente));
    }

    @Test
    public void registroRechazaUnCpQueEmpiezaConCeroYUnoDesconocido() {
        menuActivity menu = registro("30");
        // A valid CP is set first so the derived fields are full. The later assertions then show
        // that the fields are cleared, not merely left empty.
        cp(menu, "64000");
        cp(menu, "06000");
        // A CP starting with 0 is refused with a message naming the CP, and CP, state,
        // municipality and locality are all emptied.
        assertTrue(texto().contains("Favor de quitar el número '0' del inicio en CP: 06000"));
        for (int id : new int[]{R.id.reg_codigopostal, R.id.reg_estado, R.id.reg_municipio, R.id.reg_localidad}) {
            assertEquals("", campo(menu, id));
        }
        cp(menu, "64000");
        cp(menu, "11111");
        // An unknown CP gives the toast "Sin datos de CP" and clears the same four fields.
        assertEquals("Sin datos de CP", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.reg_codigopostal, R.id.reg_estado, R.id.reg_municipio, R.id.reg_localidad}) {
            assertEquals("", campo(menu, id));
        }
    }

    @Test
    public void registroConUnCampoVacioLoMarcaYNoEnvia() throws Exception {
        menuActivity menu = registro("31");
        llena(menu, "PAPELERIA CENTRO");
        escribe(menu, R.id.reg_telefono, "");
        menu.findViewById(R.id.reg_botonEnviar).performClick();
        idle();
        assertEquals("Agregar Teléfono", ((TextView) menu.findViewById(R.id.reg_telefono)).getError().toString());
        // The pause and second idle give any delayed send a chance to happen. Only then are the
        // checks that nothing started and nothing was stored meaningful.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(menu).peekNextStartedActivity());
        assertEquals(0, pide("read/clientes-prospeccion.php", "prospectador", "31").length());
    }

    @Test
    public void registroDeUnNombreRepetidoPreguntaAntesDeGuardar() throws Exception {
        menuActivity menu = registro("32");
        // The lower-case name matches the existing COLEGIO SAN JOSE (id 101) regardless of case,
        // so a confirmation dialog appears before anything is saved.
        llena(menu, "colegio san jose");
        menu.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> texto().contains("COLEGIO SAN JOSE (ID 101"));
        // Declining shows the cancel toast and stores nothing. Accepting on the second try stores
        // the name exactly as typed, in lower case, and opens the detail screen.
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("¡REGISTRO CANCELADO!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pide("read/clientes-prospeccion.php", "prospectador", "32").length());

        menu.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> dialogo().isShowing());
        boton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(clienteEn("read/clientes-prospeccion.php", "32", "nombre", "colegio san jose"));
        iniciada(menu, detalleClientes.class);
    }

    @Test
    public void registroEnviaElCpYElEstadoQueMuestraElFormulario() throws Exception {
        menuActivity menu = registro("35");
        llena(menu, "DULCERIA MAYA");
        EditText cp = menu.findViewById(R.id.reg_codigopostal);
        // The CP is changed while its field keeps focus, so no focus-loss lookup runs for 97000.
        // The saved location must still read MERIDA, MERIDA, YUCATAN with CP 97000.
        assertTrue(cp.requestFocus());
        cp.setText("97000");
        menu.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> shadowOf(menu).peekNextStartedActivity() != null);
        iniciada(menu, detalleClientes.class);
        assertTrue(ubicacion("35", "DULCERIA MAYA").contains("MERIDA, MERIDA, YUCATAN, CP 97000"));

        menuActivity otro = registro("35");
        // Offline, the lookup inside llena fails with the connection toast and leaves CP 64000 in
        // place. The state, municipality and locality typed by hand afterwards are what get saved
        // next to that CP.
        sinRed();
        llena(otro, "NEVERIA POLAR");
        assertEquals("Verifica conexión a internet.", ShadowToast.getTextOfLatestToast());
        conRed();
        escribe(otro, R.id.reg_estado, "YUCATAN");
        escribe(otro, R.id.reg_municipio, "MERIDA");
        escribe(otro, R.id.reg_localidad, "MERIDA");
        otro.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> shadowOf(otro).peekNextStartedActivity() != null);
        assertTrue(ubicacion("35", "NEVERIA POLAR").contains("MERIDA, MERIDA, YUCATAN, CP 64000"));
    }

    /**
     * Finds the client by name in the prospector's list and returns the text of its location page.
     */
    static String ubicacion(String idProspectador, String nombre) throws Exception {
        String id = clienteEn("read/clientes-prospeccion.php", idProspectador, "nombre", nombre).getString("idCliente");
        return envia("webviews-az/ubicacion-cliente.php?idCliente=" + id);
    }

    @Test
    public void registroSinRespuestaDelServidorLoDiceYDevuelveElFormulario() throws Exception {
        menuActivity menu = registro("36");
        llena(menu, "colegio san jose");
        // Two failures: no network, and a server base address moved under /fuera so requests reach
        // the wrong path. Each must end in the connection toast with no dialog left open.
        Runnable[] fallas = {Prueba::sinRed, () -> System.setProperty("prospeccion.servidor", direccion + "/fuera")};
        for (Runnable falla : fallas) {
            falla.run();
            // The toast is reset before each click, so the awaited toast comes from this attempt
            // and not the previous one.
            ShadowToast.reset();
            menu.findViewById(R.id.reg_botonEnviar).performClick();
            espera(() -> "Verifica conexión a internet.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        conRed();
        menu.findViewById(R.id.reg_botonEnviar).performClick();
        espera(() -> dialogo().isShowing());
        // The connection drops between the duplicate-name dialog and its confirmation. The
        // confirmed save must fail with the toast, open no screen and store nothing for prospector
        // 36.
        sinRed();
        ShadowToast.reset();
        boton(DialogInterface.BUTTON_POSITIVE);
        espera(() -> "Verifica conexión a internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(menu).peekNextStartedActivity());
        conRed();
        assertEquals(0, pide("read/clientes-prospeccion.php", "prospectador", "36").length());
    }

    @Test
    public void detalleAgendaLaPrimeraCitaYPasaAFaseDos() throws Exception {
        String id = registra("33", "CAFETERIA LUNA");
        RecyclerView lista = listaDeClientes(inicia("33"));
        fila(lista, 0).findViewById(R.id.row_botonDetalle).performClick();
        detalleClientes detalle = siguiente((menuActivity) lista.getContext(), detalleClientes.class);
        // Prospector 33 has only this client, so list row 0 is the one just registered.
        assertEquals("ID: " + id, campo(detalle, R.id.textoIdCliente));

        detalle.findViewById(R.id.primerCita).performClick();
        seguimientoInserta cita = siguiente(detalle, seguimientoInserta.class);
        ((DatePicker) cita.findViewById(R.id.dateSeguimiento)).updateDate(2027, 0, 15);
        ((TimePicker) cita.findViewById(R.id.timeSeguimiento)).setHour(9);
        ((TimePicker) cita.findViewById(R.id.timeSeguimiento)).setMinute(5);
        ((EditText) cita.findViewById(R.id.observaciones_seguimiento)).setText("PRESENTAR CATALOGO");
        cita.findViewById(R.id.enviarSegumiento).performClick();
        // The confirmation text pads the minute but not the hour: 9 and 5 become 9:05.
        assertTrue(texto().contains("Fecha: 2027-01-15 y Hora: 9:05"));
        sinRed();
        // With the network off, confirming shows the connection toast and no success message, and
        // the form stays open for a retry.
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Verifica conexión a internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(texto().contains("¡Datos enviados correctamente!"));
        conRed();
        cita.findViewById(R.id.enviarSegumiento).performClick();
        // Online, the first positive button confirms the appointment and the second closes the
        // success dialog. Only then does cliente_fase2 open.
        boton(DialogInterface.BUTTON_POSITIVE);
        boton(DialogInterface.BUTTON_POSITIVE);
        cliente_fase2 fase2 = siguiente(cita, cliente_fase2.class);

        JSONObject enFase2 = clienteEn("read/clientes-fase-dos.php", "33", "ID_CLIENTE", id);
        // The first appointment is stored in the phase-two list with the chosen day, the time 9:05
        // and the observations.
        assertEquals("2027-01-15", enFase2.getString("DIA_REUNION"));
        assertEquals("9:05", enFase2.getString("HORA_REUNION"));
        assertEquals("PRESENTAR CATALOGO", enFase2.getString("OBSERVACIONES"));
        assertEquals(1, ((android.widget.ListView) fase2.findViewById(R.id.lista_fase_2)).getAdapter().getCount());

        detalle.findViewById(R.id.rechazar).performClick();
        CausasWeb causas = siguiente(detalle, CausasWeb.class);
        // Because detalleClientes sent RechazoFaseUno, CausasWeb shows boton1, and that button
        // returns to detalleClientes with the same client id.
        causas.findViewById(R.id.boton1).performClick();
        assertEquals(id, iniciada(causas, detalleClientes.class).getStringExtra("idCliente"));
    }

    @Test
    public void ubicacionMuestraLaPaginaDelClienteYRechazaAlMenu() {
        RecyclerView lista = listaDeClientes(inicia("7"));
        // Row 1 of prospector 7 is HOSPITAL DEL VALLE, id 102.
        fila(lista, 1).findViewById(R.id.row_botonUbicacion).performClick();
        ubicacionClientes ubicacion = siguiente((menuActivity) lista.getContext(), ubicacionClientes.class);
        assertEquals("HOSPITAL DEL VALLE", campo(ubicacion, R.id.textoNombreCliente));
        assertEquals(Servidor.url("/prospeccion-autovend/webviews-az/ubicacion-cliente.php?idCliente=102"),
                shadowOf((WebView) ubicacion.findViewById(R.id.wv1)).getLastLoadedUrl());
        ubicacion.findViewById(R.id.rechazar).performClick();
        CausasWeb causas = siguiente(ubicacion, CausasWeb.class);
        // Because ubicacionClientes sent RechazoUbicacion, the visible return button is boton6,
        // and it leads back to menuActivity.
        causas.findViewById(R.id.boton6).performClick();
        iniciada(causas, menuActivity.class);
    }

    @Test
    public void causasMuestraSoloElRegresoDeSuOrigenYLaPaginaRechaza() throws Exception {
        String[] origenes = {"RechazoFaseUno", "RechazoFaseDos", "RechazoFaseTres", "RechazoFaseCuatro", "RechazoFaseCinco", "RechazoUbicacion"};
        int[] botones = {R.id.boton1, R.id.boton2, R.id.boton3, R.id.boton4, R.id.boton5, R.id.boton6};
        Class<?>[] destinos = {detalleClientes.class, cliente_fase2.class, clientes_fase3.class, clientes_fase4.class,
                clientes_fase5.class, menuActivity.class};
        String id = registra("34", "BODEGA NORTE");
        // For each origin extra, only the matching button is visible, that button opens the
        // matching screen, and the page URL always carries the client id. For example,
        // RechazoFaseTres shows only boton3, which opens clientes_fase3.
        for (int i = 0; i < origenes.length; i++) {
            Intent intent = new Intent().putExtra("idCliente", id).putExtra(origenes[i], "1");
            CausasWeb causas = Robolectric.buildActivity(CausasWeb.class, intent).setup().get();
            assertEquals(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente=" + id),
                    shadowOf((WebView) causas.findViewById(R.id.wv1)).getLastLoadedUrl());
            for (int j = 0; j < botones.length; j++) {
                assertEquals(i == j, causas.findViewById(botones[j]).getVisibility() == View.VISIBLE);
            }
            causas.findViewById(botones[i]).performClick();
            iniciada(causas, destinos[i]);
        }

        String pagina = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/webviews-az/causas-rechazo.php?idCliente=" + id)).build()).execute().body().string();
        assertTrue(pagina.contains("BODEGA NORTE") && pagina.contains("<form method=\"post\""));
        // Posting a cause through the page sets the client's status to 12. That status does not
        // appear among the phase buttons returned for the prospector.
        envia("webviews-az/causas-rechazo.php?idCliente=" + id, "causa", "YA TIENE PROVEEDOR");
        assertEquals("12", clienteEn("read/clientes-prospeccion.php", "34", "idCliente", id).getString("estatus"));
        assertFalse(pide("read/botones-fases.php", "idProspectador", "34").toString().contains("12"));
    }
}
