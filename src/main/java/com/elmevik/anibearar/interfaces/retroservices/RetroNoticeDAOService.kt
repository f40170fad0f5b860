/*
 * Retrofit declaration of one GET that loads notices from a URL given per call, parsed into
 * ResponseWebNotices.
 */
package com.elmevik.anibearar.interfaces.retroservices

import com.elmevik.anibearar.models.responses.ResponseWebNotices
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetroNoticeDAOService {

    /**
     * Each fields entry becomes a query parameter, and headers are sent as given.
     */
    @GET
    fun getNotices(@HeaderMap headers: HashMap<String, Any>, @Url url: String, @QueryMap fields: HashMap<String, Any>): Call<ResponseWebNotices>
}
