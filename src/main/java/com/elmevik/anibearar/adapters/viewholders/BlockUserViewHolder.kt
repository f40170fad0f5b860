/*
 * Binds one row of the blocked-users list and lets the user switch a block on or off for that
 * row's target account. bindData always draws the row in the blocked state, with the unblock label
 * and unblockListener attached. Each listener shows a progress dialog, calls UserBlockDAO with the
 * stored target id, and on success restyles the clicked button and attaches the opposite listener,
 * so the button alternates between the two. Both listeners read responseDate, so bindData must run
 * before any click. The progress dialog is kept in a field so the asynchronous callbacks can
 * dismiss it.
 */
package com.elmevik.anibearar.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.dao.GoogleStorageDAO
import com.elmevik.anibearar.dao.UserBlockDAO
import com.elmevik.anibearar.models.responses.ResponseDate
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.network.NetworkListener
import com.franmontiel.localechanger.LocaleChanger

import org.greenrobot.eventbus.EventBus

class BlockUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var progressDialog: SimpleProgressDialog? = null
    /**
     * Set by bindData and read by both listeners for the target id; it stays null until the first
     * bind.
     */
    var responseDate: ResponseDate? = null

    val context: Context = view.context
    var userImage: ImageView = view.findViewById(R.id.user_image)
    var nickname: TextView = view.findViewById(R.id.user_nickname_text)
    var blockButton: Button = view.findViewById(R.id.block_button)

    fun bindData(responseDate: ResponseDate) {

        blockButton.text = context.getString(R.string.menu_user_unblock)
        blockButton.setTextColor(context.getColor(R.color.unselected_background_color))
        blockButton.background = context.getDrawable(R.drawable.button_social_disconnect_background)

        // Resets to the default picture first, so a recycled holder does not keep the previous
        // row's image when isImageSet is false.
        userImage.setImageDrawable(context.getDrawable(R.drawable.comment_profile_default))
        this.responseDate = responseDate

        if (responseDate.isImageSet) {
            GoogleStorageDAO(context).loadUserImage(responseDate.targetId, userImage, true, false)
        }

        nickname.text = responseDate.nickname

        blockButton.setOnClickListener(unblockListener)
    }


    /**
     * Stores the dialog in a field so the network callbacks can close it later.
     */
    fun showDialog() {
        progressDialog = SimpleProgressDialog.show(context, null)
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * On a successful block, the button returns to the unblock style that bindData sets and gets
     * unblockListener back.
     */
    val blockListener = View.OnClickListener { view ->
        showDialog()
        val userBlockDAO = UserBlockDAO(context)
        // The !! throws NullPointerException when the id is null, for example before bindData has
        // run.
        userBlockDAO.performBlock(responseDate?.targetId!!, object : NetworkListener.RetroResponseListener<String>() {
            override fun onResponse(response: String?) {
                super.onResponse(response)

                if (view is Button) {
                    view.text = context.getString(R.string.menu_user_unblock)
                    view.setTextColor(context.getColor(R.color.unselected_background_color))
                    view.background = context.getDrawable(R.drawable.button_social_disconnect_background)
                    view.setOnClickListener(unblockListener)
                }

                dismissProgressDialog()

            }
        }, object : NetworkListener.RetroErrorListener() {
            override fun onErrorResponse(errorCode: Int) {
                super.onErrorResponse(errorCode)

                dismissProgressDialog()

                // Only these three codes show a localized message through an EventBus DialogEvent;
                // any other code just closes the progress dialog.
                if (errorCode == 470) {
                    context?.let {
                        EventBus.getDefault().post(DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_nomore), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null))
                    }
                } else if (errorCode == 471) {
                    context?.let {
                        EventBus.getDefault().post(DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null))
                    }
                } else if (errorCode == 500) {
                    context?.let {
                        EventBus.getDefault().post(DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null))
                    }
                }
            }
        })
    }


    /**
     * Declared after blockListener, but blockListener reads this field only when clicked, and by
     * then both fields are set.
     */
    val unblockListener: View.OnClickListener = View.OnClickListener { view ->

        showDialog()
        val userBlockDAO = UserBlockDAO(context)
        userBlockDAO.performUnBlock(responseDate?.targetId!!, object : NetworkListener.RetroResponseListener<String>() {
            override fun onResponse(response: String?) {
                super.onResponse(response)

                dismissProgressDialog()
                // Restyles the clicked view rather than blockButton; the check skips restyling if
                // the listener is attached to a view that is not a Button.
                if (view is Button) {
                    view.text = context.getString(R.string.menu_user_block)
                    view.setTextColor(context.getColor(R.color.selected_report_text_color))
                    view.background = context.getDrawable(R.drawable.button_social_connect_background)
                    view.setOnClickListener(blockListener)
                }

            }
        }, object : NetworkListener.RetroErrorListener() {
            override fun onErrorResponse(errorCode: Int) {
                super.onErrorResponse(errorCode)

                // On failure, the button keeps its unblock style and listener, so the user can try
                // again.
                dismissProgressDialog()
            }
        })
    }

}
