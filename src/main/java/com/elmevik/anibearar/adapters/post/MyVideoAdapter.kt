/*
 * Lists the user's locally stored videos in a RecyclerView, newest first. In single-selection mode
 * it adds a leading "prior" row, and when there are no videos it shows one empty row. It loads
 * items from VideoUtil into the inherited currentDataStore, which it also hands to ModelManager,
 * and it finishes loading in a Handler callback. Single-mode selection lives in
 * lastSelectedPosition and lastSelectedVideoPath, and multiple-mode selection lives in
 * selectedLists. Thumbnail taps and long presses change this state, and action-bar handlers
 * registered in init act on it to select, share, delete or cancel.
 */
package com.elmevik.anibearar.adapters.post

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmevik.anibearar.MainActivity
import com.elmevik.anibearar.R
import com.elmevik.anibearar.SingleLiveEvent
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter
import com.elmevik.anibearar.adapters.viewholders.MyVideos.MyVideoEmptyViewHolder
import com.elmevik.anibearar.adapters.viewholders.MyVideos.MyVideoPriorViewHolder
import com.elmevik.anibearar.adapters.viewholders.MyVideos.MyVideoViewHolder
import com.elmevik.anibearar.bus.VideoPathEvent
import com.elmevik.anibearar.interfaces.ActionBarCommunicator
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.managers.ModelManager
import com.elmevik.anibearar.models.MyVideo
import com.elmevik.anibearar.utils.CustomViewDialog
import com.elmevik.anibearar.utils.LoginHelper
import com.elmevik.anibearar.utils.VideoUtil
import org.greenrobot.eventbus.EventBus

