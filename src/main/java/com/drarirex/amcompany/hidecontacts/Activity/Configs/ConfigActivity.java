/*
 * Security settings screen that shows the stored "S"/"N" security flags and the allowed
 * failed-attempt count, writes each change back to the ManejadorPreferences.archivoSeguridad file,
 * and opens the screens for the recovery email, the lock type and the decoy password. onCreate
 * wires the switch listeners first and only then loads the stored values. Because of that order,
 * each setChecked call in CargarConfig fires its listener and writes the value it just read back
 * to preferences. A banner is loaded and an interstitial is shown unless ManejadorADS.ComproNoADS
 * is set. Leaving by the back key or the home arrow always reopens MainActivity with Autorizado=S
 * and finishes this screen.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Configs;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPatron;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCorreoRecuperacio;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialoSeguridad;
import com.drarirex.amcompany.hidecontacts.Calculadora;
import com.drarirex.amcompany.hidecontacts.Compras;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.FingerprintHandler;
import com.drarirex.amcompany.hidecontacts.Manejadores.InterstitialAdS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Activity behind the security settings layout; most public methods taking a View are click
 * handlers reached from that layout.
 */
public class ConfigActivity extends AppCompatActivity {

    /**
     * Divider or row around the fingerprint switch; it is made visible together with SwitchHuellas
     * only when fingerprint hardware is found.
     */
    private View viewHuela;
    FingerprintHandler helper;

    Switch switchModoFalso,switchAlarmaIntruso,SwitchHuellas;
    /**
     * Holds the allowed failed-attempt count as text; AumentarFallido and ARestarFallido parse it
     * back to an int, so it must always hold digits only.
     */
    TextView textViewEstatusFallido;
    private Cipher cipher;
    private KeyStore keyStore;
    private static final String KEY_NAME = "EDMTDev";
//Publicidad
    private FrameLayout adContainerView;
    private AdView adView;
    private Button comprar;
//Fin de publicidad

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switchModoFalso = findViewById( R.id.switchModoFalso );
        switchAlarmaIntruso = findViewById( R.id.switchAlarmaIntruso );
        textViewEstatusFallido = findViewById( R.id.textViewCantidadIntendoNumero );
        SwitchHuellas = findViewById( R.id.switchHuella );
        viewHuela = findViewById( R.id.viewHuela );

        // Listeners must be attached before CargarConfig so that loading and user changes go
        // through the same save path.
        AsignarEventoComponenteLayout();
        CargarConfig();


//ADMOB
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Gets a reference to the banner Ad.
        adContainerView = findViewById(R.id.ad_view_container);

        // Create an ad and set the adUnitId.
        adView = new AdView(this);
        // The banner needs its ad unit id before it is added and loaded.
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        adContainerView.addView(adView);
        loadBanner();
//
        InterstitialAdS.MostrarADS(this, this);

