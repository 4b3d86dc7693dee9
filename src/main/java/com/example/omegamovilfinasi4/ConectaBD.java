/*
 * Defines the local SQLite table ofinasi4 that stores a downloaded loan portfolio; the table is
 * created when the helper first opens a new database file.
 */
package com.example.omegamovilfinasi4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConectaBD extends SQLiteOpenHelper {
    /**
     * Used only through onCreate, which runs when the database file does not yet exist, so editing
     * this statement leaves an already created table unchanged.
     */
    public String base = "CREATE TABLE ofinasi4 (clienteid int,prestamoid int,clave TEXT NOT NULL,nombre TEXT NOT NULL,noprestamo TEXT NOT NULL,capital double,interes double,moratorio double,iva double,gtocobranza double,total double,abono double,deposito double, foliomovil int, esquema TEXT NOT NULL, usuarioid text, diasatraso INT, fechavencimiento TEXT NOT NULL, domicilio TEXT NOT NULL)";
    public ConectaBD(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(base);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
