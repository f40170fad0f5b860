package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.Response;

import java.util.HashMap;

/**
 * Request with a body (POST, PUT, DELETE): params go as form fields, the answer is read as text.
 */
class PostRequest extends StringRequest
{
    PostRequest(Context context, int method, String url, int authType, HashMap<String, Object> params,
                Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(context, method, url, authType, params, listener, errorListener);
    }
}
