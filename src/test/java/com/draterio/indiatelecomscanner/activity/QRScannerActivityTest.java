/*
 * Tests the gate entry screen against the portal with checker id 11 stored. The gate spinner is
 * filled from the portal behind a placeholder, and the scanner stays inert while the placeholder
 * is selected. A scan at a chosen gate records an entry with the checker, the gate id and the
 * distributor. Unknown, cancelled and malformed scans each show their own panel.
 */
package com.draterio.indiatelecomscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.draterio.indiatelecomscanner.PortalTestCase;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QRScannerActivityTest extends PortalTestCase {
    private QRScannerActivity screen;

    @Before
    public void openWithGates() throws Exception {
        // The id is stored before the activity is created; the recorded entry checked below must
        // carry it, 11, as checker_id.
        AppSharedPreferences.getsharedprefInstance(RuntimeEnvironment.getApplication()).putString("id", "11");
        screen = Robolectric.setupActivity(QRScannerActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner2);
        // Three items are the placeholder plus the listed gates; waiting here means every test
        // starts with the spinner filled.
        waitFor(() -> spinner.getCount() == 3);
    }

    @Test
    public void gatesFollowThePlaceholderWhichArmsNothing() {
        Spinner spinner = screen.findViewById(R.id.spinner2);
        assertEquals("Select Gate Name", spinner.getItemAtPosition(0));
        assertEquals("Gate 1 North", spinner.getItemAtPosition(1));
        assertEquals("Gate 2 South", spinner.getItemAtPosition(2));

        screen.findViewById(R.id.qr_code_scanner).performClick();
        // With the placeholder selected, clicking the scanner starts no scan activity.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void scanAtSecondGateRecordsEntry() throws Exception {
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(2);
        // The test waits until selecting the gate has left the scanner with a click listener
        // before it scans.
        waitFor(() -> screen.findViewById(R.id.qr_code_scanner).hasOnClickListeners());
        scan(screen, R.id.qr_code_scanner, qr("asha@distributors.example"));
        waitFor(() -> visibility(screen, R.id.succes) == View.VISIBLE);

        assertEquals("Asha Traders", text(screen, R.id.qr_name));
        assertEquals("9820000001", text(screen, R.id.qr_phone));
        assertEquals(View.GONE, visibility(screen, R.id.qustion));
        assertEquals(View.GONE, visibility(screen, R.id.error));
        assertEquals(1, portal.entries().size());
        // Selecting spinner position 2 must be sent as ent_id 4, together with checker 11 and the
        // distributor's name. Field 3, the time, is left out because it varies.
        assertEquals(List.of("11", "4", "Asha Traders"), List.of(portal.entries().get(0)).subList(0, 3));
    }

    @Test
    public void unknownBadAndCancelledScansShowTheirStates() throws Exception {
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        waitFor(() -> screen.findViewById(R.id.qr_code_scanner).hasOnClickListeners());
        scan(screen, R.id.qr_code_scanner, qr("nobody@distributors.example"));
        waitFor(() -> visibility(screen, R.id.error) == View.VISIBLE);
        assertEquals("Not found", text(screen, R.id.qr_name));
        assertEquals(View.GONE, visibility(screen, R.id.qustion));

        // A cancelled scan brings back the question panel and hides the error panel left by the
        // previous scan.
        scan(screen, R.id.qr_code_scanner, null);
        assertEquals(View.VISIBLE, visibility(screen, R.id.qustion));
        assertEquals(View.GONE, visibility(screen, R.id.error));

        // Text that is not JSON is rejected before any request, so the toast and panels can be
        // checked at once.
        scan(screen, R.id.qr_code_scanner, "not json");
        assertEquals("Not Authenticated", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(screen, R.id.error));
        assertEquals(View.GONE, visibility(screen, R.id.succes));
    }
}
