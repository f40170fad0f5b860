/*
 * Sets up an input-checking text field for coupon codes. init caps the length from a resource,
 * accepts one to ten characters (any except line breaks) and sets the pattern-error message. The
 * network check sends the current text to ArzoneDAO, and both result texts come from string
 * resources.
 */
package com.elmevik.anibearar.ui.widgets.edittext

import android.content.Context
import android.util.AttributeSet
import com.elmevik.anibearar.R
import com.elmevik.anibearar.dao.ArzoneDAO
import retrofit2.Call

class CouponCodeEditText: InputCheckEditText {
    val COUPON_CODE_REGEX = "^.{1,10}$"
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int):super(context, attrs, defStyleAttr)

    override fun init(attrs: AttributeSet?) {
        super.init(attrs)
        setMaxLength(context.resources.getInteger(R.integer.coupon_code_max_length))
        setRegexCheck(COUPON_CODE_REGEX)
        setWrongPatternMessage(context.getString(R.string.post_write_status_edit_hint))
    }

    /**
     * network check 진행
     */
    override fun sendNetworkCheckRequest(): Call<Void>? {
        // "$text" turns the current Editable into a String. The empty listener subclasses keep the
        // base listeners' handling unchanged.
        return ArzoneDAO(context).checkArzoneCouponCode(
            "$text",
            object : NetworkCheckResponseListener() {},
            object : NetworkCouponCheckErrorResponseListener() {}
        )
    }

    override fun getNetworkCheckSuccessText(): String =
        resources.getString(R.string.ar_zone_answer_registryable_code)

    override fun getNetworkCheckFailText(): String =
        resources.getString(R.string.ar_zone_answer_invalidate_code)
}