class MyVideoAdapter(
    context: Context?, onRefreshDoneListener: OnRefreshDoneListener,
    val locateListener: LocateListener,
    val actionBarCommunicator: ActionBarCommunicator?
) : AbstractLoadMoreAdapter<MyVideo>(context!!, onRefreshDoneListener) {
    /**
     * Index into currentDataStore.items, not an adapter position, of the single-mode choice. The
     * "select" button reads it, and getVideos keeps it within the list's range.
     */
    var lastSelectedPosition = 0
    // 1: single selection, 2: multiple selection
    var selectionMode = 1
    /**
     * Path of the single-mode choice. Binding compares each item's videoPath with it to decide
     * which row shows the selected marker, and shareVideo scans and shares this path.
     */
    var lastSelectedVideoPath = ""
    /**
     * Videos picked in multiple mode. setMode(1) replaces it with a new empty list, and each
     * change is published through commandSingleLiveEvent.
     */
    var selectedLists = ArrayList<MyVideo>()
    val selectedMode: Long get() = selectionMode.toLong()
    var selctedListsSingleLiveEvent = SingleLiveEvent<ArrayList<MyVideo>>()
    val selectedListsSingleEvent get() = selctedListsSingleLiveEvent

    /**
     * Registers action-bar handlers under the keys "select", "share", "delete" and "cancel", then
     * gives ModelManager the same data store this adapter fills.
     */
    init {
        val onClickListenerHashMap = HashMap<String, View.OnClickListener>()
        // When the list is empty this does nothing. If the user is logged in, it passes the video
        // at lastSelectedPosition to locateListener.locateToPostNew; otherwise it opens the login
        // prompt.
        onClickListenerHashMap["select"] = View.OnClickListener {
            if (currentDataStore.items.size > 0) {
                context?.let { nonNullContext ->
                    if (AccountManager.getInstance().isLoggedIn(nonNullContext)) {
                        val video = currentDataStore.items[lastSelectedPosition] as MyVideo
                        locateListener.locateToPostNew(0, video.videoPath, video.videoMetadataPath, "0", video.thumbnailPath, 0, null)
                    } else {
                        LoginHelper.show(nonNullContext, false)
                    }
                }
            }
        }
        onClickListenerHashMap["share"] = View.OnClickListener {
            if (currentDataStore.items.size > 0) shareVideo()
        }
        // Runs only when something is selected. It asks for confirmation, then deletes the files
        // of every selected video and removes each one from the list.
        onClickListenerHashMap["delete"] = View.OnClickListener {
            if (selectedLists.size > 0)
                context?.let { nonNullContext ->
                    CustomViewDialog.Builder(nonNullContext)
                        .setImageResource(R.drawable.popup_icon_delete)
                        .setPositiveButtonText(R.string.yes)
                        .setPositiveOnClickListener(View.OnClickListener {
                            selectedLists.forEach {
                                VideoUtil.deleteVideoFiles(it)
                                removeItem(it)
                            }
                            // The selection is cleared only after the loop, and the empty list is
                            // then published so observers see it.
                            selectedLists.clear()
                            commandSingleLiveEvent()

                            // With no videos left the action bar goes to mode 0. Otherwise the
                            // single-mode choice falls back to the first, newest video and the
                            // action bar goes to mode 1.
                            if (nonNullContext is MainActivity) {
                                if (currentDataStore.items.size <= 0) {
                                    nonNullContext.setActionbarMode(0L)
                                } else {
                                    lastSelectedVideoPath =
                                        (currentDataStore.items[0] as MyVideo).videoPath
                                    lastSelectedPosition = 0
                                    nonNullContext.setActionbarMode(1L)
                                    notifyDataSetChanged()
                                }
                            }
                        })
                        .setNegativeButtonText(R.string.no)
                        .setMessage(nonNullContext.getString(R.string.storage_delete_file))
                        .show()
                }
        }
        // Leaves multiple selection by resetting the single choice to the first item and switching
        // the action bar to mode 1.
        onClickListenerHashMap["cancel"] = View.OnClickListener {
            if (context is MainActivity) {
                lastSelectedVideoPath = (currentDataStore.items[0] as MyVideo).videoPath
                lastSelectedPosition = 0
                (context as MainActivity).setActionbarMode(1L)
                notifyDataSetChanged()
            }
        }
        // The ?. call means no buttons are wired when actionBarCommunicator is null.
        actionBarCommunicator?.setOnClickListenerHashMap(onClickListenerHashMap)
        ModelManager.getInstance().setMyVideos(currentDataStore)
    }

    /**
     * Picks the layout from getItemViewType. Any type not matched here gets the regular video row,
     * which receives locateListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 ->
                super.onCreateViewHolder(parent, viewType)
            MyVideoAdapter.ViewType.VIDEO_EMPTY -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_myvideo_empty, parent, false)
                MyVideoEmptyViewHolder(view)
            }
            MyVideoAdapter.ViewType.VIDEO_PRIOR -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_myvideo_prior, parent, false)
                MyVideoPriorViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_myvideo, parent, false)
                MyVideoViewHolder(locateListener, view)
            }

        }
    }

    /**
     * Adapter positions include the prior row in single mode, so additionalICountPriorToItems is
     * subtracted to get the data index. For example, adapter position 3 maps to items[2] in single
     * mode and to items[3] in multiple mode.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is MyVideoViewHolder) {
            val itemPosition = holder.adapterPosition - additionalICountPriorToItems
            if (itemPosition >= 0) {

                val videoData = currentDataStore.items[itemPosition] as MyVideo
                // The selector check box shows only in multiple mode, and its checked state
                // reflects whether the video is in selectedLists.
                if (selectionMode == 1) {
                    holder.selectorImage.visibility = View.GONE
                } else {
                    holder.selectorImage.visibility = View.VISIBLE
                    holder.selectorImage.isSelected = selectedLists.contains(videoData)
                }
                // In single mode, the row whose path matches lastSelectedVideoPath shows the
                // marker and posts its path on the event bus. That event is posted again every
                // time this row is rebound.
                if (lastSelectedVideoPath == videoData.videoPath &&
                    selectionMode == 1
                ) {
                    EventBus.getDefault().post(VideoPathEvent(videoData.videoPath))

                    holder.selectedImage.visibility = View.VISIBLE
                } else holder.selectedImage.visibility = View.GONE
                holder.bindData(videoData, itemPosition)
                // In single mode a tap moves the choice to this video and rebinds all rows so the
                // old marker clears. In multiple mode a tap toggles the video's membership in
                // selectedLists and publishes the change.
                holder.thumbnail.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (selectionMode == 1) {
                            holder.selectorImage.isSelected = false
                            lastSelectedVideoPath = videoData.videoPath
                            lastSelectedPosition = itemPosition
                            EventBus.getDefault().post(VideoPathEvent(videoData.videoPath))
                            notifyDataSetChanged()
                        } else {
                            holder.selectorImage.isSelected = false
                            if (selectedLists.contains(videoData)) {
                                selectedLists.remove(videoData)
                                commandSingleLiveEvent()
                                holder.selectorImage.isSelected = false
                            } else {
                                selectedLists.add(videoData)
                                commandSingleLiveEvent()
                                holder.selectorImage.isSelected = true
                            }
                        }
                    }

                })

                // A long press adds this video to selectedLists, skipping it if already present,
                // and asks MainActivity for action-bar mode 2.
                holder.thumbnail.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        holder.selectedImage.visibility = View.GONE
                        holder.selectorImage.isSelected = true
                        if (context is MainActivity)
                            (context as MainActivity).setActionbarMode(2L)
                        if (!selectedLists.contains(videoData)) selectedLists.add(videoData)
                        commandSingleLiveEvent()
                        return true
                    }
                })

            }
        }
    }

    /**
     * An empty list yields the empty view type. Outside multiple mode, adapter position 0 is the
     * prior row. All other positions are decided by the base class.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isEmpty())
            ViewType.VIDEO_EMPTY
        else if (selectionMode != 2 && position == 0) ViewType.VIDEO_PRIOR
        else super.getItemViewType(position)
    }

    /**
     * Registers the data store with ModelManager again before reloading.
     */
    override fun fetchData() {

        ModelManager.getInstance().setMyVideos(currentDataStore)

        getVideos()
    }

    /**
     * Appends VideoUtil's result to the store, sorts by lastModified in descending order, then
     * restores the selection.
     */
    private fun getVideos() {
        val files = VideoUtil.getMyVideos(context)
        currentDataStore.items.addAll(files)
        // The comparator returns -1 when file1 is newer. For example, items modified at 300, 100
        // and 200 end up ordered 300, 200, 100.
        currentDataStore.items.sortWith(Comparator { file1, file2 ->
            when {
                file1.lastModified > file2.lastModified -> return@Comparator -1
                file1.lastModified == file2.lastModified -> return@Comparator 0
                else -> return@Comparator 1
            }
        })
        // A stored index that is greater than 0 and still inside the list keeps its slot and takes
        // that item's path. An index of 0, or one out of range, falls back to the first item.
        if (currentDataStore.items.size > 0)
            if (lastSelectedPosition > 0 && lastSelectedPosition < currentDataStore.items.size) {
                lastSelectedVideoPath =
                    (currentDataStore.items[lastSelectedPosition] as MyVideo).videoPath
            } else {
                lastSelectedVideoPath = (currentDataStore.items[0] as MyVideo).videoPath
                lastSelectedPosition = 0
            }
        // Completion is posted to the current thread's looper rather than run inline, so
        // allLoaded, setLoading(false) and fetchingDataDone run after this method returns.
        Handler().post(object : Runnable {
            override fun run() {
                allLoaded()
                currentDataStore.setLoading(false)
                fetchingDataDone()
            }
        })
    }

    /**
     * Reports one row when the list is empty so the empty view type can be shown.
     */
    override fun getItemCount(): Int {
        return if (isEmpty())
            1
        else super.getItemCount()
    }

    /**
     * Returns one leading row, the prior row, outside multiple mode and none in multiple mode.
     */
    override fun getAdditionalICountPriorToItems(): Int {
        return if (selectionMode == 2) 0 else 1
    }

    override fun fetchDataCancel() {}

    /**
     * Takes 1 for single selection or 2 for multiple. Entering single mode drops the current
     * selection. The refresh is posted, so it runs on a later looper pass.
     */
    fun setMode(mode: Long) {
        selectionMode = mode.toInt()
        if (selectionMode == 1) {
            selectedLists = ArrayList()
            commandSingleLiveEvent()
        }
        Handler().post(object : Runnable {
            override fun run() {

                notifyDataSetChanged()
            }
        })
    }

    /**
     * Publishes the same list instance each time, not a copy.
     */
    private fun commandSingleLiveEvent() {
        selctedListsSingleLiveEvent.setValue(selectedLists)
    }

    /**
     * Adds extra view-type ids on top of the base adapter's view types.
     */
    interface ViewType : AbstractLoadMoreAdapter.ViewType {
        companion object {
            const val VIDEO_EMPTY = 2
            const val VIDEO_PRIOR = 10
        }
    }

    private fun shareVideo() {

        MediaScannerConnection.scanFile(
            context, arrayOf(lastSelectedVideoPath),
            null,
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    val shareFeedTitle = context.getString(R.string.sharer_title)
                    val shareFeedContentHTML = context.getString(R.string.sharer_html_content, "", "")
                    val shareFeedContent = context.getString(R.string.sharer_content, "", "")

                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "video/*"
                    share.putExtra(Intent.EXTRA_SUBJECT, shareFeedTitle)
                    share.putExtra(Intent.EXTRA_TEXT, shareFeedContent)
                    share.putExtra(Intent.EXTRA_HTML_TEXT, shareFeedContentHTML)
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.home_timeline_share)))
                }
            })

    }
    /**
     * Scans the first external media directory, with an empty completion callback.
     */
    private fun refreshForVideo() {
        MediaScannerConnection.scanFile(
            context, arrayOf(context.externalMediaDirs[0].absolutePath),
            null,
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri) {

                }
            })
    }
}
