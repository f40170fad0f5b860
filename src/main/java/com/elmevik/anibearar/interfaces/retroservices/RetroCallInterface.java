/*
 * Declares Retrofit endpoints for posts, users, images, video uploads, blocking, social accounts,
 * notices, terms, FAQs and account actions; Retrofit generates the implementation, and each method
 * returns an unexecuted Call that the caller runs with execute or enqueue. Most methods use the
 * relative path "./", which resolves to the base URL itself, so the Retrofit instance that builds
 * the proxy decides the endpoint. Paths starting with "/" keep only the scheme and host of the
 * base URL, and methods with @Url take their target from the argument. Headers, form fields and
 * query parameters come from caller-built maps, one entry per header, field or parameter.
 */
package com.elmevik.anibearar.interfaces.retroservices;

import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseFaqs;
import com.elmevik.anibearar.models.responses.ResponseGoogleStorageData;
import com.elmevik.anibearar.models.responses.ResponseNotices;
import com.elmevik.anibearar.models.responses.ResponseOwn;
import com.elmevik.anibearar.models.responses.ResponseProfileImageUrl;
import com.elmevik.anibearar.models.responses.ResponseSocialServices;
import com.elmevik.anibearar.models.responses.ResponseTags;
import com.elmevik.anibearar.models.responses.ResponseUsers;
import com.elmevik.anibearar.models.responses.ResponseWebNotices;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Parameters typed HashMap rather than Map accept only HashMap instances, so callers building
 * header, query or field maps for those methods must use that class.
 */
public interface RetroCallInterface {

    /**
     * GET to the base URL with only the caller's headers; the post is picked by that base URL, not
     * by any parameter here, and the JSON body is converted into ResponseDetailPost.
     */
    @GET("./")
    Call<ResponseDetailPost> getDetailPost(@HeaderMap Map<String, Object> headers);

    /**
     * The leading "/" drops any path on the base URL and keeps only its host; userIdx fills the
     * segment after percent-encoding, and lastIdx goes out as the "last" query parameter, which
     * Retrofit omits when it is null.
     */
    @GET("/api/users/{userIdx}/subscribees")
    Call<ResponseUsers> getSubscribees(@HeaderMap Map<String, Object> headers, @Path("userIdx") String userIdx,@Query("last") String lastIdx);

    /**
     * Same shape as getSubscribees, differing only in the final path segment.
     */
    @GET("/api/users/{userIdx}/subscribers")
    Call<ResponseUsers> getSubscribers(@HeaderMap Map<String, Object> headers,@Path("userIdx") String userIdx,@Query("last") String lastIdx);

    /**
     * No leading slash, so the path is appended to the base URL's directory; the literal %2F in
     * the template stays encoded, so "post-img/<postId>.jpg" travels as one path segment, while
     * Retrofit percent-encodes the values themselves, turning a slash inside subUrl into %2F.
     */
    @GET("{subUrl}/post-img%2F{postId}.jpg")
    Call<ResponseGoogleStorageData> getPostImageUrl(@Header("Authorization") String authHeader,
                                                    @Path("subUrl") String subUrl,
                                                    @Path("postId") String postId);

    /**
     * Same URL layout as getPostImageUrl under the user-img prefix, but headers come from a map
     * instead of a single Authorization value.
     */
    @GET("{subUrl}/user-img%2F{userId}.jpg")
    Call<ResponseGoogleStorageData> getUserImageUrl(@HeaderMap HashMap<String, Object> headers,
                                                    @Path("subUrl") String subUrl,
                                                    @Path("userId") String userId);


