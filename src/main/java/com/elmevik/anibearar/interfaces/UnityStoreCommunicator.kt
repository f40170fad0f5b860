/*
 * Callbacks that each deliver a JSONObject: banners, selling items or a purchase result.
 */
package com.elmevik.anibearar.interfaces

import org.json.JSONObject

interface UnityStoreCommunicator {
    fun onGetBanners(result: JSONObject)
    fun onGetSellingItems(result: JSONObject)
    fun onPurchaseItem(result: JSONObject)
}
