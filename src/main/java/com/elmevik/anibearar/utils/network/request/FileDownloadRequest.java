/*
 * Fetches a response body as raw bytes for NetworkRequest's download path, with a longer timeout
 * and one retry.
 */
package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class FileDownloadRequest extends AuthorizedRequest<byte[]>
{
    public FileDownloadRequest(Context context, int method, String url, int authType, Map<String, Object> params
            , Response.Listener<byte[]> listener, Response.ErrorListener errorListener)
    {
        super(context, url, authType, params, listener, errorListener, method);
        // 300 s timeout, one retry, backoff multiplier 1, so the retry waits up to 600 s.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS_FOR_FILE_REQUEST, 1, 1f));
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        // The bytes are passed on undecoded, with cache metadata taken from the response headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
