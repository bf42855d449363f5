/*
 * Shows or hides a view with a fade. The visibility switches at once, and an alpha animation of
 * the given length plays on the view.
 */
package com.brinevex.luncha_android.WholeUtils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 控件淡入淡出显示/隐藏
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * 可见性立即改变，淡入淡出动画在duration毫秒内播完
     */
    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        AlphaAnimation animation;
        if (state == AnimationState.STATE_SHOW) {
            animation = new AlphaAnimation(0f, 1f);
            view.setVisibility(View.VISIBLE);
        } else {
            animation = new AlphaAnimation(1f, 0f);
            // Visibility is set before the animation starts, so a caller reading it right after
            // this call sees the final state.
            view.setVisibility(View.GONE);
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
