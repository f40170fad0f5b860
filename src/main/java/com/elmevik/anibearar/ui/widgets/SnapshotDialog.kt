/*
 * Shows a full-screen reward animation whose label becomes "+" followed by the reward string. The
 * constructor inflates the layout, sets the text and font, starts playback and registers an end
 * listener. showDialog then builds a second SnapshotDialog with the same arguments and shows it,
 * using this instance's layout as content. When the animation ends, that second dialog is
 * dismissed. Before that, a new user is either sent out of a SecondDepthActivity host or shown a
 * bottom sheet.
 */
package com.elmevik.anibearar.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.TextDelegate
import com.elmevik.anibearar.R
import com.elmevik.anibearar.SecondDepthActivity
import com.elmevik.anibearar.databinding.DialogSnapshotBinding
import com.elmevik.anibearar.utils.ArzoneBottomSheetDialog
import com.elmevik.anibearar.utils.Utils

class SnapshotDialog(context: Context, rewardRiboon: String, isWebLogin: Boolean, isNew: Boolean) : Dialog(
    context,
    R.style.IntroTheme
) {
    /**
     * Holds the instance built by showDialog, which is the one the end listener dismisses. If
     * showDialog never ran or failed, it stays null and nothing is dismissed.
     */
    private var dialog: SnapshotDialog? = null
    private var paramContext: Context? = null
    private var rewardRiboon: String? = null

    var isWebLogin: Boolean = false
        private set
    var isNew: Boolean = false
        private set
    private var dialogSnapshotBinding: DialogSnapshotBinding? = null

    init {
        this.paramContext = context
        this.rewardRiboon = rewardRiboon
        this.isWebLogin = isWebLogin
        this.isNew = isNew
        this.setViews()
    }

    private fun setViews() {
        val inflater = paramContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialogSnapshotBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_snapshot, null, false
        )

        dialogSnapshotBinding!!.viewLottie.setFontAssetDelegate(object : FontAssetDelegate() {
            override fun fetchFont(fontFamily: String): Typeface {
                return Typeface.DEFAULT;
            }

            override fun getFontPath(fontFamily: String?): String {
                // Every font family named by the animation maps to this single asset path.
                return "fonts/YoonMeolijeongche2SN.ttf"
            }
        })
        val textDelegate = TextDelegate(dialogSnapshotBinding!!.viewLottie)
        // Replaces the animation's "+100" text; for example, rewardRiboon "50" shows "+50".
        textDelegate.setText("+100", "+$rewardRiboon")
        dialogSnapshotBinding!!.viewLottie.setTextDelegate(textDelegate)
        dialogSnapshotBinding!!.viewLottie.playAnimation()
        // The listener fires on this instance's animation. The order is: navigation or the bottom
        // sheet first, then dismissal.
        dialogSnapshotBinding!!.viewLottie.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (isNew) {
                    if (isWebLogin) {
                        // The dialog's context wraps the hosting activity
                        val baseContext = (context as ContextThemeWrapper).baseContext
                        if (baseContext is SecondDepthActivity) {
                            baseContext.finish()
                        }
                    } else {
                        // The dialog's own context is passed for both context arguments.
                        ArzoneBottomSheetDialog.Builder(
                            context,
                            context, Utils.getArzonePostPageStatus(context)
                        ).show()
                    }
                    if (null != dialog) {
                        dialog!!.dismiss()
                    }
                } else {
                    if (null != dialog) {
                        dialog!!.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Returns the shown dialog, or null if any exception occurred while building or showing it.
     */
    fun showDialog(): SnapshotDialog? {
        var shownDialog: SnapshotDialog? = null
        try {
            dialog = SnapshotDialog(paramContext!!, rewardRiboon!!, isWebLogin, isNew)
            // Back presses and outside taps cannot close the dialog, so only the animation end
            // dismisses it.
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            // A transparent window background leaves only the layout's own drawing visible.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The content is this instance's already-playing layout, not the layout the new dialog
            // inflated for itself.
            dialog!!.setContentView(dialogSnapshotBinding!!.root)
            dialog!!.show()
            shownDialog = dialog
        } catch (ignored: Exception) {
        }
        return shownDialog
    }
}
