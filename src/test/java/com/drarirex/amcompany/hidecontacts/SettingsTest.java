/*
 * Checks ConfigActivity. Its switches write "S" or "N" flags into the security preferences, the
 * allowed failed-tries counter stays between 0 and 10, and its buttons start the lock, decoy and
 * recovery-address screens. settings() builds a fresh screen each time, so values stored before
 * the call are the ones it shows.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPatron;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCorreoRecuperacio;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        reset();
    }

    private ConfigActivity settings() {
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    @Test
    public void switchesAreSavedAndTheDecoyPasswordMatchesTheLockType() {
        // Reporting fingerprint hardware lets the test expect the fingerprint switch to be
        // visible.
        fingerprintSensor().setIsHardwareDetected(true);
        // With the lock type stored as Patron, the decoy password screen started below must be the
        // pattern screen.
        setSecurity(ManejadorPreferences.variablePassConfigurable, "Patron");
        ConfigActivity screen = settings();
        ((Switch) screen.findViewById(R.id.switchAlarmaIntruso)).setChecked(true);
        assertEquals("S", security("AlertaIntruso"));
        Switch huella = screen.findViewById(R.id.switchHuella);
        assertEquals(View.VISIBLE, huella.getVisibility());
        huella.setChecked(true);
        assertEquals("S", security("DesbloqueoHuella"));

        Switch falso = screen.findViewById(R.id.switchModoFalso);
        falso.setChecked(true);
        // Starts the lock setup that matches the stored type, with Falso = "S" so the new secret
        // is saved as the decoy.
        screen.AsignarPassFalfo(null);
        Intent decoy = nextStarted();
        assertEquals(ActivityConfigPatron.class.getName(), decoy.getComponent().getClassName());
        assertEquals("S", decoy.getStringExtra("Falso"));

        // The flag is set directly so that turning the switch off has a value to change from "S"
        // to "N".
        setSecurity("ModoFalsoActivo", "S");
        falso.setChecked(false);
        assertEquals("N", security("ModoFalsoActivo"));
    }

    @Test
    public void allowedFailedTriesStayWithinZeroAndTen() {
        // Starting at 9, two increments stop at 10. The second press leaves both the label and the
        // stored value at 10.
        setSecurity("IntentoFallidoPermitido", "9");
        ConfigActivity screen = settings();
        TextView count = screen.findViewById(R.id.textViewCantidadIntendoNumero);
        screen.AumentarFallido(null);
        screen.AumentarFallido(null);
        assertEquals("10", count.getText().toString());
        assertEquals("10", security("IntentoFallidoPermitido"));

        // Starting at 1, two decrements stop at 0. The screen is rebuilt so it reads the new
        // starting value.
        setSecurity("IntentoFallidoPermitido", "1");
        screen = settings();
        count = screen.findViewById(R.id.textViewCantidadIntendoNumero);
        screen.ARestarFallido(null);
        screen.ARestarFallido(null);
        assertEquals("0", count.getText().toString());
        assertEquals("0", security("IntentoFallidoPermitido"));
    }

    @Test
    public void lockTypeAndRecoveryAddressOpenTheirScreensFromSettings() {
        ConfigActivity screen = settings();
        // Drains any launch made while the screen was set up, so the next nextStarted returns the
        // one caused by CambiarBloqueo.
        nextStarted();
        screen.CambiarBloqueo(null);
        // Choosing the PIN option in the lock-type dialog starts ActivityConfigPin marked as
        // opened from settings.
        latestDialog().findViewById(R.id.Pin_dialog).performClick();
        Intent pin = nextStarted();
        assertEquals(ActivityConfigPin.class.getName(), pin.getComponent().getClassName());
        assertEquals("S", pin.getStringExtra("DesdeConfig"));

        screen.Correo(null);
        Intent mail = nextStarted();
        assertEquals(ActivityCorreoRecuperacio.class.getName(), mail.getComponent().getClassName());
        assertEquals("S", mail.getStringExtra("DesdeConfig"));
        // Opening the recovery-address screen also finishes the settings screen.
        assertTrue(screen.isFinishing());
    }
}
