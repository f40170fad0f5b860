/*
 * Declares Retrofit endpoints for user channels, admin data, a user's posts, subscription lists
 * and subscribing. Each method takes its URL through @Url, so the caller supplies the address
 * every time; the list methods add caller-built query maps, and subscribe sends a form body with a
 * Void result judged by HTTP status.
 */
package com.elmevik.anibearar.interfaces.retroservices;

import com.elmevik.anibearar.models.responses.ResponseAdmin;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponseUsers;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetroUserDAOService {

    /**
     * GET with headers only; the channel is picked by the URL the caller builds.
     */
    @GET()
    Call<ResponseChannel> getUserChannel(@HeaderMap Map<String, Object> headers,
                                         @Url String url);

    @GET()
    Call<ResponseAdmin> maintenanceAdmin(@HeaderMap Map<String, Object> headers,
                                         @Url String url);

    @GET()
    Call<ResponseNewPosts> getMyPosts(@HeaderMap Map<String, Object> headers,
                                      @Url String url,
                                      @QueryMap Map<String, Object> queries);

    /**
     * Paging and other parameters come only from the queries map, with no dedicated "last"
     * argument as in the fixed-path getSubscribees.
     */
    @GET()
    Call<ResponseUsers> getSubscribees(@HeaderMap Map<String, Object> headers,
                                       @Url String url,
                                       @QueryMap Map<String, Object> queries);

    @GET()
    Call<ResponseUsers> getSubscribers(@HeaderMap Map<String, Object> headers,
                                       @Url String url,
                                       @QueryMap Map<String, Object> queries);

    @FormUrlEncoded
    @POST()
    Call<Void> subscribe(@HeaderMap Map<String, Object> headers,
                         @Url String url,
                         @FieldMap Map<String, Object> bodies);
}
