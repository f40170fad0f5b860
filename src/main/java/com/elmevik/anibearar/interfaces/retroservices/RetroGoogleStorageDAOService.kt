/*
 * Retrofit declarations for reading storage data and uploading a profile image, each against a
 * full URL passed per call.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.elmevik.anibearar.models.responses.ResponseGoogleStorageData
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Url

interface RetroGoogleStorageDAOService {

    /**
     * This method and getPostImageUrl share the same signature and response type. They differ only
     * in name and in the URL the caller passes.
     */
    @GET
    fun getUserImageUrl(@HeaderMap headers: HashMap<String, Any>, @Url url: String): Call<ResponseGoogleStorageData>

    @GET
    fun getPostImageUrl(@HeaderMap headers: HashMap<String, Any>, @Url url: String): Call<ResponseGoogleStorageData>

    /**
     * Sends the raw body to url, with every header coming from the caller's String map.
     */
    @PUT
    fun putProfileImage(@HeaderMap headers: HashMap<String, String>, @Url url: String, @Body file: RequestBody): Call<Void>

    /**
     * Overload chosen when no header map is passed. The fixed headers mark the upload as JPEG and
     * set public-read access for the object.
     */
    @Headers("Content-Type: image/jpeg", "x-goog-acl: public-read")
    @PUT
    fun putProfileImage(@Url url: String, @Body file: RequestBody): Call<Void>
}
