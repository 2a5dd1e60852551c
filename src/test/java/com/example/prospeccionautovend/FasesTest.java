/*
 * Tests for the phase screens. Clients are set up directly through the phase endpoints, the phase
 * lists are opened from the Seguimiento buttons as a user would, and stored results are read back
 * with pide and clienteEn. The screens covered are the phase lists, the proposal form
 * cliente_fase3, the appointment screens ClienteCita2 to ClienteCita4, and seguimientoInserta for
 * new or rescheduled appointments. Most tests use their own prospector id from 40 to 49. The lists
 * for phases 6 to 10 read the existing data of prospectors 7 and 8 instead.
 */
package com.example.prospeccionautovend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.example.prospeccionautovend.ui.clientes.seguimientoInserta;
import com.example.prospeccionautovend.ui.seguimiento.CausasWeb;
import com.example.prospeccionautovend.ui.seguimiento.ClienteCita2;
import com.example.prospeccionautovend.ui.seguimiento.ClienteCita3;
import com.example.prospeccionautovend.ui.seguimiento.ClienteCita4;
import com.example.prospeccionautovend.ui.seguimiento.cliente_fase2;
import com.example.prospeccionautovend.ui.seguimiento.cliente_fase3;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase10;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase3;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase4;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase5;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase6;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase7;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase8;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase9;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 15: the phase lists, the proposal and the appointments, with the rules they rest on. */
public class FasesTest extends Prueba {

    /** A new client of the prospector, moved by the server up to the given phase (2 to 5). */
    static String clienteEnFase(String idProspectador, String nombre, int fase) throws Exception {
        // Phases are applied in order, each call building on the previous one; for example fase 4
        // calls fase-dos, fase-tres and fase-cuatro. Any value below 3 stops after fase-dos, and
        // any value above 5 stops after fase-cinco. The fixed values set here (10:00, PRIMERA
        // VISITA, VISITA, COMODATO, ZONA 1, one beverage machine, SI) are the ones later
        // assertions look for.
        String id = ClientesTest.registra(idProspectador, nombre);
        pide("fases/fase-dos.php", "idCliente", id, "razonSocial", nombre, "idProspectador", idProspectador, "fecha", "2027-02-01",
                "hora", "10:00", "observacionesS", "PRIMERA VISITA", "tipoReunionFin", "VISITA");
        if (fase >= 3) {
            pide("fases/fase-tres.php", "idCliente", id, "idProspectador", idProspectador, "tipoContrato", "COMODATO",
                    "listaPrecios", "ZONA 1", "vBebidas", "1", "vAlimentos", "0", "vCombo", "0", "vHogar", "0", "vMixta", "0",
                    "vSnack", "0", "comisionDato", "0", "observaciones", "SIN NOTAS");
        }
        if (fase >= 4) {
            pide("fases/fase-cuatro.php", "idCliente", id, "razonSocial", nombre, "idProspectador", idProspectador);
        }
        if (fase >= 5) {
            pide("fases/fase-cinco.php", "idCliente", id, "idProspectador", idProspectador, "consideracion", "SI");
        }
        return id;
    }

    /** Opens a phase list from the Seguimiento button, as the user does. */
    static <T extends Activity> T lista(String idProspectador, int boton, Class<T> clase) {
        // The button is checked for visibility before the click, so a hidden phase button fails
        // here rather than later as a missing activity.
        menuActivity menu = inicia(idProspectador);
        menu(menu, R.id.nav_seguimiento);
        assertEquals(View.VISIBLE, menu.findViewById(boton).getVisibility());
        menu.findViewById(boton).performClick();
        return siguiente(menu, clase);
    }

    /**
     * Every phase list screen tested here, from phase 2 to phase 9, uses the same list id
     * lista_fase_2.
     */
    static ListView filas(Activity lista) {
        return lista.findViewById(R.id.lista_fase_2);
    }

