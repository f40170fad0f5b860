/*
 * Decodes a response body as text, using the charset named in its Content-Type header;
 * NetworkRequest uses it for GET requests.
 */
package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends AuthorizedRequest<String>
{
    StringRequest(Context context, int method, String url, int authType, Map<String, Object> params, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(context, url, authType, params, listener, errorListener, method);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        String parsed;
        try
        {
            // Volley's parseCharset falls back to ISO-8859-1 when the header names no charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }
        catch (UnsupportedEncodingException e)
        {
            // Reached only for an unknown charset name; the platform default charset is used
            // instead.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
