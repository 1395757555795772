/*
 * Builds the two lists the adapter shows. Address-book contacts are read through the Contacts
 * provider, and hidden contacts are read from the local ContactosHide table for the active
 * profile. On an exception, both methods log it and still return whatever was gathered before it.
 */
package com.drarirex.amcompany.hidecontacts.List;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.util.Log;

import com.drarirex.amcompany.hidecontacts.BaseDatos.ContactosBD;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;

import java.util.ArrayList;

public class ListDirectory
{

    /**
     * Queries phone rows, not contacts, sorted only by display name; the duplicate check below
     * compares each row with the one just before it.
     */
    public ArrayList<Directory> ListarDirectoriosAgenda(String id, Context context)
    {
        ArrayList<Directory> DirectoriesListAgenda = new ArrayList<Directory>();

        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI,ContactsContract.Contacts.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (cursor!=null)
            {
                // 0 means there is no previous row, so the first row is added whenever its contact
                // id is not 0.
                int IdAnterior=0;
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    Directory nuevoDirectory = new Directory();
                    nuevoDirectory.setOculto(false);
                    nuevoDirectory.setNombre(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    String numeroNormalizado = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                    // NORMALIZED_NUMBER, in E.164 form, can be null; it is stored as "" so the
                    // fallback below can test for it.
                    nuevoDirectory.setNumero(numeroNormalizado == null ? "" : numeroNormalizado);
                    nuevoDirectory.setImagen(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                    nuevoDirectory.setID(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));

                    // Fall back to the number as typed when there is no normalized one
                    if(nuevoDirectory.getNumero().equals(""))
                    {
                        nuevoDirectory.setNumero(""+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }

                    // Keep only the first phone row of each contact
                    if(IdAnterior!=nuevoDirectory.getId())
                    {
                        // For example, rows with ids 7, 7, 9 add two entries, the first number of
                        // 7 and the number of 9, while rows 7, 9, 7 add three.
                        DirectoriesListAgenda.add(nuevoDirectory);
                        IdAnterior=nuevoDirectory.getId();
                    }
                }
            }
            cursor.close();
        }
        catch(Exception e)
        {
         Log.e("amcompany_23","ee: "+e.getMessage());
        }
        return DirectoriesListAgenda;
    }

    /**
     * Appends to the caller's list and returns that same list, so passing a list that already
     * holds address-book contacts yields a combined list.
     */
    public ArrayList<Directory> ListarDirectoriosOculto(String id, ArrayList<Directory> DirectoryListOculto, Context context)
    {
        try
        {
            ContactosBD contactosBD = new ContactosBD(context);
            SQLiteDatabase BD = contactosBD.getWritableDatabase();
            Cursor cursor = BD.rawQuery("select id,nombre,numero,imagen from ContactosHide where perfilReal=1 order by nombre", null);


            // The real-profile query runs first; when the other profile is active, that cursor is
            // closed and replaced by the perfilReal=0 query.
            if(!ManejadorPreferences.ConsultarPerfilIsReal(context))
            {
                cursor.close();
                cursor = BD.rawQuery("select id,nombre,numero,imagen from ContactosHide where perfilReal=0 order by nombre", null);
            }

            if (cursor.moveToFirst())
            {
                do
                {
                    Directory NuevoDirectory = new Directory();
                    // Columns are read by position, matching the select order id, nombre, numero,
                    // imagen. Hidden entries carry the ContactosHide row id, which CustomAdapter
                    // uses to delete the row on restore.
                    NuevoDirectory.setID(cursor.getInt(0));
                    NuevoDirectory.setNombre(cursor.getString(1).toString());
                    NuevoDirectory.setNumero(cursor.getString(2).toString());
                    NuevoDirectory.setImagen(cursor.getString(3).toString());
                    NuevoDirectory.setOculto(true);
                    DirectoryListOculto.add(NuevoDirectory);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            BD.close();
        }
        catch(Exception e)
        {
            Log.e("amcompany_23","ee: "+e.getMessage());
        }
        return DirectoryListOculto;
    }

}
