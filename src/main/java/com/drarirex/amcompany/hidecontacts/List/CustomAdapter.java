/*
 * Binds a mixed list of address-book contacts and hidden contacts to RecyclerView rows, and lets
 * each row move its contact between the two stores. Directories is the displayed list and
 * DirectoriesTodos is the full set that Filtrar searches; the constructor assigns both to the same
 * list object. The hide/restore button opens a ViewDialog. On confirmation, the contact is written
 * to one store and deleted from the other, removed from both lists, the view is refreshed and an
 * interstitial is shown. Tapping a row opens the detail activity that matches whether the contact
 * is hidden.
 */
package com.drarirex.amcompany.hidecontacts.List;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.drarirex.amcompany.hidecontacts.Activity.DetalleContacOcultoActivity;
import com.drarirex.amcompany.hidecontacts.Activity.DetalleContactActivity;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.BaseDatos.ManejadorBD;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.InterstitialAdS;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;
import com.drarirex.amcompany.hidecontacts.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>
{
    ManejadorBD manejadorBD;

    public ArrayList<Directory> Directories;
    /**
     * Unfiltered list: Filtrar always searches this one, and removals are applied to it so a
     * removed contact does not come back when the filter is cleared.
     */
    public ArrayList<Directory> DirectoriesTodos;
    Context context;
    Activity activity;

    public CustomAdapter(Context context, ArrayList<Directory> directories,Activity activity)
    {
        this.context = context;
        this.Directories = directories;
        this.DirectoriesTodos = directories;
        this.activity=activity;
        manejadorBD=new ManejadorBD(context);
    }

    @Override
    public CustomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CustomAdapter.MyViewHolder holder, int position)
    {
         // A new listener is set on every bind, replacing the one left on the holder by the row it
         // showed before.
         holder.bOcultar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One of two prompt strings is chosen, depending on whether the contact is already
                // hidden.
                String mensaje=context.getString(R.string.OcultarSelect);

                if(Directories.get(position).getOculto())
                 {
                     mensaje=  context.getString(R.string.RestaurarSelect);
                 }
                ViewDialog alert = new ViewDialog(R.drawable.ic_error_24dp,context, activity,mensaje);
                alert.CancelIsVisible(true);

                alert.dialogButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alert.dialog.dismiss();
                        // Set before the change is attempted, so the flag is raised even when the
                        // change then fails.
                        MainActivity.update=true;

                        try
                        {
                            // Restore path: hidden entries come from ListarDirectoriosOculto, so
                            // getId here is the ContactosHide row id.
                            if(Directories.get(position).getOculto())
                            {
                                // Restore the hidden contact into the phone's address book
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(Contacts.People.NAME, Directories.get(position).getNombre());

                                // Uses the deprecated Contacts.People provider; the URI of the
                                // newly inserted person is the base for its phones sub-directory.
                                Uri rawContactUri = context.getContentResolver().insert(Contacts.People.CONTENT_URI, contentValues);
                                Uri phoneUri = Uri.withAppendedPath(rawContactUri, Contacts.People.Phones.CONTENT_DIRECTORY);

                                contentValues.clear();
                                contentValues.put(Contacts.People.Phones.NUMBER, Directories.get(position).getNumero());
                                try
                                {
                                    context.getContentResolver().insert(phoneUri, contentValues);
                                }
                                catch(RuntimeException e)
                                {
                                    // A refused number takes back the person, so no half-restored contact stays.
                                    context.getContentResolver().delete(rawContactUri, null, null);
                                    // Rethrown, so the outer catch shows the error while the
                                    // hidden row and both lists stay unchanged.
                                    throw e;
                                }

                                // The local row is deleted only after both provider inserts
                                // succeed, so a failed restore leaves the hidden copy in place.
                                manejadorBD.EliminarContactoHide(Directories.get(position).getId());
                                int idEliminar = Directories.get(position).getId();
                                Directories.remove(position);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    // removeIf needs API 24 (N); older devices use removeDr, which
                                    // removes the first entry with that id.
                                    DirectoriesTodos.removeIf(l -> (l.getId() == idEliminar));
                                }
                                else
                                {
                                    removeDr(idEliminar,DirectoriesTodos);
                                }

                                // notifyDataSetChanged rebinds every row, so each row's listeners
                                // are set again against the list as it stands after the removal.
                                notifyDataSetChanged();
                                InterstitialAdS.MostrarADS(context, activity);
                            }
                            else
                            {
                                    // Save the contact in the local table and delete it from the address book
                                    long idGuardado = manejadorBD.GuardarContacto(Directories.get(position).getNombre(),Directories.get(position).getNumero(),"");
                                    // Hide path: the copy above is saved with an empty image
                                    // string, so the hidden row shows the bundled picture. getId
                                    // here is the address-book CONTACT_ID from
                                    // ListarDirectoriosAgenda, and deleting that contact URI
                                    // removes its raw contacts and phone rows.
                                    Uri DeleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + Directories.get(position).getId());
                                    try
                                    {
                                        context.getContentResolver().delete(DeleteUri, null, null);
                                    }
                                    catch(RuntimeException e)
                                    {
                                        // A refused delete takes back the hidden copy, so the contact is not in both lists.
                                        manejadorBD.EliminarContactoHide((int) idGuardado);
                                        // Rethrown to the outer catch, which shows the message. If
                                        // the save had already failed, idGuardado is -1 and the
                                        // cleanup delete above matched no row.
                                        throw e;
                                    }

                                    int idEliminar = Directories.get(position).getId();
                                    Directories.remove(position);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        DirectoriesTodos.removeIf(l -> (l.getId() == idEliminar));
                                    }
                                    else
                                    {
                                        removeDr(idEliminar,DirectoriesTodos);
                                    }

                                    notifyDataSetChanged();

                                    InterstitialAdS.MostrarADS(context, activity);
                            }
                        }
                        catch(Exception e)
                        {
                            // Any failure in either path ends here as a short Toast with the
                            // exception message; the dialog was already dismissed.
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                alert.showDialog();
            }
        });

         // Only hidden rows have their button icon replaced, loaded through Glide.
         if(Directories.get(position).getOculto())
         {
             Glide.with(context).load(R.drawable.ic_visibility).centerCrop().into(holder.bOcultar);
         }

        holder.name.setText(Directories.get(position).getNombre());
        // Clears any picture left from the row this holder showed before, while Glide loads the
        // new one.
        holder.image.setImageResource(0);

        // The number line is blank when name and number match after stripping non-alphanumerics.
        // For example, name "+1 555-0100" and number "15550100" both become "15550100". Otherwise
        // the number is shown with plus signs removed and formatted by PhoneNumberUtils.
        if( !Directories.get(position).getNombre().replaceAll("[^a-zA-Z0-9]","").equals(Directories.get(position).getNumero().replaceAll("[^a-zA-Z0-9]","")))
        {
            holder.numero.setText(PhoneNumberUtils.formatNumber(Directories.get(position).getNumero().replaceAll("[+]","")));
        }
        else
        {
            holder.numero.setText("");
        }

        // A stored photo URI is loaded circle-cropped, with an error icon if loading fails; a null
        // or empty value uses the bundled contact image instead.
        if(Directories.get(position).getImagen()!=null && !Directories.get(position).getImagen().equals(""))
        {
            Uri imageUri = Uri.parse(Directories.get(position).getImagen());

            try
            {
                Glide.with(context).load(imageUri).centerCrop().error(R.drawable.ic_error_24dp).apply(RequestOptions.circleCropTransform()).into(holder.image);
            }
            catch(Exception e)
            {
                // If Glide throws, the ImageView is left to resolve the URI itself.
                holder.image.setImageURI(Uri.parse(Directories.get(position).getImagen()));
            }
        }
        else
        {
            try
            {
                Glide.with(context).load(R.mipmap.contactoimage).centerCrop().error(R.drawable.ic_error_24dp).apply(RequestOptions.circleCropTransform()).into(holder.image);
            }
            catch(Exception e)
            {
                holder.image.setImageURI(Uri.parse(Directories.get(position).getImagen()));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hidden and address-book contacts open different detail screens. The Directory
                // goes as an extra, which compiles only if it is Parcelable or Serializable, and
                // the position is sent as a string.
                if(Directories.get(position).getOculto())
                {
                    Intent intent = new Intent(context, DetalleContacOcultoActivity.class);
                    intent.putExtra("contacto", Directories.get(position));
                    intent.putExtra("scrolPosicion", Integer.toString(position));
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, DetalleContactActivity.class);
                    intent.putExtra("contacto", Directories.get(position));
                    intent.putExtra("scrolPosicion", Integer.toString(position));
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return Directories.size();
    }

    /**
     * An empty filter shows DirectoriesTodos itself; otherwise matches are copied into a new list.
     * A contact matches when its name contains the filter, ignoring case, or its number contains
     * it with + and - removed from both. For example, filter "+34-600" becomes "34600", which is
     * found in number "+34600123" read as "34600123". An exception leaves the displayed list
     * unchanged.
     */
    public void Filtrar (String StringFiltro)
    {
        try
        {
            ArrayList<Directory> ListaFiltrada = new ArrayList<>();
            int pos=0;
            if (StringFiltro.length() == 0)
            {
                ListaFiltrada = DirectoriesTodos;
            }
            else
            {
                for (Directory DR : DirectoriesTodos)
                {
                    if (DR.getNombre().toLowerCase().contains(StringFiltro.toLowerCase()) || DR.getNumero().toLowerCase().replaceAll("[+]","").replaceAll("[-]","").contains(StringFiltro.replaceAll("[+]","").replaceAll("[-]","").toLowerCase()))
                    {
                        // pos counts every entry of DirectoriesTodos, not only matches, so it
                        // records the contact's index in the full list.
                        DR.setPosicionOriginal(pos);
                        ListaFiltrada.add(DR);
                    }
                    pos ++;
                }
            }
            this.Directories = ListaFiltrada;
            notifyDataSetChanged();
        }
        catch (Exception e){ }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView name;
        ImageView image;
        TextView numero;
        ImageView bOcultar;

        public MyViewHolder(View v)
        {
            super(v);

            name=v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);
            numero=v.findViewById(R.id.numero);
            bOcultar = v.findViewById(R.id.bOcultar);


        }
    }
    /**
     * Removes the first entry with the given id and stops. The iterator's own remove avoids the
     * ConcurrentModificationException that calling list.remove inside a for-each loop would raise.
     */
    public void removeDr(int id, ArrayList<Directory> Datos)
    {
        Iterator<Directory> iterator =  Datos.iterator();
        while(iterator.hasNext())
        {
            Directory elemento = iterator.next();
            if(elemento.getId()==id)
            {
                iterator.remove();
                break;
            }
        }
    }

}
