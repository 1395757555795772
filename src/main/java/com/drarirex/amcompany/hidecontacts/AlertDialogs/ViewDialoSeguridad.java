/*
 * Builds a title-less security-choice dialog with a key icon and three option buttons: PIN,
 * pattern and calculator. The buttons are public fields, so the caller attaches click handlers
 * before calling showDialog.
 */
package com.drarirex.amcompany.hidecontacts.AlertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.drarirex.amcompany.hidecontacts.R;

public class ViewDialoSeguridad
{
    public Dialog dialog;
    public Button buttonPin;
    public Button buttonPatron;
    public Button buttonCalculadora;
    Context cont;

    public ViewDialoSeguridad(Context CONT, Activity activity)
    {
        cont=CONT;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog starts non-cancelable, so back-press and outside touches do nothing until
        // CancelIsVisible(true) is called.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_dialog_seguridad);

        ImageView Imageview=dialog.findViewById(R.id.ImageTitle);

        Imageview.setImageDrawable(CONT.getResources().getDrawable(R.drawable.ic_vpn_key_black_24dp));

        buttonPatron= dialog.findViewById(R.id.Patrong_dialog);
        buttonPin= dialog.findViewById(R.id.Pin_dialog);
        buttonCalculadora = dialog.findViewById(R.id.Calculadora_dialog);
    }

    public void showDialog()
    {
        dialog.show();
    }

    /**
     * Unlike the same-named method in the other dialogs, this changes whether the dialog can be
     * dismissed rather than showing a button.
     */
    public void CancelIsVisible(boolean isVisible)
    {
        if (isVisible)
        {
            dialog.setCancelable(true);
        }
        else
        {
            dialog.setCancelable(false);
        }
    }
}
