/*
 * Retrofit declarations for Vimeo uploads and status checks. Two calls post to caller-given URLs,
 * and two read a video by id through paths relative to the base URL.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.elmevik.anibearar.models.responses.ResponseVimeoStatus
import com.elmevik.anibearar.models.responses.ResponseVimeoVideoInfos
import com.google.gson.JsonObject
import java.util.HashMap
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url

interface RetroVimeoDAOService {

    /**
     * Posts form-encoded fields to url, and the response comes back as a raw JsonObject.
     */
    @FormUrlEncoded
    @POST
    fun generateUploadTicket(@HeaderMap headers: HashMap<String, Any>, @Url url: String, @FieldMap queries: HashMap<String, Any>): Call<JsonObject>

    /**
     * Sends a single multipart part. Unlike the other methods, url comes before the headers.
     */
    @Multipart
    @POST
    fun uploadVideo(@Url url: String, @HeaderMap headerMap: HashMap<String, Any>, @Part video: MultipartBody.Part): Call<JsonObject>

    /**
     * The id fills the path, so vimeoId 123 becomes
     * videos/123?fields=upload.status,transcode.status. Path values are URL-encoded by default.
     */
    @GET("videos/{vimeoId}?fields=upload.status,transcode.status")
    fun getVideoStatus(@HeaderMap headers: HashMap<String, Any>, @Path("vimeoId") vimeoId: String): Call<ResponseVimeoStatus>

    /**
     * Same path form as getVideoStatus, but the fixed fields query asks only for the files data.
     */
    @GET("videos/{vimeoId}?fields=files")
    fun getVimeoVideoUrl(@HeaderMap headers: HashMap<String, Any>, @Path("vimeoId") vimeoId: String): Call<ResponseVimeoVideoInfos>
}
