/*
 * Callbacks delivering item details as JSON and a boolean purchase result.
 */
package com.elmevik.anibearar.interfaces

import org.json.JSONObject

interface UnityBillingCommunicator {
    fun onGetIapItemDetails(itemsJson: JSONObject)
    fun onMoneyPurchaseResult(result: Boolean)
}
