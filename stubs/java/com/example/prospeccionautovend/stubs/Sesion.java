// Stand-in for the sign-in service, which is not part of this app: it writes the session the
// screens read, one row (ID_PROSPECTADOR, CORREO) of SESION_APLICACION in the database MY_SESION.
package com.example.prospeccionautovend.stubs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Sesion {

    public static void inicia(Context context, String idProspectador, String correo) {
        SQLiteDatabase db = context.openOrCreateDatabase("MY_SESION", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS SESION_APLICACION (ID_PROSPECTADOR TEXT, CORREO TEXT)");
        db.execSQL("DELETE FROM SESION_APLICACION");
        db.execSQL("INSERT INTO SESION_APLICACION VALUES (?, ?)", new Object[]{idProspectador, correo});
        db.close();
    }
}
