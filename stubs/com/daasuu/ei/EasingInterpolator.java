// Stand-in for EasingInterpolator (com.daasuu.ei.EasingInterpolator), which the served shinebutton AAR
// uses for its animations.
package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * An Interpolator that follows one Ease curve.
 */
public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                float remaining = 1f - input;
                return 1f - remaining * remaining * remaining * remaining;
        }
    }
}
