/*
 * Splits its padded height into 27 equal slots, one per index entry. The same slot size is used to
 * draw the letters and to map a touch's y to a letter. mCurrentIndex is set while a finger is down
 * and reset to -1 on release, and onDraw uses it to pick the highlighted letter.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinevex.luncha_android.R;

/**
 * 字母索引条：A-Z与#竖排，按下或滑动到某个字母时回调该字母，选中的字母放大高亮
 */
public class WaveSideBar extends View {

    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mSelectedColor;
    private int mCurrentIndex = -1;
    private OnSelectIndexItemListener mListener;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = ContextCompat.getColor(context, R.color.messageitem_maintext);
        mSelectedColor = ContextCompat.getColor(context, R.color.tab_choice);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX_ITEMS.length;
        // Text fills 80% of a slot, up to 12sp. A 540px bar with no padding has 20px slots, so the
        // text is 16px unless 12sp is smaller.
        float textSize = Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            boolean selected = i == mCurrentIndex;
            mPaint.setColor(selected ? mSelectedColor : mTextColor);
            mPaint.setTextSize(selected ? textSize * 1.4f : textSize);
            // ascent is negative, so this puts the midpoint between ascent and descent at the
            // slot's centre.
            float baseline = getPaddingTop() + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(INDEX_ITEMS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEX_ITEMS.length;
        // With itemHeight 20, y 105 gives slot 5, "F". The clamp sends touches above the bar to
        // "A" and below it to "#".
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener fires once per change of letter, not on every move within the same
                // slot.
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEX_ITEMS[index]);
                    }
                }
                // Consuming ACTION_DOWN is what keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel clears the highlight without calling the listener.
                mCurrentIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
