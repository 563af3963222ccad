/*
 * Lets the user scan a kit's QR code and checks that kit with the server. A tap on the scanner
 * image starts a ZXing scan. onActivityResult parses the scanned text as JSON, Base64-decodes one
 * field into decodeEmail and hands the raw field to sendDataToServer. That method blocks the
 * screen with a progress dialog and posts a validateKit request. Its callbacks then switch between
 * the question, success and error icons and fill or reset the name, phone and email text views.
 * decodeEmail is the state they share, so it must be set before the request goes out.
 */
package com.draterio.indiatelecomscanner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.network.AppController;
import com.draterio.indiatelecomscanner.network.CustomRequest;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityKitScanner extends AppCompatActivity {
    private AppSharedPreferences appsharedprefrance;
    private String company_kit;
    private String dd_id_kit;
    private String dd_id_kit1;
    private Dialog dialog_progress;
    private String email_kit;
    private String email_kit1;
    private ImageView error_kit;
    private String name_kit;
    private String phone_kit;
    /**
     * Created at the end of onCreate. The click listener reads it only when the image is tapped,
     * so it already exists by the time any scan can start.
     */
    private IntentIntegrator qrScan;
    private ImageView qr_code_scanner_kit;
    private TextView qr_email_kit;
    private TextView qr_name_kit;
    private TextView qr_phone_kit;
    private ImageView question_kit;
    private ImageView succes_kit;
    private Toolbar toolbar;
    private String type_kit;
    /**
     * Placeholder written into all three text views on every failure path, so stale values from an
     * earlier scan are cleared.
     */
    private String notFound = "Not found";
    /**
     * Set in onActivityResult before the request is sent and read later by the success callback to
     * show the email.
     */
    byte[] decodeEmail;
    byte[] decodeName;
    byte[] decodeMobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kit_scanner);
        this.toolbar = (Toolbar) findViewById(R.id.kit_toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitle("Kit Scanner");
        // setSupportActionBar must run first, otherwise getSupportActionBar would return null on
        // these calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.appsharedprefrance = AppSharedPreferences.getsharedprefInstance(this);
        this.qr_email_kit = (TextView) findViewById(R.id.qr_email_kit);
        this.qr_phone_kit = (TextView) findViewById(R.id.qr_phone_kit);
        this.qr_name_kit = (TextView) findViewById(R.id.qr_name_kit);
        this.question_kit = (ImageView) findViewById(R.id.qustion_kit);
        this.succes_kit = (ImageView) findViewById(R.id.succes_kit);
        this.error_kit = (ImageView) findViewById(R.id.error_kit);
        this.qr_code_scanner_kit = (ImageView) findViewById(R.id.qr_code_scanner_kit);
        this.qr_code_scanner_kit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initiateScan launches the scanner activity, and its result comes back through
                // onActivityResult below.
                ActivityKitScanner.this.qrScan.initiateScan();
            }
        });
        this.qrScan = new IntentIntegrator(this);
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, simply closes the screen and
     * reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, and that
        // case goes to the superclass at the bottom.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled or read nothing, so the screen goes back
            // to the neutral question icon.
            if (result.getContents() == null) {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
                this.question_kit.setVisibility(View.VISIBLE);
                this.error_kit.setVisibility(View.GONE);
                this.succes_kit.setVisibility(View.GONE);
            } else {
                try {
                    // The scanned text must be a JSON object containing this key, with a Base64
                    // value. Non-JSON text, a missing key or a value that isn't Base64 goes to the
                    // catch block and shows the error state.
                    JSONObject obj = new JSONObject(result.getContents());
                    this.email_kit = obj.getString("ZW1haWxfaWQ=");
                    this.email_kit1 = this.email_kit.replace("\n", "");
                    // decodeEmail must be filled before sendDataToServer, because the success
                    // callback reads it when showing the email.
                    this.decodeEmail = Base64.decode(this.email_kit, Base64.DEFAULT);
                    // The field value is sent exactly as scanned. The newline-stripped copy above
                    // is not passed on; the decoded one is shown once the kit is valid.
                    sendDataToServer(this.email_kit);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                    this.question_kit.setVisibility(View.GONE);
                    this.error_kit.setVisibility(View.VISIBLE);
                    this.succes_kit.setVisibility(View.GONE);
                    // The fields are reset here so a previous successful result is not left
                    // showing beside the error icon.
                    this.qr_phone_kit.setText(this.notFound);
                    this.qr_email_kit.setText(this.notFound);
                    this.qr_name_kit.setText(this.notFound);
                    Toast.makeText(this, "Not Authenticated", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Results for any other request code get the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts validateKit with the scanned text as email_id. The parameter shadows the email_kit
     * field, but both hold the same text here. Each call builds a new progress dialog and stores
     * it in dialog_progress, and whichever callback runs later dismisses that stored dialog.
     */
    private void sendDataToServer(String email_kit) {
        final String tag_json_obj = "json_obj_req";
        // The endpoint is read from the url string resource, not written into the code.
        String url = getResources().getString(R.string.url);
        this.dialog_progress = new Dialog(this);
        // Window features must be requested before setContentView, or the window throws.
        this.dialog_progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background leaves only the inflated progress layout visible.
        this.dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.dialog_progress.setContentView(dialogLayout);
        ProgressBar my_progress = (ProgressBar) dialogLayout.findViewById(R.id.dialog_progress);
        // Neither back nor a touch outside can close the dialog, so only one of the two callbacks
        // removes it.
        this.dialog_progress.setCancelable(false);
        this.dialog_progress.setCanceledOnTouchOutside(false);
        this.dialog_progress.show();
        // Gravity is set on the window after show, which centres the dialog on screen.
        this.dialog_progress.getWindow().setGravity(Gravity.CENTER);
        Map<String, String> params = new HashMap<>();
        params.put("method", "validateKit");
        params.put("email_id", email_kit);
        final CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                // optString returns an empty string when status is missing, so such a response
                // lands in the default branch.
                switch (response.optString("status")) {
                    case "success": {
                        String message = response.optString("message");
                        // Missing keys give empty strings, so the name or phone view can end up
                        // blank instead of the call failing.
                        String dd_mobile = response.optString("dd_phone");
                        String dd_name = response.optString("dd_name");
                        Toast.makeText(ActivityKitScanner.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        ActivityKitScanner.this.qr_name_kit.setText(dd_name);
                        ActivityKitScanner.this.qr_phone_kit.setText(dd_mobile);
                        // The bytes decoded in onActivityResult are turned back into text with the
                        // platform default charset.
                        ActivityKitScanner.this.qr_email_kit.setText(new String(ActivityKitScanner.this.decodeEmail));
                        ActivityKitScanner.this.question_kit.setVisibility(View.GONE);
                        ActivityKitScanner.this.error_kit.setVisibility(View.GONE);
                        ActivityKitScanner.this.qr_name_kit.setVisibility(View.VISIBLE);
                        ActivityKitScanner.this.qr_email_kit.setVisibility(View.VISIBLE);
                        ActivityKitScanner.this.qr_phone_kit.setVisibility(View.VISIBLE);
                        ActivityKitScanner.this.succes_kit.setVisibility(View.VISIBLE);
                        ActivityKitScanner.this.dialog_progress.dismiss();
                        break;
                    }
                    case "error":
                        // The server's message is shown. Unlike the other failure paths, this one
                        // leaves the three text views holding whatever they showed before.
                        Toast.makeText(ActivityKitScanner.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
                        ActivityKitScanner.this.question_kit.setVisibility(View.GONE);
                        ActivityKitScanner.this.error_kit.setVisibility(View.VISIBLE);
                        ActivityKitScanner.this.succes_kit.setVisibility(View.GONE);
                        ActivityKitScanner.this.dialog_progress.dismiss();
                        break;
                    default:
                        // An unknown status changes no views, but the dismiss after the switch
                        // still closes the dialog.
                        break;
                }
                // Runs for every status. Dismissing a dialog that is already dismissed has no
                // further effect, so the earlier dismiss calls do no harm.
                ActivityKitScanner.this.dialog_progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley sends network failures, timeouts and non-success HTTP replies here as a
                // VolleyError, and its toString is what the user sees.
                Toast.makeText(ActivityKitScanner.this.getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                System.out.println(volleyError);
                ActivityKitScanner.this.question_kit.setVisibility(View.GONE);
                ActivityKitScanner.this.error_kit.setVisibility(View.VISIBLE);
                ActivityKitScanner.this.qr_phone_kit.setText(ActivityKitScanner.this.notFound);
                ActivityKitScanner.this.qr_email_kit.setText(ActivityKitScanner.this.notFound);
                ActivityKitScanner.this.qr_name_kit.setText(ActivityKitScanner.this.notFound);
                ActivityKitScanner.this.succes_kit.setVisibility(View.GONE);
                ActivityKitScanner.this.dialog_progress.dismiss();
            }
        });
        // Caching is off so that each scan reaches the server instead of reusing a stored reply.
        jsonObjectRequest.setShouldCache(false);
        // A fresh AppController is built with this activity on each call and takes the request
        // along with its tag.
        new AppController(this).addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and finish then makes sure the screen closes.
        super.onBackPressed();
        finish();
    }
}
