package com.brinevex.luncha_android.ui.fragment.third.touchhelp;

/**
 * RecyclerView的ViewHolder的接口
 */

public interface ItemTouchHelperViewHolder {
    /**
     * Paired with onItemClear, which ends the state this call begins.
     */
    void onItemSelected();

    void onItemClear();
}
