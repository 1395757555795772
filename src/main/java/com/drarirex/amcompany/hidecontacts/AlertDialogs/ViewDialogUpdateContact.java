/*
 * Shows an edit dialog prefilled with a contact's name and number. It exposes the two EditTexts,
 * the accept button and a ManejadorBD, so the caller's accept handler can read the fields and
 * write them with ModificarContacto. The cancel button and Cancelar both close the dialog without
 * saving anything.
 */
package com.drarirex.amcompany.hidecontacts.AlertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drarirex.amcompany.hidecontacts.BaseDatos.ManejadorBD;
import com.drarirex.amcompany.hidecontacts.R;

public class ViewDialogUpdateContact
{
    public Dialog dialog;
    public Button dialogButton;
    public Button buttonCancel;
    public EditText editNombre;
    public EditText editNumero;
    Context cont;
    public ManejadorBD manejadorBD;

    public ViewDialogUpdateContact(Context CONT, Activity activity,String nombre, String numero,int id)
    {
        cont=CONT;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_update_contact);
         editNombre= dialog.findViewById(R.id.editNombre);
        editNumero=dialog.findViewById(R.id.edit_numero);

        editNombre.setText(nombre);
        editNumero.setText(numero);

        dialogButton = dialog.findViewById(R.id.btn_dialog);
        buttonCancel = dialog.findViewById(R.id.cancel_dialog);

        // Each dialog builds its own handler; it holds only the context, and each of its calls
        // opens and closes its own database.
        manejadorBD=new ManejadorBD(CONT);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
            }
        });
    }

    public void CancelIsVisible(boolean isVisible)
    {
        if (isVisible)
        {
            buttonCancel.setVisibility(View.VISIBLE);
        }
        else
        {
            buttonCancel.setVisibility(View.INVISIBLE);
        }
    }

    public void showDialog()
    {
        dialog.show();
    }

    /**
     * Lets the caller close the dialog from its own accept handler once it has finished with the
     * edited values.
     */
    public void Cancelar()
    {
        dialog.cancel();
    }
}
