/*
 * Keeps one app-wide Volley request queue and forwards requests to it. getInstance builds it
 * lazily from the application context, so the first caller's Activity is not held. clear stops
 * that queue, and the next getInstance starts a fresh one.
 */
package com.elmevik.anibearar.utils.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elmevik.anibearar.utils.network.request.NetworkRequest;

public class NetworkManager {

    private static final String TAG = "elmevik:NetworkManager";

    protected static NetworkManager instance;

    protected Context context;
    protected RequestQueue requestQueue;

    protected NetworkManager(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context argument is ignored
     * once an instance exists.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public void clear() {
        // Stops this object's queue and drops the static reference. The next getInstance
        // builds a new queue.
        requestQueue.stop();
        instance = null;
    }

    public void sendRequest(NetworkRequest networkRequest) {
        addToRequestQueue(networkRequest);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private void addToRequestQueue(NetworkRequest request) {
        requestQueue.add(request.getRequest());
    }

    /**
     * Cancels every request in this queue whose tag matches, whether running or waiting.
     */
    public void cancelRequestByTag(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
