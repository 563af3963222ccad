/*
 * Records two gate entries for checker 12 with direct entry requests, then opens HistoryActivity.
 * It checks that the list shows both, with the distributor's name and with the stored time split
 * into a day-month-year date and a time.
 */
package com.draterio.indiatelecomscanner.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.draterio.indiatelecomscanner.PortalTestCase;
import com.draterio.indiatelecomscanner.R;
import com.draterio.indiatelecomscanner.network.AppController;
import com.draterio.indiatelecomscanner.network.CustomRequest;
import com.draterio.indiatelecomscanner.sharedpreferences.AppSharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryActivityTest extends PortalTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheCheckersEntries() throws Exception {
        // The checker_id sent below is 12 too, because only entries whose checker id matches the
        // one stored here are expected in the list.
        AppSharedPreferences.getsharedprefInstance(app).putString("id", "12");
        // Two entries recorded the way QRScannerActivity records them.
        AtomicInteger recorded = new AtomicInteger();
        for (String email : new String[]{"asha@distributors.example", "vikram@distributors.example"}) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "entry");
            // Line breaks are stripped here, whereas qr in PortalTestCase escapes them, because
            // this value goes straight into a form field.
            params.put("email_id", Base64.encodeToString(email.getBytes(), Base64.DEFAULT).replace("\n", ""));
            params.put("ent_id", "3");
            params.put("checker_id", "12");
            // AppController shares one Volley queue, so these requests travel through the same
            // queue the screens use.
            new AppController(app).addToRequestQueue(new CustomRequest(Request.Method.POST, app.getString(R.string.url), params,
                    response -> recorded.incrementAndGet(), error -> { }), "entry");
        }
        // Both responses must be delivered before the screen opens; otherwise its history request
        // could find fewer than two entries.
        waitFor(() -> recorded.get() == 2);

        HistoryActivity screen = Robolectric.setupActivity(HistoryActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        // The adapter may still be absent right after setup, hence the null check before the
        // count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        String[] names = {"Asha Traders", "Vikram Mobiles"};
        for (int i = 0; i < 2; i++) {
            // entry_time as the stand-in sent it: yyyy-MM-dd HH:mm:ss
            String sent = portal.entries().get(i)[3];
            // getView is called with no recycled view, so HistoryAdapter inflates each row fresh.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.history_name)).getText().toString());
            // Characters 8 to 10 are the day, 5 to 7 the month and 0 to 4 the year, so yyyy-MM-dd
            // must show as dd-MM-yyyy; the text from index 11 on is HH:mm:ss.
            assertEquals(sent.substring(8, 10) + "-" + sent.substring(5, 7) + "-" + sent.substring(0, 4),
                    ((TextView) row.findViewById(R.id.history_date)).getText().toString());
            assertEquals(sent.substring(11), ((TextView) row.findViewById(R.id.history_time)).getText().toString());
        }
    }
}
