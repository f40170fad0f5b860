/*
 * Declares a Retrofit upload call and builds the shared Retrofit instance for it as an interface
 * constant, created once when the interface is initialized.
 */
package com.elmevik.anibearar.interfaces;

import com.elmevik.anibearar.utils.UrlHelper;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface RetroBaseApiService {

    /**
     * Gson is registered before scalars, so it gets the first chance at each type; the base URL
     * passes through UrlHelper.toServer.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(UrlHelper.toServer("https://storage.googleapis.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build();

    /**
     * Sends the body as JPEG and asks the storage service to make the object publicly readable;
     * the caller supplies the full upload URL.
     */
    @Headers({
            "Content-Type: image/jpeg",
            "x-goog-acl: public-read"
    })
    @PUT()
    Call<Void> putProfileImage(
            @Url String url,
            @Body RequestBody body
    );

}
