/*
 * Lays out BottomBarTab views side by side, giving each added tab the next index as its position.
 * Clicks and setCurrentItem both go through select, which moves the selected state and reports the
 * change to an optional listener.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏，横向平分放置BottomBarTab
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.getTabPosition());
            }
        });
        // Positions are assigned in adding order from 0, and select uses them directly as indexes
        // into mTabs.
        tab.setTabPosition(mTabs.size());
        // Zero width with weight 1 gives every tab an equal share of the bar's width.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mTabs.add(tab);
        addView(tab);
        return this;
    }

    private void select(int position) {
        // Without a listener, even a repeated position is simply reapplied.
        if (mListener == null) {
            setCurrentItemQuietly(position);
            return;
        }
        // Choosing the current tab again only reports a reselect; the selection state is left as
        // it is.
        if (position == mCurrentPosition) {
            mListener.onTabReselected(position);
            return;
        }
        int prePosition = mCurrentPosition;
        // State is updated before the callbacks, so getCurrentItemPosition already returns the new
        // position inside onTabSelected and onTabUnselected.
        setCurrentItemQuietly(position);
        mListener.onTabSelected(position, prePosition);
        mListener.onTabUnselected(prePosition);
    }

    private void setCurrentItemQuietly(int position) {
        // Needs at least one added tab and a position within range; otherwise get throws
        // IndexOutOfBoundsException.
        mTabs.get(mCurrentPosition).setSelected(false);
        mTabs.get(position).setSelected(true);
        mCurrentPosition = position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mListener = onTabSelectedListener;
    }

    /**
     * 与点击该Tab的效果相同
     */
    public void setCurrentItem(int position) {
        select(position);
    }

    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    public BottomBarTab getItem(int index) {
        return mTabs.get(index);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
