/*
 * Declares Retrofit calls for authentication, each posting to an address supplied per call through
 * @Url rather than a fixed path. Most send form-encoded fields taken from a map; responses arrive
 * as a raw JsonObject, a parsed ResponseAuthToken, or Void where the body is discarded.
 */
package com.elmevik.anibearar.interfaces;

import com.elmevik.anibearar.models.responses.ResponseAuthToken;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetroAuthDAOService {

    @FormUrlEncoded
    @POST()
    Call<JsonObject> login(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST()
    Call<ResponseAuthToken> guestLogin(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST()
    Call<Void> socialSignupRequestAuth(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * Also sends a header map, so each call can add its own headers alongside the form fields.
     */
    @FormUrlEncoded
    @POST()
    Call<JsonObject> socialLogin(@Url String url,
                                          @HeaderMap Map<String, Object> headerMap,
                                          @FieldMap Map<String, Object> params
    );

    /**
     * 리프레쉬 토큰으로 액세스 토큰 가져오기
     * @return 토큰 (JSON)
     */
    @POST()
    Call<ResponseAuthToken> getNewToken(@HeaderMap Map<String, Object> headerMap, @Url String url);

    /**
     * Void means only the HTTP status tells success apart from failure.
     */
    @FormUrlEncoded
    @POST()
    Call<Void> resendVerification(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST()
    Call<Void> checkEmail(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST()
    Call<Void> checkNickname(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST()
    Call<Void> passwordReset(@Url String url, @FieldMap Map<String, Object> params);

}
