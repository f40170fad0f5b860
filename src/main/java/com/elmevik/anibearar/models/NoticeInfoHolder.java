/*
 * Keeps notices in insertion order: the keys list fixes the order and the map finds each
 * NoticeInfo by key. saveToPreference stores the holder as JSON in the default SharedPreferences,
 * and getNoticeInfoHolder rebuilds it from the same key. getShouldShowKey and getNextShouldShowKey
 * walk the keys in order to find notices that are not suppressed for today.
 */
package com.elmevik.anibearar.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.anibearar.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeInfoHolder {
    HashMap<String, NoticeInfo> noticeInfos = new HashMap<String, NoticeInfo>();
    List<String> keys = new ArrayList<String>();

    /**
     * With nothing stored yet, this returns a new empty holder; otherwise Gson rebuilds the fields
     * from the saved JSON.
     */
    public static NoticeInfoHolder getNoticeInfoHolder(Context context) {
        String key = context.getString(R.string.secure_pref_key_login_notice_holder);

        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        NoticeInfoHolder noticeInfoHolder = json == null ? new NoticeInfoHolder() : new Gson().fromJson(json, NoticeInfoHolder.class);

        return noticeInfoHolder;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setNoticeInfos(HashMap<String, NoticeInfo> noticeInfos) {
        this.noticeInfos = noticeInfos;
    }

    public HashMap<String, NoticeInfo> getNoticeInfos() {
        return this.noticeInfos;
    }

    public NoticeInfo getNoticeInfo(String key) {
        return this.noticeInfos.get(key);
    }

    public List<String> getKeys() {
        return this.keys;
    }

    /**
     * A key that is already present is ignored, so the first NoticeInfo added for a key stays.
     */
    public void addNoticeInfo(NoticeInfo noticeInfo) {
        if(this.keys.contains(noticeInfo.getKey()) == false) {
            this.keys.add(noticeInfo.getKey());
            this.noticeInfos.put(noticeInfo.getKey(), noticeInfo);
        }
    }

    public boolean isAdded(String key) {
        return this.keys.contains(key);
    }

    /**
     * Removes the key from both structures so the list and the map stay in step.
     */
    public void removeNoticeInfo(String key) {
        if(this.noticeInfos.containsKey(key)) {
            this.noticeInfos.remove(key);
        }
        this.keys.remove(key);
    }

    public void saveToPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.secure_pref_key_login_notice_holder);
        prefs.edit()
                .putString(key, new Gson().toJson(this))
                .apply();
    }

    public boolean isEmpty() {
        return this.noticeInfos.size() <= 0 && this.keys.size() <= 0;
    }

    /**
     * Returns the first key, in insertion order, whose notice is not suppressed today, or null
     * when all are suppressed. Each key is expected to have an entry in the map.
     */
    public String getShouldShowKey() {
        for(int i = 0 ; i < this.keys.size() ; i++) {
            if(this.getNoticeInfo(this.keys.get(i)).isNoShow() == false) {
                return this.keys.get(i);
            }
        }

        return null;
    }

    /**
     * Scans only the keys after the given one; an unknown key makes indexOf return -1, so the scan
     * starts at 0. With keys a, b, c, b suppressed and key a, the result is c. A key without a map
     * entry ends in a caught NullPointerException and null.
     */
    public String getNextShouldShowKey(String key) {
        try {
            int index = this.keys.indexOf(key);
            for(int i = index + 1 ; i < this.keys.size() ; i++) {
                if(this.getNoticeInfo(this.keys.get(i)).isNoShow() == false) {
                    return this.keys.get(i);
                }
            }

            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
