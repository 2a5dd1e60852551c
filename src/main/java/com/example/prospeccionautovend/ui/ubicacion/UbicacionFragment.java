/*
 * Reads ID_PROSPECTADOR and CORREO from table SESION_APLICACION of the private MY_SESION database
 * into two public statics, then shows the correo. Other screens read these statics directly, so
 * they hold session values only after this view has been created at least once.
 */
package com.example.prospeccionautovend.ui.ubicacion;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.prospeccionautovend.R;

/**
 * First screen. Reads the stored session into the statics that the other screens read and shows
 * the signed-in correo.
 */
public class UbicacionFragment extends Fragment {

    public static String idProspectadorG;
    public static String correoG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ubicacion, container, false);

        SQLiteDatabase sqLiteDatabase = requireActivity().openOrCreateDatabase("MY_SESION", android.content.Context.MODE_PRIVATE, null);
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT ID_PROSPECTADOR,CORREO FROM SESION_APLICACION", null);
        // Each row overwrites both statics, so with several rows the last one wins. With no rows
        // they keep what they held before, which is null at first.
        while (cursor.moveToNext()) {
            idProspectadorG = cursor.getString(0);
            correoG = cursor.getString(1);
        }
        cursor.close();
        sqLiteDatabase.close();

        TextView textCorreo = root.findViewById(R.id.text_correo);
        textCorreo.setText(correoG);
        return root;
    }
}
