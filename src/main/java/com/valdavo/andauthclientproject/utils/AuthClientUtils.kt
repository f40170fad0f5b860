/*
 * Builds a tag as "TAG_" plus the Context's simple class name, e.g. TAG_MainActivity.
 */
package com.valdavo.andauthclientproject.utils

import android.content.Context

class AuthClientUtils {
    companion object {
        /**
         * Tag 값 추출기.
         */
        @JvmStatic
        fun getTag(context: Context) = "TAG_${context::class.java.simpleName}"
    }
}
