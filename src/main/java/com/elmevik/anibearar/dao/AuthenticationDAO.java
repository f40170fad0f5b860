/*
 * Sends the authentication requests: email and social login, guest login, signup verification,
 * password reset, email and nickname checks, and token refresh. Each method fills a parameter map,
 * resolves the URL with AbstractDAO's path helpers and getFullUrl, creates a RetroAuthDAOService
 * from RetrofitSingle.getUrlRetrofit(), and enqueues the call, so results arrive later on the
 * given listeners. Methods that return the Call let callers cancel it; the void ones drop it. Most
 * requests also send the current locale's server language string as "lang".
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elmevik.anibearar.interfaces.RetroAuthDAOService;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseAuthToken;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericResopnseListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroResponseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;

public class AuthenticationDAO extends AbstractDAO {

    /**
     * The "v1/" paths are resolved through getApiUrlWithoutApi and the others through getApiUrl;
     * each %s is filled with the social type.
     */
    private static final String URL_POST_SOCIAL_LOGIN = "v1/social/%s/login";
    private static final String URL_POST_SOCIAL_SIGNUP_REQUEST_AUTH = "social/%s/signup/auth/";
    private static final String URL_POST_LOGIN = "login";
    private static final String URL_POST_RESEND_VERIFICATION = "email/resend";
    private static final String URL_POST_PASSWORD_RESET = "password/reset";
    private static final String URL_POST_CHECK_EMAIL = "email-check";
    private static final String URL_POST_CHECK_NICKNAME = "nickname-check";
    private static final String URL_POST_AUTH_TOKEN = "v1/token";
    private static final String URL_POST_GUEST_LOGIN = "v1/login/guest";

    private static final String URL_POST_LOGIN_V1 = "v1/login";

    public AuthenticationDAO(Context context) {
        super(context);
    }

    /**
     * Prefixed to each path by the URL helpers, e.g. "v1/login" becomes "auth/v1/login".
     */
    @Override
    protected String getApiBase() {
        return "auth";
    }

    public Call<JsonObject> socialLogin(LoginInfo info, @NonNull RetroResponseListener<String> responseListener,
                                        @NonNull RetroErrorListener errorListener) {
        // A stored guest token is sent as the bearer header; with no guest token the header map
        // stays empty.
        HashMap<String, Object> header = new HashMap<>();
        // getAuthToken is called twice here, so the token is read from AccountManager twice.
        if (!getAuthToken(AuthType.GUEST).equals("")) {
            header.put("Authorization", "Bearer " + getAuthToken(AuthType.GUEST));
        }
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("os", "android");
        parameter.put("device", Utils.getDeviceInfo());
        parameter.put("timezone", Utils.getTimezoneId());
        parameter.put("socialType", info.getSocialType());
        parameter.put("deviceToken", Utils.getFirebaseToken());
        parameter.put("appVersion", Utils.getAppVersionName());
        parameter.put("socialAccessToken", info.getSocialAccessToken());
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        // arZoneCode is sent only when AccountManager returns a non-empty code.
        if (!getAuthToken(AuthType.ARZONE).equals("")) {
            parameter.put("arZoneCode", getAuthToken(AuthType.ARZONE));
        }

        Call<JsonObject> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .socialLogin(this.getFullUrl(getApiUrlWithoutApi(URL_POST_SOCIAL_LOGIN, null, info.getSocialType())), header, parameter);
        // enqueue runs the request off the calling thread; both listeners are handed to
        // RetroCallBack.
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
        return call;
    }

    public Call<JsonObject> login(LoginInfo info, @NonNull RetroResponseListener<String> responseListener,
                                  @NonNull RetroErrorListener errorListener) {
        // Email login puts the credentials in the body and sends no Authorization header, unlike
        // socialLogin.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("email", info.getEmail());
        parameter.put("password", info.getPassword());
        parameter.put("os", "android");
        parameter.put("device", Utils.getDeviceInfo());
        parameter.put("appVersion", Utils.getAppVersionName());
        parameter.put("deviceToken", Utils.getFirebaseToken());
        parameter.put("timezone", Utils.getTimezoneId());
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        Call<JsonObject> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .login(this.getFullUrl(getApiUrlWithoutApi(URL_POST_LOGIN_V1, null)), parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
        return call;
    }

    public Call<ResponseAuthToken> guestLogin(@NonNull RetroGenericResopnseListener<ResponseAuthToken> responseListener,
                                              @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();

        // Only the language is sent; the response is read as a ResponseAuthToken and passed to
        // RetroGenericCallBack.
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        Call<ResponseAuthToken> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .guestLogin(this.getFullUrl(getApiUrlWithoutApi(URL_POST_GUEST_LOGIN, null)), parameter);
        call.enqueue(new RetroGenericCallBack<>(responseListener, errorListener));
        return call;
    }

    public void socialSignupRequestAuth(LoginInfo info, @NonNull RetroResponseListener<String> responseListener,
                                        @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("email", info.getEmail());
        parameter.put("nickname", info.getNickname());
        parameter.put("access_token", info.getSocialAccessToken());
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        parameter.put("is_agree", info.getMarketingAgree());

        // Uses getApiUrl, so the path "auth/social/x/signup/auth/" goes to NetworkHelper's
        // with-Api variant; the Call is not returned and cannot be cancelled by the caller.
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .socialSignupRequestAuth(this.getFullUrl(getApiUrl(URL_POST_SOCIAL_SIGNUP_REQUEST_AUTH, null, info.getSocialType())),
                        parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
    }

    public void resendVerification(LoginInfo info, @NonNull RetroResponseListener<String> responseListener,
                                  @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        // The password is sent along with the email to request a new verification mail.
        parameter.put("email", info.getEmail());
        parameter.put("password", info.getPassword());
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .resendVerification(this.getFullUrl(getApiUrl(URL_POST_RESEND_VERIFICATION, null)), parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
    }

    public void passwordReset(String email, @NonNull RetroResponseListener<String> responseListener,
                              @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("email", email);
        // Only the email and language are sent; there is no auth header.
        parameter.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .passwordReset(this.getFullUrl(getApiUrl(URL_POST_PASSWORD_RESET, null)), parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
    }

    public Call<Void> checkEmail(String email, @NonNull RetroResponseListener<String> responseListener, @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("email", email);
        // The response body is declared Void, so the outcome carries no payload beyond which
        // listener is invoked.
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .checkEmail(this.getFullUrl(getApiUrl(URL_POST_CHECK_EMAIL, null)), parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
        return call;
    }

    public Call<Void> checkNickname(String nickname, @NonNull RetroResponseListener<String> responseListener, @NonNull RetroErrorListener errorListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("nickname", nickname);
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .checkNickname(this.getFullUrl(getApiUrl(URL_POST_CHECK_NICKNAME, null)), parameter);
        call.enqueue(new RetroCallBack<>(responseListener, errorListener));
        return call;
    }

    public Call<ResponseAuthToken> getNewToken(@NonNull RetroGenericResopnseListener<ResponseAuthToken> responseListener,
                                               @NonNull RetroErrorListener errorListener) {
        // Refreshes with the signed-in account token as the bearer header; the request has no body
        // parameters.
        HashMap<String, Object> headers = getAuthHeader(AuthType.VALDAVO);
        Call<ResponseAuthToken> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .getNewToken(headers, this.getFullUrl(getApiUrlWithoutApi(URL_POST_AUTH_TOKEN, null)));
        call.enqueue(new RetroGenericCallBack<>(responseListener, errorListener));
        return call;
    }

    public Call<ResponseAuthToken> getGuestNewToken(@NonNull RetroGenericResopnseListener<ResponseAuthToken> responseListener,
                                                    @NonNull RetroErrorListener errorListener) {
        // Same endpoint as getNewToken, but authenticated with the guest token.
        HashMap<String, Object> headers = getAuthHeader(AuthType.GUEST);
        Call<ResponseAuthToken> call = RetrofitSingle.getUrlRetrofit().create(RetroAuthDAOService.class)
                .getNewToken(headers, this.getFullUrl(getApiUrlWithoutApi(URL_POST_AUTH_TOKEN, null)));
        call.enqueue(new RetroGenericCallBack<>(responseListener, errorListener));
        return call;
    }
}
