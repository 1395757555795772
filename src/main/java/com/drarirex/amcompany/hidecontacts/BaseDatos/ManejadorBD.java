/*
 * Writes to the ContactosHide table: it inserts a hidden contact tagged with the active profile,
 * deletes a row by id, and changes a row's name and number. Each method builds a fresh ContactosBD
 * helper from the stored context and closes the database when it is done.
 */
package com.drarirex.amcompany.hidecontacts.BaseDatos;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;

public class ManejadorBD
{
    Context context;

    public ManejadorBD(Context CONT)
    {
        context=CONT;
    }

    /**
     * Each call opens its own helper and closes the database afterwards. Failures are only logged.
     * Returns the new row's id, or -1 when nothing was saved.
     */
    public long GuardarContacto(String nombre, String numero, String image)
    {
        try
        {
            ContactosBD contactosBD=new ContactosBD(context);
            SQLiteDatabase sqLiteDatabase=contactosBD.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("nombre",nombre);
            contentValues.put("numero",numero);
            contentValues.put("imagen",image);

            // The row is tagged with the profile active at save time, so ListarDirectoriosOculto
            // later shows it only while that same profile is active.
            if(ManejadorPreferences.ConsultarPerfilIsReal(context))
            {
                contentValues.put("perfilReal",1);
            }
            else
                {
                contentValues.put("perfilReal",0);
            }
                // SQLiteDatabase.insert itself returns -1 when the insert fails, so callers see -1
                // both for a rejected row and for an exception.
                long id=sqLiteDatabase.insert("ContactosHide",null,contentValues);
                sqLiteDatabase.close();
                return id;
        }
        catch(Exception e)
        {
            Log.e("AM-COMPANY",""+e.getMessage());
        }
        return -1;
    }

    /**
     * Deletes by the local row id, not the address-book contact id; an id with no row deletes
     * nothing. Errors are not caught here, so they propagate to the caller.
     */
    public void EliminarContactoHide(int masId)
    {
        ContactosBD contactosBD=new ContactosBD(context);
        SQLiteDatabase sqLiteDatabase=contactosBD.getWritableDatabase();

            sqLiteDatabase.delete("ContactosHide","id="+masId,null);
            sqLiteDatabase.close();
    }

    /**
     * Only nombre and numero change; imagen and perfilReal keep their stored values. Failures are
     * only logged, and the void return gives the caller no result to check.
     */
    public void ModificarContacto(String nombre, String numero,int id)
    {
        try
        {
            ContactosBD contactosBD=new ContactosBD(context);
            SQLiteDatabase sqLiteDatabase=contactosBD.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("nombre",nombre);
            contentValues.put("numero",numero);
            sqLiteDatabase.update("ContactosHide",contentValues,"id="+id,null);
            sqLiteDatabase.close();
        }
        catch(Exception e)
        {
            Log.e("AM-COMPANY",""+e.getMessage());
        }
    }
}
