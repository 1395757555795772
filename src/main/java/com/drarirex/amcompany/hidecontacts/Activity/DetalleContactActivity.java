/*
 * Reads a serialized Directory from the launching intent and shows its name, number and a circular
 * picture. MostrarContacto is the single drawing step, and DetalleContacOcultoActivity reuses it
 * after an edit. Both the Up arrow and Back start a fresh MainActivity marked authorized and close
 * this screen.
 */
package com.drarirex.amcompany.hidecontacts.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;
import com.drarirex.amcompany.hidecontacts.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows the tapped contact (extra "contacto"). Up and back return to MainActivity, authorized.
 */
public class DetalleContactActivity extends AppCompatActivity {

    /**
     * Filled in onCreate from the "contacto" extra. MostrarContacto reads it without a null check,
     * so the extra must be present.
     */
    Directory contacto;
    ImageView image;
    TextView name;
    TextView numero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        numero = findViewById(R.id.numero);
        contacto = (Directory) getIntent().getSerializableExtra("contacto");
        MostrarContacto();
    }

    /**
     * The picture loads as in the list rows: the contact's own, or the default one when it has
     * none.
     */
    public void MostrarContacto() {
        name.setText(contacto.getNombre());
        numero.setText(contacto.getNumero());
        // Null and empty both count as no picture. A stored URI that fails to load shows the error
        // drawable instead.
        if (contacto.getImagen() != null && !contacto.getImagen().equals("")) {
            Glide.with(this).load(Uri.parse(contacto.getImagen())).error(R.drawable.ic_error_24dp).apply(RequestOptions.circleCropTransform()).into(image);
        } else {
            Glide.with(this).load(R.mipmap.contactoimage).apply(RequestOptions.circleCropTransform()).into(image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reuses the Back path, so both leave the screen the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent ventana = new Intent(getApplicationContext(), MainActivity.class);
        // Without this extra, MainActivity would route the user to the lock screen again.
        ventana.putExtra("Autorizado", "S");
        startActivity(ventana);
        // Closes the detail screen so it does not stay beneath the new MainActivity.
        finish();
    }
}
