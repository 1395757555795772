/*
 * Opens the app's SQLite file ContactosBD.db and, on first open, creates the ContactosHide table
 * that stores hidden contacts.
 */
package com.drarirex.amcompany.hidecontacts.BaseDatos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactosBD extends SQLiteOpenHelper
{

    public static final String DATABASE_NAME="ContactosBD.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    public static final  int DATABASE_VERSION= 1;

    public ContactosBD(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // perfilReal splits the rows between two profiles: ManejadorBD writes 1 or 0, and
        // ListDirectory reads only the rows of the active profile.
        db.execSQL("create table ContactosHide(id integer primary key autoincrement, nombre text, numero text, imagen text,perfilReal boolean, extra1 text,extra2 text,extra3 text,extra4 text,extra5 text)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
