/*
 * Shows a screen for entering a recovery email, prefilled from the "gmail" key in the security
 * preferences, and stores the address when it passes the isEmail pattern. When
 * ManejadorADS.ComproNoADS is false, it also shows an adaptive banner sized to the screen width.
 * The up button, Back, and a successful save all go to ConfigActivity when the "DesdeConfig" extra
 * was sent. Otherwise they go to MainActivity with "Autorizado" set to "S". The activity finishes
 * itself on pause.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorGeneral;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityCorreoRecuperacio extends AppCompatActivity {
    static{
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    EditText ETcorreo;
    /**
     * Only whether this is null is checked, and it picks ConfigActivity (non-null) or MainActivity
     * (null) as the destination for leaving.
     */
    String configEnvio;

    private AdView adView;
    private FrameLayout adContainerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correo_recuperacio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        configEnvio=getIntent().getStringExtra("DesdeConfig");
        ETcorreo=findViewById(R.id.editTextCorreo);
        // Must come after ETcorreo is looked up, because CargarConfig writes into that field.
        CargarConfig();

        // Inicializar ADs

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The empty callback means the banner request below does not wait for initialization
            // to finish.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView is created in code and added to the container before loadBanner runs; when
        // ComproNoADS is true, it stays in the layout with no size and no request.
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adContainerView.addView(adView);
        loadBanner();
    }

    private void loadBanner(){
        if(!ManejadorADS.ComproNoADS) {
            // Size and request are set only for users who have not bought ad removal.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            AdSize adSize = getAdSize();
            // Set the adaptive ad size to the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner; for example,
     * 1080 px at density 2.75 gives 392.7, which is cast down to 392.
     */
    private AdSize getAdSize(){
        // Determine the screen width (less decorations) to use for the ad width.

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public boolean isEmail(String correo){
        Pattern pattern=Pattern.compile("^([0-9a-zA-Z]([_.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+([a-zA-Z]{2,9}\\.)*[a-zA-Z]{2,3})$");
        Matcher matcher=pattern.matcher(correo);
        if(matcher.find()==true){
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onPause() {
        // Finishing on pause means this screen is never resumed from the background.
        finish();
        super.onPause();
    }

    // Metodos navegacion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow uses the same routing as onBackPressed.
            case android.R.id.home:
                if(configEnvio==null) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("Autorizado", "S");
                    startActivity(i);
                    finish();
                }else {
                    startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The address is stored exactly as typed, without trimming, so a trailing space makes isEmail
     * fail and shows the warning dialog. Any exception is swallowed, leaving the user on this
     * screen.
     */
    public void Finalizar(View view){
        try{
            // Confimar si es un correo electronico
            if(isEmail(ETcorreo.getText().toString())==true){
                // CargarConfig reads this same "gmail" key when the screen opens next time.
                ManejadorPreferences.GuardarMemoriaVirtual(ActivityCorreoRecuperacio.this,"gmail",ETcorreo.getText().toString(), ManejadorPreferences.archivoSeguridad);
                Toast.makeText(getApplicationContext(), getString(R.string.ConfiguracionExito), Toast.LENGTH_SHORT).show();
                if(configEnvio==null) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("Autorizado", "S");
                    startActivity(i);
                    finish();
                }else{
                    startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
                    finish();
                }
            }else{
                ManejadorGeneral.AlertDialogAviso(ActivityCorreoRecuperacio.this,getString(R.string.InsertarCorreo), R.drawable.ic_error_24dp,ActivityCorreoRecuperacio.this);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving without saving keeps any address already stored.
        if(configEnvio==null) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("Autorizado", "S");
            startActivity(i);
            finish();
        }else {
            startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
            finish();
        }
    }

    public void CargarConfig(){
        // Falls back to "" when nothing is stored, so the field starts empty; requestFocus then
        // puts the cursor in it.
        String correo= ManejadorPreferences.ConsultarMemoriaInterna(ActivityCorreoRecuperacio.this,"gmail","", ManejadorPreferences.archivoSeguridad);
        ETcorreo.setText(correo);
        ETcorreo.requestFocus();
    }
}
