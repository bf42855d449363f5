/*
 * Defines the adapter contract for a drag-to-sort list: move an item between two positions,
 * dismiss one, and end a drag.
 */
package com.brinevex.luncha_android.ui.callback;

/**
 * 拖动排序列表的回调约定
 */
public final class ItemDragHelperCallback {

    private ItemDragHelperCallback() {
    }

    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);

        /**
         * 一次拖动结束
         */
        void onItemFinish();
    }
}
