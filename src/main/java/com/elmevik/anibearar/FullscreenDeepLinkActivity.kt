/*
 * Shows a fullscreen, swipe-back screen for a coupon code passed in the launching intent. onCreate
 * reads the code, requests the post's video streaming info for it, and passes the parsed response
 * to a single RecyclerView adapter that is built with this activity as its communicator. The
 * adapter calls back through videoControl, finish and the no-op hooks. The lifecycle methods
 * register the list with Toro, restart the stored VideoView and switch an FFmpeg statistics
 * callback on and off. That callback turns elapsed time into a percentage in the save-video
 * dialog. Shared LoginHelper flags decide whether back, resume and focus changes show a login
 * dialog or close the screen.
 */
package com.elmevik.anibearar

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.adapters.FullscreenDeepLinkAdapter
import com.elmevik.anibearar.adapters.utils.VideoPlayState
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.dao.ArzoneDAO
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.PageSwipeListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.managers.FacebookLoginManager
import com.elmevik.anibearar.managers.GoogleLoginManager
import com.elmevik.anibearar.managers.KakaoLoginManager
import com.elmevik.anibearar.managers.LineLoginManager
import com.elmevik.anibearar.managers.NaverLoginManager
import com.elmevik.anibearar.models.Post
import com.elmevik.anibearar.models.responses.ResponseArzoneCouponCode
import com.elmevik.anibearar.ui.swipeback.SwipeBackActivityHelper
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog
import com.elmevik.anibearar.ui.widgets.VideoView
import com.elmevik.anibearar.utils.ArzoneSaveVideoDialog
import com.elmevik.anibearar.utils.CustomViewDialog
import com.elmevik.anibearar.utils.Dlog
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.LoginHelper
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.utils.network.NetworkListener
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback
import com.franmontiel.localechanger.LocaleChanger
import com.google.gson.Gson

import im.ene.lab.toro.Toro

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own ActivityCommunicator, click listener and swipe listener, so the adapter and the
 * back button route their events back into this instance.
 */
