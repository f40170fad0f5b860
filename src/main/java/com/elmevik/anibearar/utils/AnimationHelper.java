/*
 * Alpha fade helpers built on ViewPropertyAnimator. fadeIn starts from alpha 0, makes the view
 * visible and decelerates to 1. fadeOut accelerates to 0. The combined helpers chain a fade-out
 * from the fade-in's end action. The three-argument forms also pin the final alpha and run the
 * caller's runnable when the animation ends.
 */
package com.elmevik.anibearar.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper {
    private static final long DEFAULT_DURATION = 500L;
    /**
     * Half of 500 ms, so 250 ms.
     */
    private static final long FADE_OUT_DEFAULT_DURATION = DEFAULT_DURATION / 2;

    private AnimationHelper() {
    }

    public static void fadeIn(final View view, final Runnable runnable) {
        fadeIn(view, runnable, DEFAULT_DURATION);
    }

    public static void fadeIn(final View view, final Runnable runnable, final long duration) {
        Runnable endAction = () -> {
            view.setAlpha(1f);
            if (runnable != null) {
                runnable.run();
            }
        };
        // Alpha is reset to 0 before the view is made visible, so a view that was GONE doesn't
        // flash at full opacity before the animation starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(endAction);
    }

    public static void fadeOut(final View view, final Runnable runnable) {
        // Unlike the three-argument overload, this version does not force alpha to 0 at the end
        // and hands the runnable straight to withEndAction.
        view.animate()
                .alpha(0f)
                .setDuration(FADE_OUT_DEFAULT_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(runnable);
    }

    public static void fadeInThenOut(final View view, final Runnable runnable) {
        // Both phases last 250 ms. The fade-out starts from the fade-in's end action, so the
        // caller's runnable runs after about 500 ms.
        fadeIn(view, () -> fadeOut(view, runnable, FADE_OUT_DEFAULT_DURATION), FADE_OUT_DEFAULT_DURATION);
    }

    public static void fadeInThenOutByTime(final View view, final Runnable runnable, final long waitTime) {
        // waitTime is used as the fade-out's duration, not as a pause. For example, a waitTime of
        // 1000 gives a 500 ms fade-in followed by a 1000 ms fade-out.
        fadeIn(view, () -> fadeOut(view, runnable, waitTime), DEFAULT_DURATION);
    }

    public static void fadeOut(final View view, final Runnable runnable, final long duration) {
        Runnable endAction = () -> {
            view.setAlpha(0f);
            if (runnable != null) {
                runnable.run();
            }
        };
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(endAction);
    }
}
