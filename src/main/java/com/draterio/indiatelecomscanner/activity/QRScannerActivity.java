/*
 * Lets a checker pick a gate from a list supplied by the server, then scan a QR code to record an
 * entry at that gate. On start, a POST for the entry list fills the spinner and stores each gate
 * title in shared preferences against its entry id. Choosing a real gate looks that id up into
 * gate_ent_id and makes the scanner image start a ZXing scan when tapped. The scan result arrives
 * in onActivityResult and is sent with the gate id and checker id in a second POST, whose reply
 * fills the name and phone views and switches the status icons. Both requests share the one
 * dialog_progress field.
 */
package com.draterio.indiatelecomscanner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This is used to scan QR Code
public class QRScannerActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The handlers make exactly one of question, succes and error visible to report the latest
     * outcome; qr_code_scanner is the image tapped to start a scan.
     */
    private ImageView qr_code_scanner, question, succes, error;
    private TextView qr_email, qr_phone, qr_name;
    /**
     * Text written into the name, phone and email views when a request or scan fails.
     */
    private String notFound = "Not found";
    /**
     * gate_ent_id holds the entry id of the gate chosen in the spinner and stays null until one is
     * picked; email1 is the scanned value with newlines removed, and it is what the entry request
     * sends.
     */
    private String phone, email, type, name, email1, company, gate_ent_id, dd_id, dd_id1, phone1;
    private Toolbar toolbar;
    private AppSharedPreferences appsharedprefrance;
    private Dialog dialog_progress;
    byte[] decodeEmail, decodeMobile, decodeName;
    private IntentIntegrator qrScan;
    private Spinner spinner;
    /**
     * Spinner labels: index 0 is always the placeholder added in onCreate, followed by gate titles
     * in the order the server lists them.
     */
    List<String> categories;
    private String name1, company_id, decodeCompanyId1;
    byte[] decodeCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);


        toolbar = (Toolbar) findViewById(R.id.qrscanner_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("QR Scanner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        appsharedprefrance = AppSharedPreferences.getsharedprefInstance(this);
        qr_email = (TextView) findViewById(R.id.qr_email);
        qr_phone = (TextView) findViewById(R.id.qr_phone);
        qr_name = (TextView) findViewById(R.id.qr_name);
        question = (ImageView) findViewById(R.id.qustion);
        succes = (ImageView) findViewById(R.id.succes);
        error = (ImageView) findViewById(R.id.error);
        spinner = (Spinner) findViewById(R.id.spinner2);
        qr_code_scanner = (ImageView) findViewById(R.id.qr_code_scanner);
        categories = new ArrayList<String>();
        // onItemSelected compares against this exact text to recognise the placeholder, so the two
        // strings must match.
        categories.add("Select Gate Name");

        // The reply arrives asynchronously, so until then the spinner has no adapter and the
        // scanner image has no click listener.
        getGateName();

        spinner.setOnItemSelectedListener(this);


        // Created once and reused for every scan; initiateScan starts the scanner, and the outcome
        // is delivered to onActivityResult.
        qrScan = new IntentIntegrator(this);
    }


    /**
     * Fetches the gate list with a POST whose only parameter is method=getEnrtyList. A
     * non-cancelable progress dialog stays up until one of the response paths dismisses it.
     */
    private void getGateName() {
        String tag_json_obj = "json_obj_req";
        String url = getResources().getString(R.string.url);
        // Kept in a field so the Volley callbacks, which run later, can dismiss it; the next
        // request replaces the reference.
        dialog_progress = new Dialog(QRScannerActivity.this);
        dialog_progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_progress, null);
        dialog_progress.setContentView(linearLayout);
        ProgressBar bar = (ProgressBar) linearLayout.findViewById(R.id.dialog_progress);
        // Neither the back key nor an outside touch closes it, so the screen stays blocked until a
        // callback runs.
        dialog_progress.setCancelable(false);
        dialog_progress.setCanceledOnTouchOutside(false);
        dialog_progress.show();
        dialog_progress.getWindow().setGravity(Gravity.CENTER);
        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "getEnrtyList");
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        switch (response.optString("status")) {
                            case "success":

                                Toast.makeText(getApplicationContext(), "Please select gate name", Toast.LENGTH_LONG).show();
                                try {
                                    // Each element needs ent_id and title. A missing key throws
                                    // JSONException and ends the loop, and gates added before it
                                    // stay in the spinner.
                                    JSONArray jsonArray = response.getJSONArray("history");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonImageDetails = jsonArray.getJSONObject(i);

                                        String ent_id = jsonImageDetails.getString("ent_id");
                                        String gate_name = jsonImageDetails.getString("title");
                                        // gate title is stored as key for its entry id
                                        appsharedprefrance.putString(gate_name, ent_id);

                                        // If two gates share a title, the later ent_id overwrites
                                        // the earlier one in preferences while the title appears
                                        // twice in the spinner, so both entries resolve to the
                                        // later id.
                                        categories.add(gate_name);

                                        // Rebuilds the adapter after each added gate, so the
                                        // spinner already shows every parsed gate if a later
                                        // element fails.
                                        updateSpinnerList();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dialog_progress.dismiss();
                                break;
                            // A server error status shows the same icons and Not found texts as a
                            // failed scan, even though nothing has been scanned yet.
                            case "error":
                                Toast.makeText(getApplicationContext(), "Please retry", Toast.LENGTH_SHORT).show();
                                question.setVisibility(View.GONE);
                                error.setVisibility(View.VISIBLE);
                                qr_phone.setText(notFound);
                                qr_name.setText(notFound);
                                succes.setVisibility(View.GONE);
                                dialog_progress.dismiss();
                                break;
                        }
                        // Covers any status other than success or error, including a missing one;
                        // dismissing a dialog that is already closed has no effect.
                        dialog_progress.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failure in Volley: the same error display, and the spinner
                // keeps only the placeholder.
                Toast.makeText(getApplicationContext(), "Please retry.", Toast.LENGTH_SHORT).show();
                System.out.println(volleyError);
                question.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                qr_phone.setText(notFound);
                qr_name.setText(notFound);
                succes.setVisibility(View.GONE);
                dialog_progress.dismiss();
            }
        });
        // A new AppController is built for each request. Caching is off, so every call reaches the
        // server rather than reusing an earlier reply.
        AppController appConntroller = new AppController(QRScannerActivity.this);
        jsonObjectRequest.setShouldCache(false);
        appConntroller.addToRequestQueue(jsonObjectRequest, tag_json_obj);


    }

    /**
     * Attaches a new ArrayAdapter over categories to the spinner. The adapter wraps that same
     * list, so it shows whatever the list holds when the spinner draws.
     */
    private void updateSpinnerList() {
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        //set spinner layout
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt("Select Gate Name");
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled in onCreate, closes the activity.
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the result is not from the scanner's request, and the call then passes
        // to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {

            // Null contents mean the scan ended without a code, for example when the user backs
            // out; the question icon is shown again.
            if (result.getContents() == null) {

                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
                question.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                succes.setVisibility(View.GONE);

            } else {
                try {
                    // The scanned text must be a JSON object holding the key below, with a Base64
                    // value. Otherwise the catch block reports "Not Authenticated".
                    JSONObject object = new JSONObject(result.getContents());
                    email = object.getString("ZW1haWxfaWQ=");

                    // Base64.decode throws IllegalArgumentException on malformed input, so a badly
                    // encoded value lands in the catch block below.
                    decodeEmail = Base64.decode(email, Base64.DEFAULT);
                    // The value sent is still the encoded string, with newline characters
                    // stripped; for example "abc\nde" becomes "abcde".
                    email1 = email.replace("\n","");
                    // gate_ent_id comes from the spinner choice. A scan can only be started after
                    // a gate is picked, because the click listener is attached there.
                    sendDataToServer(email1, gate_ent_id);

                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                    question.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    succes.setVisibility(View.GONE);
                    qr_phone.setText(notFound);
                    qr_name.setText(notFound);
                    Toast.makeText(this, "Not Authenticated", Toast.LENGTH_LONG).show();
                }

            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Records the scan as an entry by posting method=entry with email1, the gate's ent_id, and the
     * checker id read from preferences under "id". It uses the same blocking progress dialog as
     * getGateName.
     */
    private void sendDataToServer(final String dd_id, final String ent_id) {
        String tag_json_obj = "json_obj_req";
        String url = getResources().getString(R.string.url);
        dialog_progress = new Dialog(QRScannerActivity.this);
        dialog_progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_progress, null);
        dialog_progress.setContentView(linearLayout);
        ProgressBar bar = (ProgressBar) linearLayout.findViewById(R.id.dialog_progress);
        dialog_progress.setCancelable(false);
        dialog_progress.setCanceledOnTouchOutside(false);
        dialog_progress.show();
        dialog_progress.getWindow().setGravity(Gravity.CENTER);
        Map<String, String> params = new HashMap<String, String>();

        params.put("method", "entry");
        params.put("email_id", email1);
        params.put("ent_id", ent_id);
        params.put("checker_id", appsharedprefrance.getString("id"));
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        switch (response.optString("status")) {
                            case "success":

                                // A success reply supplies the toast message and the name and
                                // phone to show; any of these fields that are absent show as
                                // blank.
                                String message = response.optString("message");
                                String phone = response.optString("dd_phone");
                                String name = response.optString("dd_name");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                qr_name.setText(name);
                                qr_phone.setText(phone);
                                question.setVisibility(View.GONE);
                                error.setVisibility(View.GONE);
                                qr_name.setVisibility(View.VISIBLE);
                                qr_email.setVisibility(View.VISIBLE);
                                qr_phone.setVisibility(View.VISIBLE);
                                succes.setVisibility(View.VISIBLE);
                                dialog_progress.dismiss();
                                break;
                            // Unlike the gate-list error, this one also sets the email view to Not
                            // found and shows the server's own message.
                            case "error":

                                Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
                                question.setVisibility(View.GONE);
                                error.setVisibility(View.VISIBLE);
                                qr_phone.setText(notFound);
                                qr_email.setText(notFound);
                                qr_name.setText(notFound);
                                succes.setVisibility(View.GONE);
                                dialog_progress.dismiss();
                                break;
                        }
                        dialog_progress.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shows Volley's error description directly in the toast.
                Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                System.out.println(volleyError);
                question.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                qr_phone.setText(notFound);
                qr_email.setText(notFound);
                qr_name.setText(notFound);
                succes.setVisibility(View.GONE);
                dialog_progress.dismiss();
            }
        });
        AppController appConntroller = new AppController(QRScannerActivity.this);
        jsonObjectRequest.setShouldCache(false);
        appConntroller.addToRequestQueue(jsonObjectRequest, tag_json_obj);

    }

    /**
     * Enables or disables scanning for each spinner choice. A real gate sets gate_ent_id from
     * preferences and attaches a listener that starts the scan. The placeholder makes the image
     * unclickable and asks for a gate.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
         String item = parent.getItemAtPosition(position).toString();

        if (!item.equals("Select Gate Name")) {

            qr_code_scanner.setClickable(true);
            // Reads the id that getGateName stored under this title; for example, a gate titled
            // Main Gate with ent_id 3 was stored as Main Gate→3, so this returns 3.
            gate_ent_id = appsharedprefrance.getString(item);

            // setOnClickListener also makes the view clickable, and each choice replaces the
            // previous listener. The gate id is not captured here: it is read from the field when
            // the scan result arrives.
            qr_code_scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrScan.initiateScan();
                }
            });
        } else {
            // A listener attached by an earlier gate choice stays in place, but with clicking
            // turned off it no longer fires.
            qr_code_scanner.setClickable(false);
            Toast.makeText(this, "Please select gate name", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only changes the prompt text; gate_ent_id and the scanner listener keep their previous
        // state.
        spinner.setPrompt("Select Gate Number");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
