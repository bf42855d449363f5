/*
 * Holder for an item that has a colour TextView and a PfmTextView name. Its fields are public so
 * code in this package can fill them directly. The name view in the layout must be a PfmTextView,
 * or the cast throws.
 */
package com.brinevex.luncha_android.ui.fragment.second.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.view.PfmTextView;

class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView stock_color;
    public PfmTextView stock_name;

    public MyViewHolder(View itemView) {
        super(itemView);

        stock_color = (TextView) itemView.findViewById(R.id.market_pop_item_color_tv);
        stock_name = (PfmTextView) itemView.findViewById(R.id.market_pop_item_name_tv);
    }
}
