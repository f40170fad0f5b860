/*
 * A single meta entry whose fields all default, with type MetaType.None.
 */
package com.elmevik.anibearar.models.responses

data class Meta (
    val type: MetaType = MetaType.None,
    val assetType: Int = 0,
    val title: String = "",
    val brandId: String = "",
    val storeId: String = "",
    val userId: String = ""
)