    static String texto(Activity lista, int fila, int id) {
        ListView l = filas(lista);
        // The row view is built straight from the adapter with no view to reuse, so a row can be
        // read even if it has not been laid out on screen.
        return texto(l.getAdapter().getView(fila, null, l), id);
    }

    /**
     * Sets the search text and waits until the list shows the expected number of rows, since the
     * filter result is awaited rather than read at once.
     */
    static void busca(Activity lista, int campo, String texto, int filasEsperadas) throws Exception {
        ((EditText) lista.findViewById(campo)).setText(texto);
        espera(() -> filas(lista).getAdapter().getCount() == filasEsperadas);
    }

    /**
     * The month is taken 1-based and DatePicker expects 0-based, hence mes - 1; for example month
     * 3 goes in as index 2.
     */
    static void fecha(Activity a, int anio, int mes, int dia, int hora, int minuto) {
        ((DatePicker) a.findViewById(R.id.dateSeguimiento)).updateDate(anio, mes - 1, dia);
        ((TimePicker) a.findViewById(R.id.timeSeguimiento)).setHour(hora);
        ((TimePicker) a.findViewById(R.id.timeSeguimiento)).setMinute(minuto);
    }

    static void vuelveAlMenuEnSeguimiento(Activity lista) {
        lista.findViewById(R.id.home).performClick();
        // Both the home button and back send menuActivity the extra seguimiento = 1, which makes
        // menuActivity open SeguimientoFragment again.
        assertEquals(1, iniciada(lista, menuActivity.class).getIntExtra("seguimiento", 0));
        lista.onBackPressed();
        assertEquals(1, iniciada(lista, menuActivity.class).getIntExtra("seguimiento", 0));
    }

    @Test
    public void faseDosListaBuscaYOfreceSusAcciones() throws Exception {
        String id = clienteEnFase("40", "PANADERIA AURORA", 2);
        clienteEnFase("40", "TALLER MECANICO", 2);
        cliente_fase2 lista = lista("40", R.id.btnFase1, cliente_fase2.class);
        // Both clients of prospector 40 are listed, with PANADERIA AURORA, the first one created,
        // in row 0.
        assertEquals(2, filas(lista).getAdapter().getCount());
        assertEquals("PANADERIA AURORA", texto(lista, 0, R.id.textoNombreCliente));
        assertTrue(texto(lista, 0, R.id.textoDia).contains("2027-02-01"));
        assertTrue(texto(lista, 0, R.id.textoHora).contains("10:00"));
        assertTrue(texto(lista, 0, R.id.textoObservaciones).contains("PRIMERA VISITA"));
        busca(lista, R.id.edTB, "aurora", 1);
        busca(lista, R.id.edTB, "", 2);

        Class<?>[] destinos = {cliente_fase3.class, ClienteCita2.class, CausasWeb.class};
        // Option 0 of a row opens the proposal, option 1 the appointments and option 2 the causes.
        // Only the causes screen gets RechazoFaseDos, and every screen gets the row's idCliente.
        for (int i = 0; i < destinos.length; i++) {
            fila(filas(lista), 0);
            elige(i);
            Intent intent = iniciada(lista, destinos[i]);
            assertEquals(id, intent.getStringExtra("idCliente"));
            assertEquals(i == 2, intent.hasExtra("RechazoFaseDos"));
        }
        vuelveAlMenuEnSeguimiento(lista);
    }

    static void selecciona(Spinner spinner, int posicion) {
        // A Spinner delivers its selection listener later through the main looper, so idle() runs
        // it before the next check.
        spinner.setSelection(posicion);
        idle();
    }

