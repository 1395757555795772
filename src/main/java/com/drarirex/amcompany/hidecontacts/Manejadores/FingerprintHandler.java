/*
 * Wraps one fingerprint authentication. startAuthentication begins listening under a new
 * CancellationSignal, and Cancelar cancels it. On success it saves the real profile as the
 * section, calls ActivityPinBloqueo.cancelNotification and starts MainActivity as authorized.
 * Failure and error callbacks keep their default behaviour.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPinBloqueo;
import com.drarirex.amcompany.hidecontacts.MainActivity;

/**
 * Listens for a finger on the lock screens. A recognised finger unlocks as the real password
 * does; Cancelar stops listening so no callback arrives after the screen is left.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the permission nothing starts, and cancellationSignal keeps its previous value,
        // which is null on a new handler.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void Cancelar() {
        // Does nothing when authentication was never started.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Saved before MainActivity starts, in the same order as
        // ActivityPatronBloqueo.Desbloquear.
        ManejadorPreferences.GuardarSeccionIsReal(context, "S");
        ActivityPinBloqueo.cancelNotification(context, this);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("Autorizado", "S");
        context.startActivity(intent);
    }
}
