/*
 * Callback contract for a list's item clicks, long clicks and touch moves, each passing the view
 * or holder and its position or type.
 */
package com.brinevex.luncha_android.ui.Listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemOnclickListener {

    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);

    void onTouchMove(RecyclerView.ViewHolder holder, int viewType);
}
