/*
 * Adapts the app's listeners and parameters into a Volley request and keeps it for sending and
 * cancelling. createNetworkRequest picks a subclass from the method and from whether files are
 * present, and each subclass constructor builds the Volley request into the request field. Volley
 * errors are translated into a single int status code for NetworkRequestSender's error listener.
 * Callers send getRequest through the network manager and may cancel through this wrapper.
 */
package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmevik.anibearar.utils.network.FileParam;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.NetworkRequestSender;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class NetworkRequest
{
    private static final String TAG = "elmevik:NetworkRequest";

    /**
     * Set by each subclass constructor and cleared by cancel.
     */
    Request request;

    public static NetworkRequest createNetworkRequest(Context context, int method, String filePath, String url, int authType, HashMap<String, Object> params,
                                                      HashMap<String, FileParam> files, NetworkListener.ResponseListener responseListener,
                                                      NetworkListener.ErrorResponseListener errorResponseListener, NetworkListener.OnProgressListener onProgressListener)
    {

        // Failures without a network response, such as timeouts or lost connections, are reported
        // as 500.
        NetworkListener.VolleyErrorResponseListener requestErrorResponseListener = new NetworkListener.VolleyErrorResponseListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                super.onErrorResponse(volleyError);
                if (errorResponseListener != null)
                {
                    if (volleyError.networkResponse != null)
                        errorResponseListener.onErrorResponse(volleyError.networkResponse.statusCode);
                    else    //response is null, maybe url is not correct
                        errorResponseListener.onErrorResponse(500);
                }
            }
        };
        // Replaced when null so that the success path never needs a null check.
        if (responseListener == null)
            responseListener = new NetworkListener.ResponseListener();

        NetworkRequest networkRequest;
        // GET and DOWNLOAD carry params in the query string; the other methods send them in a
        // body.
        if (method == NetworkRequestSender.RequestMethod.GET)
        {
            networkRequest = new NetworkGetRequest(context, url, authType, params, responseListener, requestErrorResponseListener);
        }
        else if (method == NetworkRequestSender.RequestMethod.DOWNLOAD)
        {
            networkRequest = new NetworkDownloadRequest(context, filePath, url, authType, params, responseListener, requestErrorResponseListener);
        }
        else
        {
            // A non-null files map, even an empty one, selects multipart.
            if (files != null)
            {
                networkRequest = new NetworkMultipartRequest(context, method, url, authType, params, files
                        , responseListener, requestErrorResponseListener, onProgressListener);
            }
            else
            {
                networkRequest = new NetworkPostRequest(context, method, url, authType, params, responseListener, requestErrorResponseListener);
            }
        }
        // The tag is the boxed authType unless the sender sets its own.
        networkRequest.setTag(authType);
        return networkRequest;
    }

    /**
     * Must be called before cancel, which sets request to null.
     */
    public void setTag(Object tag)
    {
        request.setTag(tag);
    }

    private static class NetworkGetRequest extends NetworkRequest
    {
        NetworkGetRequest(Context context, String url, int authType, HashMap<String, Object> params,
                          NetworkListener.ResponseListener responseListener, NetworkListener.VolleyErrorResponseListener requestErrorResponseListener)
        {
            // Volley sends no body for GET, so the params reach the server only through this query
            // string.
            String requestUrl = makeUrlWithParams(url, params);
            request = new StringRequest(context, NetworkRequestSender.RequestMethod.GET, requestUrl, authType, params, responseListener, requestErrorResponseListener);
        }
    }

    private static class NetworkDownloadRequest extends NetworkRequest
    {
        NetworkDownloadRequest(Context context, String filePath, String url, int authType, HashMap<String, Object> params,
                               NetworkListener.ResponseListener responseListener, NetworkListener.VolleyErrorResponseListener requestErrorResponseListener)
        {
            String requestUrl = makeUrlWithParams(url, params);
            // Writes the whole body to filePath, replacing any existing file, then reports the
            // path; any failure, including a null path, reports "" instead.
            Response.Listener<byte[]> listener = bytes ->
            {
                try
                {
                    try (FileOutputStream outputStream = new FileOutputStream(filePath))
                    {
                        outputStream.write(bytes);
                    }
                    responseListener.onResponse(filePath);
                }
                catch (Exception e)
                {
                    responseListener.onResponse("");
                }
            };
            // DOWNLOAD itself is not a Volley method, so the request goes out as GET.
            request = new FileDownloadRequest(context, NetworkRequestSender.RequestMethod.GET, requestUrl, authType, params, listener, requestErrorResponseListener);
        }
    }

    private static class NetworkPostRequest extends NetworkRequest
    {
        NetworkPostRequest(Context context, int method, String url, int authType, HashMap<String, Object> parameter,
                           NetworkListener.ResponseListener responseListener, NetworkListener.VolleyErrorResponseListener requestErrorResponseListener)
        {
            request = new PostRequest(context, method, url, authType, parameter, responseListener, requestErrorResponseListener);
        }
    }

    private static class NetworkMultipartRequest extends NetworkRequest
    {
        NetworkMultipartRequest(Context context, int method, String url, int authType, HashMap<String, Object> parameter,
                                HashMap<String, FileParam> files, NetworkListener.ResponseListener responseListener,
                                NetworkListener.VolleyErrorResponseListener requestErrorResponseListener, NetworkListener.OnProgressListener onProgressListener)
        {
            request = new MultipartRequest(context, method, url, authType, parameter, files
                    , requestErrorResponseListener, responseListener, onProgressListener);
        }
    }

    private static String makeUrlWithParams(String url, HashMap<String, Object> parameter)
    {
        if (parameter != null && parameter.size() > 0)
        {
            url += "?" + getGetDataString(parameter);
        }
        return url;
    }

    /**
     * Pairs follow HashMap iteration order, so their order is unspecified; keys and values are
     * form-encoded, e.g. {q="a b"} gives "q=a+b".
     */
    private static String getGetDataString(HashMap<String, Object> params)
    {
        try
        {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }

            return result.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a required charset in Java, so this branch is not expected to run.
            return "";
        }
    }

    public Request getRequest()
    {
        return request;
    }

    /**
     * A second call does nothing, because request is already null.
     */
    public void cancel()
    {
        if (request != null)
        {
            request.cancel();
            request = null;
        }
    }
}
