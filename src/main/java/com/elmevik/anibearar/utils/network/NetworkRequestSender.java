/*
 * Builds and dispatches one HTTP request through chained setters, finished by a call to
 * sendRequest. sendRequest rejects an empty URL and checks connectivity. It then adds the protocol
 * when the URL has none and wraps the caller's error listener so that server errors post a dialog
 * on the EventBus first. It builds a NetworkRequest from the collected state and hands it to
 * NetworkManager. Without a connection it reports code 0 to the caller's own listener and returns
 * null. The fields are never reset after sending, so a second sendRequest on the same instance
 * reuses every setting.
 */
package com.elmevik.anibearar.utils.network;

import android.content.Context;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.request.NetworkRequest;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class NetworkRequestSender
{
    private Context context;

    /**
     * Used only when the URL has no scheme of its own; setProtocol expects one of the HttpProtocol
     * values, trailing "://" included.
     */
    private String protocol = HttpProtocol.HTTPS;
    private String url;

    private int method = RequestMethod.GET;

    private int authType = AuthType.NONE;
    /**
     * Starts as a plain instance so a response always has a receiver; if it is set to null,
     * createNetworkRequest substitutes a fresh one.
     */
    private NetworkListener.ResponseListener responseListener = new NetworkListener.ResponseListener();
    /**
     * If this is set to null, createErrorListener returns null and errors reach no one except
     * through NetworkRequest's own base listener.
     */
    private NetworkListener.ErrorResponseListener errorResponseListener = new NetworkListener.ErrorResponseListener();
    private NetworkListener.OnProgressListener onProgressListener;
    /**
     * Created on the first addParam, so null means no parameters; a repeated key overwrites the
     * earlier value.
     */
    private HashMap<String, Object> params;
    /**
     * Any non-null map, even an empty one, makes a non-GET, non-DOWNLOAD request go out as
     * multipart.
     */
    private HashMap<String, FileParam> files;
    private Object tag;
    /**
     * Destination file for DOWNLOAD requests; other methods ignore it.
     */
    private String filePath = null;

    public NetworkRequestSender(Context context)
    {
        this.context = context;
    }

    public interface HttpProtocol
    {
        String HTTP = "http://";
        String HTTPS = "https://";
    }

    /**
     * Values 0 to 7 match Volley's Request.Method codes and are passed through to Volley, while
     * DOWNLOAD is mapped by NetworkRequest to a GET that writes the body to filePath.
     */
    public interface RequestMethod
    {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
        int DOWNLOAD = 99;
    }

    /**
     * AuthorizedRequest uses this to pick the token source for the Bearer header; NONE sends no
     * Authorization header.
     */
    public interface AuthType
    {
        int NONE = 0;
        int VALDAVO = 1;
        int VIMEO = 2;
        int GOOGLESTORAGE = 3;
    }


    public NetworkRequestSender setProtocol(String protocol)
    {
        this.protocol = protocol;
        return this;
    }

    public NetworkRequestSender setMethod(int method)
    {
        this.method = method;
        return this;
    }

    public NetworkRequestSender setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public NetworkRequestSender setFilePath(String filePath)
    {
        this.filePath = filePath;
        return this;
    }

    public NetworkRequestSender addParam(String key, Object val)
    {
        if (params == null)
            params = new HashMap<>();
        params.put(key, val);
        return this;
    }

    public NetworkRequestSender addFile(String key, FileParam value)
    {
        if (files == null)
            files = new HashMap<>();
        files.put(key, value);
        return this;
    }

    public NetworkRequestSender setResponseListener(NetworkListener.ResponseListener responseListener)
    {
        this.responseListener = responseListener;
        return this;
    }

    public NetworkRequestSender setErrorResponseListener(NetworkListener.ErrorResponseListener listener)
    {
        errorResponseListener = listener;
        return this;
    }

    public NetworkRequestSender setTag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    public NetworkRequestSender setAuthType(int authType)
    {
        this.authType = authType;
        return this;
    }

    public NetworkRequestSender setOnProgressListener(NetworkListener.OnProgressListener listener)
    {
        onProgressListener = listener;
        return this;
    }

    /**
     * Checks the URL before connectivity, so a missing URL throws even when offline.
     */
    public NetworkRequest sendRequest()
    {
        if (StringHelper.isNullOrEmpty(url))
            throw new IllegalArgumentException("you must set URL");
        if (Utils.isConnectedToNetwork(context))
        {
            String lowerUrl = url.toLowerCase();
            String requestUrl = (!(lowerUrl.startsWith(HttpProtocol.HTTP) || lowerUrl.startsWith(HttpProtocol.HTTPS)) ? this.protocol + url : url);

            // A new wrapper is built on each send, capturing the current errorResponseListener.
            NetworkListener.ErrorResponseListener errorListener = createErrorListener();
            NetworkRequest newNetworkRequest = NetworkRequest.createNetworkRequest(
                    context, method, filePath, requestUrl, authType, params, files, responseListener, errorListener, onProgressListener);
            // A tag given through setTag replaces the default one, so cancelRequestByTag finds it.
            if (tag != null)
                newNetworkRequest.setTag(tag);

            // The returned request lets the caller cancel it later.
            NetworkManager.getInstance(context).sendRequest(newNetworkRequest);
            return newNetworkRequest;
        }
        else
        { //no internet connection
            boolean isAndServer = (context instanceof ScreenRecordUnityPlayerActivity);

            // The unwrapped listener is called here, so no dialog is posted and code 0 signals the
            // missing connection.
            if (errorResponseListener != null)
                errorResponseListener.onErrorResponse(0);
        }
        // Null is returned only on the offline path.
        return null;
    }

    /**
     * Returns null when no client listener is set; otherwise returns a listener that may post a
     * dialog and then forwards the code.
     */
    private NetworkListener.ErrorResponseListener createErrorListener()
    {
        NetworkListener.ErrorResponseListener clientErrorListener = errorResponseListener;
        NetworkListener.ErrorResponseListener requestErrorResponseListener = (clientErrorListener != null ?
                new NetworkListener.ErrorResponseListener()
        {
            @Override
            public void onErrorResponse(int errorCode)
            {
                super.onErrorResponse(errorCode);
                // Code 555 is tested first because 555 / 100 == 5 would otherwise send it into the
                // generic 5xx branch; this branch's dialog restarts the app when confirmed.
                if (errorCode == 555)
                {
                    if (context != null)
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.server_maintenance),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                (v) -> Utils.restart(context, false)));
                }
                else if (errorCode == 405 || (errorCode / 100) == 5)
                {
                    // This branch covers 405 and every other 5xx; because NetworkRequest reports
                    // failures with no response as 500, those also show this dialog, with no
                    // confirm action.
                    if (context != null)
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                }
                // The client listener is called for every code, after any dialog has been posted.
                clientErrorListener.onErrorResponse(errorCode);

            }
        } : null);

        return requestErrorResponseListener;
    }
}
