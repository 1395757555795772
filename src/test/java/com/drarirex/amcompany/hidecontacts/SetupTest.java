/*
 * Walks through the first-time lock setup screens as a user would: a PIN typed twice, a pattern
 * drawn twice, a calculator operation entered twice, and a recovery address. A secret is stored
 * only once the second entry matches the first. The lock type is then recorded and the recovery
 * screen starts, and that screen in turn starts MainActivity. Key presses go through TestSupport,
 * which finds buttons by their text and idles the main looper after each click.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCalculadoraBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPatron;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCorreoRecuperacio;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** J2 to J5: setting a PIN, a pattern, a calculator key and the recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Before
    public void setUp() {
        reset();
    }

    private static void assertToast(int string) {
        // Reads the latest toast, so each call checks the message from the most recent save
        // attempt.
        assertEquals(app().getString(string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinOfFourDigitsEnteredTwiceIsSaved() {
        ActivityConfigPin screen = Robolectric.buildActivity(ActivityConfigPin.class).setup().get();
        android.view.View pad = screen.findViewById(R.id.pin_lock_view);
        // Three digits are refused as too short, and the toast asks for more characters.
        typeKeys(pad, "123");
        screen.GuardarPin(null);
        assertToast(R.string.ContrasenaCaracter);
        // The pad still holds 123, so one more key makes 1234, which is accepted as the first
        // entry.
        typeKeys(pad, "4");
        screen.GuardarPin(null);
        assertToast(R.string.VuelvaInContrasena);
        // A confirmation of 1235 differs from 1234, so nothing is stored yet.
        typeKeys(pad, "1235");
        screen.GuardarPin(null);
        assertToast(R.string.ContrasenaNoConsideAnte);
        assertNull(security(ManejadorPreferences.variablePin));
        typeKeys(pad, "1234");
        screen.GuardarPin(null);
        assertToast(R.string.ContrasenaRegistrada);
        assertEquals("1234", security(ManejadorPreferences.variablePin));
        assertEquals("Pin", security(ManejadorPreferences.variablePassConfigurable));
        assertEquals(ActivityCorreoRecuperacio.class.getName(), nextStartedName());
    }

    @Test
    public void decoyPinFromSettingsIsSavedApart() {
        setSecurity(ManejadorPreferences.variablePassConfigurable, "Pin");
        // Opened from settings with Falso = "S", the PIN is stored under the decoy key and the
        // user is sent back to ConfigActivity instead of the recovery screen.
        Intent intent = new Intent(app(), ActivityConfigPin.class).putExtra("DesdeConfig", "S").putExtra("Falso", "S");
        ActivityConfigPin screen = Robolectric.buildActivity(ActivityConfigPin.class, intent).setup().get();
        // The same 7777 goes in twice through the text field, once as the entry and once as the
        // confirmation.
        for (int i = 0; i < 2; i++) {
            ((EditText) screen.findViewById(R.id.editTextPass)).setText("7777");
            screen.GuardarPin(null);
        }
        assertEquals("7777", security(ManejadorPreferences.variablePinFalso));
        assertEquals("S", security("ModoFalsoActivo"));
        assertNull(security(ManejadorPreferences.variablePin));
        assertEquals(ConfigActivity.class.getName(), nextStartedName());
    }

    @Test
    public void patternOfFourDotsDrawnTwiceIsSaved() {
        ActivityConfigPatron screen = Robolectric.buildActivity(ActivityConfigPatron.class).setup().get();
        PatternLockView pattern = screen.findViewById(R.id.pattern_lock_view);
        TextView message = screen.findViewById(R.id.txtMensaje);
        // Three dots are too few. 0,1,2,5 becomes the first entry, 0,1,2,4 fails to match, and
        // repeating 0,1,2,5 saves it as the string of dot ids "0125".
        drawPattern(pattern, 0, 1, 2);
        assertEquals(screen.getString(R.string.UneCuatroPunto), message.getText().toString());
        drawPattern(pattern, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.VuelvaDibujaPatron), message.getText().toString());
        drawPattern(pattern, 0, 1, 2, 4);
        assertEquals(screen.getString(R.string.PatronNoIgual), message.getText().toString());
        drawPattern(pattern, 0, 1, 2, 5);
        assertEquals("0125", security(ManejadorPreferences.variablePatron));
        assertEquals("Patron", security(ManejadorPreferences.variablePassConfigurable));
        assertEquals(ActivityCorreoRecuperacio.class.getName(), nextStartedName());
    }

    private static void keys(android.app.Activity screen, String... keys) {
        for (String key : keys) {
            // The key text is the assertion message, so a missing button names itself.
            assertTrue(key, clickText(screen.getWindow().getDecorView(), key));
        }
    }

    @Test
    public void calculatorOperationEnteredTwiceIsSaved() {
        Calculadora screen = Robolectric.buildActivity(Calculadora.class).setup().get();
        // The operation 5+3 asks for confirmation. 5+4 then differs and nothing is saved, and 5+3
        // again matches.
        keys(screen, "5", "+", "3", "=");
        assertEquals(screen.getString(R.string.ConfirmeOperacion), dialogText(latestDialog()));
        keys(screen, "5", "+", "4", "=");
        assertEquals(screen.getString(R.string.OperacionNoCoincide), dialogText(latestDialog()));
        assertNull(security(ManejadorPreferences.variableCalculadora));
        keys(screen, "5", "+", "3", "=");
        assertEquals("CAL", security(ManejadorPreferences.variablePassConfigurable));
        assertEquals(ActivityCorreoRecuperacio.class.getName(), nextStartedName());
    }

    @Test
    public void calculatorKeyCapturesTheRunningResultAndTheLockAcceptsIt() {
        Calculadora setup = Robolectric.buildActivity(Calculadora.class).setup().get();
        // "=" with no first operand captures nothing
        keys(setup, "3", "=");
        assertEquals(setup.getString(R.string.RealiceOperacion), dialogText(latestDialog()));
        // C clears the display. 2+3+4= is the first entry and the identical chain on the next line
        // confirms it.
        keys(setup, "C", "2", "+", "3", "+", "4", "=");
        keys(setup, "2", "+", "3", "+", "4", "=");
        // The stored key holds only two values from the chain, 4 and 5, written as decimals, not
        // the whole chain.
        assertEquals("4.0+5.0", security(ManejadorPreferences.variableCalculadora));

        ActivityCalculadoraBloqueo lock = Robolectric.buildActivity(ActivityCalculadoraBloqueo.class).setup().get();
        // Drains the launch made during the lock screen's setup, so the next check sees the launch
        // caused by the key.
        nextStarted();
        // Typing the same chain on the lock screen must open MainActivity.
        keys(lock, "2", "+", "3", "+", "4", "=");
        assertEquals(MainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void calculatorChainsOperationsInTheDeviceFormat() {
        // The default locale is restored in finally so later tests keep their own format.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Calculadora screen = Robolectric.buildActivity(Calculadora.class).setup().get();
            // 1234 + 4 + shows the running result 1238. The German thousands separator makes it
            // 1.238.
            keys(screen, "1", "2", "3", "4", "+", "4", "+");
            assertEquals("1.238", ((TextView) screen.findViewById(R.id.textViewNumeros)).getText().toString());
        } finally {
            Locale.setDefault(english);
        }
    }

    private ActivityCorreoRecuperacio mailScreen() {
        return Robolectric.buildActivity(ActivityCorreoRecuperacio.class).setup().get();
    }

    @Test
    public void validRecoveryAddressIsSavedAndAnInvalidOneRefused() {
        ActivityCorreoRecuperacio screen = mailScreen();
        ((EditText) screen.findViewById(R.id.editTextCorreo)).setText("ana@");
        // "ana@" fails the address check, so the InsertarCorreo dialog shows and no address is
        // stored.
        screen.Finalizar(null);
        assertEquals(screen.getString(R.string.InsertarCorreo), dialogText(latestDialog()));
        assertNull(security("gmail"));

        ((EditText) screen.findViewById(R.id.editTextCorreo)).setText("ana.perez@correo.com");
        screen.Finalizar(null);
        assertEquals("ana.perez@correo.com", security("gmail"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with Autorizado = "S".
        assertEquals("S", main.getStringExtra("Autorizado"));
    }

    @Test
    public void emailCheck() {
        ActivityCorreoRecuperacio screen = mailScreen();
        // Valid addresses have text before the @, a domain and a dot-separated ending. The invalid
        // list covers an empty string, no @, nothing after or before the @, no dot, and a space in
        // place of the @.
        for (String valid : new String[]{"juan@gmail.com", "maria_lopez@mail.example.org", "a1@b2c.es"}) {
            assertTrue(valid, screen.isEmail(valid));
        }
        for (String invalid : new String[]{"", "juan", "juan@", "@gmail.com", "juan@gmail", "juan@gmailcom", "juan gmail.com"}) {
            assertFalse(invalid, screen.isEmail(invalid));
        }
    }
}
