/*
 * Fetches the list of push topics from v1/topics using the same Retrofit pattern as the other
 * DAOs: a Bearer header from token 1, a URL resolved by the AbstractDAO helpers, and an enqueued
 * call whose typed ResponseTopics result reaches the caller's listener.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroPushDAOService;
import com.elmevik.anibearar.models.responses.ResponseTopics;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericResopnseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

public class PushDAO extends AbstractDAO {

    private static final String URL_GET_TOPICS = "v1/topics";

    public PushDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "push";
    }

    /**
     * The header is always built from token 1, without an emptiness check. The returned Call is
     * already enqueued, so it should be used only for cancellation or status checks, never
     * executed again.
     */
    public Call<ResponseTopics> getTopics(final RetroGenericResopnseListener<ResponseTopics> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        Retrofit urlRetro = RetrofitSingle.getUrlRetrofit();
        RetroPushDAOService retroService = urlRetro.create(RetroPushDAOService.class);
        Call<ResponseTopics> call = retroService.getTopics(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_TOPICS, null)));
        RetroGenericCallBack<ResponseTopics> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }
}
