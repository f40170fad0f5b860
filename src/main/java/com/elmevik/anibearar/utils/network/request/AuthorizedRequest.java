/*
 * Base class for this package's Volley requests. It adds an Authorization header chosen by
 * authType and turns the params map into form fields. It passes each parsed result to the stored
 * listener. Subclasses supply parseNetworkResponse and may replace the retry policy set here.
 */
package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.utils.network.NetworkRequestSender.AuthType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

abstract class AuthorizedRequest<T> extends Request<T>
{
    /**
     * 30 s, used with no retries by the constructor.
     */
    final static protected int TIMEOUT_MS_FOR_NORMAL_REQUEST = 30000;
    /**
     * 300 s, used by the file upload and download subclasses.
     */
    final static protected int TIMEOUT_MS_FOR_FILE_REQUEST = 300000;

    protected final Response.Listener<T> listener;
    /**
     * Holds the application context, so a pending request does not keep an Activity alive.
     */
    final private Context context;
    protected Map<String, Object> params;
    protected int authType = AuthType.NONE;

    AuthorizedRequest(Context context, String url, int authType, Map<String, Object> params,
                      Response.Listener<T> listener, Response.ErrorListener errorListener, int method)
    {
        super(method, url, errorListener);
        this.context = context.getApplicationContext();

        this.listener = listener;
        this.params = params;
        this.authType = authType;

        // One attempt only: a 30 s timeout, zero retries and zero backoff.
        this.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS_FOR_NORMAL_REQUEST, 0, 0));
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = new HashMap<>();
        // Any type other than NONE sends "Bearer " plus the token; an unrecognised type gets an
        // empty token, giving "Bearer ".
        if (authType != AuthType.NONE)
        {
            String token;
            token = getAuthToken();
            headers.put("Authorization", "Bearer " + token);
        }

        // Vimeo also needs its versioned Accept header on every request of that type.
        if (authType == AuthType.VIMEO)
        {
            headers.put("Accept", "application/vnd.vimeo.*+json;version=3.2");
        }

        return headers;
    }

    /**
     * Returns "" unless authType is one of the three known providers.
     */
    private String getAuthToken()
    {
        String token = "";
        if (authType == AuthType.VALDAVO)
        {
            token = AccountManager.getInstance().getAuthorizationToken(context);
        }
        else if (authType == AuthType.VIMEO)
        {
            token = SecuredPreferenceManager.getPreferences(context).getString(context.getString(R.string.secure_pref_key_vimeo_token), "");
        }
        else if (authType == AuthType.GOOGLESTORAGE)
        {
            token = AccountManager.getInstance().getGoogleAuthorizationToken(context);
        }
        return token;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError
    {
        // Values are turned into strings with String.valueOf, so a null value becomes "null", and
        // File values are left out because they cannot be form-encoded.
        Map<String, String> params = new HashMap<>();
        if (this.params != null)
        {
            for (String key : this.params.keySet())
            {
                Object value = this.params.get(key);
                if (!(value instanceof File))
                {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        return params;
    }

    @Override
    protected void deliverResponse(T response)
    {
        listener.onResponse(response);
    }
}
