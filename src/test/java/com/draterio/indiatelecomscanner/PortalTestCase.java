/*
 * Base class of the Robolectric tests that talk to the portal: a fresh portal server is started
 * before each test and stopped after it. waitFor lets main-thread responses reach the screens.
 * scan clicks a scanner and feeds the started scan activity a result, and qr builds the JSON a
 * distributor's code holds. The remaining helpers read a view's visibility or text by id.
 */
package com.draterio.indiatelecomscanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStub;

/**
 * Runs each test with the portal stand-in up, started after Robolectric has set the test up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {
    protected PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper, where Volley answers, until done holds; at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the loop ends early as soon as done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting once more makes a timeout fail the test instead of returning silently.
        assertTrue(done.getAsBoolean());
    }

    /** Taps the scanner icon and hands back what the camera's scanner would return. */
    public static void scan(Activity screen, int scanner, String contents) {
        screen.findViewById(scanner).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // A null content means a cancelled scan: the result has no extra and is returned as
        // RESULT_CANCELED.
        if (contents != null) {
            data.putExtra("SCAN_RESULT", contents);
        }
        shadowOf(screen).receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** A distributor's QR payload: the Base64 of the email under its key. */
    public static String qr(String email) {
        // Base64.DEFAULT ends its output with a newline, which is escaped as \n so that the JSON
        // string stays valid.
        return "{\"ZW1haWxfaWQ=\":\"" + Base64.encodeToString(email.getBytes(), Base64.DEFAULT).replace("\n", "\\n") + "\"}";
    }

    public static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
