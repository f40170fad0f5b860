/*
 * Helpers that pick the content language, a build-dependent key prefix and a per-banner preference
 * key.
 */
package com.elmevik.anibearar.utils.frdb;

import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.frdb.popup.BannerPopup;

public abstract class FrdbUtils {
    public final static String KEY_BANNER_DAYS_OFF_PREFERENCE = "BANNER:$1%d";

    private static String DEFAULT_LANGUAGE = "en";
    private static String[] AVAILABLE_LANGUAGES = new String[] {
            "en"
            , "ko"
    };

    /**
     * Returns the lowercased device language itself, not the matched code, when it contains en or
     * ko; anything else falls back to en, so a value such as fr yields en.
     */
    public static String getLanguage() {
        String language = Utils.getDeviceLanguage().toLowerCase();
        for(String availableLanguage : AVAILABLE_LANGUAGES)
            if(language.contains(availableLanguage))
                return language;

        return DEFAULT_LANGUAGE;
    }

    public static String getReferenceService() {
        // Stage builds get a staging: prefix; other builds get an empty one.
        return Utils.isStageBuild() ? "staging:" : "";
    }

    public static String getBannerPreferenceKey(BannerPopup popup) {
        // The key is derived from registeredTime, so banners with different registered times keep
        // separate preference entries.
        return String.format(KEY_BANNER_DAYS_OFF_PREFERENCE, popup.registeredTime);
    }
}
