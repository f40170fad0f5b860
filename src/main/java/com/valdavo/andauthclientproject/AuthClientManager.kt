/*
 * Keeps an account client's sign-in state on the device and calls the account server for it. The
 * preference accessors each open one encrypted preferences file, keyed by the constants below.
 * That file holds the user and guest tokens, a user ID, the server base URL, a locale code and
 * three lazily generated device values. The network methods join the stored base URL with a
 * UrlHelper path, enqueue a Volley request on one shared queue and report through a
 * LoginProcessListener. The call…Page methods instead use AppAuth to open a server page in a
 * Custom Tab, and the result comes back to the app through a PendingIntent that carries an intent
 * action.
 */
package com.valdavo.andauthclientproject

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.models.UserInfo
import com.valdavo.andauthclientproject.utils.AuthClientUtils
import com.valdavo.andauthclientproject.utils.UrlHelper
import com.valdavo.andauthclientproject.utils.network.GsonRequest
import java.security.SecureRandom
import java.util.HashMap
import java.util.UUID
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

/**
 * This class holds static helpers only. All stored state lives in the encrypted preferences file;
 * the only field is one shared request queue.
 */
class AuthClientManager {

    companion object {
        /**
         * SharedPreferences name
         */
        private const val SHARED_PREFERENCES_NAME = "AuthStatePreferences"

        /**
         * SharedPreference key - 사용자 ID 및 인증 토큰 정보를 저장할 Key.
         */
        private const val AUTH_USER_ID = "authUserId"
        /**
         * Keys for the signed-in token set. persistAuthState writes all four together and
         * clearAuthState removes them together, while AUTH_USER_ID is managed on its own by
         * setAuthUserId and clearAuthUserId.
         */
        private const val AUTH_ACCESS_TOKEN = "authAccessToken"
        private const val AUTH_REFRESH_TOKEN = "authRefreshToken"
        private const val AUTH_ID_TOKEN = "authIdToken"
        private const val AUTH_ACCESS_TOKEN_EXPIRATION_TIME = "authAccessTokenExpirationTime"

        /**
         * Keys for the three lazily generated values: the unique ID, the random password and the
         * nonce. clearAuthState and clearAllSharedPreference remove them, so the next getter call
         * after either one produces a fresh value.
         */
        private const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"
        private const val PREF_RANDOM_PASSWORD = "PREF_RANDOM_PASSWORD"
        private const val PREF_NONCE = "PREF_NONCE"

        /**
         * Ten digits plus 26 lowercase letters, 36 characters in all, which matches the
         * nextInt(36) bound used in getRandomPassword.
         */
        private const val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"

        /**
         * Guest token keys, written only as a pair by persistGuestAuthState. They are removed as a
         * pair by clearGuestAuthState, clearAuthOrGuestToken and clearAllSharedPreference.
         */
        private const val GUEST_ACCESS_TOKEN = "guestAccessToken"
        private const val GUEST_REFRESH_TOKEN = "guestRefreshToken"

        /**
         * Holds the locale string that the page-opening methods send as the lang parameter;
         * setBaseUrl and setLocalesCountry both remove it before writing.
         */
        private const val LOCALES_COUNTRY = "localesCountry"

        /**
         * Key for the server base URL that every request and page URL starts with. No clear method
         * removes it, so it survives clearAllSharedPreference.
         */
        private const val BASE_URL = "baseUrl"

        @Volatile
        private var requestQueue: RequestQueue? = null

        /**
         * Double-checked creation: the first read avoids locking once the queue exists, and the
         * second read inside synchronized stops two threads that both saw null from building two
         * queues. The application context is used so that the queue never holds on to a passed-in
         * Activity.
         */
        private fun getRequestQueue(context: Context): RequestQueue {
            return requestQueue ?: synchronized(this) {
                requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }
            }
        }

