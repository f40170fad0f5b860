/*
 * Reports whether the device has an active network and whether it is Wi-Fi or mobile, either as an
 * int code from Type or as a fixed English string. getConnectivityStatusString derives its text
 * from getConnectivityStatus.
 */
package com.elmevik.anibearar.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 網路工具類別。
 */
class NetworkUtil {

    interface Type {
        companion object {
            val TYPE_NOT_CONNECTED = 0  // 未連接網路

            val TYPE_WIFI = 1   // 無線網路

            val TYPE_MOBILE = 2 // 行動網路

            /**
             * 60 * 1000 = 60000 milliseconds, that is, one minute.
             */
            val LIMIT_TIME: Int = 60 * 1000 // 逾時限制時間(ms)
        }
    }


    companion object {

        /**
         * 取得網路的連接狀態
         * @param context   Context
         * @return  網路連接狀態代碼
         */
        @JvmStatic
        fun getConnectivityStatus(context: Context): Int {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Null when there is no active default network, which leads to TYPE_NOT_CONNECTED
            // below.
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (null != activeNetwork) {
                return if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    Type.TYPE_WIFI    // 無線網路
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    Type.TYPE_MOBILE  // 行動網路
                } else {
                    // Any other active network type, such as Ethernet, is also reported as not
                    // connected.
                    Type.TYPE_NOT_CONNECTED   // 未連接網路
                }
            }
            return Type.TYPE_NOT_CONNECTED  // 未連接網路
        }


        /**
         * 取得網路連接狀態字串。
         * @param context   Context
         * @return  網路連接狀態字串
         */
        @JvmStatic
        fun getConnectivityStatusString(context: Context): String? {
            val connectivityStatusCode = getConnectivityStatus(context)  // 網路連接狀態代碼
            // getConnectivityStatus returns only the three Type codes, so one of the branches
            // below always matches and replaces this null.
            var statusString: String? = null    // 網路連接狀態字串

            // 根據網路連接狀態代碼取得網路連接狀態字串
            if (connectivityStatusCode == Type.TYPE_WIFI) {
                statusString = "Wifi enabled"   // 無線網路

            } else if (connectivityStatusCode == Type.TYPE_MOBILE) {
                statusString = "Mobile data enabled"    // 行動網路

            } else if (connectivityStatusCode == Type.TYPE_NOT_CONNECTED) {
                statusString = "Not connected to Internet"  // 未連接網路
            }
            return statusString
        }
    }
}
