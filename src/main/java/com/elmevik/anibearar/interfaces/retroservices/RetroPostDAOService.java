/*
 * Declares Retrofit endpoints for posts: feeds, comments, details, tags, image upload info,
 * creation, editing, deletion, likes, favourites, reports, view counts, metadata, search and an
 * email request. Every method except requestEmail takes its URL through @Url, so the caller builds
 * the address each time; requestEmail instead posts to the base URL itself via "./". Lists and
 * filters are sent through caller-built query maps, writes through form field maps, and each
 * method returns an unexecuted Call.
 */
package com.elmevik.anibearar.interfaces.retroservices;

import com.elmevik.anibearar.models.responses.ResponseComments;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseMetaData;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePostImageInfo;
import com.elmevik.anibearar.models.responses.ResponseTags;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetroPostDAOService {

    /**
     * getPosts, getBrandPosts and getMotionPosts share one shape and one response type; only the
     * URL and query entries the caller passes tell them apart.
     */
    @GET()
    Call<ResponseNewPosts> getPosts(@HeaderMap Map<String, Object> headers,
                                    @Url String url,
                                    @QueryMap Map<String, Object> queries);

    @GET()
    Call<ResponseNewPosts> getBrandPosts(@HeaderMap Map<String, Object> headers,
                                         @Url String url,
                                         @QueryMap Map<String, Object> queries);

    @GET()
    Call<ResponseNewPosts> getMotionPosts(@HeaderMap Map<String, Object> headers,
                                          @Url String url,
                                          @QueryMap Map<String, Object> queries);

    @GET()
    Call<ResponseComments> getComments(@HeaderMap Map<String, Object> headers,
                                         @Url String url,
                                         @QueryMap Map<String, Object> queries);

    /**
     * Form POST with Void result, so success is judged by the HTTP status alone.
     */
    @FormUrlEncoded
    @POST()
    Call<Void> postPost(@HeaderMap Map<String, Object> headers,
                        @Url String url,
                        @FieldMap Map<String, Object> bodies);

    /**
     * Headers only, with no query map; the reply is converted into ResponsePostImageInfo.
     */
    @GET()
    Call<ResponsePostImageInfo> getImageUploadUrl(@HeaderMap Map<String, Object> headers,
                                            @Url String url);

    @GET()
    Call<ResponseTags> getTags(@HeaderMap Map<String, Object> headers,
                               @Url String url);

    @GET()
    Call<ResponseDetailPost> getDetailPost(@HeaderMap Map<String, Object> headers,
                                            @Url String url);

    /**
     * DELETE with no body; the comment to remove is identified by the URL alone.
     */
    @DELETE()
    Call<Void> delComment(@HeaderMap Map<String, Object> headers,
                          @Url String url);

    @FormUrlEncoded
    @POST()
    Call<Void> addComment(@HeaderMap Map<String, Object> headers,
                          @Url String url,
                          @FieldMap Map<String, Object> bodies);

    /**
     * GET despite its post-prefixed name.
     */
    @GET()
    Call<Void> postReported(@HeaderMap Map<String, Object> headers,
                            @Url String url);

    @DELETE()
    Call<Void> deletePost(@HeaderMap Map<String, Object> headers,
                          @Url String url);

    /**
     * POST with no body parameter, sent with an empty body.
     */
    @POST()
    Call<Void> increaseViewCount(@HeaderMap Map<String, Object> headers,
                                 @Url String url);

    @FormUrlEncoded
    @POST()
    Call<Void> likePost(@HeaderMap Map<String, Object> headers,
                        @Url String url,
                        @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> postReport(@HeaderMap Map<String, Object> headers,
                        @Url String url,
                        @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> editPost(@HeaderMap Map<String, Object> headers,
                        @Url String url,
                        @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST()
    Call<Void> favoritePost(@HeaderMap Map<String, Object> headers,
                            @Url String url,
                            @FieldMap Map<String, Object> bodies);

    /**
     * Query map entries are added to the given URL as query parameters.
     */
    @GET()
    Call<ResponseMetaData> getMetadata(@HeaderMap Map<String, Object> headers,
                                     @Url String url,
                                     @QueryMap Map<String, Object> queries);

    /**
     * No query map here, so any search terms must already be encoded into url.
     */
    @GET()
    Call<JsonObject> search(@HeaderMap Map<String, Object> headers,
                            @Url String url);

    @GET()
    Call<JsonObject> getPostLikedUsers(@HeaderMap Map<String, Object> headers,
                                       @Url String url,
                                       @QueryMap Map<String, Object> queries);

    /**
     * Unlike the rest of this interface, the path is fixed to "./", resolving to the base URL of
     * the Retrofit instance that built the proxy; no URL can be passed per call.
     */
    @FormUrlEncoded
    @POST("./")
    Call<Void> requestEmail(@HeaderMap Map<String, Object> headers,
                            @FieldMap Map<String, Object> bodies);
}