        /**
         * The stored locale is removed before the new URL is written. After a base URL change,
         * getLocalesCountry therefore returns its "ko" fallback until setLocales is called again.
         */
        @JvmStatic
        fun setBaseUrl(context: Context, url: String) {
            val pref =
                setAuthStateSharedPreferences(context)
            // 저장된 언어 정보를 삭제한다.
            clearLocalesCountry(context)
            // apply() updates the in-memory map at once and writes to disk in the background. A
            // read right after this call already sees the new URL.
            pref.edit().putString(BASE_URL, url).apply()
            Log.d(
                AuthClientUtils.getTag(context),
                "baseUrl : ${url}"
            )
        }
        /**
         * Returns the stored URL, or a built-in default address when none was ever set. Callers
         * join the result to a UrlHelper path by plain string concatenation, with no separator
         * added.
         */
        @JvmStatic
        fun getBaseUrl(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            return pref.getString(BASE_URL, "https://account.vendor.example")
        }
        /**
         * Delegates to setLocalesCountry, then logs the value at debug level under the tag from
         * AuthClientUtils.getTag.
         */
        @JvmStatic
        fun setLocales(context: Context, locale: String) {
            setLocalesCountry(context, locale)
            Log.d(
                AuthClientUtils.getTag(context),
                "locales : ${locale}"
            )
        }

        /**
         * SharedPreferences name 을 사용하는 EncryptedSharedPreferences 생성 후 반환한다.
         * @param context
         * @return SharedPreferences
         */
        @JvmStatic
        fun setAuthStateSharedPreferences(context: Context): SharedPreferences {
            // Describes an AES-GCM key with no padding, for encrypt and decrypt, under MasterKey's
            // default alias. The keystore creates the key on first use, and later calls reuse the
            // same alias, so every call can decrypt the same file.
            val spec =
                KeyGenParameterSpec.Builder(
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE)
                    .build()
            val masterKey: MasterKey = MasterKey.Builder(context)
                .setKeyGenParameterSpec(spec)
                .build()

            // Key names use AES256-SIV, which is deterministic, so the same plaintext key always
            // maps to the same stored entry and lookups by name work. A new instance is built on
            // every accessor call, each one reusing the keystore key.
            return EncryptedSharedPreferences.create(
                context,
                SHARED_PREFERENCES_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }

        /**
         * The old value is removed with one apply() and the new one written with a second. Because
         * the remove is applied first, the stored result is the new locale.
         */
        private fun setLocalesCountry(context: Context, localesCountry: String?) {
            val pref = setAuthStateSharedPreferences(context)
            // 저장된 언어 정보를 삭제한다.
            clearLocalesCountry(context)
            pref.edit()
                .putString(LOCALES_COUNTRY, localesCountry)
                .apply()
        }
        @JvmStatic
        fun getLocalesCountry(context: Context): String? {
            // "ko" is returned when no locale is stored. The page methods still add their own "ko"
            // fallback in case null comes back.
            val pref = setAuthStateSharedPreferences(context)
            return pref.getString(LOCALES_COUNTRY, "ko")
        }
        private fun clearLocalesCountry(context: Context) {
            val pref = setAuthStateSharedPreferences(context)
            pref.edit().remove(LOCALES_COUNTRY).apply()
        }

        /**
         * 사용자 ID 를 SharedPreferences 에 저장한다.
         * SharedPreferences 의 Key 는 AES256-SIV, 값은 AES256-GCM 방식으로 암호화 된다.
         * @param context
         * @param userId
         */
        @JvmStatic
        fun setAuthUserId(context: Context, userId: String) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Same remove-then-put order as setLocalesCountry, applied through two separate
            // editors.
            clearAuthUserId(context)
            pref.edit().putString(AUTH_USER_ID, userId).apply()
        }

