/*
 * Hands out one Volley request queue shared by all callers, created on first use from the context
 * passed then; later contexts are ignored.
 */
package com.taldaro.wrapper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Provides RequestQueue for network requests.
 */
public class RequestQueueProvider {

    private static RequestQueue queue;

    public static RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
