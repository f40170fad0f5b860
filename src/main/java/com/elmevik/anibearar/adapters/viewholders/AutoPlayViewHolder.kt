/*
 * Binds one auto-play setting row through data binding, giving the layout both the setting item
 * and the listener for its actions.
 */
package com.elmevik.anibearar.adapters.viewholders

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.databinding.ItemAutoPlaySettingBinding
import com.elmevik.anibearar.interfaces.AutoPlayItemActionListener
import com.elmevik.anibearar.models.AutoPlaySettingItem

class AutoPlayViewHolder(private val binding: ItemAutoPlaySettingBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Called on each bind, so a recycled row takes the new item and listener.
     */
    fun bind(autoPlaySettingItem: AutoPlaySettingItem, autoPlayItemActionListener: AutoPlayItemActionListener) {
        binding.item = autoPlaySettingItem
        binding.actionListener = autoPlayItemActionListener
    }
}
