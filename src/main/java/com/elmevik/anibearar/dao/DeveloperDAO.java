/*
 * Sends an authorized POST to the "quota/limit" path under the "vimeo" API base through the shared
 * URL Retrofit instance, and reports the outcome to the caller's listeners.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroDeveloperDAOService;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;

import java.util.HashMap;

import retrofit2.Call;

public class DeveloperDAO extends AbstractDAO {
    private static final String URL_POST_QUOTA_LIMIT = "quota/limit";

    public DeveloperDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "vimeo";
    }

    public void postVimeoQuotaLimit(NetworkListener.RetroResponseListener<String> successListener, NetworkListener.RetroErrorListener errorListener) {
        HashMap<String, Object> headers = new HashMap<>();
        // Uses the token from getAuthToken(1) as a bearer Authorization header, passed as a
        // per-call header map.
        headers.put("Authorization", "Bearer " + getAuthToken(1));
        RetroDeveloperDAOService service = RetrofitSingle.getUrlRetrofit().create(RetroDeveloperDAOService.class);
        // The full URL is built here and passed to the service method, which sends the POST to it.
        Call<String> call = service.postVimeoQuotaLimit(headers, getFullUrl(getApiUrl(URL_POST_QUOTA_LIMIT, null)));
        // enqueue runs the request asynchronously and returns at once; the callback built from
        // both listeners receives the result or the error.
        call.enqueue(new NetworkListener.RetroCallBack<>(successListener, errorListener));
    }

}
