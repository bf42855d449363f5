// Stand-in for SmartRefreshLayout 1.x: pull-down refresh and load-more around one scrolling child.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayDeque;

/**
 * The first child is the content. Dragging it down at its top past the header height refreshes;
 * dragging it up at its end past the footer height loads more. With auto load-more (the default)
 * a scroll that reaches the end loads more too, once until finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mThreshold;
    private final int mTouchSlop;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollBounce = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private View mTarget;
    private boolean mTargetAtEnd;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mDragDown;
    private int mOffset;
    private ValueAnimator mOffsetAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = edgeText(context);
        mFooter = edgeText(context);
    }

    private TextView edgeText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff666666);
        text.setVisibility(INVISIBLE);
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThreshold, Gravity.TOP));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThreshold, Gravity.BOTTOM));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        target();
    }

    private View content() {
        View first = getChildAt(0);
        return first == mHeader ? null : first;
    }

    /** The scrolling view: the content or the first scroller inside it. */
    private View target() {
        if (mTarget == null && content() != null) {
            ArrayDeque<View> queue = new ArrayDeque<>();
            queue.add(content());
            while (!queue.isEmpty() && mTarget == null) {
                View v = queue.poll();
                if (v instanceof ScrollingView || v instanceof AbsListView || v instanceof ScrollView || v instanceof WebView) {
                    mTarget = v;
                } else if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                        queue.add(((ViewGroup) v).getChildAt(i));
                    }
                }
            }
            if (mTarget == null) {
                mTarget = content();
            }
            if (mTarget != null) {
                // The view-level listener; NestedScrollView's own listener, which the app sets, is another one.
                mTarget.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        checkAutoLoadMore();
                    }
                });
            }
        }
        return mTarget;
    }

    /** Loads more when a scroll has just brought a scrollable content to its end. */
    private void checkAutoLoadMore() {
        View target = target();
        if (target == null) {
            return;
        }
        boolean atEnd = !target.canScrollVertically(1) && target.canScrollVertically(-1);
        if (atEnd && !mTargetAtEnd && mEnableAutoLoadMore && canLoadMore()) {
            startLoadMore();
        }
        mTargetAtEnd = atEnd;
    }

    private boolean canLoadMore() {
        return mLoadMoreListener != null && !mNoMoreData && !mLoading && !mRefreshing;
    }

    /** A vertical drag: down needs the content at its top, up needs it at its end. */
    private boolean canDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        View target = target();
        if (target == null || mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        // Load-more here is on exactly when a load-more listener is set; the library also has
        // setEnableLoadMore to switch it separately, which this stub does not offer.
        return dy > 0 ? mEnableRefresh && !target.canScrollVertically(-1)
                : mLoadMoreListener != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag(ev)) {
                    startDrag(ev);
                    mDownY += mDragDown ? mTouchSlop : -mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canDrag(ev)) {
                    startDrag(ev);
                }
                float dy = ev.getY() - mDownY;
                if (mDragging) {
                    setOffset((int) ((mDragDown ? Math.max(0, dy) : Math.min(0, dy)) * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mDragDown = ev.getY() > mDownY;
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
            mOffsetAnimator = null;
        }
    }

    private void release() {
        if (mOffset >= mThreshold && mEnableRefresh) {
            mRefreshing = true;
            animateOffset(mThreshold);
            mHeader.setText("正在刷新...");
            // With no refresh listener this stub stays refreshing until finishRefresh is called,
            // whereas the library finishes such a refresh by itself after a delay.
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (-mOffset >= mThreshold && canLoadMore()) {
            startLoadMore();
        } else {
            animateOffset(0);
        }
    }

    private void startLoadMore() {
        mLoading = true;
        animateOffset(-mThreshold);
        mFooter.setText("正在加载...");
        mLoadMoreListener.onLoadMore(this);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (content() != null) {
            content().setTranslationY(offset);
        }
        mHeader.setTranslationY(offset - mThreshold);
        mFooter.setTranslationY(offset + mThreshold);
        mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        mFooter.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        if (!mRefreshing) {
            mHeader.setText(offset >= mThreshold ? "释放立即刷新" : "下拉可以刷新");
        }
        if (!mLoading) {
            mFooter.setText(mNoMoreData ? "没有更多数据了" : -offset >= mThreshold ? "释放立即加载" : "上拉加载更多");
        }
    }

    /** Moves the content to the offset, springing there when over-scroll bounce is on. */
    private void animateOffset(int offset) {
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
            mOffsetAnimator = null;
        }
        if (!mEnableOverScrollBounce || offset == mOffset) {
            setOffset(offset);
            return;
        }
        mOffsetAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(250);
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mOffsetAnimator.start();
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            animateOffset(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            animateOffset(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }
}
