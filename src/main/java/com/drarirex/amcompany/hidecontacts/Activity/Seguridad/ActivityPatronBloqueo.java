/*
 * Pattern lock screen. onCreate loads the real and decoy patterns, the intruder-alert switch and
 * the allowed failure count from the security preferences, may start fingerprint listening, and
 * preloads an interstitial. Each finished drawing goes to ValidarPatron, which either unlocks
 * through Desbloquear or counts a failure. Failures are tracked by two counters: intento cycles to
 * three to offer password recovery, and intentoTotal keeps rising to trigger the intruder
 * notification. The FingerprintHandler made in ValidarHuellas is kept in helper, handed over on
 * unlock and cancelled in onDestroy.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.FingerprintHandler;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Lock screen for the pattern written by ActivityConfigPatron. The real pattern opens the real
 * profile and the decoy one, with the decoy mode on, the decoy profile; wrong patterns count as
 * ActivityPinBloqueo counts wrong PINs.
 */
public class ActivityPatronBloqueo extends AppCompatActivity {

    PatternLockView mPatternLockView;
    TextView txt;
    /**
     * Stored pattern strings, compared as plain strings with the drawn one. Both default to "1"
     * when nothing is saved.
     */
    String patron;
    String patronFalso;
    /**
     * Failures since the last recovery prompt; set back to 0 when it reaches 3.
     */
    int intento;
    /**
     * Failures since this screen was created, never reset here. While the alarm is on, every
     * failure past intentoFallidoPermitido sends the notification again.
     */
    int intentoTotal;
    boolean alarmaActiva = false;
    /**
     * Matches the "2" default read in onCreate, so the limit is the same whether or not onCreate
     * gets that far.
     */
    int intentoFallidoPermitido = 2;
    InterstitialAd mInterstitialAd;
    FingerprintHandler helper;

    private static final String KEY_NAME = "EDMTDev";

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_patron);
        // Any exception ends setup silently. For example, a non-numeric IntentoFallidoPermitido
        // throws in parseInt, which skips the fingerprint and ad steps and leaves the limit at 2.
        try {
            getSupportActionBar().hide();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPatternLockView = findViewById(R.id.pattern_lock_view);
            mPatternLockView.addPatternLockListener(mPatternLockViewListener);
            mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorAccent));
            txt = findViewById(R.id.txtMensaje);
            txt.setText(getString(R.string.DibujePatron));

            patron = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variablePatron, "1", ManejadorPreferences.archivoSeguridad);
            patronFalso = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variablePatronFalso, "1", ManejadorPreferences.archivoSeguridad);
            // Only the exact string "S" turns the alarm on.
            alarmaActiva = ManejadorPreferences.ConsultarMemoriaInterna(this, "AlertaIntruso", "N", ManejadorPreferences.archivoSeguridad).equals("S");
            intentoFallidoPermitido = Integer.parseInt(ManejadorPreferences.ConsultarMemoriaInterna(this, "IntentoFallidoPermitido", "2", ManejadorPreferences.archivoSeguridad));
            // FingerprintManager and KeyGenParameterSpec need API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ValidarHuellas();
            }

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ManejadorADS.idAnuncioGrande);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After an ad is closed a new one is requested, so a later unlock on this same
                    // screen can still find a loaded ad.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
        }
    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // The drawn dots are turned into a string so they can be compared with the stored
            // patterns.
            ValidarPatron(PatternLockUtils.patternToString(mPatternLockView, pattern));
        }

        @Override
        public void onCleared() {
        }
    };

    public void ValidarPatron(String pass) {
        // The real pattern is checked first, so if the real and decoy patterns are equal the real
        // profile opens.
        if (pass.equals(patron)) {
            Desbloquear("S");
        } else if (ManejadorPreferences.ConsultarMemoriaInterna(getApplicationContext(), "ModoFalsoActivo", "N", ManejadorPreferences.archivoSeguridad).equals("S") && pass.equals(patronFalso)) {
            Desbloquear("N");
        } else {
            intento++;
            intentoTotal++;
            // Example: with a limit of 2 and the alarm on, intentoTotal exceeds 2 at the third
            // wrong pattern, so the third and every later failure call sendNotification.
            if (intentoTotal > intentoFallidoPermitido && alarmaActiva) {
                ActivityPinBloqueo.sendNotification(this);
            }
            // Failures 3, 6, 9 and so on show the recovery dialog instead of the toast. Resetting
            // intento makes the cycle repeat.
            if (intento == 3) {
                intento = 0;
                final ViewDialog alert = new ViewDialog(R.drawable.ic_error_24dp, this, this, getString(R.string.OlvidoContra));
                alert.CancelIsVisible(true);
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the dialog's main button leads to recovery; the cancel button made
                        // visible above just closes it.
                        startActivity(new Intent(getApplicationContext(), OlvidoPassActivity.class));
                    }
                });
                alert.showDialog();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.Incorrecto), Toast.LENGTH_SHORT).show();
            }
            // Cleared after every failure, whether a toast or the dialog was shown, so the next
            // try starts blank.
            mPatternLockView.clearPattern();
        }
    }

    /**
     * "S" opens the real profile and "N" the decoy one.
     */
    private void Desbloquear(String seccion) {
        Intent comprobar = new Intent(getApplicationContext(), MainActivity.class);
        comprobar.putExtra("Autorizado", "S");
        // The chosen profile is stored before MainActivity starts, so it is already saved when
        // that screen opens.
        ManejadorPreferences.GuardarSeccionIsReal(getApplicationContext(), seccion);
        // helper is null below API 23, when fingerprint unlock is off, or when its setup failed.
        ActivityPinBloqueo.cancelNotification(this, helper);
        startActivity(comprobar);
        // If an interstitial was just opened outside the lock, this unlock only clears the flag
        // and shows nothing. Otherwise the preloaded ad is shown if the action count has made one
        // due.
        if (!ManejadorADS.mostroAdsPos) {
            ManejadorADS.MostrarAnuncioSiCorresponde(getApplicationContext(), mInterstitialAd, this);
        } else {
            ManejadorADS.mostroAdsPos = false;
        }
    }

    /**
     * As on the PIN and calculator screens: with DesbloqueoHuella "S", a sensor, an enrolled finger
     * and a secure keyguard, a recognised finger opens the real profile through FingerprintHandler.
     */
    public void ValidarHuellas() {
        try {
            // Any value other than "S" leaves fingerprint unlock off, and helper stays null.
            if (!ManejadorPreferences.ConsultarMemoriaInterna(this, "DesbloqueoHuella", "N", ManejadorPreferences.archivoSeguridad).equals("S")) {
                return;
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            // A missing permission, sensor, enrolled finger or secure keyguard ends setup here
            // without listening.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
                    || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints() || !keyguardManager.isKeyguardSecure()) {
                return;
            }
            // The key requires user authentication, and the cipher initialised with it is passed
            // to the fingerprint check as its crypto object.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
            // Kept in the field so Desbloquear and onDestroy reach the same listener.
            helper = new FingerprintHandler(this);
            helper.startAuthentication(fingerprintManager, new FingerprintManager.CryptoObject(cipher));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        // helper is only made on API 23+, in ValidarHuellas
        if (helper != null) {
            // Stops the pending fingerprint request, so a touch after this screen is destroyed
            // cannot start MainActivity.
            helper.Cancelar();
        }
        super.onDestroy();
    }
}
