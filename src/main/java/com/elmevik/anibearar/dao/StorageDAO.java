/*
 * Requests a storage token from the token endpoint of this DAO's storage base and hands the raw
 * JSON reply to the caller's listener.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroStorageDAOService;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroResponseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

public class StorageDAO extends AbstractDAO {

    private static final String URL_GET_TOKEN = "token";

    public StorageDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "storage";
    }

    /**
     * Builds the header with getAuthHeader(1), resolves the bare token template through getApiUrl
     * and enqueues the call. Because nothing is returned, the caller cannot cancel the request and
     * sees the outcome only through the two listeners.
     */
    public void getGoogleStorageToken(final RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroStorageDAOService retroService = retro.create(RetroStorageDAOService.class);
        Call<JsonObject> call = retroService.getGoogleStorageToken(mAuthHeaders, getFullUrl(getApiUrl(URL_GET_TOKEN, null)));

        RetroCallBack<JsonObject> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }
}
