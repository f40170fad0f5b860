/*
 * Lists blocked users page by page on top of AbstractLoadMoreAdapter, and shows a single
 * placeholder row of view type 522 when there is nothing to list. fetchData asks UserBlockDAO for
 * the current page using a UTC timestamp fixed at construction or at the last refresh. It then
 * appends the results to the current data store and sets the activity title to the total and max
 * counts. refresh resets the page to 1 and takes a new timestamp before handing off to the base
 * class.
 */
package com.elmevik.anibearar.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.viewholders.BlockUserViewHolder
import com.elmevik.anibearar.adapters.viewholders.EmptyBlockUserViewHolder
import com.elmevik.anibearar.dao.UserBlockDAO
import com.elmevik.anibearar.interfaces.FragmentCommunicator
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener
import com.elmevik.anibearar.models.responses.ResponseDate
import com.elmevik.anibearar.models.responses.UserBlock
import com.elmevik.anibearar.utils.TimeHelper
import com.elmevik.anibearar.utils.network.NetworkListener
import com.google.gson.Gson
import com.google.gson.JsonObject

import retrofit2.Call

class UserBlockAdapter(
    context: Context,
    onRefreshDoneListener: OnRefreshDoneListener,
    val fragmentCommunicator: FragmentCommunicator
) :
    AbstractLoadMoreAdapter<ResponseDate>(context, onRefreshDoneListener) {

    private var networkRequest: Call<JsonObject>? = null

    /**
     * Sent with every page request and renewed only by refresh, so all pages of one listing share
     * it.
     */
    private var utcTime: String = TimeHelper.getCurrentTimeInUTCGoogle()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 0 is a user row and 522 is the empty placeholder; any other type is left to the
        // base adapter.
        return if (viewType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_block_user_list, parent, false)
            BlockUserViewHolder(v)
        } else if (viewType == 522) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_userblock_empty, parent, false)
            EmptyBlockUserViewHolder(v)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isEmpty()) {
            return 522
        } else super.getItemViewType(position)

    }

    /**
     * Reports one row while empty so the placeholder is shown in place of the list.
     */
    override fun getItemCount(): Int {
        return if (isEmpty()) {
            1
        } else super.getItemCount()

    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is BlockUserViewHolder) {
            // Shifts the adapter position past the rows counted before the items; negative results
            // bind nothing.
            val i = holder.adapterPosition - additionalICountPriorToItems
            if (i >= 0) {
                val ds = currentDataStore
                val date =
                    ds.items[i]
                holder.bindData(date)
            }
        }
    }

    override fun refresh() {
        val ds = currentDataStore
        ds.pageCount = 1
        utcTime = TimeHelper.getCurrentTimeInUTCGoogle()
        super.refresh()
    }

    override fun fetchData() {
        val dao = UserBlockDAO(context)
        networkRequest = dao.getBlockUsers(utcTime,
            currentDataStore.pageCount, null,
            object :
                NetworkListener.RetroResponseListener<String>() {
                // A page with more than maxCount entries means another page exists. With 11
                // entries the 11th is dropped, 10 are shown and pageCount goes up. With 10 or
                // fewer, the listing is marked fully loaded.
                private var jsonModelCount = 0
                private var maxCount = 10
                override fun onResponse(response: String?) {
                    super.onResponse(response)
                    val userBlock = Gson().fromJson(response, UserBlock::class.java)

                    fragmentCommunicator.setActivityTitle(context.getString(R.string.menu_block_account) + " (" + userBlock.total + "/" + userBlock.max + ")")
                    // A zero total empties the list and ends loading at once, skipping the paging
                    // logic below.
                    if (userBlock.total == 0) {
                        clearItems()
                        allLoaded()
                        currentDataStore.isLoading = false
                        fetchingDataDone()
                        return
                    }
                    // The first page replaces whatever was listed before, as after a refresh.
                    if (currentDataStore.pageCount == 1) clearItems()
                    jsonModelCount = userBlock.data.size
                    if (jsonModelCount > maxCount) {

                        (userBlock.data as ArrayList<ResponseDate>).removeAt(userBlock.data.size - 1)
                    }
                    // Insertion starts after the existing items plus the leading offset rows,
                    // matching the positions that onBindViewHolder reads back.
                    val startingIndex: Int = currentDataStore.items.size + additionalICountPriorToItems
                    currentDataStore.items.addAll(userBlock.data)
                    notifyItemRangeInserted(
                        startingIndex,
                        userBlock.data.size
                    )
                    if (jsonModelCount <= maxCount) {
                        allLoaded()
                    }
                    if (jsonModelCount > maxCount) {
                        currentDataStore.pageCount = currentDataStore.pageCount + 1
                    }

                    currentDataStore.isLoading = false
                    fetchingDataDone()
                }

                fun clearItems() {
                    currentDataStore.clearItems()
                    notifyDataSetChanged()
                }
            },
            object :
                NetworkListener.RetroErrorListener() {
                // On error only loading is ended and pageCount is left unchanged, so a later fetch
                // asks for the same page.
                override fun onErrorResponse(errorCode: Int) {
                    super.onErrorResponse(errorCode)
                    currentDataStore.isLoading = false
                    fetchingDataDone()
                }
            })
    }

    override fun fetchDataCancel() {}
}
