/*
 * Tests menuActivity under Robolectric by signing in a prospector with inicia, opening screens
 * through the menu helper and checking what the fragment in R.id.contenedor shows. The data comes
 * from the server that Prueba starts once per class, so results depend on the prospector id used:
 * "7" has clients in phases 6 to 8, and "99" has none. The agenda test first stores a client and a
 * meeting through the server's API, then reads the page the WebView loaded.
 */
package com.example.prospeccionautovend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.prospeccionautovend.ui.clientes.ClientesFragment;
import com.example.prospeccionautovend.ui.perfil.PerfilFragment;
import com.example.prospeccionautovend.ui.registro.RegistroFragment;
import com.example.prospeccionautovend.ui.resumen.ResumenFragment;
import com.example.prospeccionautovend.ui.seguimiento.AgendaFase;
import com.example.prospeccionautovend.ui.seguimiento.SeguimientoFragment;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase10;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase6;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase7;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase8;
import com.example.prospeccionautovend.ui.seguimiento.clientes_fase9;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1, 2, 7, 17 and 18: the start and the menu's own screens. */
public class MenuTest extends Prueba {

    /**
     * Reads whichever fragment occupies R.id.contenedor when called, so after menu(...) it gives
     * the screen that choice opened.
     */
    static Fragment pantalla(menuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    @Test
    public void arrancaEnUbicacionYElMenuAbreCadaPantalla() {
        // A launch with no extras must land on UbicacionFragment, with the signed-in id and email
        // copied into that fragment's static fields.
        menuActivity menu = inicia("7");
        assertTrue(pantalla(menu) instanceof UbicacionFragment);
        assertEquals("prospectador7@autovend.example", campo(menu, R.id.text_correo));
        assertEquals("7", UbicacionFragment.idProspectadorG);
        assertEquals("prospectador7@autovend.example", UbicacionFragment.correoG);

        // opciones and pantallas are parallel arrays, so entry i of one must match entry i of the
        // other. Ending on nav_ubicacion checks that the start screen can be reopened after the
        // others.
        int[] opciones = {R.id.nav_perfil, R.id.nav_clientes, R.id.nav_registro, R.id.nav_seguimiento, R.id.nav_resumen,
                R.id.nav_agenda, R.id.nav_ubicacion};
        Class<?>[] pantallas = {PerfilFragment.class, ClientesFragment.class, RegistroFragment.class, SeguimientoFragment.class,
                ResumenFragment.class, AgendaFase.class, UbicacionFragment.class};
        for (int i = 0; i < opciones.length; i++) {
            menu(menu, opciones[i]);
            assertEquals(pantallas[i], pantalla(menu).getClass());
        }

        // A fresh activity started with the extra "seguimiento" set to 1 must open on
        // SeguimientoFragment instead of the default UbicacionFragment.
        Intent regreso = new Intent(menu, menuActivity.class).putExtra("seguimiento", 1);
        assertTrue(pantalla(Robolectric.buildActivity(menuActivity.class, regreso).setup().get()) instanceof SeguimientoFragment);
    }

    @Test
    public void perfilMuestraLosDatosDelProspectadorYPideUbicacion() {
        menuActivity menu = inicia("7");
        menu(menu, R.id.nav_perfil);
        // The profile values are read with getHint, not getText, because that is where the screen
        // puts them.
        assertEquals("ANA LOPEZ RAMIREZ", ((TextView) menu.findViewById(R.id.perfil_nombre)).getHint().toString());
        assertEquals("NO. EMPLEADO: 10457", ((TextView) menu.findViewById(R.id.perfil_empleado)).getHint().toString());
        assertEquals("REGION: CENTRAL", ((TextView) menu.findViewById(R.id.perfil_estado)).getHint().toString());
        assertEquals("CEVE: CEVE TOLUCA", ((TextView) menu.findViewById(R.id.perfil_ceve)).getHint().toString());
        assertEquals("GENERO: FEMENINO", ((TextView) menu.findViewById(R.id.perfil_genero)).getHint().toString());
        assertEquals("EDAD: 34", ((TextView) menu.findViewById(R.id.perfil_edad)).getHint().toString());
        // No location permission was granted.
        assertTrue(texto().startsWith("Enable Location|"));
    }

    @Test
    public void seguimientoMuestraLosBotonesDeSusFasesYCadaUnoAbreSuLista() {
        menuActivity menu = inicia("7");
        menu(menu, R.id.nav_seguimiento);
        // For prospector 7, phases 1 and 3 are hidden and the empty-list message is not shown.
        assertEquals(View.GONE, menu.findViewById(R.id.btnFase1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnFase3).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.textSinClientesAgregados).getVisibility());
        int[] botones = {R.id.btnFase6, R.id.btnFase7, R.id.btnFase8, R.id.btnFase9, R.id.btnFase10};
        Class<?>[] listas = {clientes_fase6.class, clientes_fase7.class, clientes_fase8.class, clientes_fase9.class, clientes_fase10.class};
        // Each click must start the matching list activity. iniciada takes the next started
        // intent, so each pass checks only the activity its own click launched.
        for (int i = 0; i < botones.length; i++) {
            assertEquals(View.VISIBLE, menu.findViewById(botones[i]).getVisibility());
            menu.findViewById(botones[i]).performClick();
            iniciada(menu, listas[i]);
        }
    }

