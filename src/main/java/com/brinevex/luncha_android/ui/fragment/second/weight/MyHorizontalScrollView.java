package com.brinevex.luncha_android.ui.fragment.second.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that moves its partner (set by setOtherHsv) to the same horizontal
 * position, so a header row and its list scroll together.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private MyHorizontalScrollView otherHsv;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtherHsv(MyHorizontalScrollView otherHsv) {
        this.otherHsv = otherHsv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (otherHsv != null && otherHsv.getScrollX() != l) {
            otherHsv.scrollTo(l, otherHsv.getScrollY());
        }
    }
}
