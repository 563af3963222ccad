/*
 * Checks the login screen against the portal. Correct credentials open MainActivity, finish the
 * login screen and save the profile and the login flag. A wrong password sent through the
 * keyboard's done action shows the portal's message and changes nothing. Empty, blank or malformed
 * fields and a missing network send no request. A stored login flag skips the form, and leaving
 * needs two back presses within 2 s.
 */
package com.draterio.indiatelecomscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draterio.indiatelecomscanner.PortalTestCase;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginTest extends PortalTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call sets up a fresh ActivityLogin, though preferences and toasts persist across calls
     * within one test.
     */
    private ActivityLogin typed(String email, String password) {
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        EditText emailField = login.findViewById(R.id.login_email);
        emailField.setText(email);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        // The field being typed in holds the focus, as on a device.
        emailField.requestFocus();
        shadowOf(login).setCurrentFocus(emailField);
        return login;
    }

    @Test
    public void knownCheckerLogsInAndProfileIsSaved() throws Exception {
        ActivityLogin login = typed("ravi@telecom-portal.example", "gate123");
        login.findViewById(R.id.login_submit_btn).performClick();
        // peekNextStartedActivity leaves the intent in place, so the assertion below can still
        // take it with getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login screen must have called finish, so pressing back on the home screen does not
        // return to the form.
        assertTrue(login.isFinishing());
        AppSharedPreferences preferences = AppSharedPreferences.getsharedprefInstance(app);
        assertTrue(preferences.isLogin());
        // These are the keys that QRScannerActivityTest and HistoryActivityTest write directly, as
        // id, instead of logging in.
        assertEquals("11", preferences.getString("id"));
        assertEquals("Ravi Kumar", preferences.getString("name"));
        assertEquals("ravi@telecom-portal.example", preferences.getString("email"));
        assertEquals("9810000011", preferences.getString("phone"));
    }

    @Test
    public void wrongPasswordFromKeyboardActionShowsPortalMessage() throws Exception {
        ActivityLogin login = typed("ravi@telecom-portal.example", "wrong");
        ((EditText) login.findViewById(R.id.login_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waiting on this text shows that the response arrived and that its error message reached
        // the toast.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        // No screen was started after the failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(AppSharedPreferences.getsharedprefInstance(app).isLogin());
    }

    @Test
    public void badInputOrNoNetworkSendsNothing() {
        // With both fields empty, each field gets an animation and no toast appears, unlike the
        // blank password below.
        ActivityLogin empty = typed("", "");
        empty.findViewById(R.id.login_submit_btn).performClick();
        assertNotNull(empty.findViewById(R.id.login_email).getAnimation());
        assertNotNull(empty.findViewById(R.id.login_pass).getAnimation());
        assertNull(ShadowToast.getLatestToast());
        // A password of one space is not empty, yet the mandatory-fields toast still appears.
        typed("ravi@telecom-portal.example", " ").findViewById(R.id.login_submit_btn).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        // An address without an @ is rejected locally with its own toast.
        typed("ravi.telecom-portal", "gate123").findViewById(R.id.login_submit_btn).performClick();
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector reports false, so even valid input is stopped
        // before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typed("ravi@telecom-portal.example", "gate123").findViewById(R.id.login_submit_btn).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The progress dialog opens with each request; none was made.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFlagOpensHomeStraightAway() {
        // Only the flag is stored, with no profile, and that alone makes ActivityLogin forward to
        // home during setup.
        AppSharedPreferences.getsharedprefInstance(app).setLogin(true);
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void launcherOpensLoginAndTwoBackPressesWithin2sLeave() {
        // The manifest's launcher intent must name ActivityLogin, so the app opens on the login
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityLogin.class.getName(), launch.getComponent().getClassName());
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launch).setup().get();

        login.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Idling past 2000 ms lets the first press expire. The next press then counts as a first
        // press again, and only the third, within 2 s of it, finishes the screen.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
