/*
 * Signs a user in with email and password, then opens MainActivity. If preferences already mark
 * the user as logged in, onCreate starts MainActivity straight away. Otherwise the submit button
 * and the keyboard action on the email field both validate the inputs, check connectivity through
 * ConnectionDetector and call ApicallData. ApicallData posts loginGateKeeper. On success it stores
 * the returned profile in AppSharedPreferences, sets the login flags, opens MainActivity and
 * finishes. Leaving the screen by back takes two presses within two seconds.
 */
package com.draterio.indiatelecomscanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.network.AppController;
import com.draterio.indiatelecomscanner.network.ConnectionDetector;
import com.draterio.indiatelecomscanner.network.CustomRequest;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener {
    private static final String TAG = "ActivityLogin";
    private static int count = 0;
    /**
     * A shake animation loaded once in onCreate and replayed on each field that fails validation.
     */
    private Animation animation;
    private String CurrentToken;
    private ConnectionDetector connectionDetector;
    /**
     * Rebuilt on every ApicallData call. The callbacks dismiss whichever dialog was stored last.
     */
    private Dialog dialog_progress;
    private EditText email;
    private String my_mail;
    private EditText pass;
    private AppSharedPreferences sharedpreferance;
    private String[] tableNAme;
    /**
     * Stays true for two seconds after a first back press. onBackPressed reads and arms it.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedpreferance = AppSharedPreferences.getsharedprefInstance(this);
        // A stored login skips the form.
        if (this.sharedpreferance.isLogin()) {
            Intent mainIntent = new Intent(getApplication(), MainActivity.class);
            startActivity(mainIntent);
            // finish only schedules the close, so onCreate still goes on to inflate the form
            // below.
            finish();
        }
        setContentView(R.layout.activity_login);
        this.email = (EditText) findViewById(R.id.login_email);
        this.pass = (EditText) findViewById(R.id.login_pass);
        Button submit = (Button) findViewById(R.id.login_submit_btn);
        this.connectionDetector = new ConnectionDetector(this);
        this.animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        submit.setOnClickListener(this);
        this.email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard action of the email field. The outer test rules out only
                // the case where both fields are empty, and each inner check then runs on its own.
                // Unlike onClick, the text is not trimmed here, so a trailing space makes the
                // email pattern fail.
                if (!ActivityLogin.this.pass.getText().toString().contentEquals("") || !ActivityLogin.this.email.getText().toString().contentEquals("")) {
                    if (ActivityLogin.this.pass.getText().toString().contentEquals("")) {
                        ActivityLogin.this.pass.startAnimation(ActivityLogin.this.animation);
                        Toast.makeText(ActivityLogin.this.getApplicationContext(), "All fields are mandatory", Toast.LENGTH_SHORT).show();
                    }
                    if (ActivityLogin.this.email.getText().toString().contentEquals("") || !Patterns.EMAIL_ADDRESS.matcher(ActivityLogin.this.email.getText().toString()).matches()) {
                        ActivityLogin.this.email.startAnimation(ActivityLogin.this.animation);
                        Toast.makeText(ActivityLogin.this.getApplicationContext(), "Invalid email", Toast.LENGTH_SHORT).show();
                    }
                    // A request goes out only when the email matches the pattern and the password
                    // is non-empty, whatever toasts were shown above.
                    if (Patterns.EMAIL_ADDRESS.matcher(ActivityLogin.this.email.getText().toString()).matches() && !ActivityLogin.this.pass.getText().toString().contentEquals("")) {
                        if (ActivityLogin.this.connectionDetector.isConnectintoInternet()) {
                            ActivityLogin.this.ApicallData();
                        } else {
                            Toast.makeText(ActivityLogin.this.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Both fields are empty, so both shake and no message is shown.
                    ActivityLogin.this.pass.startAnimation(ActivityLogin.this.animation);
                    ActivityLogin.this.email.startAnimation(ActivityLogin.this.animation);
                }
                // Returning true consumes the action, so the keyboard's default handling for it
                // does not run.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit_btn:
                // Both fields are blank after trimming, so both shake and the method stops without
                // a toast.
                if (this.pass.getText().toString().trim().contentEquals("") && this.email.getText().toString().trim().contentEquals("")) {
                    this.pass.startAnimation(this.animation);
                    this.email.startAnimation(this.animation);
                    return;
                }
                // The password and email checks are independent, so both can fire on one tap.
                // Example: the email abc with an empty password shakes both fields and shows both
                // toasts.
                if (this.pass.getText().toString().trim().contentEquals("")) {
                    this.pass.startAnimation(this.animation);
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_SHORT).show();
                }
                if (this.email.getText().toString().trim().contentEquals("") || !Patterns.EMAIL_ADDRESS.matcher(this.email.getText().toString().trim()).matches()) {
                    this.email.startAnimation(this.animation);
                    Toast.makeText(getApplicationContext(), "Invalid email", Toast.LENGTH_SHORT).show();
                }
                // Only a trimmed email that matches the pattern, together with a non-empty trimmed
                // password, reaches the network step.
                if (Patterns.EMAIL_ADDRESS.matcher(this.email.getText().toString().trim()).matches() && !this.pass.getText().toString().trim().contentEquals("")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the focused view's window token before the
                    // progress dialog appears.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    if (this.connectionDetector.isConnectintoInternet()) {
                        ApicallData();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                    // Returns whether or not a request was sent, because the connectivity check
                    // above already told the user when it was not.
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Posts loginGateKeeper with the trimmed email and password while a non-cancellable progress
     * dialog blocks the screen. On a success status it copies the package object's name, email, id
     * and phone into preferences, sets the login flags, opens MainActivity and finishes this
     * screen.
     */
    private void ApicallData() {
        final String tag_json_obj = "json_obj_req";
        // Credentials are sent as form parameters in the request body
        String url = "https://www.telecom-portal.example/adminapi/index.php";
        Map<String, String> params = new HashMap<>();
        params.put("method", "loginGateKeeper");
        params.put("email", this.email.getText().toString().trim());
        params.put("password", this.pass.getText().toString().trim());
        this.dialog_progress = new Dialog(this);
        this.dialog_progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.dialog_progress.setContentView(dialogLayout);
        ProgressBar my_progress = (ProgressBar) dialogLayout.findViewById(R.id.dialog_progress);
        // The user cannot dismiss the dialog, so it stays until a callback closes it.
        this.dialog_progress.setCancelable(false);
        this.dialog_progress.setCanceledOnTouchOutside(false);
        this.dialog_progress.show();
        this.dialog_progress.getWindow().setGravity(Gravity.CENTER);
        final CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                // Any status other than "success" or "error" only dismisses the dialog.
                switch (response.optString("status")) {
                    case "success":
                        String message = response.optString("message");
                        Toast.makeText(ActivityLogin.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        try {
                            // getJSONObject throws if package is missing or is not an object. The
                            // catch then skips every preference write, and the login screen stays
                            // open.
                            JSONObject packageObject = response.getJSONObject("package");
                            // optString gives empty strings for missing fields, so a partial
                            // profile is still stored.
                            String name = packageObject.optString("name");
                            String email = packageObject.optString("email");
                            String id = packageObject.optString("id");
                            String phone = packageObject.optString("phone");
                            ActivityLogin.this.sharedpreferance.putString("name", name);
                            ActivityLogin.this.sharedpreferance.putString("email", email);
                            // The stored id is what HistoryActivity later sends as checker_id.
                            ActivityLogin.this.sharedpreferance.putString("id", id);
                            ActivityLogin.this.sharedpreferance.putString("phone", phone);
                            Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                            // Two separate markers are written: the userloginstaus key here and
                            // the flag set through setLogin on the next line.
                            ActivityLogin.this.sharedpreferance.putBoolean("userloginstaus", true);
                            AppSharedPreferences.getsharedprefInstance(ActivityLogin.this).setLogin(true);
                            ActivityLogin.this.startActivity(intent);
                            // RESULT_OK reaches a caller only if this screen was started for a
                            // result. finish then takes the login screen off the back stack.
                            ActivityLogin.this.setResult(RESULT_OK);
                            ActivityLogin.this.finish();
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    case "error":
                        // An error status keeps the form as it is, so the user can correct the
                        // input and try again.
                        Toast.makeText(ActivityLogin.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Runs after every status, including an unknown one that the switch ignores and a
                // success where finish has already been requested.
                ActivityLogin.this.dialog_progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityLogin.this.getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                System.out.println(volleyError);
                // Only a toast and the dismiss happen here. The typed email and password stay in
                // place for a retry.
                ActivityLogin.this.dialog_progress.dismiss();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        new AppController(this).addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set closes the screen.
        if (this.doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        // The first press arms the flag and shows a warning, and the delayed task clears it after
        // 2000 ms. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
        // only show the toast twice.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler is bound to the looper of the thread it is created on, which here is the UI
        // thread, so the reset runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityLogin.this.doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
