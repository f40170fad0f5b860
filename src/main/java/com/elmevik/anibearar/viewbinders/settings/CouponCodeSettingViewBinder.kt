/*
 * Drives a coupon-code row made of an input field and an insert button taken from the given item
 * view. The button starts disabled. It is enabled only when the field reports usable input through
 * setNextButton, and it is disabled again whenever the field gains focus. Tapping it sends the
 * code through ArzoneDAO while a progress dialog shows. On success the reward ribbon parsed from
 * the response goes to the LocateListener. On error the dialog closes and focus returns to the
 * field.
 */
package com.elmevik.anibearar.viewbinders.settings

import android.content.Context
import android.view.View
import com.elmevik.anibearar.R
import com.elmevik.anibearar.dao.ArzoneDAO
import com.elmevik.anibearar.interfaces.InputTextUsableListener
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.OnKeyDoneListener
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText
import com.elmevik.anibearar.ui.widgets.edittext.CouponCodeEditText
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.utils.network.NetworkListener

class CouponCodeSettingViewBinder : View.OnClickListener, OnKeyDoneListener, AutoLoseFocusEditText.OnFocusChangeListener,
    InputTextUsableListener
{
    private val couponCodeInsertButton : AlphaChangeButton
    private var couponCodeEditText : InputCheckEditText

    // Stays null until the first send, and showProgress replaces it on each later send.
    private var progressDialog: SimpleProgressDialog? = null

    private var locateListener: LocateListener

    private var context : Context

    constructor(itemView: View, locateListener: LocateListener)
    {
        this.locateListener = locateListener
        this.context = itemView.context
        this.couponCodeInsertButton = itemView.findViewById(R.id.insert_button)
        // The field is looked up as a CouponCodeEditText but stored as an InputCheckEditText, so
        // only base-type methods are used on it here.
        this.couponCodeEditText = itemView.findViewById<CouponCodeEditText>(R.id.coupon_code_edit_text)

        this.initEditText(couponCodeEditText)

        this.couponCodeInsertButton.setOnClickListener(this)
        // The button stays disabled until the field calls setNextButton.
        this.couponCodeInsertButton.isEnabled = false
    }

    private fun initEditText(et : InputCheckEditText?)
    {
        if(et == null)
            return

        et.addOnKeyDoneListener(this)
        et.addOnFocusChangeListener(this)
        et.setInputTextUsableListener(this)
    }

    private fun getCouponCodeEditText(): String
    {
        val code = this.couponCodeEditText.getText()
        // Null or empty text both become "", so callers can test isEmpty without a null check.
        if (code == null || code.isEmpty())
            return ""

        return code.toString()
    }

    override fun onClick(v: View)
    {
        if(v == this.couponCodeInsertButton)
        {
            this.sendCouponCode()
        }
    }

    private fun sendCouponCode()
    {
        val code = this.getCouponCodeEditText()

        // Focus leaves the field before the request starts; the error callback requests it back.
        this.couponCodeEditText.clearFocus()

        this.showProgress()
        ArzoneDAO(this.context).insertArzoneAuthCode(code, object : NetworkListener.RetroResponseListener<String>(){
            override fun onResponse(response: String?)
            {
                super.onResponse(response)

                // The raw response string, possibly null, is turned into a ribbon by
                // Utils.getRewardRibbon and handed on with a null second argument.
                val ribbon = Utils.getRewardRibbon(response)

                this@CouponCodeSettingViewBinder.dismissProgress()

                this@CouponCodeSettingViewBinder.locateListener.locateToCouponCodeInputResultPage(ribbon, null)
            }
        }, object : NetworkListener.RetroErrorListener(){
            override fun onErrorResponse(errorCode: Int)
            {
                super.onErrorResponse(errorCode)

                this@CouponCodeSettingViewBinder.dismissProgress()

                // Focus goes back to the field so the code can be corrected; the focus-gain
                // callback then disables the insert button again.
                this@CouponCodeSettingViewBinder.couponCodeEditText.requestFocus()
            }
        })
    }

    private fun showProgress()
    {
        // Any earlier dialog is dismissed first, so only the newest one is tracked.
        this.dismissProgress()
        this.progressDialog = SimpleProgressDialog.show(this.context,null)
    }

    private fun dismissProgress()
    {
        if (this.progressDialog != null)
        {
            this.progressDialog?.dismiss()
        }
    }

    override fun onKeyDone(view: View)
    {
        view.clearFocus()
    }

    override fun onFocusGain(v: View?)
    {
        // Editing disables the button until the field reports usable input again.
        this.couponCodeInsertButton.isEnabled = false
    }

    override fun onFocusLose(v: View)
    {
        if(v == this.couponCodeEditText)
        {
            // An empty field with an error view gets the error background and the invalid-code
            // message, set directly here.
            if(this.getCouponCodeEditText().isEmpty() && this.couponCodeEditText.getErrorTextView() != null)
            {
                val container = this.couponCodeEditText.getContainer()
                container.background = context.getDrawable(R.drawable.membership_txtbox_err)

                this.couponCodeEditText.getErrorTextView()!!.text = context.getString(R.string.ar_zone_answer_invalidate_code)
                this.couponCodeEditText.getErrorTextView()!!.setTextColor(context.getColor(R.color.peach_error_text))
            }

            if(this.getCouponCodeEditText().isNotEmpty())
            {
                // The show-on-focus-lose flag is turned on only around showErrorMessage and then
                // back off, so it stays false outside this call.
                this.couponCodeEditText.setShowErrorOnFocusLose(true)
                this.couponCodeEditText.showErrorMessage()
                this.couponCodeEditText.setShowErrorOnFocusLose(false)
            }
        }
    }

    // Called by the field, as its InputTextUsableListener, once its input is usable.
    override fun setNextButton()
    {
        this.couponCodeInsertButton.isEnabled = true
    }
}
