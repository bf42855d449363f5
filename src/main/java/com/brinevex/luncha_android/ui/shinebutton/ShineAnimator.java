/*
 * ValueAnimator that animates a float upward from 1, with two package-private constructors that
 * set its range, duration, start delay and easing; startAnim simply starts it.
 */
package com.brinevex.luncha_android.ui.shinebutton;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;

public class ShineAnimator extends ValueAnimator {

    Canvas canvas;
    float MAX_VALUE= 1.5f;
    long ANIM_DURATION = 1500;

    /**
     * Fixed defaults: the value runs from 1 to 1.5 over 1500 ms after a 200 ms delay, easing in on
     * a quadratic curve.
     */
    ShineAnimator(){
        setFloatValues(1f, MAX_VALUE);
        setDuration(ANIM_DURATION);
        setStartDelay(200);
        setInterpolator(new EasingInterpolator(Ease.QUAD_IN));
    }
    /**
     * The caller picks the end value, duration and delay, and this variant eases out on a quartic
     * curve instead.
     */
    ShineAnimator(long duration, float MAX_VALUE, long startDelay){
        setFloatValues(1f, MAX_VALUE);
        setDuration(duration);
        setStartDelay(startDelay);
        setInterpolator(new EasingInterpolator(Ease.QUART_OUT));
    }

    public void startAnim(final ShineView shineView, int centerAnimX, int centerAnimY){
        start();

    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
