/*
 * Draws eight rays around a ShineButton's centre that grow and fade as mAnimator runs, then
 * removes itself. Attaching to a window starts the animator. Each update stores the animated value
 * in mValue and redraws, and onDraw derives the radius, ray length and opacity from it.
 */
package com.brinevex.luncha_android.ui.shinebutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.brinevex.luncha_android.R;

/**
 * 覆盖在窗口上的闪光层：以ShineButton中心向外放射的短线，随ShineAnimator放大并淡出，结束后移除自己
 */
public class ShineView extends View {

    private static final int SHINE_COUNT = 8;

    private final ShineButton mButton;
    private final ShineAnimator mAnimator = new ShineAnimator(600, 1.5f, 0);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];
    private float mValue = 1f;

    public ShineView(Context context, ShineButton button) {
        super(context);
        mButton = button;
        mPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(ShineView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The button's position is read once, on attach. onDraw reuses it, so the rays stay where
        // the button was when the animation began.
        mButton.getLocationInWindow(mLocation);
        mAnimator.startAnim(this, mLocation[0] + mButton.getWidth() / 2, mLocation[1] + mButton.getHeight() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] self = new int[2];
        getLocationInWindow(self);
        // Converts the button's centre from window coordinates to this view's coordinates. A
        // button at window x 100 with width 40, seen from this view at window x 0, gives cx 120.
        float cx = mLocation[0] - self[0] + mButton.getWidth() / 2f;
        float cy = mLocation[1] - self[1] + mButton.getHeight() / 2f;
        // mValue 1 gives progress 0 and mValue 1.5 gives progress 1. At 1.25, alpha is 127 and
        // each ray runs from 0.625 to 0.775 of the button's width out from the centre.
        float progress = (mValue - 1f) / 0.5f;
        float inner = mButton.getWidth() * 0.5f * mValue;
        float outer = inner + mButton.getWidth() * 0.3f * (1f - progress);
        mPaint.setAlpha((int) (255 * (1f - progress)));
        for (int i = 0; i < SHINE_COUNT; i++) {
            // Rays are 45 degrees apart, starting at the right. Canvas y points down, so they go
            // round clockwise.
            double angle = 2 * Math.PI * i / SHINE_COUNT;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, mPaint);
        }
    }
}
