/*
 * Builds a Retrofit instance for the given base URL on an OkHttp client that logs full request and
 * response bodies, waits up to 100 seconds to connect or read, and passes each request through
 * UserAgentIntercepter.
 */
package com.elmevik.anibearar.utils.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitHelper
{
    companion object
    {
        @JvmStatic fun getRetrofit(url: String): Retrofit
        {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            val client : OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(UserAgentIntercepter())
                .build()

            return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                .build()
        }
    }
}
