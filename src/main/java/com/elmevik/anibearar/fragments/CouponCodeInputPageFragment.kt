/*
 * Inflates the coupon-code input layout and passes the view, together with the inherited
 * locateListener, to CouponCodeSettingViewBinder. This fragment keeps no reference to the binder.
 * The page title comes from a string resource.
 */
package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elmevik.anibearar.R
import com.elmevik.anibearar.viewbinders.settings.CouponCodeSettingViewBinder

class CouponCodeInputPageFragment : AbstractActivityTitleSettingFragment() {

    override fun getTitle() = getString(R.string.menu_login_00012)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        var v = inflater.inflate(R.layout.fragment_coupon_code_input_page, container, false)

        CouponCodeSettingViewBinder(v, locateListener)

        return v
    }
}
