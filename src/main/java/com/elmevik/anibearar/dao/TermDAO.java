/*
 * Requests one kind of terms text from the server in the app's current language through Retrofit.
 * getTerms builds an auth header, a query with lang and type, and the address, then enqueues the
 * call so the result reaches the given listeners.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroTermDAOService;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

import retrofit2.Call;

public class TermDAO extends AbstractDAO {
    private static final String URL_GET_TERM = "";
    private static final String URL_GET_V1_TERM = "terms/v1";

    public TermDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "terms";
    }

    public void getTerms(String terms, final NetworkListener.RetroResponseListener responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = getAuthHeader(1);

        HashMap<String, Object> queryMap = new HashMap<>();
        // The language sent is derived from the locale currently set through LocaleChanger, so
        // changing the app locale changes the text requested.
        String lang = LocaleHelper.toServerConvertLanguageCodeToLanguageStringJapanJA(LocaleChanger.getLocale());
        queryMap.put("lang", lang);
        queryMap.put("type", terms);
        // The path goes through getAccountUrl and then getFullUrl. The call is not returned to the
        // caller.
        Call call = RetrofitSingle.getUrlRetrofit().create(RetroTermDAOService.class).getTerms(headers, getFullUrl(getAccountUrl(URL_GET_V1_TERM, null)), queryMap);
        call.enqueue(new NetworkListener.RetroCallBack<>(responseListener, errorResponseListener));
    }

}
