/*
 * Caps the WebView's measured height at mMaxHeight by rewriting the height spec before the normal
 * measure. A value of zero or less leaves measuring unchanged.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以限制最大高度的WebView，超出部分被截断
 */
public class MyWebView extends WebView {

    private int mMaxHeight = -1;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unbounded or larger spec becomes AT_MOST the cap. With cap 600, EXACTLY 800 turns
            // into AT_MOST 600, while EXACTLY 400 is kept.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
