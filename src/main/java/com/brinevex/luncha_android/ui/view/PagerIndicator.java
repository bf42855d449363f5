/*
 * Keeps a scrollable row of tabs in step with a ViewPager. The tabs are rebuilt through the
 * factory whenever the factory or pager is set, once both exist. The page-change listener and tab
 * clicks both lead to selectTab, which marks one tab selected, scrolls it toward the middle and
 * redraws; dispatchDraw then paints the line under each selected tab. A child's index in the
 * container is taken as its page position.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinevex.luncha_android.R;

/**
 * ViewPager的Tab指示器：Tab由TabViewFactory添加，点击Tab切换页面，翻页时更新选中的Tab并在其下方画指示线
 */
public class PagerIndicator extends HorizontalScrollView {

    private final LinearLayout mTabContainer;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight;
    private ViewPager mViewPager;
    private TabViewFactory mTabViewFactory;
    private OnClickTabListener mOnClickTabListener;

    /**
     * Held in a field so the same instance can be removed when another pager is set.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab container to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        setWillNotDraw(false);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 2dp rounded to the nearest pixel, e.g. 4px at density 2, where 4.5 is truncated.
        mLineHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.tab_choice));
    }

    public void setTabViewFactory(TabViewFactory tabViewFactory) {
        mTabViewFactory = tabViewFactory;
        buildTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching the old pager stops it from changing the selection here.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
        }
        buildTabs();
    }

    public void setOnClickTabListener(OnClickTabListener onClickTabListener) {
        mOnClickTabListener = onClickTabListener;
    }

    private void buildTabs() {
        // Either setter may come first. Tabs are built only once both are set, and again on each
        // later call to either setter.
        if (mTabViewFactory == null || mViewPager == null) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        // Old tabs and their click listeners are dropped before the factory adds a fresh set.
        mTabContainer.removeAllViews();
        mTabViewFactory.addTabs(mTabContainer, current);
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            final int position = i;
            mTabContainer.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a tap on another tab only opens it; a tap on the selected one goes to the listener
                    if (mViewPager != null && mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                    } else if (mOnClickTabListener != null) {
                        mOnClickTabListener.onClickTab(v, position);
                    }
                }
            });
        }
        selectTab(current);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            mTabContainer.getChildAt(i).setSelected(i == position);
        }
        // getChildAt returns null for a position outside the tabs; in that case every tab is left
        // unselected and nothing scrolls.
        final View tab = mTabContainer.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll is computed on a later pass of the UI thread, not in the middle
            // of this call.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 300 and width 100 in a 360px view give scroll x 300 -
                    // 130 = 170.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            View tab = mTabContainer.getChildAt(i);
            if (tab.isSelected()) {
                // The container's offset plus the tab's left gives content coordinates, so the
                // line moves with its tab when the row scrolls.
                int left = mTabContainer.getLeft() + tab.getLeft();
                canvas.drawRect(left, getHeight() - mLineHeight, left + tab.getWidth(), getHeight(), mLinePaint);
            }
        }
    }

    public interface TabViewFactory {
        /**
         * @param parent              放置Tab的横向LinearLayout
         * @param currentItemPosition ViewPager当前页
         */
        void addTabs(ViewGroup parent, int currentItemPosition);
    }

    public interface OnClickTabListener {
        void onClickTab(View v, int position);
    }
}
