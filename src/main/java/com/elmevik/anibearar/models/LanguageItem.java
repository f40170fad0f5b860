/*
 * Describes one entry in a language list by position, Locale and label, with mappings from a
 * position to a Locale and to a language code string.
 */
package com.elmevik.anibearar.models;

import java.util.Locale;

public class LanguageItem {

    private final Locale code;
    private final String text;
    private final int position;

    public LanguageItem(int position, Locale languageCode, String text) {
        this.text = text;
        this.code = languageCode;
        this.position = position;
    }

    /**
     * Positions 0 to 4 map to fixed Locales; anything else, such as -1 or 5, falls back to
     * English.
     */
    public static Locale getLanguageCode(int position) {
        switch (position) {
            case 0: return Locale.KOREAN;           // KOREA
            case 1: return Locale.ENGLISH;          // ENGLISH
            case 2: return Locale.JAPANESE;         // JAPANESE
            case 3: return Locale.SIMPLIFIED_CHINESE;   // CHINA
            case 4: return Locale.TRADITIONAL_CHINESE;  // TAIWAN
            default: return Locale.ENGLISH;
        }
    }

    /**
     * Works from the stored position, not the stored Locale; position 1 has no case and reaches
     * the default "en", as does any unknown position.
     */
    public String getLanguageString() {
        switch (position) {
            case 0: return "ko";         // KOREA
            case 2: return "ja";         // JAPANESE
            case 3: return "zh-hans";    // CHINA
            case 4: return "zh-hant";    // TAIWAN
            default: return "en";        // ENGLISH
        }
    }

    public String getText() {
        return text;
    }

    public Locale getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }
}
