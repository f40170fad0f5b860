/*
 * Shows a list of AutoPlaySettingItem rows in a RecyclerView, each built from one data-binding
 * layout. Every bound row gets a listener that passes its click position to the view model's
 * selectItem. setItems swaps the whole list and redraws every row.
 */
package com.elmevik.anibearar.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.adapters.viewholders.AutoPlayViewHolder
import com.elmevik.anibearar.databinding.ItemAutoPlaySettingBinding
import com.elmevik.anibearar.interfaces.AutoPlayItemActionListener
import com.elmevik.anibearar.models.AutoPlaySettingItem
import com.elmevik.anibearar.viewmodels.AutoPlaySettingViewModel

class AutoPlaySettingAdapter(private var autoPlaySettingViewModel: AutoPlaySettingViewModel,
                             private var items: List<AutoPlaySettingItem> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemAutoPlaySettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AutoPlayViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AutoPlayViewHolder is ever created here, so this check only guards the cast.
        if (holder is AutoPlayViewHolder){
            val item = items[position]
            holder.bind(item, object : AutoPlayItemActionListener{
                override fun onClicked(position: Int) {
                    autoPlaySettingViewModel.selectItem(position)
                }
            })
        }
    }

    /**
     * Replaces the list reference outright rather than diffing, so notifyDataSetChanged rebinds
     * every visible row.
     */
    fun setItems(items: List<AutoPlaySettingItem>){
        this.items = items
        notifyDataSetChanged()
    }

}
