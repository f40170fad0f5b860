/*
 * Maps a java.util.Locale to short language codes and back, and loads a string resource in a
 * chosen locale. Three mappers test the locale's toString() against Korean, Japanese, Simplified
 * Chinese and Traditional Chinese in that order, falling back to English. They differ only in
 * which code table they return: the app's own codes, the server codes, or the server codes with
 * "ja" for Japanese. convertLanguageStringToLanguageCode reverses the first table, and
 * getLocaleStringResource reads resources through a copied configuration, so the app context's own
 * locale is left as it is.
 */
package com.elmevik.anibearar.utils

import android.content.res.Configuration
import com.elmevik.anibearar.ValdavoApp
import java.util.Locale

class LocaleHelper {

    /**
     * Locale是用來代表特定的音標(例如:語系、地域)。 搭配不同的資源，調整使用者UI輸出提供給合適的位置，而非插入地區相對的圖標，
     * 比方說，日期為DateFormat物件，以使用者地區進行適合地形態輸出。
     * 地域語系設定，例如：
     * 英文、美國：en_US
     * 英文、英國：en_GB
     * 中文、繁體中文：zh_TW
     * 中文、簡體中文：zh_CN
     */
    interface LanguageString {
        /**
         * App-side codes; convertLanguageStringToLanguageCode matches on these by prefix, so a
         * stored value such as "zh-hant-tw" still maps back to Traditional Chinese.
         */
        companion object {
            const val ENGLISH = "en"    // 英文

            const val JAPANESE = "ja"   // 日文

            const val SIMPLIFIED_CHINESE = "zh-hans"    // 簡體中文

            const val TRADITIONAL_CHINESE = "zh-hant"   // 繁體中文

            const val KOREAN = "ko"     // 韓文
        }
    }


    /**
     * Server-side codes; they differ from LanguageString for Japanese ("jp") and for both Chinese
     * variants ("cn", "tw").
     */
    interface ToServerLanguageString {
        companion object {
            const val ENGLISH = "en"    // 英文

            const val JAPANESE = "jp"   // 日文

            const val SIMPLIFIED_CHINESE = "cn"    // 簡體中文

            const val TRADITIONAL_CHINESE = "tw"   // 繁體中文

            const val KOREAN = "ko"     // 韓文
        }
    }


    /**
     * Same as ToServerLanguageString except for Japanese, which is "ja" here.
     */
    interface ToServerLanguageStringJapanJA {
        companion object {
            const val ENGLISH = "en"    // 英文

            const val JAPANESE = "ja"   // 日文

            const val SIMPLIFIED_CHINESE = "cn"    // 簡體中文

            const val TRADITIONAL_CHINESE = "tw"   // 繁體中文

            const val KOREAN = "ko"     // 韓文
        }
    }


