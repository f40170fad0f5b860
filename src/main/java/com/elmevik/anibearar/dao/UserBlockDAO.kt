/*
 * Sends user-block requests through Retrofit: block a user, page through blocked users, and
 * unblock a user. All three use the auth header from getAuthHeader(1), put their parameters in a
 * query map and target the same block/v1/user address from this class's private getFullUrl. Each
 * call is enqueued asynchronously, so results reach the listeners, and the service method that is
 * called decides which request is made.
 */
package com.elmevik.anibearar.dao

import android.content.Context

import com.elmevik.anibearar.interfaces.retroservices.RetroUserBlockDAOService
import com.elmevik.anibearar.utils.UrlHelper
import com.elmevik.anibearar.utils.network.NetworkListener
import com.elmevik.anibearar.utils.network.RetrofitSingle
import com.google.gson.JsonObject

import java.util.HashMap

import retrofit2.Call

class UserBlockDAO(context: Context) : AbstractDAO(context) {
    private val URL_PERFORM_BLOCK = "v1/user"
    private val DELETE_BLOCK = "?targetId=%s/"

    override fun getApiBase() = "block"

    fun performBlock(
        targetId: String,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ) {
        val headerMap = getAuthHeader(1)

        val queryMap = HashMap<String, Any>()
        queryMap["targetId"] = targetId

        val call = RetrofitSingle.getUrlRetrofit().create(RetroUserBlockDAOService::class.java)
            .performBlock(headerMap, getFullUrl(), queryMap)

        // Only getBlockUsers returns its Call; this method and performUnBlock give callers no
        // handle for cancelling.
        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))
    }

    fun getBlockUsers(
        utcTime: String,
        page: Int,
        count: Int?,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ): Call<JsonObject> {
        val headerMap = getAuthHeader(1)

        val queryMap = HashMap<String, Any>()
        queryMap["t"] = utcTime
        queryMap["page"] = page
        // A null count falls back to 10, so page 3 with a null count sends t, page=3 and count=10.
        queryMap["count"] = count ?: 10

        val call = RetrofitSingle.getUrlRetrofit().create(RetroUserBlockDAOService::class.java)
            .getBlockUsers(headerMap, getFullUrl(), queryMap)

        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))

        return call
    }

        fun performUnBlock(
        targetId: String,
        responseListener: NetworkListener.RetroResponseListener<String>,
        errorListener: NetworkListener.RetroErrorListener
    ) {
        val headerMap = getAuthHeader(1)

        val queryMap = HashMap<String, Any>()
        queryMap["targetId"] = targetId

        val call = RetrofitSingle.getUrlRetrofit().create(RetroUserBlockDAOService::class.java)
            .performUnBlock(headerMap, getFullUrl(), queryMap)

        call.enqueue(NetworkListener.RetroCallBack(responseListener, errorListener))
    }

    /**
     * The host comes from UrlHelper.getUrl() on every call, so a change to that host affects later
     * requests.
     */
    private fun getFullUrl() = "https://${UrlHelper.getUrl()}/block/v1/user"
}
