/*
 * Shows a title-less notice dialog with an icon and message chosen by the caller. The accept
 * button is exposed for the caller's handler, and the cancel button always closes the dialog.
 * Callers wire dialogButton, optionally call CancelIsVisible, then call showDialog; CustomAdapter
 * uses it to confirm hiding or restoring a contact.
 */
package com.drarirex.amcompany.hidecontacts.AlertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarirex.amcompany.hidecontacts.R;

public class ViewDialog
{
    public Dialog dialog;
    public Button dialogButton;
    public Button buttonCancel;
    Context cont;
    int idImage=0;

    public ViewDialog(int idImage,Context CONT, Activity activity,String message)
    {
        this.idImage=idImage;
        cont=CONT;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_aviso);
        TextView Textview= dialog.findViewById(R.id.text_dialog);
        ImageView Imageview=dialog.findViewById(R.id.ImageTitle);
        Textview.setText(message);
        // idImage must name an existing drawable resource, since getDrawable throws for an id it
        // cannot find.
        Imageview.setImageDrawable(CONT.getResources().getDrawable(idImage));

        dialogButton = dialog.findViewById(R.id.btn_dialog);
        buttonCancel = dialog.findViewById(R.id.cancel_dialog);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.cancel();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the cancel button's space in the layout.
     */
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


}
