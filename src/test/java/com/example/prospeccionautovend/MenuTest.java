package com.example.prospeccionautovend;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.prospeccionautovend.stubs.Sesion;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void arrancaEnUbicacion() {
        Sesion.inicia(RuntimeEnvironment.getApplication(), "7", "ana@autovend.example");
        menuActivity menu = Robolectric.buildActivity(menuActivity.class).setup().get();
        TextView correo = menu.findViewById(R.id.text_correo);
        assertEquals("ana@autovend.example", correo.getText().toString());
        assertEquals("7", UbicacionFragment.idProspectadorG);
    }
}
