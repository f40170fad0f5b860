/*
 * Builds and shows a bottom-sheet dialog with two actions, Get My ID and Save Video, which pass
 * their clicks on to a FullscreenDeepLinkViewBinder. Constructing the class does all the work:
 * init inflates the layout, setViews fills in the texts and wires up the buttons, and then the
 * dialog is configured and shown. The target binder is found from `any`, which may be the binder
 * itself, a FullscreenDeepLinkActivity, or a ContextThemeWrapper around one. Two public flags
 * record which actions are still unused, and the back-key handler reads them to choose how to
 * finish the activity.
 */
package com.elmevik.anibearar.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.elmevik.anibearar.FullscreenDeepLinkActivity
import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.ArzoneBottomSheetDialogBinding
import com.elmevik.anibearar.viewbinders.FullscreenDeepLinkViewBinder
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks

/**
 * The context must be a FullscreenDeepLinkActivity or a ContextThemeWrapper whose base context is
 * an Activity, because the back handler casts it that way. An isNew of false shows Get My ID as
 * already used.
 */
class ArzoneBottomSheetDialog(
    private val context: Context,
    private var any: Any? = null,
    private val isNew: Boolean
) {

    private var viewArzoneBottomSheetDialogBinding: ArzoneBottomSheetDialogBinding? = null
    private var bottomSheetDialog: Dialog? = null

    /**
     * True until Get My ID is clicked; setViews also sets it to false when isNew is false, because
     * the button then starts disabled.
     */
    var btnGetMyIdIsEnable = true
    /**
     * True until Save Video is clicked; nothing in this class sets either flag back to true.
     */
    var btnSaveVideoIsEnable = true

    private fun createBottomSheetDialog(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        viewArzoneBottomSheetDialogBinding =
            DataBindingUtil.inflate(inflater, R.layout.arzone_bottom_sheet_dialog, null, false)
        setViews()
        bottomSheetDialog = BottomSheetDialogSingle.getInstance(this.context, R.style.MainDialogTheme, true) as Dialog
        bottomSheetDialog?.setContentView(viewArzoneBottomSheetDialogBinding!!.root)
        // With cancelling turned off, neither the back key nor a tap outside closes the sheet on
        // its own, so the key listener below is the only way back out.
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        bottomSheetDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {

                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event?.action != KeyEvent.ACTION_UP) return true

                        // While an action is still available, let the activity decide; otherwise close everything
                        if(btnGetMyIdIsEnable || btnSaveVideoIsEnable){

                            // Inside this listener, context is the function's parameter, which
                            // init passes in as this.context.
                            if(context is FullscreenDeepLinkActivity){
                                context.finish(true, di)
                            }else{
                                if((context as ContextThemeWrapper).baseContext as Activity is FullscreenDeepLinkActivity){
                                    ((context as ContextThemeWrapper).baseContext as Activity as FullscreenDeepLinkActivity).finish(true, di)
                                }
                            }

                        }else{
                            // Unlike the branch above, which hands the dialog to finish, this
                            // branch dismisses the dialog first and then calls finish without it.
                            // For example, with isNew false and Save Video clicked, both flags are
                            // false, so a back press lands here.
                            di!!.dismiss()
                            if(context is FullscreenDeepLinkActivity) {
                                context.finish(true)
                            }else{
                                if((context as ContextThemeWrapper).baseContext as Activity is FullscreenDeepLinkActivity) {
                                    ((context as ContextThemeWrapper).baseContext as Activity as FullscreenDeepLinkActivity).finish(
                                        true
                                    )
                                }
                            }

                        }


                    }
                    else -> return false
                }
                // Back key events are consumed, whether up or down. Only the release runs the
                // back branch; other keys are passed on.
                return true
            }
        })

        bottomSheetDialog?.show()

    }

    private fun setViews() {
        viewArzoneBottomSheetDialogBinding!!.also {
            it.txtInfo.applyLinks(getLinks())

            //判斷是否已存取
            if(!isNew) {
                // For an entry that already exists, the event icon is hidden and Get My ID is
                // shown disabled, with its label replaced by the binder's status string; a null
                // string leaves the button blank.
                it.imgIconEvent.visibility = View.GONE
                it.btnGetMyId.isEnabled = false
                it.btnGetMyId.background = this.context.resources.getDrawable(R.drawable.popup_btn_01_dis, null)
                it.btnGetMyId.setTextColor(this.context.getColor(R.color.colorPrimaryPressed))

                if(any is FullscreenDeepLinkViewBinder){
                    val statusStr: String? = (any as FullscreenDeepLinkViewBinder).returnStatusStringForArZonePostVideo
                    it.btnGetMyId.text = statusStr
                }else if(any is FullscreenDeepLinkActivity){
                    // Through an activity, the binder is reached via activityCommunicator and the
                    // adapter's holder; a null anywhere in that chain gives a null label.
                    val statusStr: String? = (((any as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder?.returnStatusStringForArZonePostVideo)
                    it.btnGetMyId.text = statusStr
                }else{
                    // Because of as?, a value of any other type is skipped and the label is left
                    // as it is.
                    if((any as? ContextThemeWrapper)?.baseContext is FullscreenDeepLinkActivity){
                        val statusStr: String? = (((((any as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder?.returnStatusStringForArZonePostVideo)
                        it.btnGetMyId.text = statusStr
                    }
                }

            }
            it.btnGetMyId.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A null any makes both buttons do nothing: the flag stays true and no call is
                    // passed on.
                    if (any == null) return
                    // The flag is turned off before the binder is looked up, so it becomes false
                    // even when the chain below finds no binder.
                    btnGetMyIdIsEnable = false

                    if(any is FullscreenDeepLinkViewBinder){
                        (any as FullscreenDeepLinkViewBinder).onDeepLinkGetMyIDClick()
                        // After the click is passed on, the binder is given the clicked button as
                        // arzoneBottomSheetDialogView.
                        it.imgIconEvent.visibility = View.GONE
                        (any as FullscreenDeepLinkViewBinder).arzoneBottomSheetDialogView = it.btnGetMyId
                    }else if(any is FullscreenDeepLinkActivity){
                        ((((any as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.onDeepLinkGetMyIDClick())
                        it.imgIconEvent.visibility = View.GONE
                        ((((any as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.arzoneBottomSheetDialogView = it.btnGetMyId)
                    }else{
                        // Unlike setViews, this branch casts any to ContextThemeWrapper without
                        // as?, so here any has to be one.
                        if(((any as ContextThemeWrapper).baseContext as Activity) is FullscreenDeepLinkActivity){
                            (((((any as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.onDeepLinkGetMyIDClick()
                            it.imgIconEvent.visibility = View.GONE
                            (((((any as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.arzoneBottomSheetDialogView = it.btnGetMyId
                        }
                    }

                }
            })
            it.btnSaveVideo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (any == null) return
                    // Save Video passes its click on in the same three ways, but it leaves the
                    // event icon as it is.
                    btnSaveVideoIsEnable = false

                    if(any is FullscreenDeepLinkViewBinder){
                        (any as FullscreenDeepLinkViewBinder).onDeepLinkSaveVideoClick()
                        (any as FullscreenDeepLinkViewBinder).arzoneBottomSheetDialogView = it.btnSaveVideo
                    }else if(any is FullscreenDeepLinkActivity){
                        ((((any as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.onDeepLinkSaveVideoClick())
                        ((((any as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.arzoneBottomSheetDialogView = it.btnSaveVideo)
                    }else{
                        if(((any as ContextThemeWrapper).baseContext as Activity) is FullscreenDeepLinkActivity){
                            (((((any as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.onDeepLinkSaveVideoClick()
                            (((((any as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).activityCommunicator as FullscreenDeepLinkActivity).fullscreenDeepLinkAdapter?.holder?.fullscreenDeepLinkViewBinder)?.arzoneBottomSheetDialogView = it.btnSaveVideo
                        }
                    }

                }
            })

            // Inside also, it is the Boolean isEnabled, not the binding. This ties the flag to the
            // button's state, so the flag is false when isNew is false and true otherwise.
            it.btnGetMyId.isEnabled.also {
                btnGetMyIdIsEnable = it
            }
        }
    }

    /**
     * Returns one Link for the ribbon string, without underline and in the emphasis colour;
     * applyLinks in setViews uses it to style the matching text in txtInfo.
     */
    private fun getLinks(): List<Link> {
        return listOf(
            Link(context.getString(R.string.ar_zone_txt_ribbon))
                .setUnderlined(false)
                .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color_second))
        )
    }

    /**
     * Holds the constructor arguments so the dialog can be created later. show() only has to
     * construct it, because init already displays it.
     */
    class Builder(
        private val context: Context,
        private var any: Any? = null,
        private val isNew: Boolean
    ) {

        fun show() {
            ArzoneBottomSheetDialog(context,any, isNew)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they are written. Keeping
     * this block last means the binding, dialog and flag fields are set before
     * createBottomSheetDialog runs; if it came first, those initializers would run afterwards and
     * wipe out its results, for example putting btnGetMyIdIsEnable back to true.
     */
    init {
        createBottomSheetDialog(this.context)
    }
}
