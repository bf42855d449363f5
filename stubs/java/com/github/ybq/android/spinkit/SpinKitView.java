// Stand-in for Android-SpinKit's SpinKitView: a ProgressBar whose spinner is a pulsing dot.
package com.github.ybq.android.spinkit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    private Sprite mSprite;

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSprite = new Sprite();
        setIndeterminateDrawable(mSprite);
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return mSprite;
    }

    /** A dot that grows from the centre and fades out, once a second, while started. */
    public static class Sprite extends Drawable implements Animatable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ValueAnimator mAnimator;
        private float mFraction;
        private int mAlpha = 255;

        Sprite() {
            mPaint.setColor(0xff888888);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            mPaint.setAlpha((int) (mAlpha * (1 - mFraction)));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f * mFraction, mPaint);
        }

        @Override
        public void start() {
            if (mAnimator != null) {
                return;
            }
            mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            mAnimator.start();
        }

        @Override
        public void stop() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }

        @Override
        public boolean isRunning() {
            return mAnimator != null;
        }

        @Override
        public void setAlpha(int alpha) {
            mAlpha = alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
