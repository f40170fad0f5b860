/*
 * Builds and immediately shows a bottom-sheet login dialog with social sign-in buttons split
 * across two swipeable pages, plus terms and privacy links in its bottom text. Builder.show calls
 * the constructor, and its init inflates the binding, wires the pager and links, sets up cancel
 * and dismiss handling, and shows the dialog. The instance is itself the click listener handed to
 * the page adapter, so a button press reaches onClick, which forwards to the caller's listener and
 * dismisses. For deep links, isTryLogin records whether a button was pressed, and the dismiss
 * handler opens the Arzone dialog only when none was.
 */
package com.elmevik.anibearar.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.SocialLoginDialogAdapter
import com.elmevik.anibearar.databinding.SocialLoginDialogBinding
import com.elmevik.anibearar.interfaces.LoginLocateListener
import com.elmevik.anibearar.interfaces.SocialLoginDialogClickListener
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks

class SocialLoginDialog private constructor(
    private val context: Context,
    private val isFromUnity: Boolean,
    private val isDeepLink: Boolean,
    private val loginLocateListener: LoginLocateListener,
    private var onClickListener: View.OnClickListener?
) : SocialLoginDialogClickListener {
    /**
     * Null until createBottomSheetDialog inflates it; each helper checks it before use.
     */
    private var viewSocialLoginDialogBinding: SocialLoginDialogBinding? = null
    private var bottomSheetDialog: Dialog? = null
    /**
     * Handed to the page adapter in setViews; since it is this dialog, adapter clicks arrive in
     * onClick.
     */
    private var clickListener: SocialLoginDialogClickListener = this
    /**
     * Read only for deep links: a button click sets it true, a cancel sets it false, and the
     * dismiss handler reads it.
     */
    private var isTryLogin = false

    init {
        createBottomSheetDialog()
    }

    /**
     * The caller's listener runs before the dialog is dismissed.
     */
    override fun onClick(view: View) {
        onClickListener?.onClick(view)

        if (isDeepLink) {
            // Set before dismiss so the dismiss handler sees a login attempt and skips the
            // fallback dialog.
            isTryLogin = true
            bottomSheetDialog?.dismiss()
        }else{
            bottomSheetDialog?.dismiss()
        }
    }

    private fun createBottomSheetDialog() {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        viewSocialLoginDialogBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.social_login_dialog, null, false)

        // Views are configured before the dialog exists; setContentView below attaches the
        // already-configured root.
        setViews()

        bottomSheetDialog = BottomSheetDialogSingle.getInstance(
            context, R.style.MainDialogTheme
        )!!

        viewSocialLoginDialogBinding?.root?.let {
            bottomSheetDialog?.setContentView(it)
        }

        if (isDeepLink){
            bottomSheetDialog?.setOnCancelListener (object: DialogInterface.OnCancelListener{
                // A back press or outside touch counts as no login attempt, so the dismiss that
                // follows opens the fallback.
                override fun onCancel(p0: DialogInterface?) {
                   isTryLogin = false
                }

            })

            bottomSheetDialog?.setCanceledOnTouchOutside(true)
        }else{

        bottomSheetDialog?.setCancelable(true)
        bottomSheetDialog?.setCanceledOnTouchOutside(true)
    }

        bottomSheetDialog?.setOnDismissListener(object:DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                // Reset on every dismissal, whatever closed the dialog.
                if (LoginHelper.isMyPage) {
                    LoginHelper.isMyPage = false
                }
                // Restore fullscreen mode when opened from Unity
                if (isFromUnity) UIHelper.setFullscreenMode(bottomSheetDialog?.window)

                // Example: a deep-link sheet closed by an outside touch clears the flag in
                // onCancel, so this opens the Arzone dialog; a button press instead leaves the
                // flag true and nothing opens.
                if (isDeepLink && !isTryLogin){
                    ArzoneSocialLoginDialog.Builder(context,Utils.getArzonePostPageStatus(context)).show()
                }

            }

        })

        bottomSheetDialog?.show()

    }

    private fun setViews() {
        if (viewSocialLoginDialogBinding != null) {
            viewSocialLoginDialogBinding!!.bottomText.applyLinks(getLinks())
            // Two pages: five keys on page 0 and four on page 1; onNextLogin and updateArrow
            // assume exactly this pair.
            val pagesList =  listOf(
                listOf("apple", "google", "fb", "kakao", "naver"),
                listOf("line", "insta", "twitter", "valdavo")
            )
            val adapter = SocialLoginDialogAdapter(pagesList,clickListener)
            viewSocialLoginDialogBinding!!.viewPager.adapter = adapter



            viewSocialLoginDialogBinding!!.viewPager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                    // Runs on every scroll frame, so the arrows follow swipes as well as button
                    // taps.
                    updateArrow()
                }

                override fun onPageSelected(p0: Int) {

                }

                override fun onPageScrollStateChanged(p0: Int) {

                }


            })

            viewSocialLoginDialogBinding!!.nextLogin.setOnClickListener { onNextLogin() }
            updateArrow()
        }
    }

    private fun onNextLogin(){
        if (viewSocialLoginDialogBinding != null) {
            // Toggles between the two pages: from page 1 it goes to 0, from page 0 it goes to 1.
            val number = if (viewSocialLoginDialogBinding!!.viewPager.currentItem > 0){
                0
            }else{
                1
            }

            viewSocialLoginDialogBinding!!.viewPager.setCurrentItem( number, true)
            updateArrow()
        }

    }

    private fun updateArrow() {
        if (viewSocialLoginDialogBinding != null) {
            // Left arrow shows on page 1, right arrow on page 0; INVISIBLE keeps both arrow slots
            // in the layout.
            if (viewSocialLoginDialogBinding!!.viewPager.currentItem > 0){
                viewSocialLoginDialogBinding!!.btnArrowLeft.visibility = View.VISIBLE
                viewSocialLoginDialogBinding!!.btnArrowRight.visibility = View.INVISIBLE
            }else{
                viewSocialLoginDialogBinding!!.btnArrowLeft.visibility = View.INVISIBLE
                viewSocialLoginDialogBinding!!.btnArrowRight.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each Link matches its string inside bottomText, recolours it without underline, and opens
     * the matching web page on tap.
     */
    private fun getLinks(): List<Link> {
        return listOf(
            Link(context.getString(R.string.text_terms))
                .setUnderlined(false)
                .setTextColor(ContextCompat.getColor(context, R.color.point_color))
                .setOnClickListener { openTerms() },

            Link(context.getString(R.string.text_privacy))
                .setUnderlined(false)
                .setTextColor(ContextCompat.getColor(context, R.color.point_color))
                .setOnClickListener { openPrivacy() },
        )
    }

    /**
     * Terms and privacy differ only in the key passed; the Unity flag is forwarded unchanged.
     */
    private fun openTerms() {
        loginLocateListener.locateToWebTerms(
            "AGREEMENT",
            isFromUnity,
            null
        )
    }


    private fun openPrivacy() {
        loginLocateListener.locateToWebTerms(
            "PRIVACY",
            isFromUnity,
            null
        )
    }

    class Builder(private val context: Context,private  val isFromUnity: Boolean,private val isDeepLink : Boolean, private val loginLocateListener: LoginLocateListener) {
        private var onClickListener: View.OnClickListener? = null
        fun setOnClickListener(onClickListener: View.OnClickListener): Builder {
            this.onClickListener = onClickListener
            return this
        }

        /**
         * No reference is kept; the constructor's init builds and shows the dialog.
         */
        fun show() {
            SocialLoginDialog(context,isFromUnity,isDeepLink, loginLocateListener, onClickListener)
        }
    }
}
