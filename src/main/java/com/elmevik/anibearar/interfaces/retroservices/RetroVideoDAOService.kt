/*
 * Retrofit declarations for getting a video upload URL, uploading a file and checking encoding
 * progress. Two calls use paths relative to the Retrofit base URL, while the upload uses a full
 * URL.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.elmevik.anibearar.models.responses.ResponseVideoEncodeStatus
import com.elmevik.anibearar.models.responses.ResponseVideoUploadUrl
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface RetroVideoDAOService {

    /**
     * Resolved against the base URL, for example video/v1/upload?service=<service>.
     */
    @GET("video/v1/upload")
    fun getVideoUploadUrl(@HeaderMap headers: HashMap<String, Any>, @Query("service") service: String): Call<ResponseVideoUploadUrl>

    /**
     * Sends the raw video body to a full URL, with String-only headers from the caller.
     */
    @PUT
    fun putVideoFile(@HeaderMap headers: HashMap<String, String>, @Url url: String, @Body video: RequestBody): Call<Void>

    /**
     * Both values go into the query string, giving
     * video/v1/progress?videoId=<id>&service=<service>.
     */
    @GET("video/v1/progress")
    fun getVideoEncodeStatus(@HeaderMap headers: HashMap<String, Any>, @Query("videoId") videoId: String, @Query("service") service: String): Call<ResponseVideoEncodeStatus>
}
