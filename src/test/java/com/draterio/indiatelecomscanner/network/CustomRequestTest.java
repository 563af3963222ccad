/*
 * Checks CustomRequest without a network. getBody shows Volley encoding the params map as a form
 * body. parseNetworkResponse is called directly on built responses to show that a JSON object
 * yields a result and other text yields a ParseError.
 */
package com.draterio.indiatelecomscanner.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {

    @Test
    public void sendsFormBodyAndParsesOnlyJsonObjects() throws Exception {
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://www.telecom-portal.example/",
                Collections.singletonMap("method", "entry"), response -> { }, error -> { });
        // Volley appends & after every pair, including the last.
        assertEquals("method=entry&", new String(request.getBody(), "UTF-8"));

        assertEquals("success", request.parseNetworkResponse(new NetworkResponse("{\"status\":\"success\"}".getBytes()))
                .result.getString("status"));
        assertTrue(request.parseNetworkResponse(new NetworkResponse("<html>".getBytes())).error instanceof ParseError);
    }
}
