/*
 * Lists the user's saved videos in a RecyclerView, built on a load-more base adapter, and shows
 * one placeholder row when there are none. fetchData fills the data store at key 0 from VideoUtil,
 * sorts it newest first and then, after a one-second delay, reports loading as finished. Each
 * video row gets a delete button that asks for confirmation, deletes the video's files, removes
 * the item from the current store and redraws the list.
 */
package com.elmevik.anibearar.adapters.post

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray
import com.elmevik.anibearar.adapters.viewholders.MyVideoList.MyVideoListEmptyViewHolder
import com.elmevik.anibearar.adapters.viewholders.MyVideoList.MyVideoListViewHolder
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener
import com.elmevik.anibearar.managers.ModelManager
import com.elmevik.anibearar.models.MyVideo
import com.elmevik.anibearar.utils.CustomViewDialog
import com.elmevik.anibearar.utils.VideoUtil

class MyVideoListAdapter(
        context: Context?,
        onRefreshDoneListener: OnRefreshDoneListener,
        val locateListener: LocateListener,
        val activityCommunicator: ActivityCommunicator
) : AbstractLoadMoreAdapter<MyVideo>(context!!, onRefreshDoneListener) {

    /**
     * Passed to every MyVideoListViewHolder created here, so all video rows share this one
     * instance.
     */
    protected var playStates = VideoPlayStateArray()

    init {
        // Key 0 holds the ModelManager's myVideos store, so the list reads and changes that
        // object.
        loadDataStores.put(0, ModelManager.getInstance().myVideos)
    }

    interface ViewType : AbstractLoadMoreAdapter.ViewType {
        companion object {
            /**
             * getItemViewType returns this for the single row whenever the adapter is empty, so
             * that row inflates the empty layout.
             */
            const val VIDEO_EMPTY = 2
        }
    }

    /**
     * Type 1 is handled by the base adapter, VIDEO_EMPTY by the placeholder layout, and any other
     * type becomes a video row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            // View type 1 is created by the base adapter
            1 -> holder = super.onCreateViewHolder(parent, viewType)
            ViewType.VIDEO_EMPTY -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_myvideo_list_empty, parent, false)
                holder = MyVideoListEmptyViewHolder(view, activityCommunicator)
            }
            else -> {
                val view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.item_myvideo_list, parent, false)
                holder = MyVideoListViewHolder(playStates, locateListener, activityCommunicator, view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is MyVideoListViewHolder) {
            // Subtracts the rows the base class places before the items; a negative result means a
            // row before the items, which gets no video binding or delete listener here.
            val itemPosition = holder.adapterPosition - additionalICountPriorToItems
            if (itemPosition >= 0) {
                val items = currentDataStore.items
                val video = items[itemPosition]
                holder.bindData(video, itemPosition)

                // The listener is set again on every bind and replaces the previous one, so the
                // captured video matches the row's current content.
                holder.deleteImage.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(view: View?) {
                        CustomViewDialog.Builder(context!!)
                                .setImageResource(R.drawable.popup_icon_delete)
                                .setPositiveButtonText(R.string.yes)
                                .setPositiveOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Files are deleted before the entry leaves the in-memory
                                        // list; notifyDataSetChanged then rebinds every row.
                                        VideoUtil.deleteVideoFiles(video)
                                        val items = currentDataStore.items
                                        items.remove(video)
                                        notifyDataSetChanged()
                                    }
                                })
                                .setNegativeButtonText(R.string.no)
                                .setMessage(context.getString(R.string.storage_delete_file))
                                .show()
                    }
                })
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty adapter reports VIDEO_EMPTY for its only position.
        return if (isEmpty) ViewType.VIDEO_EMPTY else super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // Exactly one row when empty, so the placeholder appears instead of a blank list.
        return if (isEmpty) 1 else super.getItemCount()
    }

    override fun fetchData() {
        getVideos()
    }

    /**
     * Left empty; getVideos does its reading synchronously before it returns.
     */
    override fun fetchDataCancel() {

    }

    private fun getVideos() {
        val videos = VideoUtil.getMyVideos(context)

        // Results are appended to whatever the store already holds, and then the whole list is
        // re-sorted in descending lastModified order, e.g. 200 before 100; sortWith is stable, so
        // equal times keep their order.
        currentDataStore.items.addAll(videos)
        // Newest videos first
        currentDataStore.items.sortWith(Comparator { video1, video2 ->
            if (video1.lastModified > video2.lastModified) {
                -1
            } else (if (video1.lastModified == video2.lastModified) 0 else 1)
        })

        // Handler() uses the current thread's Looper, and 1000 ms later it calls allLoaded, clears
        // isLoading, then calls fetchingDataDone.
        Handler().postDelayed({
            allLoaded()
            currentDataStore.isLoading = false
            fetchingDataDone()
        }, 1000L)
    }
}
