package com.brinevex.luncha_android.ui.fragment.third.touchhelp;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerVIew开始拖动监听
 */

public interface OnStartDragListener {

    /**
     * Called with the holder whose drag should begin.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
