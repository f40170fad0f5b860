/*
 * Shows the user's saved videos in a three-column grid with a player for the selected one, and
 * imports new videos from the device picker. A picked video is size-checked, copied into app media
 * storage and given one thumbnail, after which the adapter list is refreshed. A mode value (single
 * touch, multi touch or empty) decides which containers are visible and is forwarded to the
 * adapter. Playback requests arrive as VideoPathEvent through EventBus, which is registered only
 * between onResume and onPause. The player callbacks keep the play button and the center-crop
 * transform in step with the video.
 */
package com.elmevik.anibearar.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmevik.anibearar.MainActivity
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.post.MyVideoAdapter
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.bus.VideoPathEvent
import com.elmevik.anibearar.interfaces.ActionBarCommunicator
import com.elmevik.anibearar.models.MyVideo
import com.elmevik.anibearar.ui.decorations.GridListDecoration
import com.elmevik.anibearar.ui.widgets.VideoView
import com.elmevik.anibearar.ui.widgets.post.SquareLayout
import com.elmevik.anibearar.utils.AnimationHelper
import com.elmevik.anibearar.utils.CustomAlertDialog
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.PermissionHelper
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.utils.VideoUtil
import com.elmevik.thumbnailextractor.ThumbnailExtractListener
import com.elmevik.thumbnailextractor.ThumbnailExtractor
import com.franmontiel.localechanger.LocaleChanger
import im.ene.lab.toro.media.Cineer
import im.ene.lab.toro.media.OnPlayerStateChangeListener
import im.ene.lab.toro.media.OnVideoSizeChangedListener
import im.ene.lab.toro.media.PlaybackException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyVideoFragment : AbstractRecyclerFragment(), OnVideoSizeChangedListener, OnPlayerStateChangeListener, View.OnClickListener,
    ThumbnailExtractListener {

    private val GRID_SPAN_COUNT = 3
    private val FULL_SPAN_COUNT = 1
    /**
     * This is 200 MiB, or 209,715,200 bytes. A picked video whose reported size is larger is
     * refused with a dialog instead of being copied.
     */
    private val CAPACITY_LIMIT = 200 * 1024 * 1024
    private var videoGroup: ViewGroup? = null
    private var actionBarCommunicator: ActionBarCommunicator? = null
    private var emptyGroup: ViewGroup? = null
    private var libraryDesc: View? = null
    private var playButton: ImageView? = null
    private var fullscreenButton: ImageView? = null
    private lateinit var playIndicatorImage: ImageView
    private lateinit var previewImage: SquareLayout
    private lateinit var videoView: VideoView
    /**
     * Read only by the selection observer in onCreateView, so the second right text view is
     * toggled only while this holds MULTI_TOUCH. It is set through setMode or setCurrentMode.
     */
    @MODE
    private var currentMode: Long? = SINGLE_TOUCH.toLong()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing ActionBarCommunicator is kept. It is handed to the adapter in
        // onCreateView and cleared again in onDetach.
        if(context is ActionBarCommunicator){
            actionBarCommunicator = context
        }
    }

    override fun getTitle(): String {
        return getString(R.string.temp_library)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The adapter is rebuilt on every view creation with the current communicator, which is
        // null when the host does not implement the interface.
        adapter = MyVideoAdapter(context, this, locateListener, actionBarCommunicator)
        view = super.onCreateView(inflater, container, savedInstanceState)

        recyclerView.addItemDecoration(GridListDecoration(resources.getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT))

        // Pushes the content down by 75 dp converted to pixels, for example 225 px at density 3.
        // It also gives the host the adapter's current selection mode for the action bar.
        if(context is MainActivity){
            (context as MainActivity).setMainContentMarginTop((75 * context!!.resources.displayMetrics.density).toInt())
            (context as MainActivity).setActionbarMode((adapter as MyVideoAdapter).selectedMode)
        }

        // Every CommunityFragment currently held by the fragment manager gets a bottom margin of
        // 160.
        fragmentManager!!.fragments?.forEach { fragment ->
            (fragment as? CommunityFragment)?.setFragmentBottomMargin(160)
        }


        if(adapter is MyVideoAdapter) {
            (adapter as MyVideoAdapter).selectedListsSingleEvent.observe(this, Observer<ArrayList<MyVideo>> {
                if(it != null) {
                    if(context is MainActivity && currentMode != null && currentMode == MULTI_TOUCH.toLong()) {
                        (context as MainActivity).setEnableSecondOfRightTextView(it.size != 0)
                    }
                }
            })
        }

        return view
    }

    /**
     * The lateinit views are assigned here, so loadVideo, onPause and the player callbacks depend
     * on this having run first.
     */
    @Synchronized
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playIndicatorImage = view.findViewById(R.id.play_indicator)
        playIndicatorImage.setOnClickListener(this)

        previewImage = view.findViewById(R.id.preview_image)
        previewImage.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
             // The picker opens only when the permission check returns true; otherwise this tap
             // does nothing.
             if(PermissionHelper.checkAndRequestPicturePermission(activity!!)) {
                 val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                 intent.type = "video/mp4"
                 // The action is replaced by ACTION_GET_CONTENT, so the chooser lists providers
                 // offering mp4 video. The result returns to onActivityResult under
                 // REQUEST_GALLERY_VIDEO.
                 intent.action = Intent.ACTION_GET_CONTENT
                 startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_GALLERY_VIDEO)
             }
            }

        })

        videoView = view.findViewById(R.id.video_view)
        // Aspect ratio handling is turned off so that adjustCenterCrop can scale the video itself
        // through the view transform.
        videoView.enableAspectRatio(false)
        videoView.setOnVideoSizeChangedListener(this)
        videoView.setOnPlayerStateChangeListener(this)
        fullscreenButton = (view.findViewById(R.id.fullscreen_button) as ImageView?)
        playButton = (view.findViewById(R.id.play_button) as ImageView?)
        // The play button, the play indicator and the video container all share onClick, which
        // toggles playback.
        playButton?.setOnClickListener(this)
        fullscreenButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the video list at the adapter's last selected position.
                locateListener.locateToMyVideoList((adapter as MyVideoAdapter).lastSelectedPosition, null)
            }
        })
        videoGroup = (view.findViewById(R.id.video_container) as ViewGroup?)
        videoGroup?.setOnClickListener(this)
        emptyGroup = (view.findViewById(R.id.empty_container) as ViewGroup?)
        libraryDesc = (view.findViewById(R.id.library_desc))
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_my_videos
    }

    override fun getLayoutManager(): LinearLayoutManager {
        val layoutManager = GridLayoutManager(context, GRID_SPAN_COUNT)
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types 1 and 2 span all three columns. Any other type takes one cell, so
                // ordinary items fill three per row.
                return when(adapter.getItemViewType(position)) {
                    1 -> {
                        GRID_SPAN_COUNT
                    }
                    2 -> {
                        GRID_SPAN_COUNT
                    }
                    else -> {
                        FULL_SPAN_COUNT
                    }
                }
            }
        }
        return layoutManager
    }

   /**
    * Ignores the flag; this fragment never changes scrolling through this method.
    */
   override fun setScrollEnabled(flag: Boolean) {
        return
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadVideo(videoPathEvent: VideoPathEvent) {
        // A running video is stopped before the new media is set. The view is then sized to the
        // display width and the container's current height, and playback starts at once.
        if(videoView.isPlaying) {
            videoView.stop()
        }
        videoView.setMedia(Uri.fromFile(File(videoPathEvent.videoPath)))
        videoGroup?.let { videoView.setSize(Utils.getDisplayWidth(), it.height) }
        videoStart()
    }

    @Synchronized
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pick with a non-null URI is handled; cancelled results and other
        // request codes are ignored.
        if (requestCode == REQUEST_GALLERY_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            // The size check yields false on any failure, so an unreadable size never blocks the
            // copy. If the copy returns null on an I/O error, no thumbnail is made.
            if(isCapacityLimit(data!!.data!!) == true) {
                CustomAlertDialog.Builder(context!!)
                    .setMessage(R.string.storage_popup_capacity_limit)
                    .setPositiveButtonText(R.string.confirm)
                    .show()
            }
            else{
                var tempFilePath = copyVideo(data!!.data!!)
                if(tempFilePath != null) {
                    extractThumbnail(tempFilePath)
                }
            }
        }
    }

    private fun isCapacityLimit(videoUri: Uri): Boolean? {
        try {
            val videoFileDescriptor = context!!.contentResolver.openFileDescriptor(videoUri, "r")!!
            // statSize is -1 when the size cannot be determined, which never exceeds the limit.
            // use closes the descriptor in every case.
            return videoFileDescriptor.use { it.statSize > CAPACITY_LIMIT }
        }
        catch (e: Exception) {
            return false
        }

    }

    /**
     * The file is named after the current epoch milliseconds, so two picks within the same
     * millisecond share a name. The videos subdirectory is created first, since nothing else does
     * before the first recording is saved. Only an IOException turns into null; other exceptions
     * propagate.
     */
    private fun copyVideo(videoUri: Uri): String? {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var videoFile: File? = null
        try {
            inputStream = context!!.contentResolver.openInputStream(videoUri)
            // This is the first external media directory. The copy lands below it as
            // videos/valdavo-<millis>.mp4.
            val mediaStorageDir = context!!.externalMediaDirs[0]
            videoFile = File(mediaStorageDir, String.format(Locale.getDefault(), "videos" + File.separator + "valdavo-%1\$s.mp4",
                Calendar.getInstance().time.time.toString()
            ))
            videoFile.parentFile?.mkdirs()
            outputStream = FileOutputStream(videoFile)
            var read: Int = 0
            val bytes = ByteArray(1024)
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream. Both
            // streams are closed before the path is returned.
            while ((inputStream!!.read(bytes)).also { read = it }>0) {
                outputStream.write(bytes, 0, read)
            }
            outputStream.close()
            inputStream.close()
            return videoFile.absolutePath
        }
        catch (ioe: IOException) {
            try { outputStream?.close() } catch (e: IOException) { }
            try { inputStream?.close() } catch (e: IOException) { }
            // The partly written file is deleted so no truncated copy is left behind.
            videoFile?.delete()
            return null
        }
    }

    private fun extractThumbnail(filePath: String) {

        // Width and height are fitted to the display ratio by getThumbnailSize.
        val thumbnailSize = getThumbnailSize()
        // One jpg thumbnail is requested into a thumbnails output directory. Results come back
        // through this fragment's ThumbnailExtractListener methods.
        val extractor = ThumbnailExtractor.Builder()
            .setThumbnailCount(1)
            .setThumbnailExtractListener(this)
            .setVideoFilePath(filePath)
            .setOutputFileExtension("jpg")
            .setOutputDir("thumbnails")
            .setDisplayWidth(thumbnailSize[0])
            .setDisplayHeight(thumbnailSize[1])
            .build()

        // Exceptions from extraction notify the user and refresh the list.
        try {
            extractor.extractThumbnails()
        }
        catch (e: Exception) {
            onThumbnailExtractStopFail()
            adapter.refresh()
        }
    }

    /**
     * After a successful extraction, the action bar returns to single-touch mode and the list is
     * reloaded.
     */
    override fun onThumbnailExtractStop(paths: MutableList<String>?) {
        (view.context as? MainActivity)?.setActionbarMode(SINGLE_TOUCH.toLong())
        adapter.refresh()
    }

    override fun onThumbnailExtractStopFail() {
        // Shows a dialog through EventBus with the restart notice and a confirm label. Both
        // strings are resolved for the locale LocaleChanger currently reports.
        EventBus.getDefault().post(
            DialogEvent(
                LocaleHelper.getLocaleStringResource(
                    LocaleChanger.getLocale(),
                    R.string.notify_save_restart
                ),
                LocaleHelper.getLocaleStringResource(
                    LocaleChanger.getLocale(),
                    R.string.confirm
                ), null
            )
        )
    }

    override fun onThumbnailExtractStart() {

    }

    private fun getThumbnailSize(): IntArray {
        // The longer display side gets MAX_THUMBNAIL_SIZE, and the other side is scaled by the
        // display ratio. A 1080 x 1920 portrait display gives 720 x 1280; a 1920 x 1080 landscape
        // one gives 1280 x 720.
        val thumbnailSize = intArrayOf(0, 0)
        val displaySize = Utils.getDisplaySize()

        if(displaySize.width > displaySize.height) {
            thumbnailSize[0] = MAX_THUMBNAIL_SIZE
            thumbnailSize[1] = (displaySize.height.toFloat() / displaySize.width * MAX_THUMBNAIL_SIZE).toInt()
        }
        else {
            thumbnailSize[1] = MAX_THUMBNAIL_SIZE
            thumbnailSize[0] = (displaySize.width.toFloat() / displaySize.height * MAX_THUMBNAIL_SIZE).toInt()
        }
        return thumbnailSize
    }

    override fun onResume() {
        super.onResume()

        // Registering here and unregistering in onPause means loadVideo receives events only while
        // the fragment is resumed.
        EventBus.getDefault().register(this)

        if(adapter is MyVideoAdapter) {
            if(context is MainActivity) {
                (context as MainActivity).setActionbarMode((adapter as MyVideoAdapter).selectedMode)
            }
            // With no saved videos, the empty layout is shown before the refresh; otherwise the
            // current view state is left as it is.
            if(VideoUtil.getMyVideos(context).size == 0) {
                setViews(EMPTY.toLong())
            }
            adapter?.refresh()
        }
    }

    override fun onPause() {
        super.onPause()

        // The isRegistered guard keeps unregister from being called for a subscriber that is not
        // registered.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Playback stops when the screen is left, and videoStop shows the play button again.
        if(videoView.isPlaying) {
            videoStop()
        }
    }

    private fun videoStop() {
        playButton?.visibility = View.VISIBLE
        videoView.stop()
    }

    override fun onDetach() {
        super.onDetach()
        actionBarCommunicator = null
    }

    companion object {

        /**
         * Modes are passed as Long through setMode. EMPTY and MAIN both fall into the last branch
         * of setViews.
         */
        const val SINGLE_TOUCH = 1
        const val MULTI_TOUCH = 2
        const val EMPTY = 0
        const val MAIN = 3
        private const val MAX_THUMBNAIL_SIZE = 1280
        /**
         * Request code matched in onActivityResult for the video picker.
         */
        const val REQUEST_GALLERY_VIDEO = 129

        /**
         * Source-retained marker on currentMode; nothing checks it at run time.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class MODE
    }

    /**
     * currentMode is stored first, so the selection observer already sees the new mode; then the
     * layout and adapter follow the same mode.
     */
    fun setMode(mode: Long) {
        setCurrentMode(mode)
        setViews(mode)
    }

    /**
     * Each branch sets only some views. The last branch leaves videoGroup visibility untouched,
     * and single touch leaves the play button as it is. The adapter receives the mode after the
     * layout changes, and only when it is a MyVideoAdapter.
     */
    private fun setViews(mode: Long){
        if (mode == MULTI_TOUCH.toLong()) {
            videoGroup?.visibility = View.GONE
            emptyGroup?.visibility = View.GONE
            libraryDesc?.visibility = View.GONE
        } else if (mode == SINGLE_TOUCH.toLong()) {
            videoGroup?.visibility = View.VISIBLE
            fullscreenButton?.visibility = View.VISIBLE
            emptyGroup?.visibility = View.GONE
            libraryDesc?.visibility = View.VISIBLE
        } else {
            emptyGroup?.visibility = View.VISIBLE
            playButton?.visibility = View.GONE
            fullscreenButton?.visibility = View.GONE
            libraryDesc?.visibility = View.VISIBLE
        }
        (adapter as? MyVideoAdapter)?.setMode(mode)
    }

    override fun onVideoSizeChanged(mp: Cineer?, width: Int, height: Int) {
        adjustCenterCrop(width, height)
    }

    /**
     * Center crop: the video is scaled to cover the whole view while keeping its ratio, then
     * shifted so the overflow is cut evenly.
     */
    private fun adjustCenterCrop(videoWidth: Int, videoHeight: Int) {

        val surfaceWidth = videoView.width
        val surfaceHeight = videoView.height

        var ar = videoHeight.toDouble() / videoWidth.toDouble()

        // Try with the width
        var scaledVideoWidth = surfaceWidth
        var scaledVideoHeight = (ar * scaledVideoWidth).toInt()

        // If filling the width leaves the height short, the height is filled instead. For a 1080 x
        // 1080 view and a 1920 x 1080 video, ar is 0.5625 and filling the width gives 607, which
        // is short. The video therefore becomes 1920 x 1080, and dx is -420.
        if (scaledVideoHeight <= surfaceHeight) {

            // Nope, lets try the height
            scaledVideoHeight = surfaceHeight
            scaledVideoWidth = (scaledVideoHeight / ar).toInt()
        }

        // Now its time to see how we need to scale it, we need to know how much
        // we need to scale it and then by how much do we need to move it so that
        // it is centered

        val dx = ((surfaceWidth - scaledVideoWidth) / 2).toFloat()
        // The vertical offset is half the gap between the scaled video height and the container
        // height, negated. It is computed from videoGroup, so it needs the view created first.
        val dy = -((scaledVideoHeight - Utils.getViewGroupHeight(videoGroup!!)) / 2).toFloat()
        // Scale factors are relative to the view size. In the example above, 1920 over 1080 gives
        // sx of about 1.78, and sy is 1.
        val sx = scaledVideoWidth.toFloat() / surfaceWidth.toFloat()
        val sy = scaledVideoHeight.toFloat() / surfaceHeight.toFloat()
        val tempMatrix = Matrix()

        // The current transform is read, but setScale then replaces it entirely, so only sx, sy,
        // dx and dy take effect.
        videoView.getTransform(tempMatrix)

        tempMatrix.setScale(sx, sy)
        tempMatrix.postTranslate(dx, dy)
        videoView.setTransform(tempMatrix)
    }

    override fun onPlayerStateChanged(player: Cineer?, playWhenReady: Boolean, playbackState: Int) {
        // States 2 and 5 both move the player back to its start; other states change nothing here.
        when (playbackState) {
            2 -> {
                setPreparedState()
            }
            5 -> {
                setPreparedState()
            }
        }
    }

    private fun setPreparedState() {
        // The play button appears only when nothing is playing, and the position returns to the
        // first frame either way.
        if(!videoView.isPlaying) {
            playButton?.visibility = View.VISIBLE
        }
        videoView.seekTo(0)
    }

    override fun onPlayerError(player: Cineer?, error: PlaybackException?): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        // The indicator is selected when this tap starts playback and cleared when it pauses. When
        // pausing, the play button appears only after the fade finishes.
        playIndicatorImage.isSelected = !videoView.isPlaying
        if(videoView.isPlaying) {
            AnimationHelper.fadeInThenOut(playIndicatorImage, object: Runnable {
                override fun run() {
                    playButton?.visibility = View.VISIBLE
                }
            })
            videoView.pause()
        }
        else {
            AnimationHelper.fadeInThenOut(playIndicatorImage, null)
            videoStart()
        }
    }

    fun setCurrentMode(mode: Long) {
        currentMode = mode
    }

    /**
     * This hides the play button while playing. videoStop and setPreparedState show it again,
     * keeping it opposite to the playback state.
     */
    private fun videoStart() {
        playButton?.visibility = View.GONE
        videoView.start()
    }


}