    @Test
    public void seguimientoSinClientesLoDice() {
        // Prospector 99 has no clients, so the empty message shows and the phase buttons stay
        // hidden.
        menuActivity menu = inicia("99");
        menu(menu, R.id.nav_seguimiento);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.textSinClientesAgregados).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnFase10).getVisibility());
    }

    @Test
    public void resumenCuentaLosClientesPorFaseEnElOrdenDeLaLista() {
        menuActivity menu = inicia("7");
        menu(menu, R.id.nav_resumen);
        ListView lista = menu.findViewById(R.id.lista_resumen);
        // The adapter must hold exactly these nine rows in this order. For prospector 7, only
        // phases 6, 7 and 8 count one client each.
        String[] esperado = {"1.CARTERA PROSPECTOS: 0", "2.PRESENTACION NEGOCIO: 0", "3.PROPUESTA ADHOC: 0", "4.ACEPTACION: 0",
                "5.CONTRATO: 0", "6.ALTA: 1", "7.INSTALACION MAQUINA: 1", "8.LLENADO MAQUINA: 1", "12. RECHAZADOS: 0"};
        assertEquals(esperado.length, lista.getAdapter().getCount());
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], lista.getAdapter().getItem(i));
        }
    }

    @Test
    public void agendaCargaLaPaginaDeCitasDelProspectador() throws Exception {
        // Registering a client under prospector 48 and posting a meeting for it gives the agenda
        // one known appointment to find.
        String id = ClientesTest.registra("48", "DULCERIA MAYA");
        pide("fases/fase-dos.php", "idCliente", id, "idProspectador", "48", "fecha", "2027-01-20", "hora", "11:00",
                "observacionesS", "DEGUSTACION", "tipoReunionFin", "LLAMADA");
        menuActivity menu = inicia("48");
        menu(menu, R.id.nav_agenda);
        // The shadow WebView records the requested URL instead of rendering it, so the page is
        // fetched separately below.
        String url = shadowOf((WebView) menu.findViewById(R.id.wv2)).getLastLoadedUrl();
        assertEquals(Servidor.url("/prospeccion-autovend/webviews-az/cita-general.php?idProspectador=48"), url);
        // Cutting at "webviews-az/" leaves, for example,
        // "webviews-az/cita-general.php?idProspectador=48", which envia prefixes with
        // /prospeccion-autovend/ to request the same page.
        String pagina = envia(url.substring(url.indexOf("webviews-az/")));
        assertTrue(pagina.contains("DULCERIA MAYA") && pagina.contains("LLAMADA") && pagina.contains("2027-01-20"));
    }
}
