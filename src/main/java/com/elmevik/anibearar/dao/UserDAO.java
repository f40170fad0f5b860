/*
 * Issues per-user requests through Retrofit: a user's posts, channel, subscriber and subscribee
 * lists, a subscription toggle, and one maintenance-admin lookup. Every method builds its
 * Authorization header the same way, fills a query map, resolves a path template with the user
 * index and enqueues the call with the caller's listeners, so results arrive asynchronously.
 * Methods that return a Call hand back the already enqueued call, so the caller can cancel it;
 * subscribe returns nothing. Apart from constants, UserDAO keeps no fields, so calls are
 * independent of each other.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroUserDAOService;
import com.elmevik.anibearar.models.responses.ResponseAdmin;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponseUsers;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;

import java.util.HashMap;

import retrofit2.Call;

public class UserDAO extends AbstractDAO {
    private static final String URL_GET_SEARCH = "_search";
    /**
     * Templates with %1$s take the user index as their first argument: formatted with "42", this
     * one reads user/v1/42/channel.
     */
    private static final String URL_GET_USER_CHANNEL = "user/v1/%1$s/channel";
    private static final String URL_GET_USER_IMAGE = "%1$s/image";
    /**
     * Starts with a slash and has no placeholder; getMaintenanceAdmin hands it to the service as
     * is, without getFullUrl.
     */
    private static final String URL_GET_MAINTENANCE_ADMIN = "/user/v1/maintenance/admin";
    private static final String URL_GET_MY_POSTS = "user/v1/%1$s/posts";
    private static final String URL_GET_SUBSCRIBERS = "user/v1/%1$s/subscribers";
    private static final String URL_GET_SUBSCRIBEE_POSTS = "%1$s/subscribees/posts";
    /**
     * Same path as URL_GET_SUBSCRIBERS. subscribe uses it with a subscribe toggle in the query
     * instead of paging parameters.
     */
    private static final String URL_POST_SUBSCRIBERS = "user/v1/%1$s/subscribers";
    private static final String URL_GET_SUBSCRIBEES = "user/v1/%1$s/subscribees";

    private static final long USER_IMAGE_REFRESH_TIME = 30 * 60 * 1000;//time in millisec, time in minute(30)


    public UserDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return "users";
    }

    /**
     * Requests one page of a user's posts, ten per page, and returns the enqueued call; results
     * and failures go to the two listeners.
     */
    public Call<ResponseNewPosts> getMyPosts(String userIdx,
                                             Integer page,
                                             String t,
                                             final NetworkListener.RetroGenericResopnseListener<ResponseNewPosts> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        // Token 1 is used if it is non-empty, otherwise token 4. If both are empty, no
        // Authorization header is added and the request is sent without one. Every method below
        // repeats this rule.
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> queryMap = new HashMap<>();
        queryMap.put("page", page);
        // Page size is fixed here; the subscriber and subscribee list methods send no count.
        queryMap.put("count", 10);
        queryMap.put("t", t);

        // userIdx goes to getApiUrlWithoutApiNoBase together with the template, and getFullUrl
        // turns the result into the address the service call receives.
        Call<ResponseNewPosts> call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).getMyPosts(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_MY_POSTS, null, userIdx)), queryMap);
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(responseListener, errorResponseListener));
        return call;
    }

    /**
     * Fetches a user's channel data. No query parameters are sent, only the header and the
     * resolved path.
     */
    public Call<ResponseChannel> getUserChannel(String userIdx,
                                                final NetworkListener.RetroGenericResopnseListener<ResponseChannel> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        Call<ResponseChannel> call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).getUserChannel(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_USER_CHANNEL, null, userIdx)));
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(responseListener, errorResponseListener));
        return call;
    }

    /**
     * Lists a user's subscribers by page. page and t are put into the query unchanged.
     */
    public Call<ResponseUsers> getSubscribers(String userIdx,
                                              Integer page,
                                              String t,
                                              final NetworkListener.RetroGenericResopnseListener<ResponseUsers> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> queryMap = new HashMap<>();
        queryMap.put("page", page);
        queryMap.put("t", t);

        Call<ResponseUsers> call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).getSubscribers(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_SUBSCRIBERS, null, userIdx)), queryMap);
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(responseListener, errorResponseListener));
        return call;
    }

    /**
     * Same shape as getSubscribers; only the path template differs, listing the users this user
     * subscribes to.
     */
    public Call<ResponseUsers> getSubscribees(String userIdx,
                                              Integer page,
                                              String t,
                                              final NetworkListener.RetroGenericResopnseListener<ResponseUsers> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> queryMap = new HashMap<>();
        queryMap.put("page", page);
        queryMap.put("t", t);

        Call<ResponseUsers> call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).getSubscribees(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_SUBSCRIBEES, null, userIdx)), queryMap);
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(responseListener, errorResponseListener));
        return call;
    }

    /**
     * Sends a subscription toggle for userIdx. The boolean is converted by Utils.getToggleValue
     * and sent as the subscribe query. The response goes through RetroCallBack as a String, and no
     * Call is returned.
     */
    public void subscribe(String userIdx,
                          boolean subscribe,
                          final NetworkListener.RetroResponseListener<String> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> queryMap = new HashMap<>();
        queryMap.put("subscribe", Utils.getToggleValue(subscribe));

        Call call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).subscribe(headers, getFullUrl(getApiUrlWithoutApiNoBase(URL_POST_SUBSCRIBERS, null, userIdx)), queryMap);
        call.enqueue(new NetworkListener.RetroCallBack<>(responseListener, errorResponseListener));
    }

    /**
     * Fetches the maintenance admin record. It takes no user index and uses the constant path
     * directly.
     */
    public Call<ResponseAdmin> getMaintenanceAdmin(final NetworkListener.RetroGenericResopnseListener<ResponseAdmin> responseListener, final NetworkListener.RetroErrorListener errorResponseListener) {
        HashMap<String, Object> headers = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            headers.put("Authorization", "Bearer " + getAuthToken(4));

        Call<ResponseAdmin> call = RetrofitSingle.getUrlRetrofit().create(RetroUserDAOService.class).maintenanceAdmin(headers, URL_GET_MAINTENANCE_ADMIN);
        call.enqueue(new NetworkListener.RetroGenericCallBack<>(responseListener, errorResponseListener));
        return call;
    }
}
