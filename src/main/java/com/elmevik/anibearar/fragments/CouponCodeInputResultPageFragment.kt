package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elmevik.anibearar.MainActivity
import com.elmevik.anibearar.R
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton

/**
 * A simple [Fragment] subclass.
 */
class CouponCodeInputResultPageFragment(private var result: String = "", private val btn_Back: View? = null) :
    AbstractActivityTitleSettingFragment(), View.OnClickListener {

    init {
        // When the system re-creates the page through the no-argument constructor, it puts the
        // saved arguments back in place of these.
        arguments = Bundle().apply { putString("result", result) }
    }

    override fun getTitle() = getString(R.string.ar_zone_guide_compensation_content)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_coupon_code_input_result_page, container, false)

        val resource = this.context?.resources
        result = requireArguments().getString("result", "")

        // Hides the back button passed in, or the activity's own when re-created; this class
        // never makes it visible again.
        (btn_Back ?: requireActivity().findViewById<View>(R.id.back_button)).visibility = View.INVISIBLE

        v.findViewById<TextView>(R.id.txt_Ribbon_Count)
            .text =
                resource?.getString(R.string.ar_zone_answer_payment_ribbon)?.run {
                    // The result is inserted into the format string; without resources the text
                    // becomes null.
                    String.format(this, result)
                }

        v.findViewById<AlphaChangeButton>(R.id.btn_close).setOnClickListener(this)

        return v
    }

    override fun onClick(v: View) {
        synchronized(v) {
            // Disabling the button blocks repeated taps until the delayed re-enable 600 ms later.
            v.isEnabled = false
            // The flag is set before finish(true) closes this page.
            MainActivity.isDrawerOpenedFromCouponCode = true
            // Re-enable the button after 0.6 seconds
            Handler().postDelayed({
                v.isEnabled = true
            }, 600)

            finish(true)
        }
    }
}
