/*
 * Retrofit declaration of a headers-only GET to a URL given per call, returning the token response
 * as a raw JsonObject.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

interface RetroStorageDAOService {


    @GET
    fun getGoogleStorageToken(
        @HeaderMap headerMap: HashMap<String, Any>,
        @Url url: String
    ): Call<JsonObject>
}
