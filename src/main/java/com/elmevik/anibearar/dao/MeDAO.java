/*
 * Sends the signed-in user's account requests to the server: profile image, nickname, password,
 * support questions, push history, liked and favorite post lists, linked social services,
 * resignation, logout, and posts of email or social sign-up details. Every public method follows
 * one pattern. It fills a HashMap body where one is sent and derives a relative path from a URL
 * constant through one of the inherited getApiUrl helpers. It passes that path through getFullUrl,
 * creates a RetroMeDAOService from RetrofitSingle's Retrofit instance, and enqueues the call
 * asynchronously. Results reach the caller only through the listener pair wrapped in RetroCallBack
 * or RetroGenericCallBack, and methods that return the Call hand back one that is already
 * enqueued.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.interfaces.retroservices.RetroMeDAOService;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponseNotices;
import com.elmevik.anibearar.models.responses.ResponseProfileImageUrl;
import com.elmevik.anibearar.models.responses.ResponseSocialServices;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericResopnseListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroResponseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

import retrofit2.Call;

public class MeDAO extends AbstractDAO {
    /**
     * Relative paths; constants containing %s are filled with a social type by the getApiUrl
     * overloads that take a trailing argument.
     */
    private static final String URL_POST_CONNECT = "v1/connect";
    private static final String URL_POST_SOCIAL_CONNECT = "v1/guest/social/%s";
    private static final String URL_PROFILE_IMAGE = "image";
    private static final String URL_PROFILE_IMAGE_DONE = "image/done";
    private static final String URL_POST_RESIGN = "resign";
    private static final String URL_POST_SOCIAL_RESIGN = "social/resign";
    /**
     * The paths used with getApiUrlWithoutApiNoBase spell out their whole prefix themselves
     * (me/v1/..., auth/v1/...), unlike the short ones passed to getApiUrl.
     */
    private static final String URL_POST_LOGOUT = "auth/v1/logout";
    private static final String URL_POST_QUESTION = "questions";
    private static final String URL_POST_V1_QUESTION = "me/v1/questions";
    private static final String URL_GET_NOTICE = "push-history";
    private static final String URL_GET_V1_NOTICE = "me/v1/push";
    private static final String URL_POST_CONNECT_SOCIAL = "social/%s";
    private static final String URL_POST_DISCONNECT_SOCIAL = "social/%s/disconnect";
    private static final String URL_GET_CONNECTED_SOCIAL_SERVICES = "social/services";
    private static final String URL_POST_PASSWORD = "password";
    private static final String URL_POST_PASSWORD_CHECK = "password/check";
    private static final String URL_POST_NICKNAME_IN_MYPAGE = "v1/nickname";
    private static final String URL_POST_IMAGE_DELETE = "image/delete";
    private static final String URL_GET_FAVORITE_POSTS = "v1/favorites/posts";
    private static final String URL_GET_LIKE_POSTS = "v1/likes/posts";
    private static final String URL_GET_REGISTER_VALDAVO="v1/valdavo";

    public MeDAO(Context context) {
        super(context);
    }

    /**
     * Base segment this DAO reports to AbstractDAO; how it is joined to the paths is decided by
     * the parent's URL helpers.
     */
    @Override
    protected String getApiBase() {
        return "me";
    }

    /**
     * Authenticates with the token passed in rather than a stored one, and always sends os, the
     * Firebase device token and the timezone id. arZoneCode and recommendPostId come from
     * getAuthToken(5) and getAuthToken(6) and are put in the body only when the stored value is
     * non-empty, so a missing value leaves the key out instead of sending a blank string.
     */
    public void postRegisterValdavo(String token, RetroResponseListener<String> listener, RetroErrorListener retroErrorListener) {

        HashMap<String, Object> jsonObject = new HashMap<>();
        if(!getAuthToken(5).equals("")){
            jsonObject.put("arZoneCode",getAuthToken(5));
        }

        if(!getAuthToken(6).equals("")){
            jsonObject.put("recommendPostId",getAuthToken(6));
        }

        HashMap<String,Object> headers = new HashMap<>();
        headers.put("Authorization","Bearer "+token);
        jsonObject.put("os", "android");
        jsonObject.put("deviceToken", Utils.getFirebaseToken());
        jsonObject.put("timezone", Utils.getTimezoneId());

        String postUrl = getApiUrlWithoutApi(URL_GET_REGISTER_VALDAVO, null);

        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postRegisterValdavo(headers,getFullUrl(postUrl),jsonObject);
        call.enqueue(new RetroCallBack<String>(listener, retroErrorListener));
    }


    /**
     * Requests one page of fixed size 10: page 3 sends {page: 3, count: 10}, and the page number
     * is passed through unchanged. The returned Call is already enqueued, so the caller can only
     * cancel it, not execute it again.
     */
    public Call<ResponseNewPosts> getLikePosts(int page, RetroGenericResopnseListener<ResponseNewPosts> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("page", page);
        jsonObject.put("count", 10);


        String postUrl = getApiUrlWithoutApi(URL_GET_LIKE_POSTS, null);

        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<ResponseNewPosts> call = retroMeDAOService.getFavoritePosts(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
        return call;
    }

    /**
     * Same paging body as getLikePosts, with page size fixed at 10, sent to the favorites path.
     */
    public Call<ResponseNewPosts> getFavoritePosts(int page, RetroGenericResopnseListener<ResponseNewPosts> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("page", page);
        jsonObject.put("count", 10);


        String postUrl = getApiUrlWithoutApi(URL_GET_FAVORITE_POSTS, null);

        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<ResponseNewPosts> call = retroMeDAOService.getFavoritePosts(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
        return call;
    }

    /**
     * The caller's last string goes into the body unchanged. The path is built with
     * getApiUrlWithoutApiNoBase because me/v1/push already carries its prefix.
     */
    public Call<ResponseNotices> getPushHistory(String last, RetroGenericResopnseListener<ResponseNotices> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("last", last);

        String postUrl = getApiUrlWithoutApiNoBase(URL_GET_V1_NOTICE, null);

        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<ResponseNotices> call = retroMeDAOService.getPushHistory(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
        return call;
    }

    /**
     * No body is sent, only the auth header and URL; the listener receives a typed
     * ResponseSocialServices.
     */
    public void getSocialServices(RetroGenericResopnseListener<ResponseSocialServices> retroResponseListener, RetroErrorListener retroErrorListener) {

        String getUrl = getApiUrl(URL_GET_CONNECTED_SOCIAL_SERVICES, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<ResponseSocialServices> call = retroMeDAOService.getSocialServices(getAuthHeader(1), getFullUrl(getUrl));
        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
    }

    /**
     * Goes through RetroGenericCallBack, so the listener gets a typed ResponseProfileImageUrl.
     * postImageDone and postImageDelete below use RetroCallBack with a String listener instead.
     */
    public void getProfileImageUrl(RetroGenericResopnseListener<ResponseProfileImageUrl> retroResponseListener, RetroErrorListener retroErrorListener) {

        String postUrl = getApiUrl(URL_PROFILE_IMAGE, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<ResponseProfileImageUrl> call = retroMeDAOService.getProfileImageUrl(getAuthHeader(1), getFullUrl(postUrl));
        call.enqueue(new RetroGenericCallBack<>(retroResponseListener, retroErrorListener));
    }

    /**
     * Posts to image/done with no body.
     */
    public void postImageDone(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {

        String postUrl = getApiUrl(URL_PROFILE_IMAGE_DONE, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postImageDone(getAuthHeader(1), getFullUrl(postUrl));
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Posts to image/delete with no body; the outcome reaches only the listeners.
     */
    public void postImageDelete(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {

        String postUrl = getApiUrl(URL_POST_IMAGE_DELETE, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postImageDelete(getAuthHeader(1), getFullUrl(postUrl));
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Sends the nickname to v1/nickname. checkNicknameInMypage targets the same constant through a
     * different service method, so changing the constant moves both.
     */
    public void postNicknameInMypage(String nickname, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("nickname", nickname);

        String postUrl = getApiUrlWithoutApi(URL_POST_NICKNAME_IN_MYPAGE, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postNicknameInMypage(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }


    /**
     * Builds the Authorization header by hand from getAuthToken(1) instead of calling
     * getAuthHeader(1). It returns the enqueued Call so the caller can cancel the check.
     */
    public Call<Void> checkNicknameInMypage(String nickname, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {

        HashMap<String, Object> headerParam = new HashMap<>();
        headerParam.put("Authorization", "Bearer " + getAuthToken(1));

        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("nickname", nickname);

        String postUrl = getApiUrlWithoutApi(URL_POST_NICKNAME_IN_MYPAGE, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call<Void> call = retroMeDAOService.checkNickname(headerParam, getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<>(retroResponseListener, retroErrorListener));
        return call;
    }

    /**
     * Sends the current and new password together in one body under the keys password and
     * newpassword.
     */
    public void postPassword(String password, String newpassword, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("password", password);
        jsonObject.put("newpassword", newpassword);

        String postUrl = getApiUrl(URL_POST_PASSWORD, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postPassword(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Posts only the password to password/check; success or failure is reported through the two
     * listeners.
     */
    public void passwordCheck(String password, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("password", password);

        String postUrl = getApiUrl(URL_POST_PASSWORD_CHECK, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.passwordCheck(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Besides the user's email, title and content, attaches the app version name and device info.
     * It also attaches the current LocaleChanger locale, converted by LocaleHelper to the server's
     * language string, and posts to me/v1/questions.
     */
    public void postQuestion(String email, String title, String content, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("email", email);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("appVersion", Utils.getAppVersionName());
        jsonObject.put("device", Utils.getDeviceInfo());
        jsonObject.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));

        String postUrl = getApiUrlWithoutApiNoBase(URL_POST_V1_QUESTION, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.postQuestion(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Resignation confirmed by password in the body; socialResign below posts to social/resign
     * with no body at all.
     */
    public void resign(String password, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("password", password);

        String postUrl = getApiUrl(URL_POST_RESIGN, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.resign(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    public void socialResign(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        String postUrl = getApiUrl(URL_POST_SOCIAL_RESIGN, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.socialResign(getAuthHeader(1), getFullUrl(postUrl));
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Sends the current Firebase device token in the body to auth/v1/logout.
     */
    public void logout(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("deviceToken", Utils.getFirebaseToken());

        String postUrl = getApiUrlWithoutApiNoBase(URL_POST_LOGOUT, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);

        Call call = retroMeDAOService.logout(getAuthHeader(1), getFullUrl(postUrl), jsonObject);
        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Posts email, nickname and password to v1/connect. passwordConfirm is filled from the same
     * getPassword() value, so the two fields are always equal, and the marketing flag is sent as 1
     * or 0. lang and os are always added; arZoneCode is added only when the stored getAuthToken(5)
     * value is non-empty.
     */
    public void transformEmailUser(LoginInfo loginInfo, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> headerParam = new HashMap<>();
        headerParam.put("Authorization", "Bearer " + getAuthToken(1));
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("email", loginInfo.getEmail());
        jsonObject.put("nickname", loginInfo.getNickname());
        jsonObject.put("password", loginInfo.getPassword());
        jsonObject.put("passwordConfirm", loginInfo.getPassword());
        jsonObject.put("agreement", loginInfo.getMarketingAgree() ? 1 : 0);
        jsonObject.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        jsonObject.put("os", "android");
        if(!getAuthToken(5).equals("")){
            jsonObject.put("arZoneCode",getAuthToken(5));
        }

        String postUrl = getApiUrlWithoutApi(URL_POST_CONNECT, null);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);
        Call call = retroMeDAOService.transformEmailUser(headerParam, getFullUrl(postUrl), jsonObject);

        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Uses getAuthHeader(4) rather than the index used elsewhere. The social type fills the %s: a
     * type of abc yields v1/guest/social/abc. Marketing agreement is sent as 1 or 0, as in the
     * email variant.
     */
    public void transformSocialUser(LoginInfo loginInfo, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> headerParams = getAuthHeader(4);
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("socialAccessToken", loginInfo.getSocialAccessToken());
        jsonObject.put("email", loginInfo.getEmail());
        jsonObject.put("nickname", loginInfo.getNickname());
        jsonObject.put("lang", LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        jsonObject.put("agreement", loginInfo.getMarketingAgree() ? 1 : 0);

        String postUrl = getApiUrlWithoutApi(URL_POST_SOCIAL_CONNECT, null, loginInfo.getSocialType());
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);
        Call call = retroMeDAOService.transformSocialUser(headerParams, getFullUrl(postUrl), jsonObject);

        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }

    /**
     * Sends the social access token under the key access_token, not socialAccessToken as in
     * transformSocialUser, to social/<type> built by getApiUrl. It returns the enqueued Call.
     */
    public Call<Void> connectSocial(LoginInfo loginInfo, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> headerParams = new HashMap<>();
        headerParams.put("Authorization", "Bearer " + getAuthToken(1));
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("access_token", loginInfo.getSocialAccessToken());
        String postUrl = getApiUrl(URL_POST_CONNECT_SOCIAL, null, loginInfo.getSocialType());
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);
        Call<Void> call = retroMeDAOService.connectSocial(headerParams, getFullUrl(postUrl), jsonObject);

        call.enqueue(new RetroCallBack<>(retroResponseListener, retroErrorListener));

        return call;
    }

    /**
     * The password is added only when StringHelper.isNullOrEmpty says it is neither null nor
     * empty. A blank password therefore sends an empty body rather than an empty field. The social
     * type fills the %s in social/%s/disconnect.
     */
    public void disconnectSocial(String socialType, String password, RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
        HashMap<String, Object> jsonObject = new HashMap<>();
        if (!StringHelper.isNullOrEmpty(password))
            jsonObject.put("password", password);
        String postUrl = getApiUrl(URL_POST_DISCONNECT_SOCIAL, null, socialType);
        RetroMeDAOService retroMeDAOService = RetrofitSingle.getUrlRetrofit().create(RetroMeDAOService.class);
        Call call = retroMeDAOService.disconnectSocial(getAuthHeader(1), getFullUrl(postUrl), jsonObject);

        call.enqueue(new RetroCallBack<String>(retroResponseListener, retroErrorListener));
    }
}
