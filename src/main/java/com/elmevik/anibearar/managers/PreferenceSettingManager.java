/*
 * Keeps an in-memory map of four boolean settings whose keys come from string resources. The
 * values are loaded once from the default SharedPreferences, with true as the default. Every
 * change goes to both the map and the preferences. The singleton's constructor fills the static
 * key fields before it loads the values, so those fields stay null until getInstance has run once.
 */
package com.elmevik.anibearar.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.MeDAO;

import java.util.HashMap;
import java.util.Map;

public class PreferenceSettingManager {

    static private PreferenceSettingManager instance;

    /**
     * Set from resources in setUpKeys and null before the first getInstance call.
     */
    public static String PREF_KEY_TO_TAKE;
    public static String PREF_KEY_MY_CHANNEL_PUBLIC;
    public static String PREF_KEY_REEDIT_NOTICE;
    public static String PREF_KEY_SUBSCRIPTION_NOTICE;

    /**
     * Current value of each setting; its keys are the four above plus any key passed to
     * updateValueByKey.
     */
    private Map<String, Boolean> values = new HashMap<>();

    /**
     * Only the first caller's Context is used to read the keys and values; later Contexts are not
     * used for setup.
     */
    static synchronized public PreferenceSettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceSettingManager(context);
        }
        return instance;
    }

    private PreferenceSettingManager(Context context) {
        setUpKeys(context);
        initValues(context);
    }

    private void setUpKeys(Context context) {
        PREF_KEY_TO_TAKE = context.getString(R.string.pref_key_to_take);
        PREF_KEY_MY_CHANNEL_PUBLIC = context.getString(R.string.pref_key_my_channel_public);
        PREF_KEY_REEDIT_NOTICE = context.getString(R.string.pref_key_reedit_notice);
        PREF_KEY_SUBSCRIPTION_NOTICE = context.getString(R.string.pref_key_subscription_notice);
    }

    private void initValues(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        values.put(PREF_KEY_TO_TAKE, preferences.getBoolean(PREF_KEY_TO_TAKE, true));
        values.put(PREF_KEY_MY_CHANNEL_PUBLIC, preferences.getBoolean(PREF_KEY_MY_CHANNEL_PUBLIC, true));
        values.put(PREF_KEY_REEDIT_NOTICE, preferences.getBoolean(PREF_KEY_REEDIT_NOTICE, true));
        values.put(PREF_KEY_SUBSCRIPTION_NOTICE, preferences.getBoolean(PREF_KEY_SUBSCRIPTION_NOTICE, true));
    }

    /**
     * Maps server ints to booleans, where only 1 is true. For example, 1, 0, 5 gives public on and
     * both notices off. PREF_KEY_TO_TAKE keeps its value. The whole map is then written in one
     * asynchronous apply.
     */
    public void setData(Context context, int publicStatus, int commentNotification, int subscriptionHitNotification) {
        values.put(PREF_KEY_MY_CHANNEL_PUBLIC, getBooleanValue(publicStatus));
        values.put(PREF_KEY_REEDIT_NOTICE, getBooleanValue(commentNotification));
        values.put(PREF_KEY_SUBSCRIPTION_NOTICE, getBooleanValue(subscriptionHitNotification));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key :
                values.keySet()) {
            editor = editor.putBoolean(key, values.get(key));
        }
        editor.apply();
    }

    /**
     * The key must already be in the map; a missing key gives null, and unboxing that null throws
     * NullPointerException.
     */
    public boolean getValueByKey(String key) {
        return values.get(key);
    }

    public void updateValueByKey(Context context, String key, boolean value) {
        new MeDAO(context);
        if (key.equals(PREF_KEY_MY_CHANNEL_PUBLIC)) {
        } else if (key.equals(PREF_KEY_REEDIT_NOTICE)) {
        } else if (key.equals(PREF_KEY_SUBSCRIPTION_NOTICE)) {
        }
        // The map changes at once, while apply writes the preference to disk asynchronously.
        values.put(key, value);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private boolean getBooleanValue(int value) {
        return value == 1;
    }
}