    companion object {

        /**
         * 轉換語系代碼為語言代碼
         *
         * @param locale  Locale
         * @return 語言代碼
         */
        @JvmStatic
        fun convertLanguageCodeToLanguageString(locale: Locale): String {
            // 根據語系取得語言代碼並回傳
            return if (locale.toString().startsWith(Locale.KOREAN.toString()))
                // The test is a prefix match on toString(): Locale("ko", "KR") prints "ko_KR",
                // which starts with "ko", so a Korean locale with any region matches.
                LanguageString.KOREAN
            else if (locale.toString().startsWith(Locale.JAPANESE.toString()))
                LanguageString.JAPANESE
            else if (locale.toString().startsWith(Locale.SIMPLIFIED_CHINESE.toString()))
                // Locale.SIMPLIFIED_CHINESE prints as "zh_CN", so only Chinese locales with region
                // CN match here; "zh_TW_#Hant" moves on to the next test, while "zh_HK" or a bare
                // "zh" falls through to English.
                LanguageString.SIMPLIFIED_CHINESE
            else if (locale.toString().startsWith(Locale.TRADITIONAL_CHINESE.toString()))
                LanguageString.TRADITIONAL_CHINESE
            else
                LanguageString.ENGLISH
        }


        /**
         * Same tests and order as convertLanguageCodeToLanguageString, but returns the server
         * table; for example, "ja_JP" yields "jp" and "zh_CN" yields "cn".
         */
        @JvmStatic
        fun toServerConvertLanguageCodeToLanguageString(locale: Locale): String {
            // 根據語系取得語言代碼並回傳
            return if (locale.toString().startsWith(Locale.KOREAN.toString()))
                ToServerLanguageString.KOREAN  // 韓文
            else if (locale.toString().startsWith(Locale.JAPANESE.toString()))
                ToServerLanguageString.JAPANESE  // 日文
            else if (locale.toString().startsWith(Locale.SIMPLIFIED_CHINESE.toString()))
                ToServerLanguageString.SIMPLIFIED_CHINESE  // 簡體中文
            else if (locale.toString().startsWith(Locale.TRADITIONAL_CHINESE.toString()))
                ToServerLanguageString.TRADITIONAL_CHINESE  // 繁體中文
            else
                ToServerLanguageString.ENGLISH  // 英文
        }


        /**
         * Same tests again, returning the table whose only difference is "ja" instead of "jp" for
         * Japanese.
         */
        @JvmStatic
        fun toServerConvertLanguageCodeToLanguageStringJapanJA(locale: Locale): String {
            // 根據語系取得語言代碼並回傳
            return if (locale.toString().startsWith(Locale.KOREAN.toString()))
                ToServerLanguageStringJapanJA.KOREAN  // 韓文
            else if (locale.toString().startsWith(Locale.JAPANESE.toString()))
                ToServerLanguageStringJapanJA.JAPANESE  // 日文
            else if (locale.toString().startsWith(Locale.SIMPLIFIED_CHINESE.toString()))
                ToServerLanguageStringJapanJA.SIMPLIFIED_CHINESE  // 簡體中文
            else if (locale.toString().startsWith(Locale.TRADITIONAL_CHINESE.toString()))
                ToServerLanguageStringJapanJA.TRADITIONAL_CHINESE  // 繁體中文
            else
                ToServerLanguageStringJapanJA.ENGLISH  // 英文
        }


        /**
         * 轉換語言代碼為語系代碼
         *
         * @param languageString  語言代碼
         * @return Locale
         */
        @JvmStatic
        fun convertLanguageStringToLanguageCode(languageString: String): Locale {
            // 根據語言代碼取得語系並回傳
            return if (languageString.startsWith(LanguageString.KOREAN))
                // Korean and Japanese come back as locales with no region, so Locale.KOREAN
                // round-trips through "ko" unchanged; an unrecognised code, such as a bare "zh",
                // gives Locale.ENGLISH.
                Locale.KOREAN
            else if (languageString.startsWith(LanguageString.JAPANESE))
                Locale.JAPANESE
            else if (languageString.startsWith(LanguageString.SIMPLIFIED_CHINESE))
                Locale.SIMPLIFIED_CHINESE
            else if (languageString.startsWith(LanguageString.TRADITIONAL_CHINESE))
                Locale.TRADITIONAL_CHINESE
            else
                Locale.ENGLISH
        }


        /**
         * 取得指定語系的語言資源字串
         * @param requestedLocale   查詢語系
         * @param resourceId        欲取得字串的資源 ID
         * @return  字串
         */
        @JvmStatic
        fun getLocaleStringResource(requestedLocale: Locale, resourceId: Int): String {
            val result: String
            // Copying the configuration keeps the app context's own configuration unchanged; only
            // the derived context created below uses requestedLocale.
            val config = Configuration(ValdavoApp.getAppContext().resources.configuration)  // 載入指定語系
            config.setLocale(requestedLocale)
            // A new configuration context is built on each call, so each lookup pays that cost;
            // getText resolves the id with the resource qualifiers of the requested locale.
            result = ValdavoApp.getAppContext().createConfigurationContext(config).getText(resourceId).toString()  // 載入字串
            return result
        }
    }
}
