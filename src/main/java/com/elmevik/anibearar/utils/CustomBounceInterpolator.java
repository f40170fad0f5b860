package com.elmevik.anibearar.utils;

import android.view.animation.BaseInterpolator;

public class CustomBounceInterpolator extends BaseInterpolator {

    public CustomBounceInterpolator() {
    }

    /*
       return 8*t^2;
    */
    private static float bounce(float t) {
        // Example: bounce(0.3) = 8 × 0.09 = 0.72.
        return t * t * 8.0F;
    }

    /*
        input: t
        output: y
     */

    public float getInterpolation(float t) {
        // Piecewise parabolas: a rise, then bounces dipping to 0.7, 0.9 and 0.95
        t *= 1.1226F;
        // Example: at t = 0.5 (scaled 0.5613) the second piece gives 8 × (0.01411)² + 0.7 ≈ 0.702.
        if (t < 0.3535F) return bounce(t);
        else if (t < 0.7408F) return bounce(t - 0.54719F) + 0.7F;
        else if (t < 0.9644F) return bounce(t - 0.8526F) + 0.9F;
        else return bounce(t - 1.0435F) + 0.95F;
    }
}
