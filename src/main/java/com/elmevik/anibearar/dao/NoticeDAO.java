/*
 * Fetches the list of notices for the current locale. getNotices builds a bearer header from
 * getAuthToken(1) and puts the LocaleChanger locale, converted by LocaleHelper, into the body as
 * lang. It then enqueues a RetroNoticeDAOService call on RetrofitSingle's Retrofit instance and
 * returns the already enqueued Call.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroNoticeDAOService;
import com.elmevik.anibearar.models.responses.ResponseWebNotices;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericResopnseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

import retrofit2.Call;

public class NoticeDAO extends AbstractDAO {
    private static final String URL_GET_NOTICE = "";
    private static final String URL_GET_V1_NOTICE = "notice/v1/list";

    public NoticeDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "notice";
    }

    /**
     * notice/v1/list carries its own prefix and so goes through getApiUrlWithoutApiNoBase. The
     * lang put in the body comes from LocaleChanger's current locale.
     */
    public Call<ResponseWebNotices> getNotices(String lang, RetroGenericResopnseListener<ResponseWebNotices> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> headerParams = new HashMap<>();
        headerParams.put("Authorization", "Bearer " + getAuthToken(1));
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        String postUrl = getApiUrlWithoutApiNoBase(URL_GET_V1_NOTICE, null);
        RetroNoticeDAOService retroNoticeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroNoticeDAOService.class);
        Call<ResponseWebNotices> call = retroNoticeDAOService.getNotices(headerParams, getFullUrl(postUrl), jsonObject);

        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
        return call;
    }
}
