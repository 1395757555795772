/*
 * Collects the static helpers the Robolectric tests share. They reset static state, register
 * content providers for the contacts and media authorities, read and write the security
 * preferences, and simulate input on buttons, pin pads and pattern views. The input helpers end by
 * idling the main looper, so click handlers and posted work finish before a test asserts. Launches
 * and dialogs are read back through Robolectric's shadows.
 */
package com.drarirex.amcompany.hidecontacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.android.billingclient.api.BillingClient;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorADS;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import hoststubs.ContactsStandInProvider;
import hoststubs.MediaStandInProvider;

/** Shared set-up for the start and the tests: the host stand-ins, and a user's hands. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Static state of the app and the stand-ins outlives a test inside Robolectric's sandbox. */
    public static void reset() {
        MainActivity.update = false;
        MainActivity.scrolOculto = null;
        ManejadorADS.ComproNoADS = false;
        ManejadorADS.mostroAdsPos = false;
        // The billing and ad classes are also reset through their own hooks, along with the static
        // fields above.
        BillingClient.resetForTest();
        AdView.resetCountsForTest();
        InterstitialAd.resetCountsForTest();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's address book and media store, which Robolectric lacks. */
    public static void registerHostProviders() {
        // The contacts provider is registered under both authorities because addContact writes
        // through the old Contacts.People URIs, which use the "contacts" authority.
        Robolectric.setupContentProvider(ContactsStandInProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(ContactsStandInProvider.class, "contacts");
        // MediaStore content URIs use the "media" authority.
        Robolectric.setupContentProvider(MediaStandInProvider.class, "media");
    }

    public static void grantContacts() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** A contact as the phone's own contacts app would add it. */
    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Contacts.People.NAME, name);
        Uri person = app().getContentResolver().insert(Contacts.People.CONTENT_URI, values);
        // The values are cleared so the name is not written into the phone row, which is inserted
        // under the new person's phones directory.
        values.clear();
        values.put(Contacts.People.Phones.NUMBER, number);
        app().getContentResolver().insert(Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY), values);
    }

    public static void setSecurity(String key, String value) {
        // Writes into the security preferences file, archivoSeguridad.
        ManejadorPreferences.GuardarMemoriaVirtual(app(), key, value, ManejadorPreferences.archivoSeguridad);
    }

    public static String security(String key) {
        // Passes null as the default, so an absent key returns null and a test can prove that
        // nothing was stored.
        return ManejadorPreferences.ConsultarMemoriaInterna(app(), key, null, ManejadorPreferences.archivoSeguridad);
    }

    public static ShadowFingerprintManager fingerprintSensor() {
        // Extracts Robolectric's shadow of the fingerprint service so a test can set whether
        // hardware is detected.
        return Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    public static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on a background thread. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. On timeout it returns quietly and leaves
        // the caller's assertions to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    public static Intent nextStarted() {
        // Each call removes the intent it returns, so the next call gives the following launch, or
        // null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static String nextStartedName() {
        Intent intent = nextStarted();
        // Returns null when no activity was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText(Dialog dialog) {
        // The app's dialogs carry their message in the text_dialog view.
        return ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the first button under root whose text is exactly text. */
    public static boolean clickText(View root, String text) {
        // Searches depth-first. The first matching button is clicked and the search stops there.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
            idle();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the digits on a pin pad (or calculator keys) one by one. */
    public static void typeKeys(View root, String keys) {
        // Each character is one key, so "123" presses 1, 2 and 3. A missing key throws an
        // AssertionError.
        for (char key : keys.toCharArray()) {
            if (!clickText(root, String.valueOf(key))) {
                throw new AssertionError("no key " + key);
            }
        }
    }

    /** Draws a pattern through the dots with these ids (row * 3 + column), as a finger would. */
    public static void drawPattern(PatternLockView view, int... ids) {
        // A view that was never laid out has zero size, so it is measured and laid out at 600 by
        // 600 pixels to give the dots positions.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 600, 600);
        }
        // Each cell is a third of the padded width or height. A 600-pixel view with no padding
        // gives 200-pixel cells.
        float cellW = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellH = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            // Dot 5 is at column 2, row 1. With 200-pixel cells and no padding its centre is x =
            // 200 * 2.5 = 500 and y = 200 * 1.5 = 300.
            float x = view.getPaddingLeft() + cellW * (ids[i] % 3 + 0.5f);
            float y = view.getPaddingTop() + cellH * (ids[i] / 3 + 0.5f);
            // The first dot is a DOWN event and later dots are MOVE events, all with one
            // timestamp. An UP at the last dot ends the gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == ids.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling lets work posted by the pattern view run before the test reads the message or the
        // preferences.
        idle();
    }
}