class FullscreenDeepLinkActivity : AbstractValdavoActivity(), ActivityCommunicator, View.OnClickListener,
    PageSwipeListener {


    /**
     * Assigned to this in onCreate and cast back to the activity when the adapter is built.
     */
    var activityCommunicator: ActivityCommunicator? = null
    /**
     * Drives the swipe-back gesture. It is configured in onCreate, and close() ends the screen
     * through it rather than calling finish() directly.
     */
    private val helper = SwipeBackActivityHelper()

    private var context: Context? = null
    private var recyclerView: RecyclerView? = null
    private var progressDialog: SimpleProgressDialog? = null
    private val playState = VideoPlayState()
    private var btnBack: View? = null

    /**
     * Holds the back-confirmation dialog while it is open. A non-null value blocks a second dialog
     * until the negative button resets it.
     */
    var dialog: Any? = null
    /**
     * Set only by videoControl. onResume uses it to restart playback.
     */
    private var videoView: VideoView? = null
    /**
     * Handler received from the adapter in videoControl. close() removes all of its pending
     * callbacks and messages.
     */
    private var handler: Handler? = null

    private var progressDialogBySaveVideo: Dialog? = null
    private var arzoneSaveVideoDialog: ArzoneSaveVideoDialog? = null

    /**
     * Latest FFmpeg statistics snapshot. It is reset to null each time a save starts.
     */
    private var statistics: Statistics? = null
    /**
     * Divisor for the save percentage, in the same milliseconds unit as Statistics.time.
     */
    private var totalVideoDuration: Long = 0
    /**
     * When true, onResume skips the web-login dialog.
     */
    var isSaveVideo = false

    private var responseArzoneCouponCode: ResponseArzoneCouponCode? = null

    /**
     * Taken from element 0 of the intent's serialized array and used both for the network request
     * and for the adapter.
     */
    private var couponCode: String? = null


    var fullscreenDeepLinkAdapter: FullscreenDeepLinkAdapter? = null


    /**
     * Only the back button id is handled, and it takes the same path as the system back key.
     */
    override fun onClickToolbarMenu(menuId: Int) {
        when (menuId) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }


    /**
     * Any earlier progress dialog is dismissed first, so only one is ever held in progressDialog.
     */
    override fun showProgressDialog() {
        dismissProgressDialog()
        progressDialog = SimpleProgressDialog.show(context, null)
    }


    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun dismissDialog() {
        dismissProgressDialog()
    }


    /**
     * The communicator hooks below are required by the interface but have no effect on this
     * screen.
     */
    override fun locateToMyPage() {}

    override fun setFragmentTitle() {}

    override fun locateToUserImageChange(userIdx: String, userNickname: String?, fromView: View?) {}

    override fun setScrollEnabled(enabled: Boolean) {}

    override fun onCommentUserInfo(userIdx: String?) {}

    override fun onComment(post: Post?) {}

    override fun onChangeUserPost(post: Post?) {}

    override fun onCommentReported(commentStr: String?) {}


    /**
     * Clears the account's AR zone info before finishing, then drops every pending callback on the
     * adapter's handler (a null token matches all of them).
     */
    internal fun close() {
        AccountManager.getInstance().clearArZoneInfo()
        helper.finish()
        handler?.removeCallbacksAndMessages(null)
    }


    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            onBackPressed()
        }
    }


    override fun onSwipePageSelected(selectedPagePosition: Int) {}

    override fun onSwipeBack() {
        onBackPressed()
    }

    /**
     * Order matters here: the layout must be set before any findViewById call, and context must be
     * assigned before the DAO and the adapter use it.
     */
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // On API 28 and later the window draws under the status bar and into short-edge display
        // cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        context = this
        setContentView(R.layout.activity_fullscreen)
        findViewById<FrameLayout>(R.id.container_parent).setBackgroundColor(getColor(R.color.comment_bg_color))

        val commentContainer = findViewById<LinearLayout>(R.id.comment_container)
        // The comment area stays INVISIBLE, so it keeps its layout space.
        commentContainer.visibility = View.INVISIBLE

        recyclerView = findViewById(R.id.recycler_view)
        btnBack = findViewById(R.id.btn_back)
        btnBack?.visibility = View.INVISIBLE


        // String.valueOf turns a null first element into the text "null" rather than a null
        // reference.
        var extraDataArray: Array<*>? = null
        if (intent != null) {
            extraDataArray = (intent.getSerializableExtra("EXTRA_DATA_ARRAY")) as Array<*>
            couponCode = java.lang.String.valueOf(extraDataArray[0])
        }

        btnBack?.setOnClickListener(this)
        activityCommunicator = this

        // Debug, edge, parallax and shadow options are set before init binds the helper to this
        // activity.
        helper.setDebuggable(true)
            .setEdgeMode(true)
            .setParallaxMode(true)
            .setNeedBackgroundShadow(true)
            .init(this)

        // The response handler uses the adapter that is assigned further down in this method, so
        // that assignment must stay in onCreate.
        ArzoneDAO(context).getArzonePostVideoStreamingInfo(
            couponCode!!,
            object : NetworkListener.RetroResponseListener<String>() {
                override fun onResponse(response: String) {
                    super.onResponse(response)
                    // The raw JSON string is parsed with Gson into the coupon response model and
                    // passed straight to the adapter.
                    responseArzoneCouponCode =
                        Gson().fromJson(response, ResponseArzoneCouponCode::class.java)
                    fullscreenDeepLinkAdapter!!.setResponseArzoneCouponCode(responseArzoneCouponCode!!)
                }
            },

            object : NetworkListener.RetroErrorListener() {

                override fun onErrorResponse(errorCode: Int) {
                    super.onErrorResponse(errorCode)
                    // Only 404 and 500 produce a message. Any other error code shows nothing and
                    // leaves the screen open.
                    when (errorCode) {
                        404 -> {
                            dialogToBack(
                                LocaleHelper.getLocaleStringResource(
                                    LocaleChanger.getLocale(),
                                    R.string.ar_zone_answer_another_user_uploaded_video
                                )
                            )
                        }
                        500 -> {
                            dialogToBack(
                                LocaleHelper.getLocaleStringResource(
                                    LocaleChanger.getLocale(),
                                    R.string.ar_zone_answer_already_registered_video
                                )
                            )
                        }
                    }
                }

                // Posts a DialogEvent on the default EventBus with a localized confirm label.
                // Tapping that button calls close().
                private fun dialogToBack(message: String) {
                    EventBus.getDefault().post(
                        DialogEvent(
                            message,
                            LocaleHelper.getLocaleStringResource(
                                LocaleChanger.getLocale(),
                                R.string.confirm
                            ),
                            View.OnClickListener { close() }
                        )
                    )
                }
            })


        fullscreenDeepLinkAdapter = FullscreenDeepLinkAdapter(
            couponCode!!,
            playState,
            this@FullscreenDeepLinkActivity,
            activityCommunicator as FullscreenDeepLinkActivity,
            this
        )
        recyclerView?.adapter = fullscreenDeepLinkAdapter
        recyclerView?.layoutManager = LinearLayoutManager(context)

    }


    /**
     * Clears the FFmpeg statistics callback so that a background save does not update the dialog
     * while paused. onResume registers it again.
     */
    override fun onPause() {
        super.onPause()
        Toro.unregister(recyclerView)
        Config.enableStatisticsCallback(null)

        // Marks the screen as not visible for an ongoing web login.
        if (LoginHelper.isWebLogin) {
            LoginHelper.isNotView = true
        }

    }

    override fun onResume() {
        super.onResume()
        Toro.register(recyclerView)
        // A non-empty stored reward ribbon is copied into LoginHelper. Both the login dialog of
        // the current holder and the snapshot dialog are then shown.
        if (!AccountManager.getInstance()
                .getRewardRibbon(context).equals("")
        ) {
            LoginHelper.rewardRibbon =
                AccountManager.getInstance().getRewardRibbon(context)
            if (LoginHelper.rewardRibbon != null) {

                fullscreenDeepLinkAdapter?.let {

                    it.holder?.let {
                        it.fullscreenDeepLinkViewBinder?.showLoginDialog(context!!, false)
                    }

                }


                Utils.showSnapshotDialog(context!!, LoginHelper.rewardRibbon, false, true)
            }
        }


        // Restarts the stored video if it is not playing. While a web login is pending and no save
        // is running, the holder's login dialog is shown again.
        videoView?.let {
            if (!it.isPlaying()) {
                it.start()
            }

            if (LoginHelper.isWebLogin) {
                if (!isSaveVideo) {
                    fullscreenDeepLinkAdapter?.let {

                        it.holder?.let {
                            it.fullscreenDeepLinkViewBinder?.showLoginDialog(context!!, false)
                        }
                    }
                }
            }
        }



        // Re-registers the statistics callback, paired with the clearing in onPause.
        enableStatisticsCallback()
    }



    /**
     * During a web login, back reopens the login dialog instead of leaving. Otherwise it closes
     * the screen.
     */
    override fun onBackPressed() {
        if (LoginHelper.isWebLogin) {
            fullscreenDeepLinkAdapter?.let {

                it.holder?.let {
                    it.fullscreenDeepLinkViewBinder?.showLoginDialog(context!!, false)
                }
            }
        } else close()
    }


    /**
     * The handler argument is cast to Handler, so the adapter must pass a Handler here.
     */
    override fun videoControl(videoView: VideoView, handler: Any?) {
        this.videoView = videoView
        this.handler = handler as Handler

    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * The closeAll flag is ignored, and the screen closes at once.
     */
    override fun finish(closeAll: Boolean) {
        close()
    }

    /**
     * Asks for confirmation before closing. A second call while the dialog is open does nothing.
     * Yes dismisses dialogRef when it is a DialogInterface and closes the screen; No only clears
     * dialog.
     */
    fun finish(closeAll: Boolean, dialogRef: Any?) {
        if (dialog == null) {

            dialog = CustomViewDialog.Builder(context!!)
                .setMessage(context!!.getString(R.string.ar_zone_back_key_popup))
                .setImageResource(R.drawable.popup_icon_warning)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setPositiveOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (dialogRef as? DialogInterface)?.dismiss()
                        close()
                    }
                })
                .setNegativeOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog = null
                    }
                })
                .show()

        }
    }

    /**
     * Each login manager factory below passes this activity with the same false/true flags. Only
     * the Line manager also receives lineLoginDelegate.
     */
    override fun createFacebookLoginManager(): FacebookLoginManager? {
        return FacebookLoginManager(this, false, true, this)
    }

    override fun createGoogleLoginManager(): GoogleLoginManager? {
        return GoogleLoginManager(this, false, true, this)
    }

    override fun createLineLoginManager(): LineLoginManager? {
        return LineLoginManager(this, false, true, this, lineLoginDelegate)
    }

    override fun createKakaoLoginManager(): KakaoLoginManager? {
        return KakaoLoginManager(this, false, true, this)
    }

    override fun createNaverLoginManager(): NaverLoginManager? {
        return NaverLoginManager(this, false, true, this)
    }

    /**
     * Must run before a save so that totalVideoDuration is set. It also clears both the old
     * snapshot and FFmpeg's own statistics, so progress starts from zero.
     */
    fun showProgressDialog(videoDuration: Long) {
        totalVideoDuration = videoDuration
        statistics = null
        Config.resetStatistics()
        arzoneSaveVideoDialog = ArzoneSaveVideoDialog(context!!)
        progressDialogBySaveVideo = arzoneSaveVideoDialog?.getBulider()
        progressDialogBySaveVideo?.show()
    }

    fun hideProgressDialog() {
        progressDialogBySaveVideo?.dismiss()
    }

    /**
     * FFmpeg calls apply with each new statistics snapshot, and the dialog is refreshed from that
     * snapshot.
     */
    private fun enableStatisticsCallback() {
        Config.enableStatisticsCallback(object : StatisticsCallback {
            override fun apply(newStatistics: Statistics) {
                statistics = newStatistics
                updateProgressDialog()
            }
        })
    }


    /**
     * The percentage is time × 100 / duration, rounded half-up to a whole number. For example,
     * 12345 ms of 60000 ms gives 20.575, shown as "21". A time of zero or less leaves the dialog
     * unchanged. totalVideoDuration must be non-zero, because BigDecimal division by zero throws
     * ArithmeticException.
     */
    private fun updateProgressDialog() {
        if (statistics == null) {
            return
        }
        val timeInMilliseconds = statistics!!.time
        if (timeInMilliseconds > 0) {
            val completePercentage =
                BigDecimal(timeInMilliseconds).multiply(BigDecimal(100))
                    .divide(BigDecimal(totalVideoDuration), 0, BigDecimal.ROUND_HALF_UP)
                    .toString()
            arzoneSaveVideoDialog?.updatePlayProgress(completePercentage)

        }
    }


    /**
     * Two seconds after the window regains focus, the code returns early if the activity is
     * finishing or destroyed. With a web login and a pending reward, it disables container clicks,
     * fires the reward event and clears the ribbon, so the reward is handled once. With a web
     * login and no reward, it enables clicks. Otherwise it disables them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Handler().postDelayed({
                if (isFinishing || isDestroyed) return@postDelayed
                if (LoginHelper.isWebLogin) {
                    if (LoginHelper.rewardRibbon != null) {
                        fullscreenDeepLinkAdapter?.let {

                            it.holder?.let {
                                it.fullscreenDeepLinkViewBinder?.parentContainerClickOFF()

                            }
                        }
                        Utils.notiEventProcessforReward(
                            LoginHelper.rewardRibbon,
                            context,
                            true,
                            true
                        )
                        Dlog.d("rewardRibbon : " + LoginHelper.rewardRibbon)
                        LoginHelper.rewardRibbon = null
                    } else {
                        fullscreenDeepLinkAdapter?.let {

                            it.holder?.let {
                                it.fullscreenDeepLinkViewBinder?.parentContainerClickON()

                            }
                        }
                    }
                } else {
                    fullscreenDeepLinkAdapter?.let {

                        it.holder?.let {
                            it.fullscreenDeepLinkViewBinder?.parentContainerClickOFF()

                        }
                    }
                }
            }, 2000)
        }
    }

    companion object {
        const val FULL_SCREEN_DEEP_LINK_REQUEST = 456
    }


}
