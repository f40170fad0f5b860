/*
 * Data-binding adapters that fill an AutoPlaySettingAdapter, map a boolean to View.isSelected and
 * add a left-padding item decoration.
 */
package com.elmevik.anibearar.binds

import android.view.View

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.adapters.AutoPlaySettingAdapter
import com.elmevik.anibearar.models.AutoPlaySettingItem
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration

/**
 * A null list returns early and leaves the current items unchanged; the RecyclerView's adapter
 * must already be an AutoPlaySettingAdapter.
 */
@BindingAdapter("bind:items")
fun setItems(recyclerView: RecyclerView, items: List<AutoPlaySettingItem>?) {
    (recyclerView.adapter as AutoPlaySettingAdapter).setItems(items ?: return)
}

@BindingAdapter("bind:selected")
fun setView(view: View, selected:Boolean) { view.isSelected = selected }

@BindingAdapter("bind:addDecoration")
fun setDecoration(recyclerView: RecyclerView, isLeftPadding:Boolean) {
    if (isLeftPadding)
        recyclerView.addItemDecoration(leftPaddingItemListDecoration(recyclerView.context))
}
