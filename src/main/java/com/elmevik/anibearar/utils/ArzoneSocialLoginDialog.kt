/*
 * Shows a bottom-sheet login prompt whose text depends on whether the user is new. Constructing
 * the class, directly or through Builder.show, inflates the layout, wires the views, takes the
 * dialog from BottomSheetDialogSingle and shows it at once, so the instance has no separate show
 * call. New users see two paragraphs with colored keywords, while others see one general
 * paragraph. The login button dismisses the sheet and hands off to LoginHelper with web login
 * flagged.
 */
package com.elmevik.anibearar.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.ArzoneSocialLoginDialogBinding
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks

class ArzoneSocialLoginDialog {
    private val context: Context
    private var bottomSheetDialog: Dialog? = null
    private var viewArzoneSocialLoginDialogBinding: ArzoneSocialLoginDialogBinding? = null
    private val isNew: Boolean

    /**
     * Builder only carries the constructor arguments. show builds the dialog, which displays
     * itself, and keeps no reference to the instance.
     */
    class Builder(private val context: Context, private val isNew: Boolean) {
        fun show() {
            ArzoneSocialLoginDialog(this.context, isNew)
        }
    }

    constructor(context: Context, isNew: Boolean) {
        this.context = context
        this.isNew = isNew
        createBottomSheetDialog()
    }

    private fun createBottomSheetDialog() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        viewArzoneSocialLoginDialogBinding = DataBindingUtil.inflate(
            inflater, R.layout.arzone_social_login_dialog, null, false
        )
        // setViews runs before bottomSheetDialog is assigned. This works only because the click
        // listener reads that field when tapped, after assignment.
        setViews()

        // The !! throws if getInstance returns null.
        bottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.MainDialogTheme, true)!!
        bottomSheetDialog?.setContentView(viewArzoneSocialLoginDialogBinding!!.root)
        // Back presses go to the key listener set below, which consumes every key event.
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        bottomSheetDialog?.setOnKeyListener(ArzoneSocialLoginDialogKeyListener(bottomSheetDialog!!))
        bottomSheetDialog?.show()
    }

    private fun setViews() {
        // Each Link colors the matching text inside the TextView.
        if (isNew) {
            viewArzoneSocialLoginDialogBinding!!.txtInfo.applyLinks(getLinks())
            viewArzoneSocialLoginDialogBinding!!.txtInfoSecond.applyLinks(getLinksSecond())
        }
        else {
            // INVISIBLE keeps txtInfo's space in the layout, while GONE removes txtInfoSecond's
            // space.
            viewArzoneSocialLoginDialogBinding!!.txtInfo.visibility = View.INVISIBLE
            viewArzoneSocialLoginDialogBinding!!.txtInfoSecond.visibility = View.GONE
            viewArzoneSocialLoginDialogBinding!!.txtGeneralInfo.visibility = View.VISIBLE
            viewArzoneSocialLoginDialogBinding!!.txtGeneralInfo.applyLinks(getLinksGeneral())
        }

        viewArzoneSocialLoginDialogBinding!!.btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog!!.dismiss()
                // The flag is set first, so it is already true when LoginHelper.show runs.
                LoginHelper.isWebLogin = true
                LoginHelper.show(context, false)
            }
        })

        viewArzoneSocialLoginDialogBinding!!.btnLogin.isEnabled = true
    }

    /**
     * First paragraph: login and register get the emphasis color, ribbon gets the second emphasis
     * color, and none is underlined.
     */
    private fun getLinks(): List<Link> {
        val loginLink = Link(context.getString(R.string.ar_zone_txt_login))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color))

        val registerLink = Link(context.getString(R.string.ar_zone_txt_register))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color))

        val ribbonLink = Link(context.getString(R.string.ar_zone_txt_ribbon))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color_second))

        val results : MutableList<Link> = ArrayList()
        val firstListGroup = listOf(
            loginLink,
            registerLink,
            ribbonLink
        )
        results.addAll(firstListGroup)
        return results
    }

    /**
     * Same styling as getLinks, with the new-member and subscription-gift terms in place of login
     * and register.
     */
    private fun getLinksSecond(): List<Link> {
        val newMemberLink = Link(context.getString(R.string.ar_zone_txt_new_member))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color))

        val giftLink = Link(context.getString(R.string.ar_zone_txt_subscription_gift))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color))

        val ribbonLink = Link(context.getString(R.string.ar_zone_txt_ribbon))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color_second))

        val results : MutableList<Link> = ArrayList()
        val secondListGroup = listOf(
            newMemberLink,
            giftLink,
            ribbonLink
        )
        results.addAll(secondListGroup)
        return results
    }

    /**
     * For returning users, only the login term is styled.
     */
    private fun getLinksGeneral(): List<Link> {
        val loginLink = Link(context.getString(R.string.ar_zone_txt_login))
            .setUnderlined(false)
            .setTextColor(ContextCompat.getColor(context, R.color.arzone_popup_txt_Emphasize_color))

        val results : MutableList<Link> = ArrayList()
        val secondListGroup = listOf(
            loginLink,
        )
        results.addAll(secondListGroup)
        return results
    }
}
