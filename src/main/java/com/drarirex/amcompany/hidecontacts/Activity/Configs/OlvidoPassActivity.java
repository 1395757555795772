/*
 * Password recovery screen. The user enters the recovery email, and when it matches the stored
 * "gmail" value, a six-digit pin is mailed and saved as "PinRecuperacion". The form then swaps to
 * pin entry, and a matching pin opens the lock-type chooser so a new lock can be set. pinActual
 * mirrors the stored pin so that resending mails the same code. The views are held in static
 * fields so the static ActivarPoderInsertarPin can swap the form.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Configs;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPatron;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialoSeguridad;
import com.drarirex.amcompany.hidecontacts.Calculadora;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.CorreoManejador;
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

import java.security.SecureRandom;

public class OlvidoPassActivity extends AppCompatActivity {
    /**
     * Static view references are set in onCreate, so ActivarPoderInsertarPin may only run after an
     * instance has been created; each new instance replaces them with its own views.
     */
    public static EditText editTextCorreo, editTextPin;
    public static TextView textViewCorreoRecu, textViewPin;
    public static Button ButtonEnviarPin, ButtonInsertarPin, ButtonValidarPin, ButtonReenviarPin;


    /**
     * The pin last saved or sent, or "" when none is stored; its emptiness decides between
     * generating a new pin and reusing the old one.
     */
    String pinActual;
    /**
     * Progress bar handed to CorreoManejador along with the mail data.
     */
    public ProgressBar bar;
    //Publicidad
    private FrameLayout adContainerView;
    private AdView adView;
