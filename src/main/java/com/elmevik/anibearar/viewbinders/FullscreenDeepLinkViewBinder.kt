/*
 * Binds one coupon-code record to a fullscreen deep-link page. It plays the record's video, fits
 * the video container to the video's size, shows the title and the owner's nickname, and raises a
 * login or bottom-sheet dialog depending on privacy and ownership. bindData drives the setup: it
 * copies privacy and ids into fields that showLoginDialog reads later, then starts playback. The
 * save action converts the stream to MP4 with FFmpeg and copies the result into DCIM. The get-ID
 * action sends the account's code to the server. Results are posted on EventBus and also written
 * onto the bottom sheet's button through arzoneBottomSheetDialogView.
 */
package com.elmevik.anibearar.viewbinders

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.valdavo.andauthclientproject.AuthClientManager
import com.elmevik.anibearar.AbstractValdavoActivity
import com.elmevik.anibearar.FullscreenDeepLinkActivity
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.bus.ToastEvent
import com.elmevik.anibearar.dao.ArzoneDAO
import com.elmevik.anibearar.dao.GoogleStorageDAO
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.ActivityResultCommunicator
import com.elmevik.anibearar.interfaces.CustomToastListener
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.PageContainerListener
import com.elmevik.anibearar.interfaces.PageSwipeListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.managers.FFmpegManager
import com.elmevik.anibearar.managers.ModelManager
import com.elmevik.anibearar.managers.SecuredPreferenceManager
import com.elmevik.anibearar.models.responses.ResponseArzoneCouponCode
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog
import com.elmevik.anibearar.ui.widgets.VideoView
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeImagebutton
import com.elmevik.anibearar.utils.ArzoneBottomSheetDialog
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog
import com.elmevik.anibearar.utils.CustomToastDialog
import com.elmevik.anibearar.utils.FileHelper
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.LoginHelper
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.utils.network.NetworkListener
import com.elmevik.thumbnailextractor.ThumbnailExtractListener
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback
import com.franmontiel.localechanger.LocaleChanger
import im.ene.lab.toro.media.Cineer
import im.ene.lab.toro.media.OnVideoSizeChangedListener
import java.io.File
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Playback callbacks such as onVideoPrepared, onPlaybackStarted and onVideoSizeChanged are public
 * or overridden so that outside code can drive this binder. The binder owns the views it looks up
 * in itemView, and it keeps state for one bound record at a time.
 */
