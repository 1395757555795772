/*
 * Extends the contact detail screen for a hidden contact. On creation it records the incoming list
 * position and shows the edit button. Editar opens an update dialog whose confirm button writes
 * the new name and number into the contact and the database, closes the dialog and redraws the
 * screen.
 */
package com.drarirex.amcompany.hidecontacts.Activity;

import android.os.Bundle;
import android.view.View;

import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialogUpdateContact;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.R;

/**
 * A hidden contact's details, which can be edited. The list position it was opened from
 * ("scrolPosicion") goes to MainActivity.scrolOculto, so the hidden list comes back at it.
 */
public class DetalleContacOcultoActivity extends DetalleContactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has already drawn the contact. A missing extra stores null,
        // and MainActivity then stays on its first tab.
        MainActivity.scrolOculto = getIntent().getStringExtra("scrolPosicion");
        findViewById(R.id.buttonEditar).setVisibility(View.VISIBLE);
    }

    public void Editar(View view) {
        final ViewDialogUpdateContact dialogo = new ViewDialogUpdateContact(this, this, contacto.getNombre(), contacto.getNumero(), contacto.getId());
        dialogo.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory contact is changed first, so the database write and
                // MostrarContacto both use the edited values.
                contacto.setNombre(dialogo.editNombre.getText().toString());
                contacto.setNumero(dialogo.editNumero.getText().toString());
                dialogo.manejadorBD.ModificarContacto(contacto.getNombre(), contacto.getNumero(), contacto.getId());
                dialogo.Cancelar();
                MostrarContacto();
            }
        });
        dialogo.showDialog();
    }
}