//Fin de publicidad
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olvido_pass);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextCorreo = findViewById( R.id.editTextCorreo );
        editTextPin = findViewById( R.id.editTextPin );
        textViewCorreoRecu = findViewById( R.id.textViewCorreoRecu );
        textViewPin = findViewById( R.id.textViewPin );
        bar = findViewById(R.id.progressBar);
        ButtonEnviarPin = findViewById( R.id.ButtonEnviarPin );
        ButtonInsertarPin = findViewById( R.id.ButtonInsertarPin );
        ButtonValidarPin = findViewById( R.id.ButtonValidarPin );
        ButtonReenviarPin = findViewById( R.id.ButtonReenviarPin );

        // Must be read before LoadConfig, which checks its length.
        pinActual = ManejadorPreferences.ConsultarMemoriaInterna(this, "PinRecuperacion", "", ManejadorPreferences.archivoSeguridad);


        LoadConfig();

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
    }

    //Métodos de ADMOB
    private void loadBanner() {

        // A banner is requested only for users without the no-ads purchase.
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
     * e.g. 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
//Fin de los métodos de ADMOB

    public static void ActivarPoderInsertarPin(){

        editTextCorreo.setVisibility( View.INVISIBLE );
        textViewCorreoRecu.setVisibility( View.INVISIBLE );
        ButtonEnviarPin.setVisibility( View.INVISIBLE );
        ButtonInsertarPin.setVisibility( View.INVISIBLE );

        editTextPin.setVisibility( View.VISIBLE );
        textViewPin.setVisibility( View.VISIBLE );
        ButtonValidarPin.setVisibility( View.VISIBLE );
        ButtonReenviarPin.setVisibility( View.VISIBLE );

    }
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//soportar vectores en versiones antiguas
    }

    /**
     * If a pin was already sent earlier, the "enter pin" button is shown so the user can skip
     * mailing a new one.
     */
    public void LoadConfig(){
        if(pinActual.length()>0){
            ButtonInsertarPin.setVisibility( View.VISIBLE );
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true. The up arrow reopens MainActivity without the Autorizado
        // extra, so the lock is asked for again there.
        if (item.getItemId() ==android.R.id.home) {
            startActivity(new Intent(this.getApplicationContext(),MainActivity.class));
            finish();
        }


        return true;
    }
    /**
     * Sends the recovery pin to the stored email and keeps it in preferences and in pinActual.
     */
    public void EnviarPin(){
        String pin;
        // Reuses a stored pin so a resend mails the same code.
        if(pinActual.length()==0){
            pin=GenerarPin();
        }else{
            pin=pinActual;
        }

        // The mail task gets the stored address, the pin and the progress bar. The pin is saved
        // right after the task is started; nothing here waits for or checks the mail result.
        new CorreoManejador(ManejadorPreferences.ConsultarMemoriaInterna(this, "gmail", "", ManejadorPreferences.archivoSeguridad),pin,this,bar,this).execute();
        ManejadorPreferences.GuardarMemoriaVirtual(this,"PinRecuperacion",pin,ManejadorPreferences.archivoSeguridad);
        pinActual=pin;
    }
    /**
     * True only when the input is not empty and exactly equals the stored "gmail" value
     * (case-sensitive). When no address is stored, the stored value is "", and empty input has
     * already returned false.
     */
    public boolean CorreoIsActual(){
        if(editTextCorreo.getText().length()==0){
            return false;
        }else{
            String correoMemoria=ManejadorPreferences.ConsultarMemoriaInterna(this, "gmail", "", ManejadorPreferences.archivoSeguridad);

            if(editTextCorreo.getText().toString().equals(correoMemoria)){
                return true;
            }else{
                return false;
            }
        }
    }
    /**
     * Click handler: a matching email triggers EnviarPin, and anything else shows the
     * not-recognized error dialog without sending.
     */
    public void ValidarCorreo(View view){
        if(CorreoIsActual()){
            EnviarPin();
        }else{
            String Error=getString(R.string.CorreoNoConside);
            ManejadorGeneral.AlertDialogAviso(this,Error,R.drawable.ic_error_24dp,this);

        }
    }
    /**
     * Builds six digits, each from nextInt(9)+1, so 0 never appears; a draw of 4 gives the digit
     * 5. That allows 9^6 = 531441 possible pins.
     */
    public String GenerarPin(){
        String NuevoPin="";
        int NumeroDigito=0;
        SecureRandom random=new SecureRandom();
        for(int i=1;i<=6;i++){
            //dígito entre 1 y 9
            NumeroDigito=random.nextInt(9)+1;
            NuevoPin=(NuevoPin+NumeroDigito);
        }
        return NuevoPin;
    }
    /**
     * Only changes the visible form; it sends nothing, so it fits when a pin was already mailed.
     */
    public void ActivarValidarPin(View view){
        ActivarPoderInsertarPin();
    }
    /**
     * Because pinActual is set after the first send, resending mails the same pin instead of a new
     * one.
     */
    public void ReenviarPin(View view){
       EnviarPin();
    }
    public void ValidarPin(View view){

        // Empty input is reported before the stored pin is read.
        if(editTextPin.getText().length()==0) {
            String Error=getString(R.string.InsertePin);
            ManejadorGeneral.AlertDialogAviso(this,Error,R.drawable.ic_error_24dp,this);
        }else {
            String pinMemoria;
            // Read from preferences, not pinActual, so the latest pin saved by EnviarPin is used;
            // with none stored, "" never equals the non-empty input.
            pinMemoria=ManejadorPreferences.ConsultarMemoriaInterna(this, "PinRecuperacion", "", ManejadorPreferences.archivoSeguridad);
            if(editTextPin.getText().toString().equals(pinMemoria)) {
                // Correct pin: each lock-type choice opens its setup screen with CambiarPass=N and
                // finishes this activity, so back does not return to recovery.
                final ViewDialoSeguridad dialogSeguridad=new ViewDialoSeguridad(this,this);

                dialogSeguridad.buttonPatron.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ventana=new Intent(getApplicationContext(),ActivityConfigPatron.class);
                        ventana.putExtra("CambiarPass","N");//pasar desde donde se dio click
                        startActivity(ventana);
                        finish();
                    }
                });

                dialogSeguridad.buttonPin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ventana=new Intent(getApplicationContext(),ActivityConfigPin.class);
                        ventana.putExtra("CambiarPass","N");//pasar desde donde se dio click
                        startActivity(ventana);
                        finish();
                    }
                });

                dialogSeguridad.buttonCalculadora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ventana=new Intent(getApplicationContext(),Calculadora.class);
                        ventana.putExtra("CambiarPass","N");//pasar desde donde se dio click
                        startActivity(ventana);
                        finish();
                    }
                });

                dialogSeguridad.CancelIsVisible(true);
                dialogSeguridad.showDialog();


            }else{
                // A wrong pin only shows an error; this screen sets no limit on how many tries are
                // made.
                ManejadorGeneral.AlertDialogAviso(this,getString(R.string.PinIncorrecto),R.drawable.ic_error_24dp,this);
            }
        }
    }
}
