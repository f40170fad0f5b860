package com.valdavo.andauthclientproject.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class StringHelper {
    companion object {
        const val EMPTY = ""

        /**
         * String null, empty check
         *
         * @param stringToTest
         * @return String null, empty - true / not - false
         */
        fun isNullOrEmpty(stringToTest: String?): Boolean {
            // isBlank makes whitespace-only text such as "  " count as empty too.
            return stringToTest == null || stringToTest.isBlank()
        }

        /**
         * 숫자값을 로컬 갭에 맞춰서 문자열로 추출.
         *
         * @param value 추출 값.
         */
        fun numberToString(value: Long): String {
            // Values below one million get US comma grouping, e.g. 999999 gives "999,999". Larger
            // values are abbreviated.
            return if (value < 1000000) // 100만 미만까지는 그냥 text 처리
                NumberFormat.getIntegerInstance(Locale.US).format(value) else formatNumberExample(value)
        }

        /**
         * 긴 숫자를 요약하여 문자열로 변결한다.
         *
         * @param value 전환하려는 수.
         */
        private fun formatNumberExample(value: Long): String {
            // The suffix index is mag / 3, e.g. 2 is M and 6 is E. Long's maximum of about 9.2e18
            // has mag 18, which still maps to E.
            val s = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
            // Math.floor: 소숫점 첫째 자리수에서 내림
            // ex) Math.floor(Math.log10(1000)) = 3.0
            val mag = Math.floor(Math.log10(value.toDouble())).toInt()
            // Math.pow(10,3) = 1000.0
            val number: String
            if (mag >= 3 && mag / 3 < 7) {
                // Example: 1234567 has mag 6, so it is divided by 10^6 and gives "1.23M". The
                // decimal separator follows the default locale.
                number = DecimalFormat("#0.00").format(value / Math.pow(10.0, (mag / 3 * 3).toDouble())) + s[mag / 3]
            } else {
                number = DecimalFormat("#,##0").format(value)
            }
            return number
        }

        /**
         * 웹 텍스트를 파싱
         *
         * @param text
         * @return
         */
        fun fromHtml(text: String): Spanned {
            val result: Spanned
            // On API 24 and later, FROM_HTML_MODE_LEGACY keeps the same output as the one-argument
            // call below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                result = Html.fromHtml(text)
            }
            return result
        }

        /**
         * String 현재 로컬 갭과 동일하게 추출
         *
         * @param context
         * @param resId
         *
         * @return String
         */
        fun getStringByLocale(context: Context, resId: Int): String {
            val resources = context.resources
            val originalConfiguration = resources.configuration
            // Works on a copy so the shared resources' configuration is left unchanged.
            val targetConfiguration = Configuration(originalConfiguration)
            targetConfiguration.setLocale(Locale.getDefault())
            // The string is resolved in a new context, so the caller's context keeps its own
            // locale.
            return context.createConfigurationContext(targetConfiguration).getString(resId)
        }
    }
}
