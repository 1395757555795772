/*
 * Drives MainActivity and the three lock activities through their public methods and checks which
 * activity each step starts, which profile ends up stored, and when the alarm service starts and
 * stops. setUp runs the shared TestSupport reset, provider and contacts-permission helpers before
 * every test. launch builds MainActivity with an optional "Autorizado" extra. pinScreen stores
 * 1234 as the real PIN and 5678 as the decoy PIN before building the PIN screen. assertUnlocked
 * reads the next started intent and the stored profile flag. Some tests call nextStarted only to
 * move past intents they do not check.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.pinlockview.PinLockView;
import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCalculadoraBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPatronBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPinBloqueo;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.Servicios.ServicioAlarma;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** J1 start and routing, J6 to J9: unlocking with each lock type, and the intruder alarm. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Before
    public void setUp() {
        reset();
        registerHostProviders();
        grantContacts();
    }

    /**
     * With a null argument the extra is left off. In the routing test this makes MainActivity
     * finish and start the stored lock screen, while "S" shows the tabs.
     */
    private MainActivity launch(String autorizado) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (autorizado != null) {
            intent.putExtra("Autorizado", autorizado);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launcherRoutesToTheStoredLockOrTheMainScreen() {
        MainActivity main = launch("S");
        assertNotNull(main.findViewById(R.id.tabs));
        assertFalse(main.isFinishing());

        // Each pair maps a stored lock-type value to the lock activity expected for it; for
        // example "CAL" maps to the calculator lock.
        String[][] routes = {{"Pin", ActivityPinBloqueo.class.getName()}, {"CAL", ActivityCalculadoraBloqueo.class.getName()}, {"Patron", ActivityPatronBloqueo.class.getName()}};
        for (String[] route : routes) {
            setSecurity(ManejadorPreferences.variablePassConfigurable, route[0]);
            // Called to move past any intent left over from earlier launches, so the check below
            // reads the one started by this launch.
            nextStarted();
            assertTrue(launch(null).isFinishing());
            assertEquals(route[1], nextStartedName());
        }
    }

    @Test
    public void firstStartOffersTheLockTypes() {
        launch(null);
        Dialog choice = latestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.Pin_dialog).performClick();
        Intent setup = nextStarted();
        assertEquals(ActivityConfigPin.class.getName(), setup.getComponent().getClassName());
        // The PIN choice on first start must open ActivityConfigPin without the "DesdeConfig"
        // extra.
        assertNull(setup.getStringExtra("DesdeConfig"));
    }

    private ActivityPinBloqueo pinScreen() {
        setSecurity(ManejadorPreferences.variablePin, "1234");
        setSecurity(ManejadorPreferences.variablePinFalso, "5678");
        return Robolectric.buildActivity(ActivityPinBloqueo.class).setup().get();
    }

    /**
     * Submits 9999, which is neither the real nor the decoy PIN, through GuardarPin with a null
     * view, then idles so any dialog can appear.
     */
    private void wrongPin(ActivityPinBloqueo screen) {
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("9999");
        screen.GuardarPin(null);
        idle();
    }

    private static void assertUnlocked(boolean realProfile) {
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("S", main.getStringExtra("Autorizado"));
        assertEquals(realProfile, ManejadorPreferences.ConsultarPerfilIsReal(app()));
    }

    @Test
    public void pinUnlocksRealProfileAndThirdWrongPinOffersRecovery() {
        ActivityPinBloqueo screen = pinScreen();
        // The correct PIN is entered through the pin_lock_view keys, not the text field, and still
        // unlocks the real profile.
        typeKeys(screen.findViewById(R.id.pin_lock_view), "1234");
        screen.GuardarPin(null);
        assertUnlocked(true);

        wrongPin(screen);
        wrongPin(screen);
        // After two wrong PINs nothing has started; the forgotten-password dialog appears only
        // with the third.
        assertNull(nextStarted());
        wrongPin(screen);
        Dialog forgot = latestDialog();
        assertEquals(screen.getString(R.string.OlvidoContra), dialogText(forgot));
        forgot.findViewById(R.id.btn_dialog).performClick();
        assertEquals(OlvidoPassActivity.class.getName(), nextStartedName());
    }

    @Test
    public void decoyPinOpensDecoyProfileOnlyWithDecoyModeOn() {
        ActivityPinBloqueo screen = pinScreen();
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("5678");
        screen.GuardarPin(null);
        // The decoy PIN is refused while "ModoFalsoActivo" is not set, and the same PIN unlocks
        // the decoy profile once it is "S".
        assertNull(nextStarted());

        setSecurity("ModoFalsoActivo", "S");
        ((EditText) screen.findViewById(R.id.editTextPass)).setText("5678");
        screen.GuardarPin(null);
        assertUnlocked(false);
    }

    private ActivityCalculadoraBloqueo calculator() {
        return Robolectric.buildActivity(ActivityCalculadoraBloqueo.class).setup().get();
    }

    /**
     * Clicks the view whose text equals each key. The assertion message is the key itself, so a
     * missing button names itself in the failure.
     */
    private static void keys(android.app.Activity screen, String... keys) {
        for (String key : keys) {
            assertTrue(key, clickText(screen.getWindow().getDecorView(), key));
        }
    }

    @Test
    public void calculatorCalculatesAndUnlocksOnTheStoredOperation() {
        setSecurity(ManejadorPreferences.variableCalculadora, "3.0+5.0");
        ActivityCalculadoraBloqueo screen = calculator();
        // 7 x 6 shows "42" with no decimal part and does not unlock. After "C", 5 + 3 is entered
        // against the stored "3.0+5.0" and unlocks the real profile.
        keys(screen, "7", "x", "6", "=");
        assertEquals("42", ((android.widget.TextView) screen.findViewById(R.id.textViewNumeros)).getText().toString());
        assertNull(nextStarted());
        keys(screen, "C", "5", "+", "3", "=");
        assertUnlocked(true);
    }

    @Test
    public void calculatorKeepsTypedDecimalsAndWritesResultsInTheDeviceFormat() {
        ActivityCalculadoraBloqueo screen = calculator();
        keys(screen, "1", ".", "0", "5");
        assertEquals("1.05", ((android.widget.TextView) screen.findViewById(R.id.textViewNumeros)).getText().toString());

        // Saves whatever the default locale is, so the finally block can restore it for later
        // tests.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            screen = calculator();
            keys(screen, "1", ".", "5", "/", "4", "=");
            // Typed digits keep the dot as entered ("1.05" above), but a computed result follows
            // the default locale: 1.5 / 4 = 0.375 is shown as "0,375" under Locale.GERMANY.
            assertEquals("0,375", ((android.widget.TextView) screen.findViewById(R.id.textViewNumeros)).getText().toString());
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void calculatorDecoyOperationAndForgottenPasswordSum() {
        setSecurity(ManejadorPreferences.variableCalculadora, "3.0+5.0");
        setSecurity(ManejadorPreferences.variableCalculadoraFalso, "2.0x4.0");
        setSecurity("ModoFalsoActivo", "S");
        ActivityCalculadoraBloqueo screen = calculator();
        // 4 x 2 against the stored decoy "2.0x4.0", with decoy mode on, opens the decoy profile.
        keys(screen, "4", "x", "2", "=");
        assertUnlocked(false);

        // The sum 1000000 + 1000000, typed after clearing, brings up the forgotten-password
        // dialog.
        keys(screen, "C", "1", "0", "0", "0", "0", "0", "0", "+", "1", "0", "0", "0", "0", "0", "0", "=");
        assertEquals(screen.getString(R.string.OlvidoContra), dialogText(latestDialog()));
    }

    @Test
    public void patternUnlocksRealOrDecoyAndRefusesAWrongOne() {
        setSecurity(ManejadorPreferences.variablePatron, "0125");
        setSecurity(ManejadorPreferences.variablePatronFalso, "3678");
        setSecurity("ModoFalsoActivo", "S");
        ActivityPatronBloqueo screen = Robolectric.buildActivity(ActivityPatronBloqueo.class).setup().get();
        PatternLockView pattern = screen.findViewById(R.id.pattern_lock_view);

        // The stored pattern strings are the drawn cell indexes in order: "0125" is drawn as 0, 1,
        // 2, 5 and "3678" as 3, 6, 7, 8, while 0, 4, 8, 7 matches neither and shows the Incorrecto
        // toast.
        drawPattern(pattern, 0, 4, 8, 7);
        assertNull(nextStarted());
        assertEquals(screen.getString(R.string.Incorrecto), ShadowToast.getTextOfLatestToast());

        drawPattern(pattern, 0, 1, 2, 5);
        assertUnlocked(true);
        drawPattern(pattern, 3, 6, 7, 8);
        assertUnlocked(false);
    }

    @Test
    public void wrongTriesPastTheAllowedStartTheAlarmAndAnUnlockStopsIt() {
        setSecurity("AlertaIntruso", "S");
        // With one failure allowed, the first wrong PIN starts no service and the second starts
        // ServicioAlarma.
        setSecurity("IntentoFallidoPermitido", "1");
        ActivityPinBloqueo screen = pinScreen();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        wrongPin(screen);
        assertNull(shadowOf(app()).getNextStartedService());
        wrongPin(screen);
        assertEquals(ServicioAlarma.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Notification id 1 must carry FLAG_ONGOING_EVENT while the alarm runs; the correct PIN
        // then stops the service and removes that notification.
        assertTrue((shadowOf(notifications).getNotification(1).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);

        ((EditText) screen.findViewById(R.id.editTextPass)).setText("1234");
        screen.GuardarPin(null);
        assertEquals(ServicioAlarma.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
