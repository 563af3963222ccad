/*
 * Queues Volley requests on one RequestQueue that every instance shares. Each instance keeps only
 * the application context, and the static queue is created lazily on the first addToRequestQueue
 * call.
 */
package com.draterio.indiatelecomscanner.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Hands requests to the one Volley queue of the app, built once from the application context.
 */
public class AppController {
    /**
     * Static, so all instances and all screens share one queue and its worker threads.
     */
    private static RequestQueue mRequestQueue;
    private final Context context;

    public AppController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls from different threads cannot build two queues.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue(this.context).add(req);
    }
}
