/*
 * Drives the recovery flow of OlvidoPassActivity. A typed address is compared with the stored
 * recovery address, and on a match a pin is mailed over SMTP and the screen moves to the pin step.
 * The first test runs a GreenMail SMTP server. The second runs none, so the send fails.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.OlvidoPassActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J11: the recovery pin mailed to the stored address, over SMTP on this machine (res/values/smtp.xml). */
@RunWith(RobolectricTestRunner.class)
public class RecoveryMailTest {

    @Before
    public void setUp() {
        reset();
        setSecurity("gmail", "ana@correo.com");
    }

    private OlvidoPassActivity send(String address) throws InterruptedException {
        OlvidoPassActivity screen = Robolectric.buildActivity(OlvidoPassActivity.class).setup().get();
        OlvidoPassActivity.editTextCorreo.setText(address);
        // The send finishes off the main thread, so the helper waits until the progress bar is no
        // longer visible. idleUntil gives up after about five seconds.
        screen.ValidarCorreo(null);
        idleUntil(() -> screen.bar.getVisibility() != View.VISIBLE);
        return screen;
    }

    @Test
    public void storedAddressGetsAPinThatOffersANewLock() throws Exception {
        GreenMail server = new GreenMail(ServerSetupTest.SMTP);
        // The server is stopped in finally so its port is freed even when an assertion fails.
        server.start();
        try {
            OlvidoPassActivity screen = send("otra@correo.com");
            assertEquals(screen.getString(R.string.CorreoNoConside), dialogText(latestDialog()));
            assertEquals(0, server.getReceivedMessages().length);

            screen = send("ana@correo.com");
            assertTrue(server.waitForIncomingEmail(5000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals("ana@correo.com", mail.getAllRecipients()[0].toString());
            // The pin is taken from the mail body as six digits from 1 to 9 standing alone as a
            // word.
            Matcher pin = Pattern.compile("\\b[1-9]{6}\\b").matcher(GreenMailUtil.getBody(mail));
            assertTrue(pin.find());
            assertEquals(View.VISIBLE, OlvidoPassActivity.editTextPin.getVisibility());
            assertEquals(View.INVISIBLE, OlvidoPassActivity.editTextCorreo.getVisibility());

            // The wrong pin is built to differ from the real one. It is 111111, or 222222 when the
            // mailed pin happens to be 111111.
            OlvidoPassActivity.editTextPin.setText("111111".equals(pin.group()) ? "222222" : "111111");
            screen.ValidarPin(null);
            assertEquals(screen.getString(R.string.PinIncorrecto), dialogText(latestDialog()));

            OlvidoPassActivity.editTextPin.setText(pin.group());
            screen.ValidarPin(null);
            // The correct pin opens the dialog that offers a new lock, recognised by its
            // Pin_dialog option.
            assertNotNull(latestDialog().findViewById(R.id.Pin_dialog));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerShowsTheErrorAndKeepsTheAddressStep() throws Exception {
        // With no server listening the send fails. The error dialog shows and the address field
        // stays visible.
        OlvidoPassActivity screen = send("ana@correo.com");
        assertEquals(screen.getString(R.string.CorreoNoEnviado), dialogText(latestDialog()));
        assertEquals(View.VISIBLE, OlvidoPassActivity.editTextCorreo.getVisibility());
    }
}
