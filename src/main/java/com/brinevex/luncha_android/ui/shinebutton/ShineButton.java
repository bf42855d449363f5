/*
 * Shows one of two like icons, chosen by setChecked. On showAnim it lays a full-screen ShineView,
 * given this button, over the hosting Activity's window, while the button scales back up from 80%
 * to full size.
 */
package com.brinevex.luncha_android.ui.shinebutton;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brinevex.luncha_android.R;

/**
 * 点赞按钮：选中状态由调用方用setChecked设置，showAnim在按钮周围播放一次闪光动画
 */
public class ShineButton extends AppCompatImageView {

    private boolean mChecked;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.like2_icon);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setImageResource(checked ? R.drawable.like2_icon_click : R.drawable.like2_icon);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void showAnim() {
        Activity activity = findActivity(getContext());
        // Needs an Activity to reach its decor view, and a window token, which exists only while
        // the view is attached; without either, the animation is skipped.
        if (activity == null || getWindowToken() == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(new ShineView(activity, this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button starts at 80% size and grows back to full size over 300 ms.
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity appears; an
        // application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
