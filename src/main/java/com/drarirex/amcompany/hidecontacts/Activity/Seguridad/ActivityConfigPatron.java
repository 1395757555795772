/*
 * Registers an unlock pattern in two steps: a first drawing of at least four characters is held in
 * pa1, and a second drawing must match it before anything is saved. The pattern goes to the real
 * pattern keys, or through GuardarModoFalso to the fake ones when the profile is not real or the
 * Falso extra is "S". Afterwards the flow returns to ConfigActivity when the DesdeConfig extra is
 * present, otherwise it moves on to ActivityCorreoRecuperacio. Leaving the screen finishes it, so
 * an unfinished registration is dropped.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

public class ActivityConfigPatron extends AppCompatActivity {
    PatternLockView mPatternLockView;
    /**
     * First drawing, held until the confirming drawing is compared with it.
     */
    String pa1;
    /**
     * primero is true while the first drawing is awaited; onComplete and onBackPressed both branch
     * on it.
     */
    Boolean primero = true, almacenarClave = true;
    TextView txt;
    RelativeLayout layou;
    ImageView image;
    String configEnvio;
    String OlvidoPass = "";
    String falso;
    /**
     * Read in onCreate; together with falso it decides between real and fake storage.
     */
    boolean perfilReal=true;

    static {
        // Lets AppCompat load vector drawables from resources on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_patron);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        txt = findViewById(R.id.txtMensaje);

        DisenoPin();

        pa1 = "";

        try {
            // All three extras are optional; a missing Falso is treated as "N".
            configEnvio = getIntent().getStringExtra("DesdeConfig");
            OlvidoPass = getIntent().getStringExtra("CambiarPass");
            perfilReal = ManejadorPreferences.ConsultarPerfilIsReal(ActivityConfigPatron.this);
            falso=  getIntent().getStringExtra("Falso");
            if(falso==null){
                falso="N";
            }

        } catch (Exception e) {


        }

    }

    @Override
    protected void onPause() {
        // Finishing on pause means any interruption, even switching apps, closes the screen and
        // discards pa1.
        finish();
        super.onPause();
    }

    public void DisenoPin() {
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorAccent));
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);

    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {

        @Override
        public void onStarted() {


        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            txt.setText(getString(R.string.LlevantaDedo));
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {

            String pass = PatternLockUtils.patternToString(mPatternLockView, pattern);
            if (primero) {

                // Strings from patternToString shorter than four characters are rejected and the
                // first step repeats.
                if (pass.length() >= 4) {

                    mPatternLockView.clearPattern();
                    pa1 = pass;
                    primero = false;

                    txt.setText(getString(R.string.VuelvaDibujaPatron));

                    mPatternLockView.clearPattern();

                } else {
                    txt.setText(getString(R.string.UneCuatroPunto));
                }

            } else {


                // On a mismatch pa1 is kept, so only the confirming drawing has to be retried.
                if (pass.equals(pa1)) {

                    mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(getApplicationContext(), R.color.colorAccent));

                    // For the real profile without the Falso flag, the pattern is saved and
                    // "Patron" is recorded as the configured unlock method; otherwise only the
                    // fake-mode keys change.
                    if(perfilReal  && !falso.equals("S")) {
                        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePatron, pa1, ManejadorPreferences.archivoSeguridad);
                        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePassConfigurable, "Patron", ManejadorPreferences.archivoSeguridad);
                    }else{
                        GuardarModoFalso(pa1);
                    }


                    Toast.makeText(getApplicationContext(), getString(R.string.PatronRegistrado), Toast.LENGTH_SHORT).show();

                    if (configEnvio != null) {
                        Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ActivityCorreoRecuperacio.class);
                        startActivity(intent);
                    }

                } else {

                    mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(getApplicationContext(), R.color.colorAccent));
                    txt.setText(getString(R.string.PatronNoIgual));
                }

            }

        }

        @Override
        public void onCleared() {

        }
    };

    @Override
    public void onBackPressed() {

        // On the first step Back leaves without saving, to ConfigActivity or to an authorised
        // MainActivity; on the confirm step it only restarts registration.
        if (primero) {

            if (configEnvio != null) {
                Intent intent = new Intent(getApplicationContext(), ConfigActivity.class);
                startActivity(intent);

            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("Autorizado", "S");
                startActivity(intent);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.PatronNoRegistrado), Toast.LENGTH_SHORT).show();
        } else {
            pa1 = "";
            primero = true;
            txt.setText(getString(R.string.CreePatron));
            mPatternLockView.clearPattern();
        }
    }

    /**
     * Saves the fake pattern and sets ModoFalsoActivo to "S", the flag ActivityCalculadoraBloqueo
     * checks before it accepts a fake key.
     */
    public void GuardarModoFalso(String patron){

        ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), ManejadorPreferences.variablePatronFalso, patron, ManejadorPreferences.archivoSeguridad);
        ManejadorPreferences.GuardarMemoriaVirtual(this,
                "ModoFalsoActivo", "S", ManejadorPreferences.archivoSeguridad);

    }

}
