package com.elmevik.anibearar.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops any click that arrives 600 ms or less after the previous one; subclasses handle accepted
 * clicks in onSingleClick.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    //  Needed to ensure that the clickListener method is only executed once
    public static final long MIN_CLICK_INTERVAL = 600;

    // override onclick to ensure that debouncing takes place
    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The time is stored even for dropped clicks. For example, taps at 0, 500 and 1000 ms fire
        // only the first, because each gap is 500 ms.
        mLastClickTime = currentClickTime;

        // only allow click events, if a certain time frame is between these events
        if(elapsedTime <= MIN_CLICK_INTERVAL){
            return;
        }
        onSingleClick(v);
    }

    private long mLastClickTime;

    public abstract void onSingleClick(View v);

}
