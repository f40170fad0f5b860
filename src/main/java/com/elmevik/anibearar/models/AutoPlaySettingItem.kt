/*
 * Holds one option at a fixed position; only isSelected changes, starting false.
 */
package com.elmevik.anibearar.models

data class AutoPlaySettingItem(
    val position: Int,
    val title: String,
    var isSelected: Boolean = false
)
