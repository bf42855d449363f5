/*
 * Shows a horizontal paged carousel that turns its own pages. A RecyclerView with a
 * PagerSnapHelper fills the frame. A main-thread Handler posts mNextPage every INTERVAL ms while
 * auto-play is on and the view is attached. schedule is the one place that arms the timer, and it
 * removes any pending tick first, so its callers leave at most one tick pending. Those callers are
 * setAdapter, setAutoPlaying, a touch release, attaching, and the runnable itself. A finger down
 * sets mTouching, and a tick that fires during a touch skips the page turn but still re-arms.
 */
package com.brinevex.luncha_android.ThirdBanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 轮播图：横向RecyclerView按页吸附，自动播放时每INTERVAL毫秒翻到下一页，最后一页之后回到第一页；
 * 手指按住时暂停
 */
public class BannerLayout extends FrameLayout {

    private static final long INTERVAL = 4000;

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoPlaying;
    private boolean mTouching;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // Zero or one item gives nothing to rotate, and no page turns while touched. The timer
            // is re-armed in every case.
            if (adapter != null && adapter.getItemCount() > 1 && !mTouching) {
                int current = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // During a smooth scroll no item may be fully visible, which gives NO_POSITION.
                // The first partly visible item is used instead.
                if (current == RecyclerView.NO_POSITION) {
                    current = mLayoutManager.findFirstVisibleItemPosition();
                }
                int next = current + 1;
                // With 3 items the pages go 0 to 1 to 2 with a smooth scroll. From 2, next is 3,
                // so the list jumps back to 0 without animation.
                if (next >= adapter.getItemCount()) {
                    mRecyclerView.scrollToPosition(0);
                } else {
                    mRecyclerView.smoothScrollToPosition(next);
                }
            }
            schedule();
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // New data always starts at its first page, and the countdown restarts from a full
        // INTERVAL.
        mRecyclerView.scrollToPosition(0);
        schedule();
    }

    public void setAutoPlaying(boolean autoPlaying) {
        mAutoPlaying = autoPlaying;
        schedule();
    }

    private void schedule() {
        mHandler.removeCallbacks(mNextPage);
        // Posts only while attached, meaning a window token is present. onAttachedToWindow calls
        // schedule again, so a banner set up before attaching still starts.
        if (mAutoPlaying && getWindowToken() != null) {
            mHandler.postDelayed(mNextPage, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing restarts the full interval, so the next turn comes 4 s after the finger
            // lifts.
            mTouching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    // 轮播占满可用宽度（列表头部等 wrap_content 的父布局里也一样）
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width becomes EXACTLY at the offered size, so the banner fills it instead of
        // shrinking to its children.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the handler stops posting to a view that has left the window.
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
