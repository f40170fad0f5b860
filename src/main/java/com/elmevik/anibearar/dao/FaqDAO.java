/*
 * Fetches the FAQ list from the v1 endpoint under the "faq" base, in the app's current language
 * and with a bearer token. The result goes to the caller's listeners, and the Call is returned as
 * well.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroFaqDAOService;
import com.elmevik.anibearar.models.responses.ResponseFaqs;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

import retrofit2.Call;

public class FaqDAO extends AbstractDAO {
    private static final String URL_GET_FAQ = "";
    private static final String URL_GET_V1_FAQ = "faq/v1/list";

    public FaqDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "faq";
    }

    /**
     * v1
     */
    public Call<ResponseFaqs> getFaqs(String lastFaq, NetworkListener.RetroGenericResopnseListener<ResponseFaqs> successListener, NetworkListener.RetroErrorListener errorListener) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAuthToken(1));
        HashMap<String, Object> params = new HashMap<>();
        // The current LocaleChanger locale is converted into the server's language string and sent
        // as the lang query parameter, so the FAQ language follows the app's chosen locale.
        params.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));

        RetroFaqDAOService service = RetrofitSingle.getUrlRetrofit().create(RetroFaqDAOService.class);
        // The path comes from URL_GET_V1_FAQ through getApiUrlWithoutApiNoBase, not through
        // getApiUrl as the quota request does.
        Call<ResponseFaqs> call = service.getFaqs(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_V1_FAQ, null)), params);
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(successListener, errorListener));
        // The Call is returned after enqueue so the caller can cancel the request while it is
        // running.
        return call;
    }

}