    @Test
    public void propuestaConRentaVariableCalculaYPasaAFaseTres() throws Exception {
        String id = clienteEnFase("41", "OFICINAS DELTA", 2);
        cliente_fase2 lista = lista("41", R.id.btnFase1, cliente_fase2.class);
        fila(filas(lista), 0);
        elige(0);
        cliente_fase3 propuesta = siguiente(lista, cliente_fase3.class);
        assertEquals(View.GONE, propuesta.findViewById(R.id.calculadoraLayout).getVisibility());
        // Contract index 1, stored as RENTA VARIABLE, is the choice that shows the calculator.
        selecciona(propuesta.findViewById(R.id.selectContrato), 1);
        assertEquals(View.VISIBLE, propuesta.findViewById(R.id.calculadoraLayout).getVisibility());
        // Region 1 gives the calculator 38% for a, 3150 for g and 700 for h.
        selecciona(propuesta.findViewById(R.id.selectRegionCalculadora), 1);
        ((EditText) propuesta.findViewById(R.id.textCalculadora)).setText("10");
        propuesta.findViewById(R.id.calculadoraCalcular).performClick();
        assertEquals("38.00%", campo(propuesta, R.id.a));
        assertEquals("$ 3150.00", campo(propuesta, R.id.g));
        assertEquals("$ 700.00", campo(propuesta, R.id.h));
        // (3150 + 700) / (0.38 - 10 / 100)
        assertEquals("$ 13750.00", campo(propuesta, R.id.txtVtaRequerida));

        ((EditText) propuesta.findViewById(R.id.editBebidas)).setText("2");
        ((EditText) propuesta.findViewById(R.id.editSnack)).setText("1");
        ((EditText) propuesta.findViewById(R.id.observaciones_fase3)).setText("JUNTO A RECEPCION");
        propuesta.findViewById(R.id.buttonFase3).performClick();
        assertTrue(texto().contains("Cliente " + id + " enviado a fase 3 con éxito."));
        boton(DialogInterface.BUTTON_POSITIVE);
        iniciada(propuesta, clientes_fase3.class);

        JSONObject enFase3 = clienteEn("read/clientes-fase-tres.php", "41", "ID", id);
        assertEquals("RENTA VARIABLE", enFase3.getString("TIPO_CONTRATO"));
        assertEquals("ZONA 1", enFase3.getString("LISTA_PRECIOS"));
        // Only machine types with a non-zero count are stored, in the order bebidas then snack.
        // Here 2 and 1 give "BEBIDAS: 2, SNACK: 1", and the zero types are left out.
        assertEquals("BEBIDAS: 2, SNACK: 1", enFase3.getString("TIPO_MAQUINA"));
        assertEquals("JUNTO A RECEPCION", enFase3.getString("OBSERVACIONES"));
    }

    static cliente_fase3 propuesta(String idCliente, boolean modificar) {
        // param = "1" opens the form in modify mode instead of a new proposal. The prospector is
        // always 42, so clients of other prospectors can be submitted under the wrong one.
        Intent intent = new Intent().putExtra("idProspectador", "42").putExtra("idCliente", idCliente);
        if (modificar) {
            intent.putExtra("param", "1");
        }
        return Robolectric.buildActivity(cliente_fase3.class, intent).setup().get();
    }

    @Test
    public void calculadoraPideUnaComisionValida() throws Exception {
        cliente_fase3 propuesta = propuesta(clienteEnFase("42", "CINE PLAZA", 2), false);
        selecciona(propuesta.findViewById(R.id.selectContrato), 1);
        propuesta.findViewById(R.id.calculadoraCalcular).performClick();
        // An empty commission gives one toast, and 0 gives another.
        assertTrue(ShadowToast.showedToast("¡Favor de colocar % de comisión!"));
        ShadowToast.reset();
        ((EditText) propuesta.findViewById(R.id.textCalculadora)).setText("0");
        propuesta.findViewById(R.id.calculadoraCalcular).performClick();
        // A zero commission shows exactly one toast, the "válido" one, and leaves the required
        // sale empty.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("¡Favor de colocar % de comisión válido!", ShadowToast.getTextOfLatestToast());
        assertEquals("", campo(propuesta, R.id.txtVtaRequerida));

        ((EditText) propuesta.findViewById(R.id.textCalculadora)).setText("10");
        propuesta.findViewById(R.id.calculadoraCalcular).performClick();
        ((EditText) propuesta.findViewById(R.id.textCalculadora)).setText("");
        ShadowToast.reset();
        // After a valid calculation, clearing the field and calculating again still gives the
        // empty-commission toast rather than reusing the old value.
        propuesta.findViewById(R.id.calculadoraCalcular).performClick();
        assertTrue(ShadowToast.showedToast("¡Favor de colocar % de comisión!"));
    }

