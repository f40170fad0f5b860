package com.elmevik.stringhelper

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

class StringHelper {
    companion object {

        const val EMPTY = ""

        /**
         * Indicates whether a given string is null or blank.
         *
         * @param stringToTest - the string to test.
         * @return true if the string is null or blank, otherwise false.
         */
        @JvmStatic
        fun isNullOrEmpty(stringToTest: String?): Boolean {
            // Whitespace-only strings count as empty.
            return stringToTest?.isBlank() ?: true
        }

        /**
         * Formats the given number in USA locale. For example, the number will be formatted as 999,999.
         * However, from 1000000 on the number will be displayed like: 1.22M
         *
         * @param value - the number to format.
         * @return the formatted numeric representation.
         */
        @JvmStatic
        fun numberToString(value: Long): String {
            // Negative values also take this grouped-integer path.
            return if (value < 1000000)
                NumberFormat.getIntegerInstance(Locale.US).format(value)
            else
                formatNumberExample(value)
        }

        /**
         * Formats the given number to a letter number representation. Used by [numberToString].
         * @return the formatted numeric representation.
         */
        @JvmStatic
        private fun formatNumberExample(n: Long): String {
            // metric-style suffixes, one per group of three digits
            val c =
                charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
            val d = n.toDouble()
            val lg = floor(
                log10(d)
            ).toInt()
            return if (3 <= lg && lg < 3 * c.size)
                // For n = 1,220,000, lg is 6 and lg / 3 * 3 is 6, so 1.22 gets the suffix c[2],
                // giving "1.22M". Only values of 1,000,000 and up reach here, so lg is at least 6
                // and the Long maximum gives 18, always under 21.
                DecimalFormat("#0." + "00").format(d / 10.0.pow((lg / 3 * 3).toDouble())) + c[lg / 3]
            else DecimalFormat("#,##0").format(n)
        }

        /**
         * Produces an Html text in a way compatible with all version of api's.
         *
         * @param text - the text to convert.
         * @return the formatted Html text.
         */
        @JvmStatic
        fun fromHtml(text: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_LEGACY gives the same parsing as the single-argument call used
                // below N.
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(text)
            }
        }

        /**
         * Gets string values for the default locale.
         *
         * @param resId - the resource id.
         * @param context - the context.
         * @return the string value.
         */
        @JvmStatic
        fun getStringByLocale(context: Context, resId: Int): String {
            val config: Configuration = context.resources.configuration
            // Copied so the caller's context configuration is left unchanged.
            val tempConfig: Configuration = Configuration(config)
            tempConfig.setLocale(Locale.getDefault())
            // Resources resolve against the default locale, not the context's own locale.
            val tempContext: Context = context.createConfigurationContext(tempConfig)
            return tempContext.getString(resId)
        }
    }
}
