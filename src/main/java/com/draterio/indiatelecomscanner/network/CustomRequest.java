/*
 * A Volley request whose form body Volley builds from getParams. parseNetworkResponse turns the
 * raw response into a JSONObject on a Volley worker thread. The parsed object then reaches
 * deliverResponse, which calls the listener, while failures go to the error listener given to the
 * superclass.
 */
package com.draterio.indiatelecomscanner.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the params as the form body and hands the response body, parsed as a JSON object, to the
 * listener. A body that is not a JSON object goes to the error listener as a ParseError.
 */
public class CustomRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley URL-encodes these pairs into the body; CustomRequestTest shows that a single pair
        // gives method=entry&.
        return this.params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, with UTF-8 when the header names
            // none; for example, application/json; charset=utf-8 decodes as UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // parseCacheHeaders builds the cache entry from the response's caching headers, so
            // Volley may cache the parsed object.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Both a charset name Java does not know and a body that is not a JSON object end
            // here, so Volley calls the error listener and never calls deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        this.listener.onResponse(response);
    }
}
