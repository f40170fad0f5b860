/*
 * Declares one Retrofit GET that fetches topics from a caller-supplied URL and converts the body
 * into ResponseTopics.
 */
package com.elmevik.anibearar.interfaces.retroservices;

import com.elmevik.anibearar.models.responses.ResponseTopics;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface RetroPushDAOService {

    @GET()
    Call<ResponseTopics> getTopics(@HeaderMap Map<String, Object> headers,
                                   @Url String url);
}
