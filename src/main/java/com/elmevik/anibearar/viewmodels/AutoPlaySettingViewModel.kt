/*
 * Holds the auto-play network options and the chosen index. selectItem marks only the item at that
 * index as selected, saves the index through AccountManager as the network type, forces observers
 * to refresh, and fires a one-shot toast event.
 */
package com.elmevik.anibearar.viewmodels

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.elmevik.anibearar.SingleLiveEvent
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.models.AutoPlaySettingItem

class AutoPlaySettingViewModel : ViewModel()
{
    companion object
    {
        const val WIFI = 1
        const val MOBILE = 0
        const val ELSE = 2
    }

    val position = ObservableField<Int>()
    val items = ObservableField<List<AutoPlaySettingItem>>()

    val showToast = SingleLiveEvent<Boolean>()

    fun selectItem(position: Int)
    {
        this.position.set(position)
        // Items must be set first, or the !! throws; for an out-of-range index, no item is marked
        // but the index is still saved.
        for(i in 0 until items.get()!!.size)
        {
            if(i == position)
                items.get()!![i].isSelected = true
            else
                items.get()!![i].isSelected = false
        }
        AccountManager.getInstance().saveNetWorkType(position);
        // The list is changed in place, so calling set() again would not notify observers;
        // notifyChange forces the refresh.
        items.notifyChange()
        showToast.call()
    }
}
