/*
 * Shows the signed-in prospector's profile, all inside onCreateView. It reads the prospector id
 * and email from a local SQLite session table. If a location permission is held, it takes the
 * device's last network location, then posts the id and coordinates to the server and waits for
 * the reply. The JSON reply fills six TextViews as hints: name, employee number, gender, age,
 * region and CEVE. Without either location permission, showAlert offers the app's settings page
 * and the coordinates go out as 0.0.
 */
package com.example.prospeccionautovend.ui.perfil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.prospeccionautovend.R;
import com.example.prospeccionautovend.Servidor;
import com.example.prospeccionautovend.ui.ubicacion.UbicacionFragment;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilFragment extends Fragment {

    private PerfilViewModel perfilViewModel;
    PreparedStatement query;
    ResultSet resultadoQuery;
    /**
     * Holds the last parsed reply from the profile request and is replaced on each onCreateView.
     */
    JSONArray informacion = new JSONArray();

    private SQLiteDatabase sqLiteDatabase;

    private String idProspectador;
    /**
     * Set in onCreateView from UbicacionFragment's static id; the profile request itself uses
     * idProspectador from the session table, not this copy.
     */
    public static String idProspectadorG;

    private String correo;
    public static String correoG;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        perfilViewModel =
                ViewModelProviders.of(this).get(PerfilViewModel.class);
        View root = inflater.inflate(R.layout.fragment_perfil, container, false);
        perfilViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        // Creates the session database if it does not exist; the query below expects the
        // SESION_APLICACION table to be there already.
        sqLiteDatabase = requireActivity().openOrCreateDatabase("MY_SESION", android.content.Context.MODE_PRIVATE,null);
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT ID_PROSPECTADOR,CORREO FROM SESION_APLICACION", null);
        // Each row overwrites the pair, so the last row wins; with no rows, idProspectador and
        // correo keep their earlier values, which are null on a new fragment.
        while (cursor.moveToNext()) {
            idProspectador = cursor.getString(0);
            correo = cursor.getString(1);
        }
        cursor.close();
        // Closed right after reading, so the fragment keeps no database open while the view lives.
        sqLiteDatabase.close();

        idProspectadorG = UbicacionFragment.idProspectadorG;
        correoG = UbicacionFragment.correoG;

        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // These zeros are what gets sent whenever no location is read.
        double lat = 0.0;
        double lng= 0.0;

        // The alert shows only when both permissions are missing; with just coarse granted, the
        // else branch still reads the network location.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            showAlert();
        } else if (locationManager != null) {
            // The last cached network fix can be null, for example before any fix exists, and then
            // lat and lng stay 0.0.
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(loc!=null){
                lat=loc.getLatitude();
                lng=loc.getLongitude();
            }
        }

        TextView textViewNombre = root.findViewById(R.id.perfil_nombre);
        TextView textViewEmpleado = root.findViewById(R.id.perfil_empleado);
        TextView textViewEstado = root.findViewById(R.id.perfil_estado);
        TextView textViewCEVE = root.findViewById(R.id.perfil_ceve);
        TextView textViewGenero = root.findViewById(R.id.perfil_genero);
        TextView textViewEdad = root.findViewById(R.id.perfil_edad);


        String nombre,empleado,estado,nombreCeve,genero,edad;

        OkHttpClient client = new OkHttpClient();
        // Coordinates travel as Double.toString text, so a device without a fix sends "0.0" for
        // both.
        RequestBody formBody = new FormBody.Builder()
                .add("idProspectador", idProspectador)
                .add("longitud", Double.toString(lng))
                .add("latitud", Double.toString(lat))
                .build();
        Request request = new Request.Builder()
                .url(Servidor.url("/prospeccion-autovend/apis-app/read/datos-usuario.php"))
                .post(formBody)
                .build();

        try {

            // execute blocks until the server answers, and the whole body is then read into one
            // string before parsing.
            Response response = client.newCall(request).execute();
            String res = response.body().string();
            informacion = new JSONArray(res);
            // Each array element overwrites the same six hints, so with two profiles the second
            // one is what shows; an empty array leaves the layout's own hints.
            for (int i = 0; i < informacion.length(); i++) {
                JSONObject jsonObject = informacion.getJSONObject(i);
                nombre = jsonObject.getString("nombre");
                empleado = jsonObject.getString("empleado");
                estado = jsonObject.getString("estado");
                nombreCeve = jsonObject.getString("nombreCeve");
                genero = jsonObject.getString("genero");
                edad = jsonObject.getString("edad");
                // Values go in as hints, which a TextView shows only while its text is empty.
                textViewNombre.setHint(nombre);
                textViewEmpleado.setHint("NO. EMPLEADO: "+empleado);
                textViewGenero.setHint("GENERO: "+genero);
                textViewEdad.setHint("EDAD: "+edad);
                textViewEstado.setHint("REGION: "+estado);
                textViewCEVE.setHint("CEVE: "+nombreCeve);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A failed call and an unparsable reply both end here; the view is still returned with
            // whatever hints were set before the failure.
            Toast.makeText(getContext(), "Verifica conexión a internet.", Toast.LENGTH_LONG).show();
        }

        return root;
    }

    /**
     * Offers to open the app's settings, where the location permission is granted. The negative
     * button only closes the dialog.
     */
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Enable Location")
                .setMessage("Su ubicación esta desactivada, favor de activarla.")
                .setPositiveButton("Activar ubicación", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The app's own settings page is where the location permission is granted.
                        Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().getPackageName(), null));
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialog.show();
    }

}
