/*
 * Runnable that animates a loading indicator in a TextView. Each run writes parentheses around
 * zero to three dots, advances the dot count and re-posts itself on the view, so a single post
 * starts an endless 300 ms loop. The view is held weakly, so the loop does not keep a detached
 * view alive.
 */
package com.elmevik.anibearar.utils;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AnimateTextRunnable implements Runnable {
    private WeakReference<TextView> textViewWeakReference;
    /**
     * Current dot count, always kept in the range 0 to 3.
     */
    private int textIndex = 0;

    public AnimateTextRunnable(TextView textView) {
        textViewWeakReference = new WeakReference<>(textView);
    }

    /**
     * Do animate loading text
     */
    @Override
    public void run() {
        // Once the TextView has been collected, get() returns null and the runnable stops
        // re-posting, which ends the loop.
        TextView textView = textViewWeakReference.get();
        if (textView != null) {
            textView.setText(String.format("(%s)", getAnimatingText()));
            // The count cycles 0, 1, 2, 3, 0, so successive frames read "()", "(.)", "(..)",
            // "(...)", "()".
            textIndex = (textIndex + 1) % 4;
            // Each frame schedules the next one on the same view 300 ms later.
            textView.postDelayed(this, 300);
        }
    }

    /**
     * Get animating text
     *
     * @return Loading text
     */
    private String getAnimatingText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < textIndex; i++) {
            builder.append(".");
        }
        return builder.toString();
    }
}
