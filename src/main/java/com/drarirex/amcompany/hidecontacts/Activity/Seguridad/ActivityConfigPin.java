/*
 * Collects a new PIN twice through a PinLockView whose digits are mirrored into editTextPass, and
 * stores it through ManejadorPreferences in the security file. GuardarPin is a two-step flow
 * driven by primero: the first press keeps the entry in pin1, and the second press compares the
 * new entry with it. On a match the PIN is saved either as the real PIN or, for a non-real profile
 * or a "Falso" extra of "S", as the false-mode PIN. The screen then opens ConfigActivity or
 * ActivityCorreoRecuperacio, depending on whether the "DesdeConfig" extra was sent.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

public class ActivityConfigPin extends AppCompatActivity {
    static{
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    PinLockView mPinLockView;
    EditText editTextPass;
    /**
     * True while waiting for the first entry and false while waiting for the confirming entry;
     * onBackPressed also switches it back to true.
     */
    boolean primero;
    /**
     * Holds the first accepted entry until the confirming entry is compared with it.
     */
    String pin1;
    ImageView image;
    String OlvidoPass="";
    RelativeLayout layou;
    /**
     * Defaults to true and is replaced in onCreate by the stored profile flag.
     */
    boolean perfilReal=true;

    /**
     * The value "S" sends the confirmed PIN to GuardarModoFalso instead of the real PIN keys.
     */
    String falso;

    /**
     * Only whether this is null is checked: non-null returns to ConfigActivity, null continues to
     * ActivityCorreoRecuperacio.
     */
    String configEnvio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_pin);

        getSupportActionBar().hide();

        mPinLockView=findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        editTextPass=findViewById(R.id.editTextPass);
        image=findViewById(R.id.image);
        layou=findViewById(R.id.patronLayout);
        // Allows up to 10 digits, and onComplete fires when the tenth digit is entered.
        mPinLockView.setPinLength(10);
        primero=true;
        pin1="";
        mPinLockView.setShowDeleteButton(true);
        mPinLockView.setTextSize(55);
        // Any exception thrown in this block leaves the earlier defaults in place.
        try{
            OlvidoPass=getIntent().getStringExtra("CambiarPass");
            configEnvio=getIntent().getStringExtra("DesdeConfig");

            perfilReal = ManejadorPreferences.ConsultarPerfilIsReal(ActivityConfigPin.this);
            falso = getIntent().getStringExtra("Falso");
            if (falso == null) {
                falso = "N";
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        // Closing the activity whenever it leaves the foreground means a half-entered PIN is never
        // resumed; the user must open the screen again.
        finish();
        super.onPause();
    }

    /**
     * Every callback copies the current digits into editTextPass, and GuardarPin reads only that
     * field, never the view itself.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            editTextPass.setText(pin);
        }

        @Override
        public void onEmpty() {
            editTextPass.setText("");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            editTextPass.setText(intermediatePin);
        }

    };

    public void GuardarPin(View view){
        if(primero){
            // Rejects short entries: "123" (length 3) shows a message, while "1234" is accepted.
            if(editTextPass.getText().toString().length()<4) {
                Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaCaracter), Toast.LENGTH_SHORT).show();
            }else{
                pin1=editTextPass.getText().toString();
                primero=false;
                // Clears both the view and the field so the confirming entry starts empty.
                mPinLockView.resetPinLockView();
                editTextPass.setText("");
                Toast.makeText(getApplicationContext(), getString(R.string.VuelvaInContrasena), Toast.LENGTH_SHORT).show();
            }
        }else{
            if(pin1.equals(editTextPass.getText().toString())==true){
                // Real storage needs both a real profile and falso other than "S"; if either
                // condition fails, the false-mode keys are written instead.
                if(perfilReal && !falso.equals("S")) {
                    ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePin, pin1, ManejadorPreferences.archivoSeguridad);
                    // Records "Pin" as the chosen kind of configurable password, next to the PIN
                    // itself.
                    ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePassConfigurable, "Pin", ManejadorPreferences.archivoSeguridad);
                }else{
                    GuardarModoFalso(pin1);
                }
                Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaRegistrada), Toast.LENGTH_SHORT).show();
                if(configEnvio!=null) {
                    startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
                }else {
                    startActivity(new Intent(getApplicationContext(), ActivityCorreoRecuperacio.class));
                }
            }else{
                // On a mismatch, only the second entry is cleared; pin1 and primero stay the same,
                // so the user retries the confirmation.
                Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaNoConsideAnte), Toast.LENGTH_SHORT).show();
                mPinLockView.resetPinLockView();
                editTextPass.setText("");
            }
        }
    }

    // Metodos de navegacion

    @Override
    public void onBackPressed() {
        // In the first step, Back leaves without saving; in the second step it throws away pin1
        // and restarts entry.
        if(primero){
            if(configEnvio!=null) {
                startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
            }else {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("Autorizado", "S");
                startActivity(i);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaNoRegistrada), Toast.LENGTH_SHORT).show();
        }else{
            pin1="";
            primero=true;
            mPinLockView.resetPinLockView();
            editTextPass.setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.ContrasenaDeseada), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the PIN under variablePinFalso and sets "ModoFalsoActivo" to "S" in the same security
     * file.
     */
    public void GuardarModoFalso(String password){
        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePinFalso, password, ManejadorPreferences.archivoSeguridad);
        ManejadorPreferences.GuardarMemoriaVirtual(ActivityConfigPin.this, "ModoFalsoActivo", "S", ManejadorPreferences.archivoSeguridad);
    }
}
