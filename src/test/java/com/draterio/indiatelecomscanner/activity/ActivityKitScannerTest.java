/*
 * Drives ActivityKitScanner against the portal. A known distributor's code must show the success
 * panel with the distributor's details. An unknown email, a payload without the email key and a
 * value that is not Base64 must each show the error state and the matching toast.
 */
package com.draterio.indiatelecomscanner.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.draterio.indiatelecomscanner.PortalTestCase;
import com.draterio.indiatelecomscanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivityKitScannerTest extends PortalTestCase {
    private final ActivityKitScanner screen = Robolectric.setupActivity(ActivityKitScanner.class);

    @Test
    public void knownDistributorsKitIsValid() throws Exception {
        scan(screen, R.id.qr_code_scanner_kit, qr("vikram@distributors.example"));
        waitFor(() -> visibility(screen, R.id.succes_kit) == View.VISIBLE);

        assertEquals("Vikram Mobiles", text(screen, R.id.qr_name_kit));
        assertEquals("9820000002", text(screen, R.id.qr_phone_kit));
        assertEquals(View.GONE, visibility(screen, R.id.qustion_kit));
        assertEquals(View.GONE, visibility(screen, R.id.error_kit));
    }

    @Test
    public void unknownAndBadScansShowTheError() throws Exception {
        scan(screen, R.id.qr_code_scanner_kit, qr("nobody@distributors.example"));
        waitFor(() -> visibility(screen, R.id.error_kit) == View.VISIBLE);
        assertEquals("Kit not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(screen, R.id.succes_kit));

        // The assertion straight after scan, with no waitFor, relies on this payload being
        // rejected at once, before any request.
        scan(screen, R.id.qr_code_scanner_kit, "{\"name\":\"no email\"}");
        assertEquals("Not Authenticated", ShadowToast.getTextOfLatestToast());
        for (int field : new int[]{R.id.qr_name_kit, R.id.qr_email_kit, R.id.qr_phone_kit}) {
            assertEquals("Not found", text(screen, field));
        }

        // Clearing the toasts first means the next assertion cannot pass on the identical toast
        // from the previous scan.
        ShadowToast.reset();
        // The key is present but its value, five characters long, is not a whole Base64 string,
        // which is another path to the same toast.
        scan(screen, R.id.qr_code_scanner_kit, "{\"ZW1haWxfaWQ=\":\"ABCDE\"}");
        assertEquals("Not Authenticated", ShadowToast.getTextOfLatestToast());
    }
}
