/*
 * Shows a working calculator that doubles as the unlock screen. Digit, operator and equals buttons
 * drive a small state machine over the display text, valorAnterior and operadorMate. Each press of
 * equals builds a key from the two operands and the operator and passes it to ValidarClave. A key
 * matching the stored real or fake code opens MainActivity and records which profile is active,
 * and one fixed sum opens a forgot-password dialog. On Android M and later, onCreate may also
 * start fingerprint unlock by generating a keystore key and preparing a cipher for
 * FingerprintHandler, and an interstitial ad is loaded for display after a successful unlock.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.FingerprintHandler;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class ActivityCalculadoraBloqueo extends AppCompatActivity {

    /**
     * Set only in ValidarHuellas, once the cipher is initialised, and given the activity and the
     * CryptoObject that wraps cipher.
     */
    FingerprintHandler helper;
    /**
     * Android keystore opened by genKey; cipherInit reads the key from it, so genKey must run
     * first.
     */
    private KeyStore keyStore;
    // Variable used for storing the key in the Android Keystore container
    private static final String KEY_NAME = "EDMTDev";
    /**
     * AES/CBC/PKCS7 cipher that cipherInit puts in ENCRYPT_MODE and ValidarHuellas wraps in a
     * FingerprintManager.CryptoObject.
     */
    private Cipher cipher;

    /**
     * The display text is the current operand, written with locale grouping separators, and it is
     * also the source of the unlock key built in Igual.
     */
    TextView  textViewNumeros;

    /**
     * True right after an operator or equals; the next digit then starts a new number instead of
     * appending, and OperacionMate skips its calculation so two operators in a row don't apply one
     * twice.
     */
    boolean UltimoBotonFueAccion=false;
    /**
     * valorAnterior holds the left operand as display text, operadorMate the operator waiting to
     * be applied, and operacionAlmacenada and operacionAlmacenadaFalsa the real and fake unlock
     * keys read in onCreate.
     */
    String accion="",valorAnterior="0",operadorMate="", configEnvio,operacionAlmacenada="", operacionAlmacenadaFalsa;
    /**
     * ledioIgual is true after equals; a second equals then keeps the saved right operand instead
     * of overwriting it (see Igual).
     */
    boolean ledioIgual=false,primero=true,perfilReal=true;
    // The locale's decimal separator, the one that NumberFormat parses and DecimalFormat writes.
    String punto = String.valueOf(new DecimalFormatSymbols().getDecimalSeparator());
    String falso;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Interstitial shown through ManejadorADS after a successful unlock and reloaded each time it
     * is closed.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora_bloqueo);

        // All setup runs in one try, so a failure at any step silently skips every later step,
        // including fingerprint unlock and ad loading.
        try {
            textViewNumeros = findViewById(R.id.textViewNumeros);

            getSupportActionBar().hide();

            // Both keys default to "1" when nothing is stored; no key built in Igual can equal
            // that, since each holds at least two Double strings such as "2.0".
            operacionAlmacenada = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variableCalculadora, "1", ManejadorPreferences.archivoSeguridad);
            operacionAlmacenadaFalsa = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variableCalculadoraFalso, "1", ManejadorPreferences.archivoSeguridad);

            // Fingerprint unlock needs API 23 for FingerprintManager and KeyGenParameterSpec, so
            // older devices unlock only by typed key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ValidarHuellas();
            }
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ManejadorADS.idAnuncioGrande);
            // Reloading after each close keeps an ad ready for the next unlock.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
        }
        catch (Exception e)
        {

        }
       }

    /**
     * Builds an ad request and starts loading the interstitial; called once at start and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Appends or replaces a digit, then regroups the integer. After an operator the display is
     * saved to valorAnterior and replaced; a "0" display is replaced by a nonzero digit; otherwise
     * the digit is appended while the text, separators included, is under 16 characters. Example:
     * "1,234" plus "5" becomes "1,2345", which NumberFormat parses as 12345 and DecimalFormat
     * writes as "12,345".
     */
    public void InsertarNumeroEnText(String numero){
        try {

            if (UltimoBotonFueAccion) {

                valorAnterior = textViewNumeros.getText().toString();
                textViewNumeros.setText(numero);
            } else {
                if (textViewNumeros.getText().toString().equals("0") && !numero.equals("0")  ) {

                    textViewNumeros.setText(numero);

                } else {
                    if (!textViewNumeros.getText().toString().equals("0") && textViewNumeros.length()<16) {
                        textViewNumeros.setText(textViewNumeros.getText() + numero);
                    }
                }
            }
            // Groups every three integer digits and keeps up to ten decimals; parsing then
            // formatting drops leading zeros and moves the separators.
            DecimalFormat formatter = new DecimalFormat("###,###.##########");
            // Once a decimal point is typed the text stays as typed, so the zero of "1.0" is kept.
            if (!textViewNumeros.getText().toString().contains(punto)) {
                textViewNumeros.setText(formatter.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));
            }
            // Clearing both flags lets the next operator calculate and the next equals save a
            // fresh right operand.
            UltimoBotonFueAccion = false;
            ledioIgual=false;

}catch (Exception e){

            Log.e("amCompany5",e.getMessage());
        }

    }

    public void ButtonCero(View view1) {

        InsertarNumeroEnText("0");

    }




    public void ButtonUno(View view) {

        InsertarNumeroEnText("1");

    }

    public void ButtonDos(View view) {

        InsertarNumeroEnText("2");

    }

    public void ButtonTres(View view) {

        InsertarNumeroEnText("3");

    }



    public void ButtonCuatros(View view) {

        InsertarNumeroEnText("4");

    }

    public void ButtonCincos(View view) {

        InsertarNumeroEnText("5");
    }

    public void ButtonSeis(View view) {

        InsertarNumeroEnText("6");

    }

    public void ButtonSietes(View view) {

        InsertarNumeroEnText("7");

    }

    public void ButtonOchos(View view) {

        InsertarNumeroEnText("8");

    }

    public void ButtonNueves(View view) {

        InsertarNumeroEnText("9");

    }

    /**
     * Adds the locale's decimal separator at most once per number; from then on
     * InsertarNumeroEnText stops regrouping, so later digits stay as typed.
     */
    public void ButtonPunto(View view) {

        if (textViewNumeros.getText().equals("0")) {
            textViewNumeros.setText("0" + punto);
        } else {
            if (!textViewNumeros.getText().toString().contains(punto)) {
                textViewNumeros.setText(textViewNumeros.getText() + punto);
            }
        }

    }

    /**
     * operadorMate is kept, but with valorAnterior at "0" the cifraAnterior != 0 checks in
     * OperacionMate and Igual skip it.
     */
    public void ButtonLimpiar(View view) {

        textViewNumeros.setText("0");
        UltimoBotonFueAccion = false;
        accion = "";
        valorAnterior="0";
        ledioIgual= false;
    }


    /**
     * Applies the waiting operator to valorAnterior and the display, then stores the new one. The
     * calculation is skipped right after another operator or when the left operand is 0, so the
     * first operator only saves the display. Example: 5 + 3 -: at "-" the waiting "+" shows 8,
     * valorAnterior becomes "8" and "-" waits. "%" takes a percentage of the left operand: 200 %
     * 15 gives 30.
     */
    public void OperacionMate(String operacion) {

        try {
            DecimalFormat formatter = new DecimalFormat("###,###.##########");
            Double cifra = NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue();

            Double cifraAnterior = NumberFormat.getInstance().parse(valorAnterior).doubleValue();

            Double resultado = Double.valueOf(0);

            if (operadorMate.equals("+") && !UltimoBotonFueAccion && cifraAnterior != 0) {
                resultado = cifraAnterior + cifra;

                textViewNumeros.setText(formatter.format(resultado));

            } else if (operadorMate.equals("-") && !UltimoBotonFueAccion && cifraAnterior != 0) {
                resultado = cifraAnterior - cifra;

                textViewNumeros.setText(formatter.format(resultado));

            } else if (operadorMate.equals("x") && !UltimoBotonFueAccion  && cifraAnterior != 0) {
                resultado = cifraAnterior * cifra;
                textViewNumeros.setText(formatter.format(resultado));
            } else if (operadorMate.equals("/") && !UltimoBotonFueAccion && cifraAnterior != 0 ) {


                resultado = cifraAnterior / cifra;
                textViewNumeros.setText(formatter.format(resultado));
            } else if (operadorMate.equals("%") && !UltimoBotonFueAccion && cifraAnterior != 0 ) {


                resultado = cifraAnterior * (cifra/100);
                textViewNumeros.setText(formatter.format(resultado));

            }

            // Runs whether or not a calculation happened, so the displayed value always becomes
            // the left operand for the next step.
            UltimoBotonFueAccion = true;
            valorAnterior = textViewNumeros.getText().toString();


            textViewNumeros.setText(formatter.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));
        }catch (Exception e){


        }
        // Outside the try, so the new operator is stored even when parsing fails.
        operadorMate = operacion;
    }

    public void Sumar(View view) {

        OperacionMate("+");
    }

    public void Restar(View view) {
        OperacionMate("-");
    }

    public void Dividir(View view) {
        OperacionMate("/");
    }

    public void Multiplicar(View view) {
        OperacionMate("x");
    }

    public void Porcentaje(View view) {
        OperacionMate("%");
    }

    /**
     * Builds the unlock key from the current value, the operator and the left operand, each value
     * in Double.toString form: 12 + 34 = gives "34.0+12.0". The key is checked before the result
     * is computed. The first equals saves the right operand in valorAnterior so that further
     * equals repeat it: 10 - 2 = shows 8, and a second = computes 8 - 2 = 6, which is why - and /
     * swap operands when ledioIgual is set.
     */
    public void Igual(View view) {

        try {
            DecimalFormat formatter = new DecimalFormat("###,###.##########");
            Double cifra = NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue();
            Double cifraAnterior = NumberFormat.getInstance().parse(valorAnterior).doubleValue();
            Double resultado = Double.valueOf(0);

            ValidarClave(cifra+operadorMate+cifraAnterior);


            if (!ledioIgual) {
                valorAnterior = formatter.format(cifra);
            }
            if (operadorMate.equals("+") && cifraAnterior != 0) {
                resultado = cifraAnterior + cifra;
                textViewNumeros.setText(formatter.format(resultado));

            } else if (operadorMate.equals("-") && cifraAnterior != 0) {
                resultado = !ledioIgual ? (cifraAnterior - cifra) : (cifra - cifraAnterior);
                textViewNumeros.setText(formatter.format(resultado));
            } else if (operadorMate.equals("x") && cifraAnterior != 0) {
                resultado = cifraAnterior * cifra;
                textViewNumeros.setText(formatter.format(resultado));
            } else if (operadorMate.equals("/") && cifraAnterior != 0) {
                resultado = !ledioIgual ? (cifraAnterior / cifra) : (cifra / cifraAnterior);
                textViewNumeros.setText(formatter.format(resultado));
            } else if (operadorMate.equals("%") && cifraAnterior != 0) {
                // Resetting valorAnterior to "0" makes a further equals after "%" leave the
                // display unchanged: 200 % 15 = shows 30 and stays there.
                resultado = !ledioIgual ? (cifraAnterior * (cifra / 100)) : (cifra * (cifraAnterior / 100));

                valorAnterior = "0";
                textViewNumeros.setText(formatter.format(resultado));

            }

            // Reparses and reformats so the display has the same grouping whichever branch ran, or
            // none.
            textViewNumeros.setText(formatter.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));

            ledioIgual=true;
            UltimoBotonFueAccion = true;


        }catch (Exception e){

            Log.e("amCompany5",e.getMessage());
        }
    }

    /**
     * Negates the displayed value and reformats it; a "0" display is left alone.
     */
    public void CambiarSigno(View view) {

        if(!textViewNumeros.getText().toString().equals("0")){

            try {
                DecimalFormat formatter = new DecimalFormat("###,###.##########");
                double cifra = (NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue());
                cifra=cifra*(-1);
                textViewNumeros.setText(formatter.format(cifra));
                textViewNumeros.setText(formatter.format(NumberFormat.getInstance().parse(textViewNumeros.getText().toString()).doubleValue()));

            }catch (Exception e){

            }
        }
    }

    /**
     * Compares the key with the stored real key, then with the fake key if fake mode is on. A
     * match records the active profile through GuardarSeccionIsReal ("S" real, "N" fake), opens
     * MainActivity with Autorizado "S", and shows the interstitial unless
     * ManejadorADS.mostroAdsPos is set, in which case only that flag is cleared.
     */
    public void ValidarClave(String clave){



        if(clave.equals(operacionAlmacenada)){

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("Autorizado", "S");
            ManejadorPreferences.GuardarSeccionIsReal(getApplicationContext(),"S");
            startActivity(intent);
            if(!ManejadorADS.mostroAdsPos){
                ManejadorADS.MostrarAnuncioSiCorresponde(getApplicationContext(),mInterstitialAd,ActivityCalculadoraBloqueo.this);

            }else{
                ManejadorADS.mostroAdsPos=false;
            }

        }else{
            // The fake key counts only while ModoFalsoActivo is "S", the value
            // ActivityConfigPatron.GuardarModoFalso writes.
            String modoFalso = ManejadorPreferences.ConsultarMemoriaInterna(getApplicationContext(),"ModoFalsoActivo","N",ManejadorPreferences.archivoSeguridad);
            if(modoFalso.equals("S") && clave.equals(operacionAlmacenadaFalsa)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("Autorizado", "S");

                    ManejadorPreferences.GuardarSeccionIsReal(getApplicationContext(),"N");
                    startActivity(intent);

                    if(!ManejadorADS.mostroAdsPos){
                        ManejadorADS.MostrarAnuncioSiCorresponde(getApplicationContext(),mInterstitialAd,ActivityCalculadoraBloqueo.this);
                    }else{
                        ManejadorADS.mostroAdsPos=false;
                    }
            }else{

                // This is the key for 1,000,000 + 1,000,000 =, since Double.toString writes
                // 1000000 as "1000000.0"; the dialog's button opens OlvidoPassActivity.
                if(clave.equals("1000000.0+1000000.0")){
                    ViewDialog dialog = new ViewDialog(R.drawable.ic_error_24dp,getApplicationContext(),ActivityCalculadoraBloqueo.this,getString(R.string.OlvidoContra));
                    dialog.CancelIsVisible(true);

                    dialog.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), OlvidoPassActivity.class);

                                startActivity(intent);

                        }
                    });
                    dialog.showDialog();

                }
            }
        }
    }

    /**
     * Loads the keystore, fetches the KEY_NAME key and initialises cipher to encrypt with it.
     * Returns false on keystore or key errors, and ValidarHuellas then starts no fingerprint scan.
     */
    private boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/" + KeyProperties.BLOCK_MODE_CBC
                    + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (IOException
                | NoSuchAlgorithmException
                | CertificateException
                | UnrecoverableKeyException
                | KeyStoreException
                | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the AndroidKeyStore and generates an AES key under KEY_NAME for CBC with PKCS7
     * padding. Use of the key requires user authentication, which is why the cipher built on it is
     * passed to the fingerprint scan. Runs on every ValidarHuellas call that passes all checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void genKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        try {
            keyStore.load(null);

            keyGen.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGen.generateKey();
        } catch (IOException
                | NoSuchAlgorithmException
                | CertificateException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }





    /**
     * Starts fingerprint unlock only when the DesbloqueoHuella preference is "S", USE_FINGERPRINT
     * is granted, hardware is present, a fingerprint is enrolled and the lock screen is secure; if
     * any check fails nothing starts and only the typed key unlocks. genKey must precede
     * cipherInit, whose cipher is handed to FingerprintHandler in a CryptoObject.
     */
    public void ValidarHuellas(){

        try{
            String valor = ManejadorPreferences.ConsultarMemoriaInterna(this, "DesbloqueoHuella", "N", ManejadorPreferences.archivoSeguridad);

            if (valor.equals("S")) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                if (!fingerprintManager.isHardwareDetected()) {

                } else {
                    // Checks whether at least one fingerprint is registered
                    if (!fingerprintManager.hasEnrolledFingerprints()) {

                    } else {
                        if (!keyguardManager.isKeyguardSecure()) {

                        } else {


                            genKey();

                            if (cipherInit()) {
                                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                helper = new FingerprintHandler(this);
                                helper.startAuthentication(fingerprintManager, cryptoObject);
                            }

                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

}
