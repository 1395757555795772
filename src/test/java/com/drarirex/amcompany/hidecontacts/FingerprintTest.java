/*
 * Checks that a successful fingerprint read on each of the three lock activities starts
 * MainActivity with the "Autorizado" extra "S" and sets the stored profile to the real one. setUp
 * registers an in-memory provider under the name "AndroidKeyStore" if none is present, turns on
 * the "DesbloqueoHuella" security setting, grants the fingerprint permission, and makes the shadow
 * sensor report hardware, one enrolled finger and a secure keyguard. Keys created through
 * Generator and read through Store share the static map in DeviceKeyStore, and that map lives for
 * the whole JVM process, across tests.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;

import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCalculadoraBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPatronBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPinBloqueo;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** J10: a recognised finger on the lock screens opens the real profile. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Before
    public void setUp() {
        reset();
        // Security keeps installed providers across tests, and adding a second provider with a
        // name already in use is refused, so the check registers DeviceKeyStore at most once per
        // process.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
        // The setting, the permission, the hardware, the enrolled finger and the secure keyguard
        // are all in place before any lock activity is built in the test.
        setSecurity("DesbloqueoHuella", "S");
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprintSensor().setIsHardwareDetected(true);
        fingerprintSensor().setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    /**
     * Reports a successful authentication to the callback currently registered with the shadow
     * sensor, then idles so posted work can run before the test reads started intents.
     */
    private static void touchSensor() {
        fingerprintSensor().authenticationSucceeds();
        idle();
    }

    @Test
    public void recognisedFingerUnlocksEachLockScreen() {
        // The profile is set to "N" first, so ConsultarPerfilIsReal returning true afterwards
        // shows that the fingerprint unlock switched it.
        ManejadorPreferences.GuardarSeccionIsReal(app(), "N");
        Robolectric.buildActivity(ActivityPinBloqueo.class).setup();
        touchSensor();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("S", main.getStringExtra("Autorizado"));
        assertTrue(ManejadorPreferences.ConsultarPerfilIsReal(app()));

        // Only the started activity is checked for the calculator, because the profile is already
        // real after the PIN step and checking it here would prove nothing.
        Robolectric.buildActivity(ActivityCalculadoraBloqueo.class).setup();
        touchSensor();
        assertEquals(MainActivity.class.getName(), nextStartedName());

        // The profile goes back to "N" so the pattern screen's switch to the real profile can be
        // seen again.
        ManejadorPreferences.GuardarSeccionIsReal(app(), "N");
        Robolectric.buildActivity(ActivityPatronBloqueo.class).setup();
        touchSensor();
        assertEquals(MainActivity.class.getName(), nextStartedName());
        assertTrue(ManejadorPreferences.ConsultarPerfilIsReal(app()));
    }

    /** The device's "AndroidKeyStore" provider, which Robolectric lacks: AES keys kept by alias. */
    public static class DeviceKeyStore extends Provider {
        /**
         * Static and shared by every Store and Generator instance and by every test, keyed by
         * alias; generating again under the same alias replaces the earlier key.
         */
        static final Map<String, Key> keys = new HashMap<>();

        /**
         * Each service overrides newInstance and builds the nested class directly, so a KeyStore
         * request for "AndroidKeyStore" gets a Store and a KeyGenerator request for "AES" from
         * this provider gets a Generator.
         */
        DeviceKeyStore() {
            super("AndroidKeyStore", "1.0", "test stand-in");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
        }
    }

    /**
     * Records the alias from the init spec, so the key it generates can later be found through
     * Store under that alias.
     */
    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted; any other spec type throws
            // ClassCastException. The other two init variants leave alias null, and HashMap then
            // stores the key under a null key.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Each call makes a new 16-byte AES SecretKeySpec and records it under the alias
            // before returning it.
            SecretKey key = new SecretKeySpec(new byte[16], "AES");
            DeviceKeyStore.keys.put(alias, key);
            return key;
        }
    }

    /**
     * Backed by the shared map. Certificate entries, byte-array keys and passwords are ignored,
     * and load and store do nothing, so KeyStore.load(null) succeeds with whatever keys are
     * already in the map. Every stored alias counts as a key entry.
     */
    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return DeviceKeyStore.keys.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { DeviceKeyStore.keys.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override public void engineDeleteEntry(String alias) { DeviceKeyStore.keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(DeviceKeyStore.keys.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return DeviceKeyStore.keys.containsKey(alias); }
        @Override public int engineSize() { return DeviceKeyStore.keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
