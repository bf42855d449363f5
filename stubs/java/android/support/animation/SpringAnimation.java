// Stand-in for support-dynamic-animation's SpringAnimation: a damped spring driving a view property.
package android.support.animation;

import android.view.Choreographer;
import android.view.View;

/**
 * Each frame integrates x'' = -k (x - final) - 2 d sqrt(k) x' (unit mass) in 1 ms steps from the
 * property's value at start, until it rests at the final position.
 */
public class SpringAnimation extends DynamicAnimation implements Choreographer.FrameCallback {
    private static final float REST_DISTANCE = 0.5f;
    private static final float REST_VELOCITY = 5f;

    private final View mView;
    private final ViewProperty mProperty;
    private final SpringForce mSpring;
    private float mValue;
    private float mVelocity;
    private long mLastFrameNanos;
    private boolean mRunning;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        mView = view;
        mProperty = property;
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    /**
     * Unlike the library's start(), which throws AndroidRuntimeException when called off the main
     * thread, this stub does not check the calling thread.
     */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mValue = mProperty.getValue(mView);
        mVelocity = 0;
        mLastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * The library's cancel() also throws when called off the main thread; this stub does no thread
     * check.
     */
    public void cancel() {
        if (mRunning) {
            mRunning = false;
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        if (mLastFrameNanos != 0) {
            float k = mSpring.mStiffness;
            float c = 2 * mSpring.mDampingRatio * (float) Math.sqrt(k);
            long steps = Math.min((frameTimeNanos - mLastFrameNanos) / 1000000L, 100);
            for (long i = 0; i < steps; i++) {
                mVelocity += (-k * (mValue - mSpring.mFinalPosition) - c * mVelocity) * 0.001f;
                mValue += mVelocity * 0.001f;
            }
        }
        mLastFrameNanos = frameTimeNanos;
        if (Math.abs(mValue - mSpring.mFinalPosition) < REST_DISTANCE && Math.abs(mVelocity) < REST_VELOCITY) {
            mValue = mSpring.mFinalPosition;
            mRunning = false;
        } else {
            Choreographer.getInstance().postFrameCallback(this);
        }
        mProperty.setValue(mView, mValue);
    }
}
