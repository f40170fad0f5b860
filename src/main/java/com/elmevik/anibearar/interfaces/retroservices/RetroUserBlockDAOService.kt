/*
 * Retrofit declarations for listing, blocking and unblocking users, each against a URL passed per
 * call with caller-built headers and parameters.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetroUserBlockDAOService {

    /**
     * The block list comes back as a raw JsonObject, and queries are appended to the URL.
     */
    @GET
    fun getBlockUsers(@HeaderMap headerMap: HashMap<String, Any>, @Url url: String, @QueryMap queries: HashMap<String, Any>): Call<JsonObject>

    /**
     * Despite the parameter name, these entries travel as form fields in the POST body. Only the
     * status code is returned.
     */
    @FormUrlEncoded
    @POST
    fun performBlock(@HeaderMap headerMap: HashMap<String, Any>, @Url url: String, @FieldMap queries: HashMap<String, Any>): Call<Void>

    /**
     * The DELETE carries its parameters in the query string, since it has no body.
     */
    @DELETE
    fun performUnBlock(@HeaderMap headerMap: HashMap<String, Any>, @Url url: String, @QueryMap queries: HashMap<String, Any>): Call<Void>
}
