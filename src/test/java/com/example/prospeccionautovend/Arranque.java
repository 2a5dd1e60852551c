package com.example.prospeccionautovend;

import android.widget.TextView;

import com.example.prospeccionautovend.stubs.ServidorApi;
import com.example.prospeccionautovend.stubs.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the stand-in server, the sign-in as the data file's first prospector, and
 * menuActivity launched as the launcher would. Run with mvn -q test -Dtest=Arranque
 * (-Dprospeccion.datos=FILE names another data file).
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        ServidorApi servidor = new ServidorApi(System.getProperty("prospeccion.datos", ServidorApi.DATOS));
        // This is set before the activity is built, because Servidor.url reads the property on
        // every call.
        System.setProperty("prospeccion.servidor", servidor.inicia());
        String[] prospectador = servidor.primerProspectador();
        Sesion.inicia(RuntimeEnvironment.getApplication(), prospectador[0], prospectador[1]);
        menuActivity menu = Robolectric.buildActivity(menuActivity.class).setup().get();
        System.out.println(menu.getTitle() + ": " + ((TextView) menu.findViewById(R.id.text_correo)).getText());
        servidor.detiene();
    }
}
