/*
 * Shows the current user's entry history as a list. onCreate reads the id saved at login and calls
 * sendDataToServer with the entryHistory method. The success callback walks the history array,
 * splits each entry_time into a date and a time, and reorders the date from year-month-day to
 * day-month-year. It then appends a DataModel to dataModels. showListmethod hands that list to a
 * new HistoryAdapter on the ListView.
 */
package com.draterio.indiatelecomscanner.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.adapter.HistoryAdapter;
import com.draterio.indiatelecomscanner.model.DataModel;
import com.draterio.indiatelecomscanner.network.AppController;
import com.draterio.indiatelecomscanner.network.CustomRequest;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    private HistoryAdapter adapter;
    /**
     * Created empty in onCreate. Only the success callback appends to it, and showListmethod
     * always shows the whole list built so far.
     */
    ArrayList<DataModel> dataModels;
    private Dialog dialog_progress;
    /**
     * Holds the most recently formatted date. The loop writes it just before building each
     * DataModel.
     */
    private String finalDate;
    ListView listView;
    private AppSharedPreferences sharedpreferance;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        this.toolbar = (Toolbar) findViewById(R.id.history_toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitle("History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.sharedpreferance = AppSharedPreferences.getsharedprefInstance(this);
        this.dataModels = new ArrayList<>();
        this.listView = (ListView) findViewById(R.id.listview);
        String method = "entryHistory";
        // The id saved at login is sent to the server as checker_id.
        String id = this.sharedpreferance.getString("id");
        // The request starts as the screen opens, so the progress dialog appears at once.
        sendDataToServer(method, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Posts the given method with id as checker_id while a non-cancellable progress dialog is
     * shown. On a success status it fills the list from the history array, and on an error status
     * it shows the server's message.
     */
    private void sendDataToServer(String method, String id) {
        final String tag_json_obj = "json_obj_req";
        String url = getResources().getString(R.string.url);
        this.dialog_progress = new Dialog(this);
        this.dialog_progress.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.dialog_progress.setContentView(dialogLayout);
        ProgressBar my_progress = (ProgressBar) dialogLayout.findViewById(R.id.dialog_progress);
        this.dialog_progress.setCancelable(false);
        this.dialog_progress.setCanceledOnTouchOutside(false);
        this.dialog_progress.show();
        this.dialog_progress.getWindow().setGravity(Gravity.CENTER);
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("checker_id", id);
        final CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                Log.d("onResponse: ", String.valueOf(response));
                switch (response.optString("status")) {
                    case "success":
                        try {
                            // A missing history key, or an element without dd_name or entry_time,
                            // throws JSONException and ends the loop. Entries added before that
                            // point stay in the list.
                            JSONArray history = response.getJSONArray("history");
                            for (int i = 0; i < history.length(); i++) {
                                JSONObject single_event = history.getJSONObject(i);
                                String dd_name = single_event.getString("dd_name");
                                String entry_time = single_event.getString("entry_time");
                                // entry_time is "yyyy-MM-dd <time>"
                                int index = entry_time.indexOf(" ");
                                // Worked example: if the first space is at position 10, date takes
                                // characters 0 through 9 and time takes everything after the
                                // space.
                                String date = entry_time.substring(0, index);
                                String time = entry_time.substring(index + 1);
                                // Locale.US keeps the parsing and the formatted digits independent
                                // of the device locale.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                try {
                                    Date newDate = sdf.parse(date);
                                    // Only the order of the fields changes. The time part is
                                    // passed on exactly as the server sent it.
                                    HistoryActivity.this.finalDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(newDate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HistoryActivity.this.dataModels.add(new DataModel(dd_name, HistoryActivity.this.finalDate, time));
                                // The adapter is rebuilt after each appended entry, so when the
                                // loop ends the ListView holds an adapter over the full list.
                                HistoryActivity.this.showListmethod();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HistoryActivity.this.dialog_progress.dismiss();
                        break;
                    case "error":
                        Toast.makeText(HistoryActivity.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
                        HistoryActivity.this.dialog_progress.dismiss();
                        break;
                    default:
                        break;
                }
                // Closes the dialog for every status, including unknown ones that the switch
                // ignores.
                HistoryActivity.this.dialog_progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(HistoryActivity.this.getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                System.out.println(volleyError);
                // On failure the list stays empty, and the toast is the only sign of why.
                HistoryActivity.this.dialog_progress.dismiss();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        new AppController(this).addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Gives the ListView a new adapter over the same dataModels list, built with the application
     * context rather than the activity.
     */
    private void showListmethod() {
        this.adapter = new HistoryAdapter(this.dataModels, getApplicationContext());
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and finish then makes sure the screen closes.
        super.onBackPressed();
        finish();
    }
}
