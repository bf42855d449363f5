package com.brinevex.luncha_android.ui.fragment.third.touchhelp;

/**
 * RecyclerView的ItemTouchHelper.CallBack的接口
 */
public interface ItemTouchHelperAdapter {

    /**
     * The boolean result reports whether the move took place.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