        // When the no-ads purchase is already made, the buy button is hidden, though it still
        // takes up its space (INVISIBLE, not GONE).
        if (ManejadorADS.ComproNoADS) {
            comprar = findViewById(R.id.buttonComprar);
            comprar.setVisibility(View.INVISIBLE);
        }


    }

    //Métodos de ADMOB
    private void loadBanner() {

        // A banner is requested only for users without the no-ads purchase; otherwise adView stays
        // empty inside its container.
        if(!ManejadorADS.ComproNoADS) {
            // Create an ad request. Check your logcat output for the hashed device ID to
            // get test ads on a physical device, e.g.,
            // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
            AdRequest adRequest =
                    new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so the banner is never wider than the screen.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
//Fin de los métodos de ADMOB

    public void Correo(View view) {
        // Opens the recovery email screen and tells it, through the DesdeConfig extra, that it was
        // reached from settings; this screen then finishes.
        Intent objeto=new Intent(this.getApplicationContext(), ActivityCorreoRecuperacio.class);
        objeto.putExtra("DesdeConfig","S");//pasar desde donde se dio click
        startActivity(objeto);
        InterstitialAdS.MostrarADS(this, this);
        finish();
    }

    /**
     * Runs once when the class loads, before any instance is built, so vector drawables from
     * resources work on older platform versions.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//soportar vectores en versiones antiguas
    }
    /**
     * Reads the settings from the security preferences file, using "2" attempts and "N" for each
     * flag when nothing is stored yet.
     */
    public void CargarConfig(){

        // The stored count is shown as is and is later parsed as an int by the +/- handlers.
        textViewEstatusFallido.setText(ManejadorPreferences.ConsultarMemoriaInterna(this,"IntentoFallidoPermitido","2",ManejadorPreferences.archivoSeguridad));
        String estatusAlerta=ManejadorPreferences.ConsultarMemoriaInterna(this,"AlertaIntruso","N",ManejadorPreferences.archivoSeguridad);
        String estatusModoFalso=ManejadorPreferences.ConsultarMemoriaInterna(this,"ModoFalsoActivo","N",ManejadorPreferences.archivoSeguridad);
        String estatusHuella=ManejadorPreferences.ConsultarMemoriaInterna(this,"DesbloqueoHuella","N",ManejadorPreferences.archivoSeguridad);
        if(estatusAlerta.equals("S")){
            switchAlarmaIntruso.setChecked(true);
        }else{
            switchAlarmaIntruso.setChecked(false);
        }
        if(estatusModoFalso.equals("S")){
            switchModoFalso.setChecked(true);
        }else{
            switchModoFalso.setChecked(false);

        }
        //Verificamos versión del SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ValidarHuellas()){
                SwitchHuellas.setVisibility(View.VISIBLE);
                viewHuela.setVisibility( View.VISIBLE );
                // Only a stored "S" checks the switch; for "N" it is left in its layout state and
                // the listener is not fired.
                if(estatusHuella.equals("S")){
                    SwitchHuellas.setChecked(true);

                }
            }

        }




    }

    /**
     * Attaches the listeners that save switch changes; it must run after the findViewById calls,
     * or the switch fields are still null.
     */
    public void AsignarEventoComponenteLayout(){

        switchAlarmaIntruso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    ManejadorPreferences.GuardarMemoriaVirtual(ConfigActivity.this.getApplication(), "AlertaIntruso", "S", ManejadorPreferences.archivoSeguridad);
                }else{
                    ManejadorPreferences.GuardarMemoriaVirtual(ConfigActivity.this.getApplication(), "AlertaIntruso", "N", ManejadorPreferences.archivoSeguridad);

                }
            }
        });

        // Turning decoy mode off saves "N" at once. Turning it on saves nothing here;
        // AsignarPassFalfo reads the checked state to decide whether to open a decoy setup screen.
        switchModoFalso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked==false){

                    ManejadorPreferences.GuardarMemoriaVirtual(ConfigActivity.this.getApplication(), "ModoFalsoActivo","N", ManejadorPreferences.archivoSeguridad);
                }
            }
        });
        // Saves "S" or "N" for fingerprint unlock on every toggle, including the one caused by
        // CargarConfig.
        SwitchHuellas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    ManejadorPreferences.GuardarMemoriaVirtual(ConfigActivity.this.getApplication(), "DesbloqueoHuella","S", ManejadorPreferences.archivoSeguridad);

                }else {
                    ManejadorPreferences.GuardarMemoriaVirtual(ConfigActivity.this.getApplication(), "DesbloqueoHuella","N", ManejadorPreferences.archivoSeguridad);

                }

            }
        });


    }
    /**
     * Raises the allowed failed attempts by one, with a cap of 10. From 10 the value would be 11,
     * so nothing is saved and the text stays 10.
     */
    public void AumentarFallido(View view){

        int num=Integer.parseInt( textViewEstatusFallido.getText().toString() );
        num=num+1;
        if(num<=10)
        {
            ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), "IntentoFallidoPermitido",num+"", ManejadorPreferences.archivoSeguridad);
            textViewEstatusFallido.setText( num+"" );
        }
        // Counts as a user action for ad pacing even when the value did not change.
        ManejadorADS.AumentarAccion(getApplicationContext());
    }
    /**
     * Lowers the allowed failed attempts by one, with a floor of 0. From 0 the value would be -1,
     * which is rejected, so 0 is kept.
     */
    public void ARestarFallido(View view){
        int num=Integer.parseInt( textViewEstatusFallido.getText().toString() );
        num=num-1;
        if(num>=0)
        {
            ManejadorPreferences.GuardarMemoriaVirtual(getApplicationContext(), "IntentoFallidoPermitido",num+"", ManejadorPreferences.archivoSeguridad);
            textViewEstatusFallido.setText( num+"" );
        }
        ManejadorADS.AumentarAccion(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled here; every other item goes to the superclass.
        if (item.getItemId() ==android.R.id.home) {
            Intent ventana=new Intent(this.getApplicationContext(),MainActivity.class);
            // Autorizado=S lets MainActivity open without asking for the lock again.
            ventana.putExtra("Autorizado","S");//pasar desde donde se dio click
            startActivity(ventana);
            InterstitialAdS.MostrarADS(this, this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void Comprar(View view){

        Compras.RealizarCompras(this,this);

    }

    /**
     * Shows the lock-type chooser. Each choice opens its setup screen with DesdeConfig=S and
     * leaves this activity running beneath it.
     */
    public void CambiarBloqueo(View view){
        final ViewDialoSeguridad dialogSeguridad=new ViewDialoSeguridad(this,this);

        dialogSeguridad.buttonPatron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ventana=new Intent(getApplicationContext(),ActivityConfigPatron.class);
                ventana.putExtra("DesdeConfig","S");//pasar desde donde se dio click
                startActivity(ventana);
            }
        });

        dialogSeguridad.buttonPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ventana=new Intent(getApplicationContext(),ActivityConfigPin.class);
                ventana.putExtra("DesdeConfig","S");//pasar desde donde se dio click
                startActivity(ventana);
            }
        });

        dialogSeguridad.buttonCalculadora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ventana=new Intent(getApplicationContext(),Calculadora.class);
                ventana.putExtra("DesdeConfig","S");//pasar desde donde se dio click
                startActivity(ventana);
            }
        });

        // The cancel button is shown so the user can close the chooser without picking a lock.
        dialogSeguridad.CancelIsVisible(true);
        dialogSeguridad.showDialog();
        ManejadorADS.AumentarAccion(getApplicationContext());
    }


    /**
     * The back key does not call super; it goes back through MainActivity with Autorizado=S, the
     * same way as the up arrow.
     */
    @Override
    public void onBackPressed() {
        Intent ventana=new Intent(this.getApplicationContext(),MainActivity.class);
        ventana.putExtra("Autorizado","S");//pasar desde donde se dio click
        startActivity(ventana);
        InterstitialAdS.MostrarADS(this, this);
        finish();
    }

    /**
     * Click handler that sets the decoy password. When decoy mode is checked, it opens the setup
     * screen for the current lock type with Falso=S; when unchecked, it stores "N".
     */
    public void AsignarPassFalfo(View view){

        if(switchModoFalso.isChecked()==true) {
            // The lock type defaults to "N" when none is stored, and only "Patron", "Pin" and
            // "CAL" open a screen; any other value does nothing.
            String CualPass = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variablePassConfigurable, "N", ManejadorPreferences.archivoSeguridad);
            if (CualPass.equals("Patron")) {
                Intent objeto = new Intent(this.getApplicationContext(), ActivityConfigPatron.class);
                objeto.putExtra("DesdeConfig", "S");//pasar desde donde se dio click
                objeto.putExtra("Falso", "S");
                startActivity(objeto);
            } else if (CualPass.equals("Pin")) {
                Intent objeto = new Intent(this.getApplicationContext(), ActivityConfigPin.class);
                objeto.putExtra("DesdeConfig", "S");//pasar desde donde se dio click
                objeto.putExtra("Falso", "S");
                startActivity(objeto);
            } else if (CualPass.equals("CAL")) {
                Intent objeto = new Intent(this.getApplicationContext(), Calculadora.class);
                objeto.putExtra("DesdeConfig", "S");//pasar desde donde se dio click
                objeto.putExtra("Falso", "S");
                startActivity(objeto);
            }
        }else {

            ManejadorPreferences.GuardarMemoriaVirtual(this, "ModoFalsoActivo", "N", ManejadorPreferences.archivoSeguridad);

        }
        ManejadorADS.AumentarAccion(getApplicationContext());
    }
    /**
     * Any exception while getting or querying the fingerprint service, as on a device without
     * one, counts as no hardware, so the switch stays hidden.
     */
    public boolean ValidarHuellas(){
        try {
            //Obtenemos una instancia del manager para huellas
            FingerprintManager fm = (FingerprintManager) getSystemService( Context.FINGERPRINT_SERVICE);
            return fm.isHardwareDetected();
        }catch (Exception e){
            return false;
        }

    }
}
