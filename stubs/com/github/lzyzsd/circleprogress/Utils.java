// Stand-in for circleprogress's Utils (com.github.lzyzsd.circleprogress).
package com.github.lzyzsd.circleprogress;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels for the given resources' display.
     */
    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
