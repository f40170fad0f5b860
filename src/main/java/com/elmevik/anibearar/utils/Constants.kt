/*
 * Holds shared string constants: the social login type values, plus key names for social type,
 * register type, first Facebook signup, brand name, platform and network type.
 */
package com.elmevik.anibearar.utils

class Constants {
    companion object {
        // login social type
        const val EMAIL = "normal"
        const val FACEBOOK = "facebook"
        const val GOOGLE = "google"
        const val LINE = "line"

        const val SOCIAL_TYPE = "socialType"
        const val REGISTER_TYPE = "register_type"

        // fb signup first time
        const val FB_FIRST_SIGNUP = "fb_first_signup"

        const val BRAND_NAME = "brandName"
        const val android = "android"

        const val networkType = "networkType"
    }
}
