// Stand-in for Fragmentation's swipe-back SwipeBackFragment: a swipe from the left edge pops the fragment.
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Wraps a fragment's view in a FrameLayout that watches its touches. A down within 24 dp of the
 * left edge, with a covered fragment present, arms a drag. A mostly horizontal move past the touch
 * slop starts the drag, shows the covered view and slides the content. Letting go past a third of
 * the width pops; anything else puts both views back.
 */
public class SwipeBackFragment extends SupportFragment {

    /** Wraps the fragment's view in a layout that follows a drag from its left edge. */
    protected View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view);
        return layout;
    }

    /**
     * While dragged, the content slides right over the covered fragment's view; let go past a third
     * of the width, the fragment pops, else it slides back.
     */
    private class SwipeBackLayout extends FrameLayout {
        private final int mEdge;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private boolean mFromEdge;
        private boolean mDragging;

        SwipeBackLayout(Context context) {
            super(context);
            mEdge = (int) (24 * context.getResources().getDisplayMetrics().density);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            track(ev);
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return mFromEdge;
        }

        private void track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mFromEdge = mDownX <= mEdge && getPreFragment() != null;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (mFromEdge && !mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                        setCoveredVisible(true);
                    }
                    if (mDragging) {
                        content().setTranslationX(Math.max(0, dx));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - mDownX > getWidth() / 3f) {
                            pop();
                        } else {
                            content().setTranslationX(0);
                            setCoveredVisible(false);
                        }
                    }
                    mDragging = false;
                    mFromEdge = false;
                    break;
            }
        }

        private View content() {
            return getChildAt(0);
        }

        private void setCoveredVisible(boolean visible) {
            SupportFragment pre = getPreFragment();
            if (pre != null && pre.getView() != null) {
                pre.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
