/*
 * Plays a bounce scale-up on the icon of a tab's custom view. One AnimatorSet in the companion is
 * shared across calls, so a new call cancels the running animation, whose cancel listener returns
 * its icon to full size. The new icon is reset to scale 1, then grows from half size on both axes
 * over 500 ms.
 */
package com.elmevik.anibearar.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import com.elmevik.anibearar.R
import com.google.android.material.tabs.TabLayout

class TabAnimationHelper {
    companion object {
        /**
         * Shared by all tabs; holds only the latest animation.
         */
        private var animatorSet: AnimatorSet? = null
        private val bounce_interpolator = CustomBounceInterpolator()

        @JvmStatic
        fun setTabAnimation(tab: TabLayout.Tab) {

            val customView = tab.customView
            val view = customView?.findViewById<ImageView>(R.id.icon)

            animatorSet?.cancel()
            view?.animate()?.cancel()
            view?.scaleX = 1.0f
            view?.scaleY = 1.0f

            animatorSet = AnimatorSet()

            val animator1 = ObjectAnimator.ofFloat(view, ImageView.SCALE_Y, 0.5f, 1.0f)
            animator1.duration = 500L
            animator1.interpolator = bounce_interpolator

            val animator2 = ObjectAnimator.ofFloat(view, ImageView.SCALE_X, 0.5f, 1.0f)
            animator2.duration = 500L
            animator2.interpolator = bounce_interpolator

            animatorSet?.playTogether(animator1, animator2)

            animatorSet?.addListener(
                object : AnimatorListenerAdapter() {

                    // Leaves the icon at full scale when a later call interrupts it mid-bounce.
                    override fun onAnimationCancel(animation: Animator) {
                        view?.scaleX = 1.0f
                        view?.scaleY = 1.0f
                    }
                }
            )

            animatorSet?.start()
        }
    }
}
