// Stand-in for EasingInterpolator's EasingInterpolator: an Interpolator following an Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUAD_IN:
                return input * input;
            case QUART_OUT:
                float rest = 1 - input;
                return 1 - rest * rest * rest * rest;
            default:
                return input;
        }
    }
}
