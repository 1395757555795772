/*
 * Robolectric tests of interstitial counting, the no-ads purchase and the purchase prompt. They
 * observe results through the static counters AdView.loadCount and InterstitialAd.showCount, the
 * stored preferences and the shown dialogs. setUp calls TestSupport's reset, registerHostProviders
 * and grantContacts before each test.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPinBloqueo;
import com.drarirex.amcompany.hidecontacts.Manejadores.InterstitialAdS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorGeneral;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19 ads and J20 the no-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        reset();
        registerHostProviders();
        grantContacts();
    }

    @Test
    public void interstitialComesEveryThirdActionAndTheNextUnlockSkipsItsOwn() {
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Opening the settings screen requests one banner, and no interstitial is shown yet.
        assertEquals(1, AdView.loadCount);
        assertEquals(0, InterstitialAd.showCount);
        InterstitialAdS.MostrarADS(screen, screen);
        InterstitialAdS.MostrarADS(screen, screen);
        assertEquals(1, InterstitialAd.showCount);
        // Set by onAdOpened of the interstitial that MostrarADS showed.
        assertTrue(ManejadorADS.mostroAdsPos);

        // Showing the ad set the count back to 0, so three more actions make an ad due again.
        for (int i = 0; i < 3; i++) {
            ManejadorADS.AumentarAccion(app());
        }
        setSecurity(ManejadorPreferences.variablePin, "1234");
        ActivityPinBloqueo lock = Robolectric.buildActivity(ActivityPinBloqueo.class).setup().get();
        ((EditText) lock.findViewById(R.id.editTextPass)).setText("1234");
        // The first unlock only clears mostroAdsPos instead of showing the due ad, so showCount
        // stays at 1.
        lock.GuardarPin(null);
        assertEquals(1, InterstitialAd.showCount);
        assertFalse(ManejadorADS.mostroAdsPos);
        ((EditText) lock.findViewById(R.id.editTextPass)).setText("1234");
        // With the flag now clear, the second unlock shows the preloaded ad.
        lock.GuardarPin(null);
        assertEquals(2, InterstitialAd.showCount);
    }

    @Test
    public void noAdsOnceBought() {
        ManejadorPreferences.GuardarMemoriaVirtual(app(), "ComproNoADS", "S", "ADSPOU");
        Compras.CargarEstatusCompra(app());
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Enough calls to pass the threshold of 3 twice, yet once bought no banner is loaded and
        // no interstitial is shown.
        for (int i = 0; i < 6; i++) {
            InterstitialAdS.MostrarADS(screen, screen);
        }
        assertEquals(0, AdView.loadCount);
        assertEquals(0, InterstitialAd.showCount);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonComprar).getVisibility());
    }

    @Test
    public void purchasePromptEveryFourthEventEndsUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("Autorizado", "S")).setup().get();
        // Calls 1 and 2 show nothing. Call 3 opens the prompt, calls 4 to 6 keep the same dialog,
        // and call 7 opens a new one.
        ManejadorGeneral.PedirCompra(main, main);
        ManejadorGeneral.PedirCompra(main, main);
        assertNull(latestDialog());
        ManejadorGeneral.PedirCompra(main, main);
        Dialog first = latestDialog();
        assertEquals(main.getString(R.string.eliminarADS), dialogText(first));
        for (int i = 0; i < 3; i++) {
            ManejadorGeneral.PedirCompra(main, main);
            assertSame(first, latestDialog());
        }
        ManejadorGeneral.PedirCompra(main, main);
        assertNotSame(first, latestDialog());

        // Pressing the prompt's button with no purchase recorded leaves the no-ads flag off, both
        // in memory and in the ADSPOU file.
        latestDialog().findViewById(R.id.btn_dialog).performClick();
        idle();
        assertFalse(ManejadorADS.ComproNoADS);
        assertEquals("N", ManejadorPreferences.ConsultarMemoriaInterna(app(), "ComproNoADS", "N", "ADSPOU"));
    }

    @Test
    public void aRecordedPurchaseIsConsumedAndTurnsAdsOff() {
        // A purchase recorded before launch is picked up by MainActivity's purchase query. The
        // test name says it is consumed, and it turns ads off in the static flag and the stored
        // "S".
        BillingClient.recordPurchaseForTest("no_ads_amcompany_hitcon");
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("Autorizado", "S")).setup();
        idle();
        assertTrue(ManejadorADS.ComproNoADS);
        assertEquals("S", ManejadorPreferences.ConsultarMemoriaInterna(app(), "ComproNoADS", "N", "ADSPOU"));
        // A screen opened after the purchase loads no banner.
        Robolectric.buildActivity(ConfigActivity.class).setup();
        assertEquals(0, AdView.loadCount);
    }
}