        /**
         * SharedPreference 에 저장된 사용자 ID 를 반환한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getAuthUserId(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            // null means no ID was ever stored, or it was removed by clearAuthUserId,
            // clearAuthOrGuestToken or clearAllSharedPreference.
            return pref.getString(AUTH_USER_ID, null)
        }

        /**
         * SharedPreference 에 저장된 사용자 ID 를 삭제한다.
         * @param context
         */
        @JvmStatic
        fun clearAuthUserId(context: Context) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Only the user ID goes; tokens and generated values stay in place.
            pref.edit().remove(AUTH_USER_ID).apply()
        }

        /**
         * SharedPreference 에 저장된 모든 정보를 삭제한다.
         * @param context
         */
        @JvmStatic
        fun clearAllSharedPreference(context: Context) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Removes every key this class writes except BASE_URL, so the address chosen with
            // setBaseUrl stays. The three generated values go too and are regenerated on their
            // next use.
            pref.edit()
                .remove(AUTH_USER_ID)
                .remove(LOCALES_COUNTRY)
                .remove(GUEST_ACCESS_TOKEN)
                .remove(GUEST_REFRESH_TOKEN)
                .remove(AUTH_ACCESS_TOKEN)
                .remove(AUTH_REFRESH_TOKEN)
                .remove(AUTH_ID_TOKEN)
                .remove(AUTH_ACCESS_TOKEN_EXPIRATION_TIME)
                .remove(PREF_UNIQUE_ID)
                .remove(PREF_RANDOM_PASSWORD)
                .remove(PREF_NONCE)
                .apply()
        }

        /**
         * 사용자 ID 와 게스트 토큰, 인증 토큰 정보를 삭제 한다.
         * @param context
         */
        @JvmStatic
        fun clearAuthOrGuestToken(context: Context) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Unlike clearAllSharedPreference, this keeps the locale and the unique ID, random
            // password and nonce. A logout through this method leaves those device values
            // unchanged.
            pref.edit()
                .remove(AUTH_USER_ID)
                .remove(GUEST_ACCESS_TOKEN)
                .remove(GUEST_REFRESH_TOKEN)
                .remove(AUTH_ACCESS_TOKEN)
                .remove(AUTH_REFRESH_TOKEN)
                .remove(AUTH_ID_TOKEN)
                .remove(AUTH_ACCESS_TOKEN_EXPIRATION_TIME)
                .apply()
        }

        /**
         * SharedPreferences 에 guestAccessToken 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getGuestAccessToken(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            // Like the other token getters below, this returns null rather than a default when
            // nothing is stored, so callers must handle a missing token.
            return pref.getString(GUEST_ACCESS_TOKEN, null)
        }

        /**
         * SharedPreferences 에 guestRefreshToken 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getGuestRefreshToken(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            return pref.getString(GUEST_REFRESH_TOKEN, null)
        }

        /**
         * SharedPreferences 에 authAccessToken 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getAuthAccessToken(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            return pref.getString(AUTH_ACCESS_TOKEN, null)
        }

        /**
         * SharedPreferences 에 authRefreshToken 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getAuthRefreshToken(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            return pref.getString(AUTH_REFRESH_TOKEN, null)
        }

        /**
         * SharedPreferences 에 authIdToken 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getAuthIdToken(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            return pref.getString(AUTH_ID_TOKEN, null)
        }

        /**
         * SharedPreferences 에 authAccessTokenExpirationTime 값을 반환 한다.
         * @param context
         * @return
         */
        @JvmStatic
        fun getAuthAccessTokenExpirationTime(context: Context): String? {
            val pref =
                setAuthStateSharedPreferences(context)
            // The expiration time comes back as the same String that was given to
            // persistAuthState; nothing here parses it or converts units.
            return pref.getString(AUTH_ACCESS_TOKEN_EXPIRATION_TIME, null)
        }

        /**
         * 게스트 Token 정보를 SharedPreferences 에 저장한다.
         * @param context
         * @param accessToken
         * @param refreshToken
         */
        @JvmStatic
        fun persistGuestAuthState(context: Context, accessToken: String, refreshToken: String) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Guest tokens are removed and then both are rewritten. The signed-in token keys are
            // not touched, so guest and user tokens can be stored at the same time.
            clearGuestAuthState(context)
            pref.edit()
                .putString(GUEST_ACCESS_TOKEN, accessToken)
                .putString(GUEST_REFRESH_TOKEN, refreshToken)
                .apply()
        }

        /**
         * SharedPreferences 에 저장된 게스트 Token 정보를 삭제한다.
         * @param context
         */
        @JvmStatic
        fun clearGuestAuthState(context: Context) {
            val pref =
                setAuthStateSharedPreferences(context)
            pref.edit()
                .remove(GUEST_ACCESS_TOKEN)
                .remove(GUEST_REFRESH_TOKEN)
                .apply()
        }

        /**
         * 로그인 인증에 성공할 경우 Token 정보를 SharedPreferences 에 저장한다.
         * @param context
         * @param accessToken
         * @param refreshToken
         * @param idToken
         * @param accessTokenExpirationTime
         */
        @JvmStatic
        fun persistAuthState(
            context: Context,
            accessToken: String,
            refreshToken: String,
            idToken: String,
            accessTokenExpirationTime: String
        ) {
            val pref =
                setAuthStateSharedPreferences(context)
            // clearAuthState also removes the unique ID, random password and nonce. Storing a new
            // token set therefore makes getUniqueID, getRandomPassword and
            // getNonceForReplayAttacks generate fresh values on their next call. AUTH_USER_ID is
            // left as it is.
            clearAuthState(context)
            pref.edit()
                .putString(AUTH_ACCESS_TOKEN, accessToken)
                .putString(AUTH_REFRESH_TOKEN, refreshToken)
                .putString(AUTH_ID_TOKEN, idToken)
                .putString(AUTH_ACCESS_TOKEN_EXPIRATION_TIME, accessTokenExpirationTime)
                .apply()
        }

        /**
         * SharedPreferences 에 저장된 인증 Token 정보와 고유 ID, 랜덤 패스워드, nonce 를 삭제한다.
         * @param context
         */
        @JvmStatic
        fun clearAuthState(context: Context) {
            val pref =
                setAuthStateSharedPreferences(context)
            // Guest tokens, the user ID, the locale and the base URL remain after this call.
            pref.edit()
                .remove(AUTH_ACCESS_TOKEN)
                .remove(AUTH_REFRESH_TOKEN)
                .remove(AUTH_ID_TOKEN)
                .remove(AUTH_ACCESS_TOKEN_EXPIRATION_TIME)
                .remove(PREF_UNIQUE_ID)
                .remove(PREF_RANDOM_PASSWORD)
                .remove(PREF_NONCE)
                .apply()
        }

        /**
         * 고유 ID 를 생성한다. 저장된 값이 있으면 그 값을 반환한다.
         * @param context
         * @return
         */
        @JvmStatic
        @Synchronized
        fun getUniqueID(context: Context): String {
            val pref =
                setAuthStateSharedPreferences(context)
            // On first use a random UUID, a 36-character string with hyphens, is created and
            // stored. Later calls return it until clearAuthState or clearAllSharedPreference
            // removes it. @Synchronized stops two concurrent first calls from each storing a
            // different UUID.
            var uniqueID = pref.getString(PREF_UNIQUE_ID, null)
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString()
                pref.edit().putString(PREF_UNIQUE_ID, uniqueID).apply()
            }
            // uniqueID is non-null on both paths by this point, so the !! only narrows the type.
            return uniqueID!!
        }

        /**
         * 디비이스 고유 ID(공장 초기화 전까지 유지되는 값) 를 반환한다.
         * @param context
         * @return
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        @Synchronized
        fun getAndroidID(context: Context): String? {
            // Reads the platform's ANDROID_ID setting directly and stores nothing. The
            // @SuppressLint silences the lint warning on reading hardware identifiers.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        /**
         * 랜덤 패스워드(숫자와 영문 소문자 16자리) 를 생성한다. 저장된 값이 있으면 그 값을 반환한다.
         * @param context
         * @return
         */
        @JvmStatic
        @Synchronized
        fun getRandomPassword(context: Context): String {
            val pref =
                setAuthStateSharedPreferences(context)
            // The stored password is reused until clearAuthState or clearAllSharedPreference
            // removes it; only a missing value runs the generation loop.
            var randomPassword = pref.getString(PREF_RANDOM_PASSWORD, null)
            if (randomPassword == null) {
                val random = SecureRandom()
                val sb = StringBuilder(16)
                for (i in 0 until 16)
                    // nextInt(36) returns 0 to 35, exactly the indices of ALLOWED_CHARACTERS, so
                    // each character is equally likely. Sixteen picks give 36^16 combinations,
                    // about 82.7 bits.
                    sb.append(ALLOWED_CHARACTERS[random.nextInt(36)])
                randomPassword = sb.toString()
                pref.edit().putString(PREF_RANDOM_PASSWORD, randomPassword).apply()
            }
            return randomPassword!!
        }

        /**
         * 재전송 공격 방지용 nonce(48자리) 를 만든다. 저장된 값이 있으면 그 값을 반환한다.
         * * 문자는 숫자, A ~ Z 및 a ~ z, 특수 문자 - . _
         * @param context
         * @return
         */
        @JvmStatic
        @Synchronized
        fun getNonceForReplayAttacks(context: Context): String {
            val pref =
                setAuthStateSharedPreferences(context)
            // The nonce is created once and then returned unchanged on every call until
            // clearAuthState or clearAllSharedPreference removes it.
            var nonce = pref.getString(PREF_NONCE, null)
            if (nonce == null) {
                // This string is 64 characters long, matching nextInt(64), so no index can fall
                // outside it. Each of the 48 picks carries 6 bits, 288 bits in all.
                val mAllowedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVXYZabcdefghijklmnopqrstuvwxyz-._"
                val random = SecureRandom()
                val sb = StringBuilder(48)
                for (i in 0 until 48)
                    sb.append(mAllowedChars[random.nextInt(64)])
                nonce = sb.toString()
                pref.edit().putString(PREF_NONCE, nonce).apply()
            }
            Log.d(
                AuthClientUtils::class.java.simpleName, "GuestLoginProcess, getNonceForReplayAttacks : $nonce")
            return nonce!!
        }

        /**
         * 액세스 토큰 무효 화
         * access_token, refresh_token 을 무효화 처리 한다.
         * @param context
         * @param accessToken
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getRevokeToken(
            context: Context,
            accessToken: String,
            loginProcessListener: LoginProcessListener<String, VolleyError>
        ) {
            // All calls share one RequestQueue. Volley delivers the listener callbacks on the
            // main thread after this method returns, so @Synchronized covers only the enqueueing,
            // not the response.
            val queue: RequestQueue = getRequestQueue(context)
            // The token goes out as the form field token in the POST body built from getParams.
            // Stored tokens are neither read nor cleared here, so the caller removes them itself,
            // for example with clearAuthState.
            val rUrl = getBaseUrl(context) + UrlHelper.URL_ACCOUNT_REVOKE.url
            val revokeTokenRequest = object : StringRequest(
                Request.Method.POST,
                rUrl,
                Response.Listener<String> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["token"] = accessToken
                    return params
                }
            }
            queue.add(revokeTokenRequest)
        }

        /**
         * 액세스 토큰 갱신
         * refresh_token 을 사용하여 access_token 을 갱신 한다.
         * @param context
         * @param refreshToken
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getRefreshToken(
            context: Context,
            refreshToken: String,
            loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // Sends the refresh grant as the form fields grant_type and refresh_token, supplied
            // through getParams. The listener receives an OAuth2Token, but nothing is stored here.
            // To keep the new tokens, the caller passes them to persistAuthState, which also
            // resets the generated values.
            val rUrl = getBaseUrl(context) + UrlHelper.URL_ACCOUNT_TOKEN.url
            val refreshTokenRequest = object : GsonRequest<OAuth2Token>(
                Request.Method.POST,
                rUrl,
                OAuth2Token::class.java,
                Response.Listener<OAuth2Token> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["grant_type"] = "refresh_token"
                    params["refresh_token"] = refreshToken
                    return params
                }
            }
            queue.add(refreshTokenRequest)
        }

        /**
         * 사용자 정보 열람
         * 사용자 정보를 반환 한다.
         * @param context
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getUserInfo(
            context: Context,
            accessToken: String,
            loginProcessListener: LoginProcessListener<UserInfo, VolleyError>
        ) {
            // A GET with only a Bearer Authorization header. Overriding getHeaders replaces
            // Volley's default empty header map, so no other custom headers are sent.
            val queue: RequestQueue = getRequestQueue(context)
            // 사용자 정보
            val rURL = getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_USER_INFORMATION.url
            val request = object : GsonRequest<UserInfo>(
                Request.Method.GET,
                rURL,
                UserInfo::class.java,
                Response.Listener<UserInfo> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(request)
        }

        /**
         *  암호 확인
         *  @param accessToken:      액세스 토큰
         *  @param checkPassword: 비밀번호
         */
        @JvmStatic
        @Synchronized
        fun setCheckPassword(
            context: Context,
            accessToken: String,
            userId: String,
            checkPassword: String,
            loginProcessListener: LoginProcessListener<String, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // 암호 확인
            val api = java.lang.String.format(UrlHelper.URL_POST_ACCOUNT_CHECK_PASSWORD.url, userId)
            val rURL = getBaseUrl(context) + api
            val request = object : StringRequest(
                Request.Method.POST,
                rURL,
                Response.Listener<String> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }

                // The password travels only in the form body, while the access token goes in the
                // Authorization header.
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["check_password"] = checkPassword
                    return params
                }
            }
            queue.add(request)
        }

        /**
         * 닉네임 중복 체크
         * 닉네임 중복 체크를 한다.
         * @param context
         * @param checkNickname: 중복 체크 하려는 닉네임
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun setCheckNickname(
            context: Context,
            accessToken: String,
            checkNickname: String,
            loginProcessListener: LoginProcessListener<String, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // 닉네임 중복 체크
            val rURL = getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_CHECK_NICKNAME.url + "?nickname=" + Uri.encode(checkNickname)
            val request = object : StringRequest(
                Request.Method.GET,
                rURL,
                Response.Listener<String> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(request)
        }

        /**
         * 사용자 프로파일 요청
         * @param context
         * @param accessToken:     액세스 토큰
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getRequestUserProfile(
            context: Context,
            accessToken: String,
            userId: String,
            loginProcessListener: LoginProcessListener<UserInfo, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // 커스터마이징 GET 사용자 프로파일
            val api = java.lang.String.format(UrlHelper.URL_ACCOUNT_USER.url, userId)
            val rURL = getBaseUrl(context) + api
            val request = object : GsonRequest<UserInfo>(
                Request.Method.GET,
                rURL,
                UserInfo::class.java,
                Response.Listener<UserInfo> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(request)
        }

        /**
         * 사용자 프로파일 업로드 URL 요청
         * @param context :   앱 컨텍스트
         * @param accessToken:     액세스 토큰
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getRequestUserProfileUploadURL(
            context: Context,
            accessToken: String,
            userId: String,
            loginProcessListener: LoginProcessListener<UserInfo, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // 커스터마이징 Get 사용자회원 업로드 URL 요청
            val api = java.lang.String.format(UrlHelper.URL_ACCOUNT_USER.url, userId)
            // Same user path as getRequestUserProfile with "/photo" appended, fetched with GET.
            // The listener receives the result typed as UserInfo.
            val rURL = "${getBaseUrl(context)}$api" + "/photo"
            val uploadUrlRequest = object : GsonRequest<UserInfo>(
                Request.Method.GET,
                rURL,
                UserInfo::class.java,
                Response.Listener<UserInfo> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(uploadUrlRequest)
        }

        /**
         * 사용자 프로파일 업로드 완료 통지
         * @param context :   앱 컨텍스트
         * @param accessToken:     액세스 토큰
         * @param userId
         * @param color
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        private fun setCallCompleteUploadUserProfile(
            context: Context,
            accessToken: String,
            userId: String,
            color: Int,
            loginProcessListener: LoginProcessListener<String, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)

            // This formats "user/" plus userId into the template, whereas the other photo calls
            // format userId alone, so the path gets an extra "user/" segment. The POST sends no
            // body parameters, only the Authorization header.
            val api = java.lang.String.format(UrlHelper.URL_ACCOUNT_USER.url, "user/$userId")
            val rURL = "${getBaseUrl(context)}$api" + "/photo"
            val completeUploadUserProfileRequest = object : StringRequest(
                Request.Method.POST,
                rURL,
                Response.Listener<String> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(completeUploadUserProfileRequest)
        }

        /**
         * 사용자 프로파일 제거
         * @param context :   앱 컨텍스트
         * @param accessToken:     액세스 토큰
         *  @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun setDeleteUserProfile(
            context: Context,
            accessToken: String,
            userId: String,
            loginProcessListener: LoginProcessListener<String, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // 사용자 프로파일 삭제 요청
            val api = java.lang.String.format(UrlHelper.URL_ACCOUNT_USER.url, userId)
            // Same "/photo" path as the upload URL request, sent with DELETE.
            val rURL = "${getBaseUrl(context)}$api" + "/photo"
            val deleteUserProfileRequest = object : StringRequest(
                Request.Method.DELETE,
                rURL,
                Response.Listener<String> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(deleteUserProfileRequest)
        }

        /**
         * 멤버쉽 탈퇴
         * @param context
         * @param authorizationService
         * @param accessCode
         * @param color
         */
        @JvmStatic
        @Synchronized
        fun callMembershipUnsubscribePage(
            context: Context,
            authorizationService: AuthorizationService,
            accessCode: String,
            color: Int
        ) {
            // The resign URL serves as both the authorization and the token endpoint.
            // performAuthorizationRequest opens only the authorization endpoint.
            val authConfiguration = AuthorizationServiceConfiguration(
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_ACCOUNT_RESIGN.url),  /* auth endpoint */
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_ACCOUNT_RESIGN.url) /* token endpoint */
            )
            // AppAuth's builder fills in its own defaults, such as a random state and a PKCE code
            // verifier, which are added to the authorization URL.
            val builder = AuthorizationRequest.Builder(
                authConfiguration,
                "YOUR_CLIENT_ID",
                ResponseTypeValues.CODE,
                Uri.parse("com.vendor.authentication://resign")
            )

            // These extra query parameters go beside AppAuth's own: the caller's access code, os
            // fixed to "1", and the stored locale with "ko" as the fallback.
            val additionalParameters: MutableMap<String, String> = HashMap()
            additionalParameters["code"] = accessCode
            additionalParameters["os"] = "1"
            additionalParameters["lang"] = getLocalesCountry(context) ?: "ko"
            builder.setAdditionalParameters(additionalParameters)

            val authRequest = builder.build()
            // setPackage limits the completion intent to an activity in this app that declares
            // this action.
            val intent = Intent("com.valdavo.andauthclientproject.HANDLE_RESIGN_RESPONSE")
                .setPackage(context.packageName)
            // The request code authRequest.hashCode() keeps PendingIntents for separate requests
            // apart, since a matching code and intent would reuse one PendingIntent. FLAG_MUTABLE
            // lets AppAuth add the response to the intent when it fires.
            val postAuthorizationIntent = PendingIntent.getActivity(
                context,
                authRequest.hashCode(),
                intent,
                PendingIntent.FLAG_MUTABLE
            )
            // color is a color resource ID resolved with context.getColor, not a packed ARGB
            // value. The title is hidden and the URL bar hides on scroll.
            val builders = CustomTabsIntent.Builder()
            builders.setToolbarColor(context.getColor(color))
            builders.setShowTitle(false)
            builders.enableUrlBarHiding()
            // This opens the page in a Custom Tab and later starts postAuthorizationIntent with
            // the response. The method returns at once and gives no result of its own.
            authorizationService.performAuthorizationRequest(
                authRequest,
                postAuthorizationIntent,
                builders.build()
            )
        }

        /**
         * 접근 코드를 요청 한다.
         * @param context
         * @param accessToken
         * @param userId
         * @param loginProcessListener
         */
        @JvmStatic
        @Synchronized
        fun getAccessCode(
            context: Context,
            accessToken: String,
            userId: String,
            loginProcessListener: LoginProcessListener<UserInfo, VolleyError>
        ) {
            val queue: RequestQueue = getRequestQueue(context)
            // Kotlin's String.format here and java.lang.String.format elsewhere fill the template
            // the same way. The result is typed as UserInfo, like the profile calls.
            val api = String.format(UrlHelper.URL_GET_ACCOUNT_USER_ACCESS_CODE.url, userId)
            val rURL = getBaseUrl(context) + api
            val request = object : GsonRequest<UserInfo>(
                Request.Method.GET,
                rURL,
                UserInfo::class.java,
                Response.Listener<UserInfo> { response -> loginProcessListener.onSuccess(response) },
                Response.ErrorListener { error -> loginProcessListener.onFailure(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = "Bearer $accessToken"
                    return headers
                }
            }
            queue.add(request)
        }

        /**
         * 닉네임 변경을 요청 한다.
         * @param context
         * @param authorizationService
         * @param action
         * @param redirectUrl
         * @param accessCode
         * @param color
         */
        @JvmStatic
        @Synchronized
        fun callNicknameChangePage(
            context: Context,
            authorizationService: AuthorizationService,
            action: String, // 호출후 돌아오는 intent 액션
            redirectUrl: String,
            accessCode: String,
            color: Int
        ) {
            // Same flow as callMembershipUnsubscribePage, except that the caller supplies both the
            // redirect URI and the completion action, and no "os" parameter is sent.
            val authConfiguration = AuthorizationServiceConfiguration(
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_CHANGE_NICKNAME_PAGE.url),  /* auth endpoint */
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_CHANGE_NICKNAME_PAGE.url) /* token endpoint */
            )
            val builder = AuthorizationRequest.Builder(
                authConfiguration,
                "YOUR_CLIENT_ID",
                ResponseTypeValues.CODE,
                Uri.parse(redirectUrl)
            )
            val additionalParameters: MutableMap<String, String> = HashMap()
            additionalParameters["code"] = accessCode
            additionalParameters["lang"] = getLocalesCountry(context) ?: "ko"
            builder.setAdditionalParameters(additionalParameters)
            val authRequest = builder.build()
            // The caller's action must match an intent filter on an activity in this package, or
            // the completion intent has nothing to start.
            val intent = Intent(action).setPackage(context.packageName)
            var postAuthorizationIntent = PendingIntent.getActivity(
                context,
                authRequest.hashCode(),
                intent,
                PendingIntent.FLAG_MUTABLE
            )
            val builders = CustomTabsIntent.Builder()
            builders.setToolbarColor(context.getColor(color))
            builders.setShowTitle(false)
            builders.enableUrlBarHiding()
            authorizationService.performAuthorizationRequest(
                authRequest,
                postAuthorizationIntent,
                builders.build()
            )
        }

        /**
         * 암호 변경을 요청 한다.
         * @param context
         * @param authorizationService
         * @param accessCode
         * @param color
         */
        @JvmStatic
        @Synchronized
        fun callPasswordChangePage(
            context: Context,
            authorizationService: AuthorizationService,
            accessCode: String,
            color: Int
        ) {
            // Uses a fixed redirect URI and the HANDLE_USERINFO_RESPONSE action, with no "os"
            // parameter; otherwise it builds and launches the request like the other page methods.
            val authConfiguration = AuthorizationServiceConfiguration(
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_CHANGE_PASSWORD_PAGE.url),  /* auth endpoint */
                Uri.parse(getBaseUrl(context) + UrlHelper.URL_GET_ACCOUNT_CHANGE_PASSWORD_PAGE.url) /* token endpoint */
            )
            val builder = AuthorizationRequest.Builder(
                authConfiguration,
                "YOUR_CLIENT_ID",
                ResponseTypeValues.CODE,
                Uri.parse("com.vendor.authentication://userinfo")
            )
            val additionalParameters: MutableMap<String, String> = HashMap()
            additionalParameters["code"] = accessCode
            additionalParameters["lang"] = getLocalesCountry(context) ?: "ko"
            builder.setAdditionalParameters(additionalParameters)
            val authRequest = builder.build()
            val intent = Intent("com.valdavo.andauthclientproject.HANDLE_USERINFO_RESPONSE")
                .setPackage(context.packageName)
            val postAuthorizationIntent = PendingIntent.getActivity(
                context,
                authRequest.hashCode(),
                intent,
                PendingIntent.FLAG_MUTABLE
            )
            val builders = CustomTabsIntent.Builder()
            builders.setToolbarColor(context.getColor(color))
            builders.setShowTitle(false)
            builders.enableUrlBarHiding()
            authorizationService.performAuthorizationRequest(
                authRequest,
                postAuthorizationIntent,
                builders.build()
            )
        }
    }
}
