/*
 * Keeps at most one LoginInfo per login type, keyed by LoginInfo.getType, and saves the whole
 * holder as JSON in the secured preferences. Adding a second info of the same type replaces the
 * first.
 */
package com.elmevik.anibearar.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoginInfoHolder {

    private Map<String, LoginInfo> loginInfos = new HashMap<>();

    public void addLoginInfo(LoginInfo loginInfo) {
        this.loginInfos.put(loginInfo.getType(), loginInfo);
    }

    public void removeLoginInfo(String loginInfoType) {
        this.loginInfos.remove(loginInfoType);
    }

    /**
     * HashMap order is not defined, so with several entries the one returned is not fixed; an
     * empty holder gives null.
     */
    public LoginInfo getLoginInfo() {
        if(this.loginInfos.size() == 0) {
            return null;
        } else {
            return (LoginInfo) this.loginInfos.values().toArray()[0];
        }
    }

    /**
     * Gives null both when the holder is empty and when no info is stored under the email type.
     */
    public LoginInfo getEmailLoginInfo() {
        if(this.loginInfos.size() == 0) {
            return null;
        } else {
            return this.loginInfos.get(LoginInfo.Type.EMAIL);
        }
    }

    public void saveToPreference(Context context) {
        SharedPreferences prefs = SecuredPreferenceManager.getPreferences(context);
        String key = context.getString(R.string.secure_pref_key_login_info_holder);
        prefs.edit()
                .putString(key, new Gson().toJson(this))
                .apply();
    }
}
