/*
 * Declares Retrofit endpoints for account actions: registration, nickname checks and changes,
 * password checks and changes, profile image, logout, social links, push history, resignation,
 * account transformation and questions. Every method takes its target through @Url, so the caller
 * supplies the full or base-relative URL on each call, and the base URL only serves to resolve
 * relative ones. Headers, form fields and query parameters come from caller-built maps, and each
 * method returns an unexecuted Call that the caller runs.
 */
package com.elmevik.anibearar.interfaces.retroservices;

import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponseNotices;
import com.elmevik.anibearar.models.responses.ResponseOwn;
import com.elmevik.anibearar.models.responses.ResponseProfileImageUrl;
import com.elmevik.anibearar.models.responses.ResponseSocialServices;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetroMeDAOService {

    @FormUrlEncoded
    @POST()
    Call<JsonObject> postRegisterValdavo(@HeaderMap Map<String, Object> headers,
                                         @Url String url,
                                         @FieldMap Map<String, Object> bodies);

    /**
     * The outcome is read from the HTTP status only, because the body is discarded as Void.
     */
    @GET()
    Call<Void> checkNickname(@HeaderMap Map<String, Object> headers,
                             @Url String url,
                             @QueryMap Map<String, Object> queries);

    /**
     * Query map entries are added as parameters on the given URL, after any query string already
     * present in it.
     */
    @GET()
    Call<ResponseNewPosts> getFavoritePosts(@HeaderMap Map<String, Object> headers,
                                            @Url String url,
                                            @QueryMap Map<String, Object> queries);

    /**
     * GET with headers only; the JSON body is converted into ResponseOwn.
     */
    @GET()
    Call<ResponseOwn> getOwns(@HeaderMap Map<String, Object> headers,
                              @Url String url);

    @FormUrlEncoded
    @POST()
    Call<Void> passwordCheck(@HeaderMap Map<String, Object> headers,
                             @Url String url,
                             @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> postNicknameInMypage(@HeaderMap Map<String, Object> headers,
                                    @Url String url,
                                    @FieldMap Map<String, Object> bodies);

    /**
     * GET despite the post-prefixed name, with headers only.
     */
    @GET()
    Call<Void> postImageDone(@HeaderMap Map<String, Object> headers,
                             @Url String url);

    @GET()
    Call<ResponseProfileImageUrl> getProfileImageUrl(@HeaderMap Map<String, Object> headers,
                                                     @Url String url);

    /**
     * POST with no body parameter, so Retrofit sends an empty body.
     */
    @POST()
    Call<Void> postImageDelete(@HeaderMap Map<String, Object> headers,
                               @Url String url);

    @FormUrlEncoded
    @POST()
    Call<Void> logout(@HeaderMap Map<String, Object> headers,
                      @Url String url,
                      @FieldMap Map<String, Object> bodies);

    /**
     * Also a bodiless POST, sent with an empty body.
     */
    @POST()
    Call<Void> socialResign(@HeaderMap Map<String, Object> headers,
                            @Url String url);

    @GET()
    Call<ResponseSocialServices> getSocialServices(@HeaderMap Map<String, Object> headers,
                                                   @Url String url);

    @FormUrlEncoded
    @POST()
    Call<Void> connectSocial(@HeaderMap Map<String, Object> headers,
                             @Url String url,
                             @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> disconnectSocial(@HeaderMap Map<String, Object> headers,
                                @Url String url,
                                @FieldMap Map<String, Object> bodies);

    /**
     * Query map entries become query parameters; a null value in the map is rejected when the
     * request is built.
     */
    @GET()
    Call<ResponseNotices> getPushHistory(@HeaderMap Map<String, Object> headers,
                                         @Url String url,
                                         @QueryMap Map<String, Object> queries);

    @FormUrlEncoded
    @POST()
    Call<Void> resign(@HeaderMap Map<String, Object> headers,
                      @Url String url,
                      @FieldMap Map<String, Object> bodies);

    /**
     * transformEmailUser and transformSocialUser share the same form POST shape and differ only in
     * the URL and fields the caller passes.
     */
    @FormUrlEncoded
    @POST()
    Call<Void> transformEmailUser(@HeaderMap Map<String, Object> headers,
                                  @Url String url,
                                  @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> transformSocialUser(@HeaderMap Map<String, Object> headers,
                                   @Url String url,
                                   @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> postQuestion(@HeaderMap Map<String, Object> headers,
                            @Url String url,
                            @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> postPassword(@HeaderMap Map<String, Object> headers,
                            @Url String url,
                            @FieldMap Map<String, Object> bodies);
}
