/*
 * Retrofit declaration of one GET for terms from a URL given per call, returned as a raw
 * JsonObject.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetroTermDAOService {

    /**
     * The params entries become query parameters on url.
     */
    @GET
    fun getTerms(@HeaderMap headerMap: HashMap<String, Any>, @Url url: String, @QueryMap params: HashMap<String, Any>): Call<JsonObject>
}
