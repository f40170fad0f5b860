/*
 * Sends requests to the arzone API through Retrofit: register an auth code, fetch streaming video
 * info for a code, and check a coupon code. Each method builds the same optional Bearer header and
 * fills a query map. It then resolves the endpoint through the base class's getApiUrlWithoutApi
 * and getFullUrl and enqueues the call asynchronously, so results arrive through the given
 * listeners. The returned Call is the one already enqueued, so callers can keep it, for example to
 * cancel it.
 */
package com.elmevik.anibearar.dao

import android.content.Context

import com.elmevik.anibearar.interfaces.RetroArzoneDAOService
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.network.NetworkListener
import com.elmevik.anibearar.utils.network.RetrofitSingle
import com.franmontiel.localechanger.LocaleChanger
import com.google.gson.JsonObject

import java.util.HashMap

import retrofit2.Call

class ArzoneDAO(context:Context?) : AbstractDAO(context) {
    private val URL_GET_POST_AUTH_CODE = "v1/code"
    private val URL_GET_POST_STREAMING_VIDEO_INFO = "v1/auth/code"

    override fun getApiBase() = "arzone"

    fun insertArzoneAuthCode(
        authCode: String,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ): Call<JsonObject> {
        // The token from getAuthToken(1) wins; getAuthToken(4) is used only when the first is
        // empty, and with both empty no Authorization header is sent.
        var headerMap = HashMap<String, Any>()
        if (getAuthToken(1) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(1)}"
        else if (getAuthToken(4) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(4)}"

        val queryMap = HashMap<String, Any>()
        queryMap["code"] = authCode
        // A fixed platform tag is sent alongside the code.
        queryMap["os"] = "android"

        val call =
            RetrofitSingle.getUrlRetrofit().create(RetroArzoneDAOService::class.java).insertArzoneAuthCode(
                headerMap,
                getFullUrl(getApiUrlWithoutApi(URL_GET_POST_AUTH_CODE, null)),
                queryMap
            )
        // enqueue returns immediately; RetroCallBack invokes responseListener or errorListener
        // later.
        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))

        return call
    }

    fun getArzonePostVideoStreamingInfo(
        couponCode:String,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ):Call<JsonObject> {
        var headerMap = HashMap<String, Any>()
        if (getAuthToken(1) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(1)}"
        else if (getAuthToken(4) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(4)}"

        val queryMap = HashMap<String, Any>()
        queryMap["code"] = couponCode
        // The language value is the current LocaleChanger locale converted by LocaleHelper.
        queryMap["lang"] = LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale())

        val call =
            RetrofitSingle.getUrlRetrofit().create(RetroArzoneDAOService::class.java).getArzonePostVideoStreamingInfo(
                headerMap,
                getFullUrl(getApiUrlWithoutApi(URL_GET_POST_STREAMING_VIDEO_INFO, null)),
                queryMap
            )
        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))

        return call

    }

    /**
     * Builds the same header, query and endpoint path as getArzonePostVideoStreamingInfo but calls
     * checkArzoneCouponCode on the service and returns Call<Void>, so only the success or failure
     * of the response matters.
     */
    fun checkArzoneCouponCode(
        couponCode:String,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ): Call<Void> {
        var headerMap = HashMap<String, Any>()
        if (getAuthToken(1) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(1)}"
        else if (getAuthToken(4) != "")
            headerMap["Authorization"] = "Bearer ${getAuthToken(4)}"

        val queryMap = HashMap<String, Any>()
        queryMap["code"] = couponCode
        queryMap["lang"] = LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale())

        val call =
            RetrofitSingle.getUrlRetrofit().create(RetroArzoneDAOService::class.java).checkArzoneCouponCode(
                headerMap,
                getFullUrl(getApiUrlWithoutApi(URL_GET_POST_STREAMING_VIDEO_INFO, null)),
                queryMap
            )
        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))

        return call
    }
}
