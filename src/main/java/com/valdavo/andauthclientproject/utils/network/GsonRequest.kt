/*
 * Volley request that decodes the reply body into a clazz instance with Gson. Volley calls
 * parseNetworkResponse first, then passes the parsed value to deliverResponse, which hands it to
 * the listener.
 */
package com.valdavo.andauthclientproject.utils.network

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

open class GsonRequest<T>(method: Int,
                             url: String?,
                             private val clazz: Class<T>,
                             private val listener: Response.Listener<T>
    , errorListener: Response.ErrorListener?) : Request<T>(method, url, errorListener) {
    private val gson = Gson()

    override fun deliverResponse(response: T) = listener.onResponse(response)

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        try {
            // An absent body decodes as an empty string, and the charset comes from the response
            // headers.
            val json = String(response?.data ?: ByteArray(0), Charset.forName(HttpHeaderParser.parseCharset(response?.headers)))
            // Gson returns null for an empty string, so an empty body becomes a null success
            // value.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))

        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            // Malformed JSON goes to the error listener as a ParseError.
            return Response.error(ParseError(e))
        }
    }
}
