/*
 * Retrofit declarations for three calls to full URLs given per call through @Url, each with header
 * and parameter maps built by the caller.
 */
package com.elmevik.anibearar.interfaces

import com.google.gson.JsonObject
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The map entries of the POST go into a form-encoded body, while those of both GETs become query
 * parameters. The coupon check returns Call<Void>, so only its status code is used.
 */
interface RetroArzoneDAOService {

    /** Arzone 인증코드 등록 **/
    @FormUrlEncoded
    @POST
    fun insertArzoneAuthCode(@HeaderMap headers: HashMap<String, Any>, @Url url: String, @FieldMap params: HashMap<String, Any>): Call<JsonObject>

    /** Arzone 쿠폰코드 검증 **/
    @GET
    fun checkArzoneCouponCode(@HeaderMap headers: HashMap<String, Any>, @Url url: String, @QueryMap params: HashMap<String, Any>): Call<Void>

    /** Arzone post 영상화 링크 **/
    @GET
    fun getArzonePostVideoStreamingInfo(@HeaderMap headers: HashMap<String, Any>, @Url url: String, @QueryMap params: HashMap<String, Any>): Call<JsonObject>
}
