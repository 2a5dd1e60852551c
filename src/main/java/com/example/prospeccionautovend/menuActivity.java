package com.example.prospeccionautovend;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.prospeccionautovend.ui.clientes.ClientesFragment;
import com.example.prospeccionautovend.ui.perfil.PerfilFragment;
import com.example.prospeccionautovend.ui.registro.RegistroFragment;
import com.example.prospeccionautovend.ui.resumen.ResumenFragment;
import com.example.prospeccionautovend.ui.seguimiento.AgendaFase;
import com.example.prospeccionautovend.ui.seguimiento.SeguimientoFragment;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

/**
 * Main screen. Holds the screens in one container and switches them from the options menu; the
 * phase screens come back here with the int extra "seguimiento" = 1 to open SeguimientoFragment.
 */
public class menuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens call the server synchronously on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_menu);

        // UbicacionFragment goes first, since it loads the session that the other screens read.
        muestra(new UbicacionFragment());
        // This runs after the first screen is committed, so SeguimientoFragment replaces
        // UbicacionFragment only once the session statics have been filled.
        if (getIntent().getIntExtra("seguimiento", 0) == 1) {
            muestra(new SeguimientoFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_ubicacion) {
            muestra(new UbicacionFragment());
        } else if (id == R.id.nav_perfil) {
            muestra(new PerfilFragment());
        } else if (id == R.id.nav_clientes) {
            muestra(new ClientesFragment());
        } else if (id == R.id.nav_registro) {
            muestra(new RegistroFragment());
        } else if (id == R.id.nav_seguimiento) {
            muestra(new SeguimientoFragment());
        } else if (id == R.id.nav_resumen) {
            muestra(new ResumenFragment());
        } else if (id == R.id.nav_agenda) {
            muestra(new AgendaFase());
        } else {
            // Items not matched above go to the superclass, which decides whether they are
            // consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void muestra(Fragment fragment) {
        // commitNow finishes the replace before returning, so the new screen's views exist at
        // once, and of the two calls in onCreate the later one is what stays shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commitNow();
    }
}