    @Test
    public void propuestaRechazadaPorElServidorDevuelveElFormulario() throws Exception {
        // The client belongs to prospector 48 but the form submits as 42, so the server refuses it
        // in both new and modify mode.
        String ajeno = clienteEnFase("48", "BAR AJENO", 2);
        for (boolean modificar : new boolean[]{false, true}) {
            cliente_fase3 propuesta = propuesta(ajeno, modificar);
            ((EditText) propuesta.findViewById(R.id.editBebidas)).setText("1");
            propuesta.findViewById(R.id.buttonFase3).performClick();
            idle();
            assertEquals("¡No se pudo enviar la información!", ShadowToast.getTextOfLatestToast());
            // After the refusal the send button is enabled again and no dialog is left open, so
            // the user can retry. The client stays in status 2.
            assertTrue(propuesta.findViewById(R.id.buttonFase3).isEnabled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("2", clienteEn("read/clientes-prospeccion.php", "48", "idCliente", ajeno).getString("estatus"));
    }

    @Test
    public void propuestaSinMaquinasNoSeEnvia() throws Exception {
        String id = clienteEnFase("42", "ARENA DEPORTIVA", 2);
        cliente_fase3 nueva = propuesta(id, false);
        nueva.findViewById(R.id.buttonFase3).performClick();
        assertEquals("¡FAVOR DE COLOCAR AL MENOS UNA MÁQUINA!", ShadowToast.getTextOfLatestToast());
        // Without any machine, a new proposal shows the toast and closes, while modify mode stays
        // open. The status remains 2 in both modes.
        assertTrue(nueva.isFinishing());
        cliente_fase3 modifica = propuesta(id, true);
        modifica.findViewById(R.id.buttonFase3).performClick();
        assertFalse(modifica.isFinishing());
        assertEquals("2", clienteEn("read/clientes-prospeccion.php", "42", "idCliente", id).getString("estatus"));
    }

    @Test
    public void faseTresAceptaModificaYOfreceCitasYRechazo() throws Exception {
        String id = clienteEnFase("43", "HOTEL COSTA", 3);
        String otro = clienteEnFase("43", "MOTEL RUTA", 3);
        clientes_fase3 lista = lista("43", R.id.btnFase3, clientes_fase3.class);
        // The regular expression keeps only "BEBIDAS: 1" from the longer text. If the text is
        // absent it returns the whole string, and the assertion fails.
        assertEquals("BEBIDAS: 1", texto(lista, 0, R.id.textoTipoMaquina).replaceAll(".*(BEBIDAS: 1).*", "$1"));
        assertTrue(texto(lista, 0, R.id.textoObservaciones).contains("SIN NOTAS"));

        fila(filas(lista), 0);
        elige(1);
        cliente_fase3 modifica = siguiente(lista, cliente_fase3.class);
        // Option 1 opens the proposal prefilled with the stored observations.
        assertEquals("SIN NOTAS", campo(modifica, R.id.observaciones_fase3));
        ((EditText) modifica.findViewById(R.id.observaciones_fase3)).setText("DOS MAQUINAS EN LOBBY");
        ((EditText) modifica.findViewById(R.id.editCombo)).setText("2");
        modifica.findViewById(R.id.buttonFase3).performClick();
        assertTrue(texto().contains("Información actualizada con éxito."));
        boton(DialogInterface.BUTTON_POSITIVE);
        clientes_fase3 actualizada = siguiente(modifica, clientes_fase3.class);
        assertTrue(texto(actualizada, 0, R.id.textoObservaciones).contains("DOS MAQUINAS EN LOBBY"));
        // The reopened list shows the updated observations and the added COMBO: 2.
        assertTrue(texto(actualizada, 0, R.id.textoTipoMaquina).contains("COMBO: 2"));

        fila(filas(lista), 0);
        elige(2);
        assertEquals(id, iniciada(lista, ClienteCita3.class).getStringExtra("idCliente"));
        fila(filas(lista), 0);
        elige(3);
        assertTrue(iniciada(lista, CausasWeb.class).hasExtra("RechazoFaseTres"));

        // Row 1 is MOTEL RUTA. Option 0 asks whether to send it to phase 4, and declining shows
        // "¡Cancelado!" and closes the screen.
        fila(filas(lista), 1);
        elige(0);
        seguimientoInserta noAcepta = siguiente(lista, seguimientoInserta.class);
        assertTrue(texto().contains("¿Enviar cliente MOTEL RUTA a fase 4?"));
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("¡Cancelado!", ShadowToast.getTextOfLatestToast());
        assertTrue(noAcepta.isFinishing());
        fila(filas(lista), 1);
        elige(0);
        seguimientoInserta acepta = siguiente(lista, seguimientoInserta.class);
        boton(DialogInterface.BUTTON_POSITIVE);
        iniciada(acepta, clientes_fase4.class);
        // Accepting moves only MOTEL RUTA to status 4. HOTEL COSTA stays in status 3.
        assertEquals("4", clienteEn("read/clientes-prospeccion.php", "43", "idCliente", otro).getString("estatus"));
        assertEquals("3", clienteEn("read/clientes-prospeccion.php", "43", "idCliente", id).getString("estatus"));
    }

    @Test
    public void faseCuatroMuestraLaCitaYPasaAContrato() throws Exception {
        String id = clienteEnFase("44", "CLINICA SUR", 4);
        clientes_fase4 lista = lista("44", R.id.btnFase4, clientes_fase4.class);
        assertTrue(texto(lista, 0, R.id.textoDia).contains("2027-02-01"));
        assertTrue(texto(lista, 0, R.id.textoTipoReunion).contains("VISITA"));

        fila(filas(lista), 0);
        elige(1);
        // In phase 4, option 1 opens ClienteCita4 and option 2 opens the causes screen marked
        // RechazoFaseCuatro, without leaving a dialog over the list.
        assertEquals(id, iniciada(lista, ClienteCita4.class).getStringExtra("idCliente"));
        fila(filas(lista), 0);
        elige(2);
        assertTrue(iniciada(lista, CausasWeb.class).hasExtra("RechazoFaseCuatro"));
        assertFalse("a dialog stays over the list", ShadowDialog.getLatestDialog().isShowing());

        fila(filas(lista), 0);
        elige(0);
        assertTrue(texto().contains("¿Enviar cliente: CLINICA SUR a Fase 5?"));
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("¡Cancelado!", ShadowToast.getTextOfLatestToast());
        assertEquals("4", clienteEn("read/clientes-prospeccion.php", "44", "idCliente", id).getString("estatus"));
        fila(filas(lista), 0);
        elige(0);
        sinRed();
        // Offline, confirming leads to a dialog whose only text is the connection message, and its
        // button closes it without moving the client.
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("|Verifica conexión a internet.", texto());
        boton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialogo().isShowing());
        conRed();
        fila(filas(lista), 0);
        elige(0);
        boton(DialogInterface.BUTTON_POSITIVE);
        iniciada(lista, clientes_fase5.class);
        // Online, the client reaches status 5 and clientes_fase5 opens while a ProgressDialog is
        // the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals("5", clienteEn("read/clientes-prospeccion.php", "44", "idCliente", id).getString("estatus"));
    }

    @Test
    public void faseCincoMuestraElContratoYRechaza() throws Exception {
        String id = clienteEnFase("45", "ESCUELA NORTE", 5);
        clientes_fase5 lista = lista("45", R.id.btnFase5, clientes_fase5.class);
        // The row shows the COMODATO contract from fase-tres and the SI consideration from
        // fase-cinco.
        assertTrue(texto(lista, 0, R.id.textoContrato).contains("COMODATO"));
        assertTrue(texto(lista, 0, R.id.textoConsideracion).contains("SI"));
        fila(filas(lista), 0);
        elige(0);
        Intent rechazo = iniciada(lista, CausasWeb.class);
        assertEquals(id, rechazo.getStringExtra("idCliente"));
        assertTrue(rechazo.hasExtra("RechazoFaseCinco"));
    }

    @Test
    public void fasesSeisANueveListanSusCamposYBuscan() throws Exception {
        Class<?>[] clases = {clientes_fase6.class, clientes_fase7.class, clientes_fase8.class, clientes_fase9.class};
        int[] botones = {R.id.btnFase6, R.id.btnFase7, R.id.btnFase8, R.id.btnFase9};
        int[] campos = {R.id.textoFechaConsumacion, R.id.textoCeve, R.id.textoFechaCarga, R.id.textoVentaAcum};
        String[] valores = {"2026-12-18", "CEVE TOLUCA", "2026-11-02", "67,600"};
        // Prospector 7 has one client in each of phases 6 to 9. Each list shows that phase's own
        // field, drops to zero rows on a search with no match, and returns to one row when the
        // search is cleared.
        for (int i = 0; i < clases.length; i++) {
            Activity lista = lista("7", botones[i], clases[i].asSubclass(Activity.class));
            assertEquals(1, filas(lista).getAdapter().getCount());
            assertTrue(texto(lista, 0, campos[i]).contains(valores[i]));
            busca(lista, R.id.edTB, "no existe", 0);
            busca(lista, R.id.edTB, "", 1);
        }
    }

    static TableLayout tabla(clientes_fase10 fase10) {
        return fase10.findViewById(R.id.tablaFase10);
    }

    static String celda(clientes_fase10 fase10, int fila, int columna) {
        // Each TableRow is one client, and its children are the columns: 0 is the name, 2 the day,
        // 3 the time, 5 the observations and 6 the close button.
        return ((TextView) ((TableRow) tabla(fase10).getChildAt(fila)).getChildAt(columna)).getText().toString();
    }

    @Test
    public void faseDiezAgregaUnSeguimientoYCierraAlCliente() throws Exception {
        clientes_fase10 fase10 = lista("8", R.id.btnFase10, clientes_fase10.class);
        // Prospector 8 starts with an empty phase-ten table.
        assertEquals(0, tabla(fase10).getChildCount());
        fase10.findViewById(R.id.siAgregaCliente10).performClick();
        // Choosing to add a client shows the client selector, whose option 0 is PLANTA INDUSTRIAL
        // NORTE, id 201.
        assertEquals(View.VISIBLE, fase10.findViewById(R.id.selectClienteFase10).getVisibility());
        fase10.findViewById(R.id.selectClienteFase10).performClick();
        elige(0);
        fase10.findViewById(R.id.agregandoCliente10).performClick();
        assertTrue(texto().contains("Se agregará el siguiente cliente: PLANTA INDUSTRIAL NORTE"));
        boton(DialogInterface.BUTTON_POSITIVE);
        seguimientoInserta seguimiento = siguiente(fase10, seguimientoInserta.class);
        assertEquals("201", seguimiento.getIntent().getStringExtra("idCliente"));
        // The follow-up is saved for month 3 at 16:30, which the table then shows as its day and
        // time columns.
        fecha(seguimiento, 2027, 3, 2, 16, 30);
        ((EditText) seguimiento.findViewById(R.id.observaciones_seguimiento)).setText("REVISAR VENTAS");
        seguimiento.findViewById(R.id.guardarCita).performClick();

        clientes_fase10 conSeguimiento = siguiente(seguimiento, clientes_fase10.class);
        assertEquals(1, tabla(conSeguimiento).getChildCount());
        assertEquals("PLANTA INDUSTRIAL NORTE", celda(conSeguimiento, 0, 0));
        assertEquals("1", celda(conSeguimiento, 0, 1));
        assertEquals("2027-03-02", celda(conSeguimiento, 0, 2));
        assertEquals("16:30", celda(conSeguimiento, 0, 3));
        assertEquals("REVISAR VENTAS", celda(conSeguimiento, 0, 5));

        ((TableRow) tabla(conSeguimiento).getChildAt(0)).getChildAt(6).performClick();
        assertTrue(texto().contains("Se cerrará el siguiente cliente: PLANTA INDUSTRIAL NORTE"));
        boton(DialogInterface.BUTTON_POSITIVE);
        clientes_fase10 sinElCliente = siguiente(conSeguimiento, clientes_fase10.class);
        assertEquals(0, tabla(sinElCliente).getChildCount());
        // Closing the client empties the table and leaves the client in status 11.
        assertEquals("11", clienteEn("read/clientes-prospeccion.php", "8", "idCliente", "201").getString("estatus"));
    }

    static JSONArray citas(String idCliente, String idProspectador, int fase) throws Exception {
        // Exactly one of the three flags is "1", chosen by fase; for example fase 3 sends 0, 1, 0.
        return pide("read/citas-cliente.php", "idCliente", idCliente, "idProspectador", idProspectador,
                "citasFaseDos", fase == 2 ? "1" : "0", "citasFaseTres", fase == 3 ? "1" : "0", "citasFaseCuatro", fase == 4 ? "1" : "0");
    }

    static RecyclerView filasDeCitas(Activity citas) {
        return citas.findViewById(R.id.recycler_view);
    }

    @Test
    public void citasDeCadaFaseSeAgreganYSeReagendan() throws Exception {
        Class<?>[] pantallas = {ClienteCita2.class, ClienteCita3.class, ClienteCita4.class};
        Class<?>[] listas = {cliente_fase2.class, clientes_fase3.class, clientes_fase4.class};
        // inicia launches menuActivity, whose UbicacionFragment fills the session statics that
        // screens opened without extras can read.
        inicia("46");
        for (int fase = 2; fase <= 4; fase++) {
            String id = clienteEnFase("46", "CLIENTE CITAS " + fase, fase);
            Intent intent = new Intent().putExtra("idProspectador", "46").putExtra("idCliente", id);
            Activity citas = Robolectric.buildActivity(pantallas[fase - 2].asSubclass(Activity.class), intent).setup().get();
            // Only phase 2 starts with one appointment, the meeting from fase-dos. Phases 3 and 4
            // start empty.
            assertEquals(fase == 2 ? 1 : 0, filasDeCitas(citas).getAdapter().getItemCount());

            citas.findViewById(R.id.nuevacita).performClick();
            seguimientoInserta nueva = siguiente(citas, seguimientoInserta.class);
            fecha(nueva, 2027, 4, fase, 12, 0);
            nueva.findViewById(R.id.guardarCita).performClick();
            iniciada(nueva, listas[fase - 2]);
            JSONArray guardadas = citas(id, "46", fase);
            JSONObject ultima = guardadas.getJSONObject(guardadas.length() - 1);
            // The new appointment is the last one stored. The "0" prefix works because fase is a
            // single digit from 2 to 4.
            assertEquals("2027-04-0" + fase, ultima.getString("dia_cita"));

            citas = Robolectric.buildActivity(pantallas[fase - 2].asSubclass(Activity.class), intent).setup().get();
            // Row 0 of a freshly opened screen is rescheduled, and the first stored appointment
            // must then carry the new day and 13:15.
            fila(filasDeCitas(citas), 0).findViewById(R.id.update).performClick();
            seguimientoInserta reagenda = siguiente(citas, seguimientoInserta.class);
            fecha(reagenda, 2027, 5, fase, 13, 15);
            reagenda.findViewById(R.id.guardarCita).performClick();
            iniciada(reagenda, listas[fase - 2]);
            assertEquals("2027-05-0" + fase, citas(id, "46", fase).getJSONObject(0).getString("dia_cita"));
            assertEquals("13:15", citas(id, "46", fase).getJSONObject(0).getString("hora_cita"));
        }
    }

    /** Opens the phase-2 appointments of a client and saves a new one on 2027-02-01 at 10:00. */
    static seguimientoInserta citaNuevaALasDiez(Intent intent) {
        // The new appointment is made for the same day and 10:00 time as the meeting clienteEnFase
        // stored, so it always collides with it.
        ClienteCita2 citas = Robolectric.buildActivity(ClienteCita2.class, intent).setup().get();
        citas.findViewById(R.id.nuevacita).performClick();
        seguimientoInserta nueva = siguiente(citas, seguimientoInserta.class);
        fecha(nueva, 2027, 2, 1, 10, 0);
        nueva.findViewById(R.id.guardarCita).performClick();
        return nueva;
    }

    @Test
    public void citaSeDaPorGuardadaSoloSiElServidorLaGuardaYSinConflictosViejos() throws Exception {
        String id = clienteEnFase("49", "OPTICA CENTRAL", 2);
        seguimientoInserta nueva = citaNuevaALasDiez(new Intent().putExtra("idProspectador", "49").putExtra("idCliente", id));
        assertTrue(texto().contains("Ya cuenta con las siguentes citas"));
        boton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the conflict still returns to the phase-two list but saves nothing.
        iniciada(nueva, cliente_fase2.class);

        fecha(nueva, 2027, 2, 1, 11, 0);
        sinRed();
        nueva.findViewById(R.id.guardarCita).performClick();
        // Offline at 11:00, the save shows the connection toast and opens no screen.
        assertEquals("Verifica conexión a internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nueva).peekNextStartedActivity());
        conRed();
        nueva.findViewById(R.id.guardarCita).performClick();
        iniciada(nueva, cliente_fase2.class);
        // Two appointments: the fase-dos meeting and the 11:00 one. The declined 10:00 appointment
        // was not stored.
        assertEquals(2, citas(id, "49", 2).length());
    }

    @Test
    public void citaEnUnHorarioOcupadoPreguntaYElBotonSeOcultaEnCinco() throws Exception {
        String id = clienteEnFase("47", "FABRICA OESTE", 2);
        Intent intent = new Intent().putExtra("idProspectador", "47").putExtra("idCliente", id);
        for (int respuesta : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            seguimientoInserta nueva = citaNuevaALasDiez(intent);
            assertTrue(texto().contains("Ya cuenta con las siguentes citas en la fecha: 2027-02-01 y hora: 10:00\n-VISITA con FABRICA OESTE"));
            boton(respuesta);
            if (respuesta == DialogInterface.BUTTON_POSITIVE) {
                assertTrue(texto().contains("¡Datos enviados correctamente!"));
                boton(DialogInterface.BUTTON_POSITIVE);
            }
            iniciada(nueva, cliente_fase2.class);
            // The conflict message lists each existing appointment at that day and time, with its
            // type and client. Declining leaves 1 appointment, and accepting shows the success
            // dialog and leaves 2.
            assertEquals(respuesta == DialogInterface.BUTTON_POSITIVE ? 2 : 1, citas(id, "47", 2).length());
        }

        // The loop starts with 2 appointments, so passes 3, 4 and 5 bring the count to 3, 4 and 5.
        // The new-appointment button and its label are hidden only once the client has five
        // appointments.
        for (int n = 3; n <= 5; n++) {
            pide("create/crea-citas.php", "idProspectador", "47", "idCliente", id, "fecha", "2027-06-0" + n, "horaS", "9:00",
                    "observacionesS", "", "idTipoCita", "2", "insertaFaseDos", "1");
            ClienteCita2 citas = Robolectric.buildActivity(ClienteCita2.class, intent).setup().get();
            int visible = n < 5 ? View.VISIBLE : View.INVISIBLE;
            assertEquals(visible, citas.findViewById(R.id.nuevacita).getVisibility());
            assertEquals(visible, citas.findViewById(R.id.txtnuevacita).getVisibility());
        }
    }
}
