/*
 * Base for the app's REST data-access classes: it joins a subclass's API base path with a format
 * pattern, turns the result into a full URL through NetworkHelper, and builds bearer-token
 * headers. Tokens are read from AccountManager or the secured preferences, depending on an
 * AuthType code. Subclasses supply getApiBase and call these helpers when building Retrofit
 * requests.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.utils.network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDAO {
    protected Context context;

    public AbstractDAO(final Context context) {
        this.context = context;
    }

    /**
     * Returns a single Authorization entry "Bearer <token>"; for NONE or an unknown code the token
     * is empty, giving "Bearer ".
     */
    HashMap<String, Object> getAuthHeader(int authType) {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAuthToken(authType));
        return headers;
    }

    /**
     * 각 데이터베이스별 API 패쓰 주소를 반환한다
     *
     * @return api path
     */
    protected abstract String getApiBase();

    /**
     * pathVariable is a String.format pattern filled with args and appended to getApiBase() after
     * a slash, e.g. base "auth", pattern "social/%s/signup/auth/" and arg "x" give
     * "auth/social/x/signup/auth/" before NetworkHelper adds the host and query.
     */
    protected String getApiUrl(String pathVariable, Map<String, Object> queryParameters, Object... args) {
        return NetworkHelper.getFullUrlForApiWithQuery(getApiBase() + "/" + String.format(pathVariable, args), queryParameters);
    }

    /**
     * Same path building as getApiUrl, but the path goes to NetworkHelper's without-Api variant.
     */
    protected String getApiUrlWithoutApi(String pathVariable, Map<String, Object> queryParameters, Object... args) {
        return NetworkHelper.getFullUrlForApiWithQueryWithoutApi(getApiBase() + "/" + String.format(pathVariable, args), queryParameters);
    }

    /**
     * Skips getApiBase(), so only the formatted pattern reaches NetworkHelper.
     */
    protected String getApiUrlWithoutApiNoBase(String pathVariable, Map<String, Object> queryParameters, Object... args) {
        return NetworkHelper.getFullUrlForApiWithQueryWithoutApi(String.format(pathVariable, args), queryParameters);
    }

    protected String getAccountUrl(String pathVariable, Map<String, Object> queryParameters, Object... args) {
        return NetworkHelper.getFullUrlForAccount(String.format(pathVariable, args), queryParameters);
    }

    String getFullUrl(String api) {
        if (!api.toLowerCase().contains("https://")) {
            return "https://" + api;
        }
        return api;
    }

    /**
     * Each AuthType code picks its token source; NONE and any code not listed fall through to an
     * empty string.
     */
    String getAuthToken(int authType) {
        if (authType == AuthType.VALDAVO) {
            return AccountManager.getInstance().getAuthorizationToken(context);
        } else if (authType == AuthType.VIMEO) {
            return SecuredPreferenceManager.getPreferences(context).getString(context.getString(R.string.secure_pref_key_vimeo_token), "");
        } else if (authType == AuthType.GOOGLESTORAGE) {
            return AccountManager.getInstance().getGoogleAuthorizationToken(context);
        } else if (authType == AuthType.GUEST) {
            return AccountManager.getInstance().getGuestAuthToken(context);
        } else if (authType == AuthType.ARZONE) {
            return AccountManager.getInstance().getArZoneCode(context);
        } else if (authType == AuthType.RECOMMENDPOSTID) {
            return AccountManager.getInstance().getRecommendPostId(context);
        }
        return "";
    }

    /**
     * Int codes passed to getAuthHeader and getAuthToken to choose which stored token to send.
     */
    public interface AuthType {
        int NONE = 0;
        int VALDAVO = 1;

        /**
         * Access token for vimeo, kept in the secured preferences
         */
        int VIMEO = 2;
        int GOOGLESTORAGE = 3;
        int GUEST = 4;
        int ARZONE = 5;
        int RECOMMENDPOSTID = 6;
    }
}
