/*
 * Builds one ViewPager page for each inner list of provider names, inflating a button layout for
 * each recognized name into the page's container. Every button gets this adapter as its touch
 * listener. The listener dims a button on press and reports a click to the dialog listener only
 * when the finger lifts without having left the button or been cancelled. The cancel flag is
 * shared by all buttons and is reset on each press and release.
 */
package com.elmevik.anibearar.adapters

import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.elmevik.anibearar.R
import com.elmevik.anibearar.interfaces.SocialLoginDialogClickListener

/**
 * Pages of social login buttons.
 */
class SocialLoginDialogAdapter(
    private val list: List<List<String>>,
    private val dialogClickListener: SocialLoginDialogClickListener
) : PagerAdapter(), View.OnTouchListener {
    /**
     * True once the current gesture has moved outside the pressed button or been cancelled; it is
     * checked on ACTION_UP.
     */
    var cancel = false
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page object is the inflated root view itself, as returned by instantiateItem.
        return view === `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = LayoutInflater.from(container.context).inflate(R.layout.social_login_page_layout, container, false)
        val layout = v.findViewById<LinearLayout>(R.id.page_container)
        bindView(layout, list[position])
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    private fun addView(container: ViewGroup, res: Int) {
        val v = LayoutInflater.from(container.context).inflate(res, container, false)
        container.addView(v)
    }

    /**
     * Fills a page with the login buttons named in the list.
     *
     * @param container layout containing 1 page.
     * @param list      List of buttons in the current layout.
     */
    private fun bindView(container: ViewGroup, list: List<String>) {
        // Starts from an empty container so the page holds only the buttons named in the list;
        // unknown names are logged and skipped.
        container.removeAllViews()
        for (item in list) {
            when (item) {
                "google" -> addView(container, R.layout.social_login_btn_google)
                "twitter" -> addView(container, R.layout.social_login_btn_twitter)
                "valdavo" -> addView(container, R.layout.social_login_btn_valdavo)
                "fb" -> addView(container, R.layout.social_login_btn_fb)
                "line" -> addView(container, R.layout.social_login_btn_line)
                "apple" -> addView(container, R.layout.social_login_btn_twitter)
                "insta" -> addView(container, R.layout.social_login_btn_insta)
                "kakao" -> addView(container, R.layout.social_login_btn_kakao)
                "naver" -> addView(container, R.layout.social_login_btn_naver)
                else -> Log.e("zzz", "no match name $item")
            }
        }
        // Touch handling is attached only after all buttons are added, so every button on the page
        // is covered.
        bindEvent(container)
    }

    private fun bindEvent(container: ViewGroup) {
        for (i in 0..container.childCount) {
            val child = container.getChildAt(i)
            child?.let { addEvent(it) }
        }
    }

    private fun addEvent(view: View){
        view.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.performClick()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.5f
                cancel = false
            }
            MotionEvent.ACTION_MOVE ->{
                val rect = Rect()
                v.getHitRect(rect)
                // The hit rect is in parent coordinates, so the view's offset is added to the
                // touch point. For example, a button at x 100 touched at event.x 30 gives 130,
                // which is tested against its rect.
                val x = Math.round(v.x + event.x.toInt())
                val y = Math.round(v.y + event.y.toInt())
                if (!rect.contains(x, y)) {
                    cancel = true
                }
            }
            MotionEvent.ACTION_UP -> {
                v.alpha = 1f
                if (!cancel) {
                    v.let { clickAction(it) }
                }
                cancel = false
            }
            MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1f
                cancel = true
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events of the
        // gesture coming to this button.
        return true
    }

    private fun clickAction(v: View) {
        dialogClickListener.onClick(v)
    }
}
