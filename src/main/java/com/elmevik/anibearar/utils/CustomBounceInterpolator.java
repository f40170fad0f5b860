package com.elmevik.anibearar.utils;

import android.view.animation.BaseInterpolator;

public class CustomBounceInterpolator extends BaseInterpolator {

    public CustomBounceInterpolator() {
    }

    /*
       return 10*t^2;
    */
    private static float bounce(float t) {
        // Example: bounce(0.3) = 10 × 0.09 = 0.9.
        return t * t * 10.0F;
    }

    /*
        input: t
        output: y
     */

    public float getInterpolation(float t) {
        // Piecewise parabolas: a rise, then bounces settling at 0.8, 0.9 and 1.0
        t *= 1.0F;
        // Example: at t = 0.5 the second piece gives 10 × (−0.04719)² + 0.8 ≈ 0.822.
        if (t < 0.3535F) return bounce(t);
        else if (t < 0.7408F) return bounce(t - 0.54719F) + 0.8F;
        else if (t < 0.9644F) return bounce(t - 0.8526F) + 0.9F;
        else return bounce(t - 1.0435F) + 1.0F;
    }
}