    /**
     * PUT to the URL in imgUrl; the static Content-Type header overrides any media type carried by
     * requestBody, so the bytes are always labelled image/jpeg, and Void discards the response
     * body.
     */
    @Headers("Content-Type: image/jpeg")
    @PUT
    Call<Void> putProfileImage(@Url String imgUrl,
                               @Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("./")
    Call<JsonObject> postPost(@HeaderMap Map<String, Object> headerMap,
                              @FieldMap Map<String, Object> fieldMap);

    /**
     * Form POSTs that return Call<Void> report their outcome only through the HTTP status, since
     * any response body is discarded.
     */
    @FormUrlEncoded
    @POST("./")
    Call<Void> postPassword(@HeaderMap Map<String, Object> headerMap,
                            @FieldMap Map<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("./")
    Call<Void> postNicknameInMypage(@HeaderMap Map<String, Object> headerMap,
                                    @FieldMap Map<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("./")
    Call<Void> postQuestion(@HeaderMap Map<String, Object> headerMap,
                            @FieldMap Map<String, Object> fieldMap);

    /**
     * Despite its name this is a GET with headers only; the base URL alone says what is confirmed.
     */
    @GET("./")
    Call<Void> postImageDone(@HeaderMap Map<String, Object> headerMap);

    /**
     * POST with no body parameter: Retrofit sends an empty request body, because POST requires
     * one.
     */
    @POST("./")
    Call<Void> postImageDelete(@HeaderMap Map<String, Object> headerMap);

    @GET("./")
    Call<ResponseProfileImageUrl> getProfileImageUrl(@HeaderMap Map<String, Object> headerMap);


    @GET("./")
    Call<JsonObject> getGoogleStorageToken(@HeaderMap HashMap<String, Object> videoHeader);

    @GET("./")
    Call<JsonObject> checkUploadQuota(@HeaderMap HashMap<String, Object> tokenHeader);

    /**
     * Form POST whose fields come from videoBody; the reply is a raw JsonObject read by member
     * name.
     */
    @FormUrlEncoded
    @POST("./")
    Call<JsonObject> generateUploadTicket(@HeaderMap HashMap<String, Object> videoHeader,
                                          @FieldMap HashMap<String, Object> videoBody);

    @Multipart
    @POST
    Call<JsonObject> uploadVideo(@Url String uploadUrl,
                                 @HeaderMap HashMap<String, Object> videoHeader,
                                 @Part MultipartBody.Part videoFile);

    @GET("./")
    Call<ResponseTags> getTags(@HeaderMap Map<String, Object> headerMap);

    /**
     * The leading "/" again keeps only the host of the base URL; userIdx fills the {userIdx}
     * segment after percent-encoding.
     */
    @GET("/api/users/{userIdx}/channel")
    Call<ResponseChannel> getUserChannel(@HeaderMap Map<String, Object> headerMap,
                                         @Path("userIdx") String userIdx);

    /**
     * DELETE to the base URL; what is deleted is fixed by that URL and the headers.
     */
    @DELETE("./")
    Call<Void> deletePost(@HeaderMap Map<String, Object> headers);

    /**
     * POST with no body parameter, so an empty body is sent; the trailing slash in the path stays
     * in the request URL.
     */
    @POST("/api/posts/{postIdx}/counts/")
    Call<Void> increaseViewCount(@HeaderMap Map<String, Object> headers,
                                 @Path("postIdx") String postIdx);

    /**
     * Despite the post-prefixed name this is a GET to the reported path for postIdx.
     */
    @GET("/api/posts/{postIdx}/reported/")
    Call<Void> postReported(@HeaderMap Map<String, Object> headers,
                            @Path("postIdx") String postIdx);

    /**
     * This DELETE carries no form body, so the unblock parameters go into the query string from
     * the queries map.
     */
    @DELETE("./")
    Call<Void> performUnBlock(@HeaderMap HashMap<String, Object> headers,
                              @QueryMap HashMap<String, Object> queries);

    /**
     * Blocking sends its parameters as a form body instead of a query string.
     */
    @FormUrlEncoded
    @POST("./")
    Call<Void> performBlock(@HeaderMap HashMap<String, Object> headers,
                            @FieldMap HashMap<String, Object> bodies);

    @GET("./")
    Call<JsonObject> getBlockUsers(@HeaderMap HashMap<String, Object> headers,
                                   @QueryMap HashMap<String, Object> queries);

    @FormUrlEncoded
    @POST("./")
    Call<Void> logout(@HeaderMap Map<String, Object> headers,
                      @FieldMap Map<String, Object> bodies);

    /**
     * POST with headers only, sent with an empty body.
     */
    @POST("./")
    Call<Void> socialResign(@HeaderMap Map<String, Object> headers);

    @GET("./")
    Call<ResponseSocialServices> getSocialServices(@HeaderMap Map<String, Object> headers);

    @FormUrlEncoded
    @POST("./")
    Call<Void> connectSocial(@HeaderMap Map<String, Object> headers,
                             @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST("./")
    Call<Void> disconnectSocial(@HeaderMap Map<String, Object> headers,
                                @FieldMap Map<String, Object> bodies);

    /**
     * Each queries entry is appended as a query parameter; Retrofit rejects a null value in the
     * map.
     */
    @GET("./")
    Call<ResponseNotices> getPushHistory(@HeaderMap Map<String, Object> headers,
                                         @QueryMap Map<String, Object> queries);

    @FormUrlEncoded
    @POST("./")
    Call<Void> resign(@HeaderMap Map<String, Object> headers,
                      @FieldMap Map<String, Object> bodies);

    @GET("./")
    Call<ResponseOwn> getOwns(@HeaderMap Map<String, Object> headers);

    @FormUrlEncoded
    @POST("./")
    Call<Void> passwordCheck(@HeaderMap Map<String, Object> headers,
                             @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST("./")
    Call<Void> likePost(@HeaderMap Map<String, Object> headers,
                        @FieldMap Map<String, Object> bodies);

    @GET("./")
    Call<JsonObject> getTerms(@HeaderMap HashMap<String, Object> headers,
                              @QueryMap HashMap<String, Object> queries);

    @FormUrlEncoded
    @POST("./")
    Call<Void> postReport(@HeaderMap Map<String, Object> headers,
                          @FieldMap Map<String, Object> bodies);

    @GET("./")
    Call<ResponseFaqs> getFaqs(@HeaderMap HashMap<String, Object> headers,
                               @QueryMap HashMap<String, Object> queries);

    @GET("./")
    Call<ResponseWebNotices> getNotices(@HeaderMap HashMap<String, Object> headers,
                                        @QueryMap HashMap<String, Object> queries);

    @FormUrlEncoded
    @POST("./")
    Call<Void> editPost(@HeaderMap Map<String, Object> headers,
                        @FieldMap Map<String, Object> bodies);

    @FormUrlEncoded
    @POST("./")
    Call<Void> favoritePost(@HeaderMap Map<String, Object> headers,
                            @FieldMap Map<String, Object> bodies);

    /**
     * Search terms travel only in the queries map, and results come back as a raw JsonObject.
     */
    @GET("./")
    Call<JsonObject> search(@HeaderMap Map<String, Object> headers,
                            @QueryMap Map<String, Object> queries);

    @GET("./")
    Call<JsonObject> getPostLikedUsers(@HeaderMap Map<String, Object> headers,
                                       @QueryMap Map<String, Object> queries);

    /**
     * The outcome is read from the HTTP status alone, as the Void type leaves no body to read.
     */
    @GET("./")
    Call<Void> checkNickname(@HeaderMap Map<String, Object> headers,
                             @QueryMap Map<String, Object> queries);

    @FormUrlEncoded
    @POST("./")
    Call<Void> subscribe(@HeaderMap Map<String, Object> headers,
                         @FieldMap Map<String, Object> bodies);

    /**
     * Returns Call<String>, so the Retrofit instance needs a converter that can produce a String
     * from the response body.
     */
    @POST("./")
    Call<String> postVimeoQuotaLimit(@HeaderMap HashMap<String, Object> headers);
}