class FullscreenDeepLinkViewBinder(
        val itemView: View,
        val playStates: VideoPlayStateArray?,
        val locateListener: LocateListener,
        val activityCommunicator: ActivityCommunicator,
        val pageContainerListener: PageContainerListener?,
        val pageSwipeListener: PageSwipeListener?) : ViewBinder<ResponseArzoneCouponCode>, View.OnClickListener, OnVideoSizeChangedListener, ThumbnailExtractListener {

    private val TAG = FullscreenDeepLinkViewBinder::class.java.simpleName
    /**
     * This handler is bound to the looper of the thread that builds the binder. It runs the
     * delayed login dialog, and it is also handed to activityCommunicator.videoControl.
     */
    private var handler: Handler
    /**
     * This holds the delayed dialog runnable that is still pending, so that a new call to show can
     * cancel it first.
     */
    private var loginDialogRunnable: Runnable? = null
    private var container: View?
    private var videoView: VideoView?
    private var thumbnailImage: ImageView?
    private var volumeButton: ImageButton?
    private var fullscreenButton: ImageButton?
    private var playIndicatorImage: ImageView?
    private var postContentTextView: TextView?
    private var loadingBar: ProgressBar?
    private var userTagNameText: TextView?
    private var postSoundContainer: LinearLayout?
    private var viewContainer: LinearLayout?
    private var saveSuccessGroup: Group?
    var parentContainer: ConstraintLayout?
    private var responseArzoneCouponCode: ResponseArzoneCouponCode? = null
    /**
     * An empty string means no id has been bound yet, and showLoginDialog skips the public case
     * while either id is still empty.
     */
    private var arzoneUserId: String? = ""
    private var userId: String? = ""
    /**
     * The value is compared against PrivacyStatus: 1 means public and 0 means private. Any other
     * value makes showLoginDialog do nothing.
     */
    private var privacy: Int = 0
    private var context: Context? = null
    private var progressDialog: SimpleProgressDialog? = null
    private val VALDAVO = "ValdaVo"
    /**
     * This flag is reset in bindData and onVideoPreparing, and it is set in onVideoPrepared.
     */
    private var videoReady: Boolean = false
    /**
     * This is the button that the result handlers disable and relabel. While it is null, or is not
     * an AlphaChangeButton, those updates do nothing.
     */
    var arzoneBottomSheetDialogView: View? = null

    init {
        // Handler() takes the current thread's looper, so the binder must be built on a thread
        // that has one, normally the main thread.
        handler = Handler()
        container = this.itemView.findViewById<RelativeLayout>(R.id.post_video_container)
        videoView = this.itemView.findViewById(R.id.post_video)
        thumbnailImage = this.itemView.findViewById(R.id.post_thumbnail_image)
        volumeButton = this.itemView.findViewById<AlphaChangeImagebutton>(R.id.post_volume_button)
        fullscreenButton = this.itemView.findViewById<AlphaChangeImagebutton>(R.id.post_fullscreen_button)
        playIndicatorImage = this.itemView.findViewById(R.id.post_play_indicator)
        postContentTextView = this.itemView.findViewById(R.id.expandable_text)
        loadingBar = this.itemView.findViewById(R.id.loading_bar)
        userTagNameText = this.itemView.findViewById(R.id.user_tag_name_text)
        postSoundContainer = this.itemView.findViewById(R.id.post_sound_container)
        viewContainer = this.itemView.findViewById(R.id.view_container)
        saveSuccessGroup = this.itemView.findViewById(R.id.group_download_succuess)
        parentContainer = this.itemView.findViewById(R.id.parent_container)
        context = itemView.context

        // The sound container is hidden on every page this binder builds.
        if (postSoundContainer != null) {
            postSoundContainer!!.visibility = View.GONE
        }

        // This registers the binder's debounce onClick for the container and both buttons.
        container?.setOnClickListener(this)
        volumeButton?.setOnClickListener(this)
        fullscreenButton?.setOnClickListener(this)
        // The listener set on the next statement replaces this one, so clicks on parentContainer
        // open the login dialog instead of running onClick.
        parentContainer?.setOnClickListener(this)

        parentContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is a one-second debounce keyed on mLastClickTime. A second tap within 1000
                // ms of the last accepted tap is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                // isDelay is false, so the dialog opens at once instead of after the 3-second
                // wait.
                showLoginDialog(context!!, false)
            }
        })

        // Setting a click listener makes a view clickable. This call turns parentContainer back
        // off until parentContainerClickON is called.
        parentContainerClickOFF()
        playIndicatorImage?.isSelected = true
        // The play indicator starts fully transparent but selected.
        playIndicatorImage?.alpha = 0.0f
        fullscreenButton?.isSelected = true
        videoView?.setOnVideoSizeChangedListener(this)
        viewContainer?.visibility = View.INVISIBLE
        // The video view and this binder's handler are shared with the activity, which can then
        // control playback.
        activityCommunicator.videoControl(videoView, handler)
    }

    fun parentContainerClickON() {
        parentContainer?.isClickable = true
    }

    fun parentContainerClickOFF() {
        parentContainer?.isClickable = false
    }

    /**
     * The order of steps matters here. setData must run first so that privacy and the ids are
     * ready for showLoginDialog at the end. The record field must be set before setMedia, because
     * setMedia reads it.
     */
    override fun bindData(responseArzoneCouponCode: ResponseArzoneCouponCode, position: Int) {
        setData(responseArzoneCouponCode)
        this.responseArzoneCouponCode = responseArzoneCouponCode
        GoogleStorageDAO(thumbnailImage!!.context).getPostImageUrl(responseArzoneCouponCode, thumbnailImage)
        videoReady = false
        setMedia()
        // The view size is reset to zero until onVideoSizeChanged reports real dimensions.
        // updateLayout(0, 0) on the next line returns at once, so the container keeps its old
        // layout.
        videoView!!.setSize(0, 0)
        updateLayout(0, 0)
        setDefaultVideoVolume()


        // Only the first arZone entry is read, so an empty list throws here.
        val postText: CharSequence = responseArzoneCouponCode.metadata.arZone[0].title
        // Each newline becomes a space, so "a\nb" shows as "a b". The same flattened text is
        // stored as the view's tag.
        val plainTxt = Regex("\n").replace(postText, " ")
        postContentTextView!!.text = plainTxt
        postContentTextView!!.tag = plainTxt


        val user = ModelManager.getInstance().getUser(responseArzoneCouponCode.metadata.arZone[0].userId)

        // The nickname is shown with a leading "@". When the user is not in ModelManager, the tag
        // text is hidden.
        if (user != null) {
            val userName = String.format("@%s", user.nickname)
            userTagNameText?.text = userName
        } else {
            userTagNameText?.visibility = View.INVISIBLE
        }

        // The dialog is scheduled with a 3-second delay, and only when LoginHelper holds no reward
        // ribbon.
        if (LoginHelper.rewardRibbon == null) {
            showLoginDialog(context!!, true)
        }

    }


    /**
     * isNew is stored in secure preferences before anything is shown. A logged-in account gets
     * ArzoneBottomSheetDialog, which receives this binder so it can call back into it. Otherwise
     * ArzoneSocialLoginDialog is shown.
     */
    private fun show(context: Context, isDelay: Boolean, isNew: Boolean) {
        setArzonePostPageStatus(context, isNew)
        if (isDelay) {
            // Any earlier pending dialog is removed first, so repeated calls within 3 seconds
            // leave only the latest one queued.
            loginDialogRunnable?.let { handler.removeCallbacks(it) }
            val runnable = object : Runnable {
                override fun run() {
                    // The dialog is skipped if the activity has started finishing or has been
                    // destroyed during the delay.
                    if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                        return
                    }
                    // Login state is checked when the runnable runs, not when it is scheduled.
                    if (AccountManager.getInstance().isLoggedIn(context)) {
                        ArzoneBottomSheetDialog.Builder(context, this@FullscreenDeepLinkViewBinder, isNew).show()
                    } else {
                        ArzoneSocialLoginDialog.Builder(context, isNew).show()
                    }
                }
            }
            loginDialogRunnable = runnable
            handler.postDelayed(runnable, 3000)
        } else {
            if (AccountManager.getInstance().isLoggedIn(context)) {
                ArzoneBottomSheetDialog.Builder(context, this@FullscreenDeepLinkViewBinder, isNew).show()
            } else {
                ArzoneSocialLoginDialog.Builder(context, isNew).show()
            }
        }
    }


    /**
     * apply() writes the flag asynchronously. A reader in the same process still sees the new
     * value from the in-memory preferences.
     */
    private fun setArzonePostPageStatus(context: Context, isNew: Boolean) {
        SecuredPreferenceManager.getPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.secure_pref_key_arzone_post_page_status), isNew)
                .apply()
    }

    private fun setData(responseArzoneCouponCode: ResponseArzoneCouponCode) {
        this.privacy = responseArzoneCouponCode.privacy
        // arzoneUserId comes from the first arZone entry, while userId comes from the record
        // itself. showLoginDialog compares the two.
        this.arzoneUserId = responseArzoneCouponCode.metadata.arZone[0].userId
        this.userId = responseArzoneCouponCode.userId
    }

    /**
     * The message depends on whether the record's userId matches the signed-in account's id from
     * AccountManager. A match gives the upload-success text, and anything else gives the
     * other-user text.
     */
    val returnStatusStringForArZonePostVideo: String
        get() {
            var str = ""
            if (userId == AccountManager.getInstance().getUserIdx(context)) {
                str = LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.ar_zone_answer_get_uploaded_success)
            } else {
                str = LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.ar_zone_answer_another_user_uploaded_video)
            }
            return str
        }

    /**
     * This overload does not open a login dialog. It passes the ribbon to
     * Utils.notiEventProcessforReward.
     */
    fun showLoginDialog(context: Context, rewardRibbon: String) {
        Utils.notiEventProcessforReward(rewardRibbon, context, false, true)
    }

    fun showLoginDialog(context: Context, isDelay: Boolean) {
        // Public case: the dialog appears only when both ids are non-empty. isNew is true when
        // they are equal, so ids "7" and "7" give true, and "7" and "9" give false.
        if (privacy == PrivacyStatus.PRIVACY_IS_PUBLIC.status) {

            if (arzoneUserId != "" && userId != "") {
                if (arzoneUserId == userId) {
                    show(context, isDelay, true)
                } else {
                    show(context, isDelay, false)
                }
            }

        } else if (privacy == PrivacyStatus.PRIVACY_IS_PRIVATE.status) {
            // Private case: isNew is true when userId is empty, null, or the literal text "null".
            // Any other id gives false.
            if (userId == "" || userId == "null" || userId == null) {
                show(context, isDelay, true)
            } else {
                show(context, isDelay, false)
            }
        }
    }

    private fun setDefaultVideoVolume() {
        // Each bind starts at full volume with the volume button selected.
        volumeButton!!.isSelected = true
        videoView!!.volume = 1f
    }

    private fun setMedia() {
        // The record must be bound before this runs, because videoUrl is read through a non-null
        // assertion.
        videoView!!.setMedia(Uri.parse(responseArzoneCouponCode!!.videoUrl))
        videoView!!.start()
    }

    fun onPlaybackStarted() {
        videoView!!.visibility = View.VISIBLE
        videoView!!.volume = 1f
    }

    fun onPlaybackPaused() {
        // The thumbnail shows while paused only at or before position 0. Once playback has
        // advanced, the current frame stays visible instead.
        if (videoView!!.currentPosition <= 0) {
            thumbnailImage!!.visibility = View.VISIBLE
        } else {
            thumbnailImage!!.visibility = View.GONE
        }
    }

    fun onVideoPrepared() {
        videoReady = true
        loadingBar!!.visibility = View.GONE
    }

    fun onVideoPreparing() {
        videoReady = false
        // The thumbnail covers the hidden video view until onPlaybackStarted shows the video
        // again.
        videoView!!.visibility = View.GONE
        thumbnailImage!!.visibility = View.VISIBLE
    }

    /**
     * Each tap disables the tapped view for 600 ms, which blocks rapid repeat taps. Handler()
     * posts to the looper of the thread running the click, normally the main thread.
     */
    override fun onClick(v: View) {
        synchronized(v) {
            v.isEnabled = false
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    v.isEnabled = true
                }
            }, 600)
        }
    }

    override fun onVideoSizeChanged(mp: Cineer?, width: Int, height: Int) {
        updateLayout(width, height)
    }

    /**
     * The video is scaled to fill the device width when it is wider than tall, and to fill the
     * device height otherwise, keeping its aspect ratio. Example on a 1080x1920 display: a
     * 1920x1080 video becomes 1080x607 (1080 * 1080/1920 = 607.5, truncated). A 720x1280 video
     * becomes 1080x1920.
     */
    private fun updateLayout(width: Int, height: Int) {
        // A zero dimension would divide by zero below, so nothing changes until the real size
        // arrives.
        if (width == 0 || height == 0)
            return

        val containerLayoutParams = container!!.layoutParams
        val displaySize = Utils.getDisplaySize()
        val deviceWidth = displaySize.width
        val deviceHeight = displaySize.height
        // The container's context is cast to Activity to reach its window manager, so the binder
        // must be attached to an activity window.
        val orientation = Utils.getScreenOrientation((container!!.context as Activity).windowManager)

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (width > height) {
                val viewHeight = (height * (deviceWidth.toFloat() / width)).toInt()
                videoView!!.setSize(deviceWidth, viewHeight)
                containerLayoutParams.width = deviceWidth
                containerLayoutParams.height = viewHeight
            } else {
                val viewWidth = (width * (deviceHeight.toFloat() / height)).toInt()
                videoView!!.setSize(viewWidth, deviceHeight)
                containerLayoutParams.width = viewWidth
                containerLayoutParams.height = deviceHeight
            }
        } else {
            if (width > height) {
                val viewHeight = (height * (deviceWidth.toFloat() / width)).toInt()
                videoView!!.setSize(deviceWidth, viewHeight)
                containerLayoutParams.width = deviceWidth
                containerLayoutParams.height = viewHeight
            } else {
                val viewWidth = (width * (deviceHeight.toFloat() / height)).toInt()
                videoView!!.setSize(viewWidth, deviceHeight)
                containerLayoutParams.width = viewWidth
                containerLayoutParams.height = deviceHeight
            }
        }

        // The params are assigned back so that the new width and height trigger a layout pass.
        container!!.layoutParams = containerLayoutParams
    }


    /**
     * The binder takes no action on the thumbnail extraction callbacks.
     */
    override fun onThumbnailExtractStart() {

    }

    override fun onThumbnailExtractStop(thumbnailPathList: MutableList<String>?) {

    }

    override fun onThumbnailExtractStopFail() {

    }


    /**
     * This holds the elapsedRealtime of the last accepted parentContainer tap. It starts at 0, so
     * the first tap always passes the debounce.
     */
    private var mLastClickTime: Long = 0L

    //click deep link  GetID Button
    fun onDeepLinkGetMyIDClick() {

        // When context is null, nothing is sent and no progress dialog appears.
        if (context != null) {
            // The code comes from AccountManager, and sendCouponCode submits it to the server
            // through ArzoneDAO.
            val arZoneCode = AccountManager.getInstance().getArZoneCode(context!!)
            sendCouponCode(context!!, arZoneCode)
        }
    }

    /**
     * answer is a string resource id. The button is disabled, restyled with the disabled popup
     * background and the pressed colour, and relabelled with the localised text.
     */
    fun changeBtnValueForArzoneBottomSheetDialog(view: View?, answer: Int) {
        if (view != null && view is AlphaChangeButton) {
            view.isEnabled = false
            view.background = context!!.resources.getDrawable(R.drawable.popup_btn_01_dis, null)
            view.setTextColor(context!!.getColor(R.color.colorPrimaryPressed))
            view.text = LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), answer)
        }
    }


    /**
     * The save runs only when activityCommunicator is a FullscreenDeepLinkActivity. That activity
     * shows and hides the progress dialog, sized by the video's duration.
     */
    fun onDeepLinkSaveVideoClick() {

        if (activityCommunicator is FullscreenDeepLinkActivity) {
            val c = Calendar.getInstance().time
            // The output file name uses the current time's Date.toString text.
            val currentTime = c.getTime().toString()

            // The converted file goes first to the first external media directory. downloadVideo
            // copies it to DCIM afterwards. Its videos folder is made first, since nothing else
            // makes it before the first recording is saved.
            val outputDir = File(context!!.externalMediaDirs[0],
                    String.format(Locale.getDefault(), "videos" + File.separator + "valdavo-%1\$s.mp4", currentTime))
            outputDir.parentFile?.mkdirs()

            // Every "https" in the URL is replaced with "http" before the HLS-to-MP4 script is
            // built for the output path.
            val script = FFmpegManager.generateHLStoMP4Script(responseArzoneCouponCode!!.videoUrl.replace("https", "http", false), outputDir.absolutePath)
            (activityCommunicator as FullscreenDeepLinkActivity).showProgressDialog(videoView!!.duration)
            // On success, the result goes to downloadVideo, and the progress dialog stays open
            // until the media scan finishes. On any other return code, the dialog is hidden and an
            // error toast is posted.
            FFmpegManager.executeAsync(object : SingleExecuteCallback {
                override fun apply(returnCode: Int, executeId: String?) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {

                        // The temp path is the file FFmpeg just wrote under externalMediaDirs[0].
                        downloadVideo(context!!, outputDir.path)
                        //비디오 저장 성공 체크
                        if (context is FullscreenDeepLinkActivity) {
                            (context as FullscreenDeepLinkActivity).isSaveVideo = true
                        }


                    } else {
                        (activityCommunicator as FullscreenDeepLinkActivity).hideProgressDialog()
                        notiEventDialog(R.string.error)
                        changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.error)
                    }
                }
            }, script)
        } else {
            // The same error is reported when no FullscreenDeepLinkActivity is available.
            notiEventDialog(R.string.error)
            changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.error)
        }

    }

    /**
     * The video is copied into DCIM/ValdaVo and then scanned so the gallery lists it. The temp
     * file is deleted on the UI thread afterwards.
     */
    private fun downloadVideo(context: Context, videoPath: String) {
        // mkdirs returns false when the folder already exists. Its result is not checked, so an
        // existing folder is fine.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), VALDAVO)
        folder.mkdirs()
        val oldFile = File(videoPath)
        val newFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + VALDAVO, oldFile.name)

        // The copy keeps the temp file's name, so the DCIM file matches the timestamped name.
        FileHelper.copy(oldFile, newFile)

        val paths = arrayOf(newFile.absolutePath)
        // Scanning registers the new file with the media store. The callback can arrive off the
        // main thread, which is why the view work below is posted with runOnUiThread.
        MediaScannerConnection.scanFile(context, paths, null, object : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(path: String?, uri: Uri?) {
                // When context is not an Activity, the scan still runs, but the progress dialog is
                // never hidden and no result is reported.
                if (context is Activity) {
                    context.runOnUiThread(object : Runnable {
                        override fun run() {


                            if (activityCommunicator is FullscreenDeepLinkActivity) {
                                (activityCommunicator as FullscreenDeepLinkActivity).hideProgressDialog()
                            }
                            // Success is reported only when the temp file still exists and its
                            // deletion succeeds. A missing temp file or a failed delete both
                            // report the save as failed.
                            if (oldFile.exists()) {
                                if (oldFile.delete()) {
                                    notiEventDialog(R.string.ar_zone_guide_storage_complete_video)
                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_guide_storage_complete_video)
                                } else {
                                    notiEventDialog(R.string.ar_zone_answer_save_video_falil)
                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_save_video_falil)
                                }
                            } else {
                                notiEventDialog(R.string.ar_zone_answer_save_video_falil)
                                changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_save_video_falil)
                            }
                        }
                    })
                }
            }
        })

    }


    /**
     * A progress dialog covers the request. Both the response path and every error path dismiss
     * it.
     */
    private fun sendCouponCode(context: Context, couponCode: String) {
        showProgress()
        var arzoneDAO = ArzoneDAO(context)
        arzoneDAO.insertArzoneAuthCode(couponCode,
                object : NetworkListener.RetroResponseListener<String>() {
                    override fun onResponse(s: String?) {
                        super.onResponse(s)
                        // Stored ArZone info is cleared once the server accepts the code.
                        AccountManager.getInstance().clearArZoneInfo()
                        dismissProgress()

                        // The ribbon is parsed from the response body. When it is null, the toast
                        // simply closes with no snapshot dialog.
                        val rewardRibbon = Utils.getRewardRibbon(s)


                        // The toast dialog is built, shown, and its show() result posted on
                        // EventBus. Its listener opens the snapshot dialog only when dismissed
                        // with a true result.
                        EventBus.getDefault().post(CustomToastDialog.Builder(context)
                                .setContent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.ar_zone_answer_get_my_id_success))
                                .setListener(object : CustomToastListener {
                                    override fun onDismiss(result: Boolean) {
                                        if (result) {
                                            if (rewardRibbon != null) {
                                                showSnapshotDialog(context, rewardRibbon!!)
                                            }
                                        }
                                    }
                                }).show())

                        changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_id_success)


                    }
                },
                object : NetworkListener.RetroErrorListener() {
                    override fun onErrorResponse(errorCode: Int) {
                        super.onErrorResponse(errorCode)
                        // All error handling is posted to the main looper so that dialogs and
                        // views are touched on the main thread.
                        val mainLoop = android.os.Handler(Looper.getMainLooper())
                        mainLoop.post(object : Runnable {
                            override fun run() {
                                dismissProgress()
                                // Codes other than 401, 404, 491 and 500 only dismiss the progress
                                // dialog, with no message.
                                when (errorCode) {
                                    401 -> { // CALL REFRESH TOKEN
                                        if (context is AbstractValdavoActivity) {
                                            // This second progress dialog is local to the refresh
                                            // flow and separate from the progressDialog field.
                                            val progressDialog = SimpleProgressDialog.show(context, null)

                                            (context as AbstractValdavoActivity).executor.execute(object : Runnable {
                                                override fun run() {
                                                    if (AccountManager.getInstance().isLoggedIn(context)) {
                                                        AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context), object : ActivityResultCommunicator<Boolean> {
                                                            override fun onResult(result: Boolean) {
                                                                // Both refresh outcomes report the same account
                                                                // failure, because the coupon request is not retried
                                                                // here.
                                                                if (result) {
                                                                    notiEventDialog(R.string.ar_zone_answer_get_my_account_fail)
                                                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_account_fail)
                                                                    progressDialog.dismiss()
                                                                } else {
                                                                    notiEventDialog(R.string.ar_zone_answer_get_my_account_fail)
                                                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_account_fail)
                                                                    progressDialog.dismiss()
                                                                }
                                                            }
                                                        }, "Auth")
                                                    } else if (AccountManager.getInstance().isGuestLoggedIn(context)) {
                                                        AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getGuestRefreshToken(context), object : ActivityResultCommunicator<Boolean> {
                                                            override fun onResult(result: Boolean) {
                                                                if (result) {
                                                                    notiEventDialog(R.string.ar_zone_answer_get_my_account_fail)
                                                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_account_fail)
                                                                    progressDialog.dismiss()
                                                                } else {
                                                                    notiEventDialog(R.string.ar_zone_answer_get_my_account_fail)
                                                                    changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_account_fail)
                                                                    progressDialog.dismiss()
                                                                }
                                                            }
                                                        }, "Guest")
                                                    } else {
                                                        progressDialog.dismiss()
                                                    }
                                                }

                                            })
                                        }
                                    }
                                    404 -> { // ITEM NOT FOUND
                                        notiEventDialog(R.string.ar_zone_answer_get_my_account_fail)
                                        changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_get_my_account_fail)
                                    }
                                    491 -> {
                                        notiEventDialog(R.string.ar_zone_answer_another_user_uploaded_video)
                                        changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.ar_zone_answer_another_user_uploaded_video)


                                    }
                                    500 -> { // INTERNAL_SERVER_ERROR
                                        // This passes a String, so it goes to the overload that
                                        // posts a DialogEvent with a confirm button instead of a
                                        // toast.
                                        notiEventDialog(context.getString(R.string.error))
                                        changeBtnValueForArzoneBottomSheetDialog(arzoneBottomSheetDialogView, R.string.error)
                                    }
                                }
                            }
                        })

                    }
                })

    }

    internal fun showSnapshotDialog(context: Context, rewardRiboon: String) {
        Utils.showSnapshotDialog(context, rewardRiboon, false, false)
    }

    /**
     * Any earlier dialog is dismissed first, so only one progress dialog is tracked in the field
     * at a time.
     */
    private fun showProgress() {
        dismissProgress()
        progressDialog = SimpleProgressDialog.show(context, null)
    }

    /**
     * The field is not cleared after dismiss, so a later call dismisses the same dialog again.
     */
    internal fun dismissProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * These numeric values are matched against the privacy field of the bound record.
     */
    private enum class PrivacyStatus private constructor(val status: Int) {
        PRIVACY_IS_PUBLIC(1),
        PRIVACY_IS_PRIVATE(0)
    }


    /**
     * The String overload posts a DialogEvent labelled with the localised confirm text. The Int
     * overload below posts a ToastEvent with the localised resource instead.
     */
    private fun notiEventDialog(str: String) {
        EventBus.getDefault().post(DialogEvent(str, LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null))
    }

    private fun notiEventDialog(reStr: Int) {
        EventBus.getDefault().post(ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), reStr)))
    }
}
