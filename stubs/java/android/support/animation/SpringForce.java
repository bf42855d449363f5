// Stand-in for support-dynamic-animation's SpringForce: stiffness and damping of a spring.
package android.support.animation;

public class SpringForce {
    float mStiffness = 1500f;
    float mDampingRatio = 0.5f;
    final float mFinalPosition;

    SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }
}
