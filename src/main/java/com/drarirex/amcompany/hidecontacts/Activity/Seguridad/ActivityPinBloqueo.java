/*
 * Runs a lock screen that reads a PIN from a PinLockView keypad, mirrors it into a text field, and
 * checks it in GuardarPin. The PIN is checked first against the real PIN, then against a decoy PIN
 * if fake mode is switched on. A match opens MainActivity with an "Autorizado" extra, records
 * through ManejadorPreferences whether the session is real or decoy, clears any intruder alarm,
 * and may show an interstitial ad. Wrong PINs are counted: beyond a configured limit, with the
 * intruder alert on, an alarm service starts and an ongoing notification is posted, and every
 * third miss offers a forgotten-password dialog. On API 23 and later, with fingerprint unlock
 * enabled, onCreate generates a keystore key, builds a cipher from it and hands it to
 * FingerprintHandler, which onDestroy and a successful unlock both cancel.
 */
package com.drarirex.amcompany.hidecontacts.Activity.Seguridad;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.MainActivity;
import com.drarirex.amcompany.hidecontacts.Manejadores.FingerprintHandler;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.R;
import com.drarirex.amcompany.hidecontacts.Servicios.ServicioAlarma;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.bumptech.glide.Glide;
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

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class ActivityPinBloqueo extends AppCompatActivity {

    /**
     * Holds the entered PIN; the keypad listener writes it and GuardarPin reads and clears it.
     */
    EditText editTextPass;
    /**
     * Both PINs are read once in onCreate, with "1" as the fallback when nothing is stored.
     */
    String pinReal;
    String pinFalso;
    ImageView image;
    int intento;
    int intentoTotal;
    /**
     * These defaults are overwritten in onCreate from the security preferences.
     */
    boolean alarmaActiva=false;
    /**
     * The alarm fires only when total failures exceed this value: with 2, the first and second
     * misses pass quietly and the third and each later one sends the alarm.
     */
    int intentoFallidoPermitido=2;

    PinLockView mPinLockView;

    /**
     * Stays null unless ValidarHuellas got as far as starting fingerprint authentication, so every
     * use checks for null.
     */
    FingerprintHandler helper;
    private FirebaseAnalytics mFirebaseAnalytics;

    InterstitialAd mInterstitialAd;

    static {
        // Runs once when the class loads, before any instance exists, so compat views can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Alias under which genKey stores the key and cipherInit fetches it back, so the two must use
     * the same value.
     */
    private static final String KEY_NAME = "EDMTDev";
    /**
     * Set by cipherInit; it reads keyStore, which only genKey assigns, so genKey has to run first.
     */
    private Cipher cipher;
    private KeyStore keyStore;

    /**
     * Mirrors the keypad state into editTextPass on every change, so GuardarPin compares whatever
     * the keypad currently shows.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // With a pin length of 10 this fires only after ten digits, so shorter PINs reach the
            // field through onPinChange.
            editTextPass.setText(pin);
        }

        @Override
        public void onEmpty() {
            editTextPass.setText("");
        }


        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            // Gets the partial entry after each digit or deletion, so the field tracks the keypad
            // one key at a time.
            editTextPass.setText(intermediatePin);
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_bloqueo);

        // Setup runs inside one try, so an exception at any step skips every step after it without
        // a message.
        try{
            getSupportActionBar().hide();

            mPinLockView = findViewById(R.id.pin_lock_view);
            mPinLockView.setPinLockListener(mPinLockListener);


            editTextPass=findViewById(R.id.editTextPass);

            // Both PINs come from the security preferences file, which holds the other security
            // flags read below.
            pinReal = ManejadorPreferences.ConsultarMemoriaInterna(ActivityPinBloqueo.this, ManejadorPreferences.variablePin, "1", ManejadorPreferences.archivoSeguridad);
            pinFalso = ManejadorPreferences.ConsultarMemoriaInterna(ActivityPinBloqueo.this, ManejadorPreferences.variablePinFalso, "1", ManejadorPreferences.archivoSeguridad);

            // Ten is the longest PIN the keypad accepts.
            mPinLockView.setPinLength(10);
            mPinLockView.setShowDeleteButton(true);
            mPinLockView.setTextSize(55);

            intento=0;
            intentoTotal=0;

            // Only the exact value "S" turns the intruder alert on; any other stored value leaves
            // it off.
            alarmaActiva = ManejadorPreferences.ConsultarMemoriaInterna(ActivityPinBloqueo.this, "AlertaIntruso", "N", ManejadorPreferences.archivoSeguridad).equals("S");
            // The limit is stored as text and parsed here, with "2" as the fallback.
            intentoFallidoPermitido =Integer.parseInt(ManejadorPreferences.ConsultarMemoriaInterna(ActivityPinBloqueo.this, "IntentoFallidoPermitido", "2", ManejadorPreferences.archivoSeguridad));

            // FingerprintManager and KeyGenParameterSpec exist only from API 23, so older devices
            // skip fingerprint unlock entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ValidarHuellas();
            }

            image = findViewById(R.id.image);

            // Shows the round launcher icon, with the error drawable as the placeholder while it
            // loads.
            Glide.with(this)
                    .load(R.mipmap.ic_launcher_round)
                    .placeholder(R.drawable.ic_error_24dp)
                    .into(image);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            //Primero identificamos la aplicación
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            //Creamos un objeto de tipo InterstitialAd
            mInterstitialAd =new InterstitialAd(this);
            //configuramos el id de nuestra unidad de anuncios
            mInterstitialAd.setAdUnitId(ManejadorADS.idAnuncioGrande);
            //Configuramos que hacer despues que se cierre el anuncio
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    //nuevamente debemos solicitar un anuncio
                    requestNewInterstitial();
                }
            });

            // The first ad is requested at startup so one may already be loaded when a PIN
            // matches.
            requestNewInterstitial();


        }catch (Exception ex){

        }

    }

    /**
     * Builds a request that includes a test-device entry and loads it into mInterstitialAd; it is
     * called at startup and after each close, so the next ad is preloaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        //Ponemos a correr nuestra solicitud
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Decides the outcome of an entry: the real PIN is checked first, so if the real and decoy
     * PINs are equal, real mode wins. For example, with real "1234", decoy "0000" and
     * ModoFalsoActivo set to "N", entering "0000" counts as a failure.
     */
    public  void GuardarPin(View v)
    {

        try{


            if(pinReal.equals(editTextPass.getText().toString())) {//quiere decir que está intentando entrar en modo real

                final Intent comprobar = new Intent(getApplicationContext(), MainActivity.class);
                comprobar.putExtra("Autorizado", "S");
                // "S" marks the session as real; the decoy branch below stores "N" instead.
                ManejadorPreferences.GuardarSeccionIsReal(getApplicationContext(), "S");
                // Stops the alarm service, removes notification 1 and cancels fingerprint
                // listening before MainActivity opens.
                cancelNotification(this, helper);
                startActivity(comprobar);


                // When mostroAdsPos is true, this unlock skips the ad call and clears the flag, so
                // the following unlock goes through MostrarAnuncioSiCorresponde again.
                if(ManejadorADS.mostroAdsPos == false){
                    ManejadorADS.MostrarAnuncioSiCorresponde(getApplicationContext(), mInterstitialAd, ActivityPinBloqueo.this);
                }
                else{
                    ManejadorADS.mostroAdsPos=false;
                }
            }
            else if(ManejadorPreferences.ConsultarMemoriaInterna(getApplicationContext(),"ModoFalsoActivo","N",ManejadorPreferences.archivoSeguridad).equals("S") && pinFalso.equals(editTextPass.getText().toString()))
            {
                final Intent comprobar = new Intent(getApplicationContext(), MainActivity.class);
                comprobar.putExtra("Autorizado", "S");
                ManejadorPreferences.GuardarSeccionIsReal(getApplicationContext(), "N");
                cancelNotification(this, helper);
                startActivity(comprobar);

                if(ManejadorADS.mostroAdsPos == false){
                    ManejadorADS.MostrarAnuncioSiCorresponde(getApplicationContext(), mInterstitialAd, ActivityPinBloqueo.this);
                }
                else{
                    ManejadorADS.mostroAdsPos=false;
                }

            }
            else{

                // intento drives the forgot-password dialog and is reset at 3. intentoTotal is never
                // reset while this screen lives, so it counts every failure since the screen was
                // created.
                intento++;
                intentoTotal++;

                // Both conditions are needed: with the alert off, no notification is sent however
                // many misses occur.
                if(intentoTotal>intentoFallidoPermitido && alarmaActiva)
                {
                    sendNotification(this);
                }

                // Every third miss since the last reset (third, sixth, ...) shows the dialog
                // instead of the red toast, and intento goes back to 0.
                if(intento==3)
                {
                    intento=0;
                    // The dialog shows a cancel option, and its main button opens
                    // OlvidoPassActivity.
                    final ViewDialog alert = new ViewDialog(R.drawable.ic_error_24dp, this, ActivityPinBloqueo.this, getString(R.string.OlvidoContra));
                    alert.CancelIsVisible(true);
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent ventana = new Intent(ActivityPinBloqueo.this.getApplicationContext(), OlvidoPassActivity.class);
                            startActivity(ventana);
                        }
                    });


                    alert.showDialog();

                }
                else {

                    // Shows a centred toast whose background is tinted red and whose text is
                    // white.
                    Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.Incorrecto),Toast.LENGTH_SHORT);//simula la forma o interfaz del mensaje a mostrar
                    View view = toast.getView();//simula la forma o interfaz del mensaje a mostrar
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,0,0);
                    view.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                    toast.show();
                }

                // Both the keypad and the field are cleared after each miss, so the next attempt
                // starts empty.
                mPinLockView.resetPinLockView();
                editTextPass.setText("");

            }

        }catch (Exception ex){
            // Any exception during the check is logged rather than shown.
            Log.e("am-company",ex.getMessage());
        }

    }


    /**
     * Raises the intruder alarm: it starts ServicioAlarma and posts an ongoing notification with
     * id 1, the same id cancelNotification removes. Calling it again re-posts under that id, so at
     * most one alarm notification shows at a time.
     */
    public static void sendNotification(Context context)
    {
        try {
            context.startService(new Intent(context, ServicioAlarma.class));

            // From API 26 a notification must belong to a channel, so one is created here;
            // creating a channel that already exists does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String description = context.getString(R.string.UnIntruso);


                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(context, MainActivity.class);
                // Tapping the notification opens MainActivity.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

                String NOTIFICATION_CHANNEL_ID = "AppLocker_Chanel1";
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID,
                                "AppLockerAM",
                                NotificationManager.IMPORTANCE_DEFAULT

                        );
                notificationChannel.setDescription(description);
                notificationChannel.setLightColor(Color.CYAN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(notificationChannel);


                Notification.Builder builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.AlarmaIntruso))
                        .setContentText(context.getString(R.string.AlarmaIntruso))
                        .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pIntent)
                        .setOngoing(true);

                Notification notification = builder.build();
                mNotificationManager.notify(1, notification);

            } else {

                //Build the notification for the status bar
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context);
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                Intent intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                mBuilder.setContentIntent(pendingIntent);
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
                mBuilder.setLargeIcon(largeIcon);
                mBuilder.setContentTitle(context.getString(R.string.AlarmaIntruso));
                mBuilder.setContentText(context.getString(R.string.AlarmaIntruso));


                //Get an instance of the Notification manager
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                mBuilder.setOngoing(true);


                // Uses id 1 in this branch as well, so cancelNotification clears it on any
                // version.
                mNotifyMgr.notify(1, mBuilder.build());
            }

        }catch (Exception ex){

        }
    }

    /**
     * Undoes sendNotification by stopping ServicioAlarma and cancelling notification 1, then
     * cancels fingerprint listening when a helper exists. Any failure is swallowed, so the caller
     * always continues.
     */
    public static void cancelNotification(Context context, FingerprintHandler helper)
    {
        try {
            context.stopService(new Intent(context,ServicioAlarma.class));
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (helper != null)
                    helper.Cancelar();
            }
        }catch (Exception ex){}
    }




    /**
     * Builds an AES/CBC/PKCS7 cipher, fetches the key stored under KEY_NAME and initialises the
     * cipher for encryption. It returns true only when initialisation succeeds; every keystore or
     * key error returns false, and ValidarHuellas then skips fingerprint authentication.
     */
    private boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (CertificateException e) {
            e.printStackTrace();
            return false;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            return false;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Gets the AndroidKeyStore and an AES generator backed by it, then generates a key under
     * KEY_NAME for encrypt and decrypt with CBC and PKCS7 padding. It runs on each fingerprint
     * setup, so a new key is produced under the same alias every time.
     */
    private void genKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        try {
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts fingerprint unlock only when DesbloqueoHuella is "S". It returns without a message if
     * the permission is missing, there is no sensor, no fingerprint is enrolled or the device has
     * no secure lock. Otherwise it generates the key, initialises the cipher and starts
     * FingerprintHandler with it.
     */
    public void ValidarHuellas(){

        try {
            if (ManejadorPreferences.ConsultarMemoriaInterna(this, "DesbloqueoHuella", "N", ManejadorPreferences.archivoSeguridad).equals( "S"))
            {
                //Obtenemos acceso a la clase KeyGuardManager, nos permitirá acceder
                //al sistema de bloqueo por huella y patrón del dispositivo
                KeyguardManager keyguardManager =
                        (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                //Instanciamos la clase FingerprintManager,permitira acceder al sensor
                //de huellas digitales.
                FingerprintManager fingerprintManager =
                        (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                //Verificamos el permiso USE_FINGERPRINT
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                //Identificamos si la aplicación es compatible con el sensor de huellas
                if (!fingerprintManager.isHardwareDetected()) {
                    return;
                }
                //Verificamos que existan al menos una huella enrolada en el dispositivo.
                else if (fingerprintManager.hasEnrolledFingerprints() == false) {
                    return;
                }
                //Verificamos que posea un bloqueo seguro (Patron,contraseña)
                else if (keyguardManager.isKeyguardSecure() == false) {
                    return;
                }
                // The key has to exist before cipherInit can fetch it under KEY_NAME.
                genKey();
                if (cipherInit()) {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    // Kept in a field so cancelNotification and onDestroy can stop the
                    // authentication later.
                    helper = new FingerprintHandler(this);
                    helper.startAuthentication(fingerprintManager, cryptoObject);
                }

            }




        }catch (Exception ex){}
    }


    /**
     * Cancels fingerprint authentication so the sensor stops listening once this screen is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (helper != null)
                    helper.Cancelar();
            }
        }catch (Exception ex){}
        super.onDestroy();
    }

}
