/*
 * Taps each of the home screen's three buttons in turn and checks that the next started intent
 * targets the matching screen. getNextStartedActivity consumes each intent, so every round sees
 * only the one its own click started. No portal is needed, so this class does not extend
 * PortalTestCase.
 */
package com.draterio.indiatelecomscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.draterio.indiatelecomscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.main_qr_scanner, R.id.main_kit_scanner, R.id.main_history};
        Class<?>[] screens = {QRScannerActivity.class, ActivityKitScanner.class, HistoryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
