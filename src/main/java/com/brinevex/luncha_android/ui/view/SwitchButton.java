/*
 * A SwitchCompat that passes its constructor arguments to the superclass and adds no behaviour of
 * its own.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 开关按钮，点击切换选中状态（isChecked/setChecked）
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
