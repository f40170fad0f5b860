/*
 * Retrofit declaration of one bodiless POST to a URL given per call, with caller headers only,
 * whose response is read as a String.
 */
package com.elmevik.anibearar.interfaces.retroservices

import java.util.HashMap
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface RetroDeveloperDAOService {
    @POST
    fun postVimeoQuotaLimit(
        @HeaderMap headerMap: HashMap<String, Any>,
        @Url url: String
    ): Call<String>
}
