/*
 * Binds a list of SecondContentRvItem rows to a RecyclerView, inflating one
 * fragment_second_tab_child_content_item layout per row. The constructor takes the list and a
 * Context, and the LayoutInflater built from that Context is cached for onCreateViewHolder.
 * setData swaps the list and redraws every row. onBindViewHolder copies the row's six string
 * fields into the matching TextViews held by VH. It also wires a tap on the buy_count view to the
 * OnClickItemInterface listener, passing the row's position.
 */
package com.brinevex.luncha_android.ui.fragment.second.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.SecondContentRvItem;

import java.util.ArrayList;
import java.util.List;

public class SecondContentRvAdapter extends RecyclerView.Adapter<SecondContentRvAdapter.VH> {

    private Context context;
    /**
     * The constructor always replaces this field, so this empty list lasts only until construction
     * finishes.
     */
    private List<SecondContentRvItem> data = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private OnClickItemInterface onClickItemInterface;

    public SecondContentRvAdapter(Context context, List<SecondContentRvItem> data) {
        // Stores the caller's list itself rather than a copy, so later changes to that list appear
        // once the adapter is notified.
        this.data = data;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }


    public void setOnClickItemInterface(OnClickItemInterface onClickItemInterface) {
        this.onClickItemInterface = onClickItemInterface;
    }

    public void setData(List<SecondContentRvItem> data) {
        this.data = data;
        // Full refresh that rebinds every visible row, with no item-level change events.
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout params in the XML are resolved.
        View view = layoutInflater.inflate(R.layout.fragment_second_tab_child_content_item, parent, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        SecondContentRvItem secondContentRvItem = data.get(position);
        holder.buy_count.setText(secondContentRvItem.getBuy_count());
        holder.price_one.setText(secondContentRvItem.getPrice_one());
        holder.price_two.setText(secondContentRvItem.getPrice_two());
        holder.count_one.setText(secondContentRvItem.getCount_one());
        holder.count_two.setText(secondContentRvItem.getCount_two());
        holder.sell_count.setText(secondContentRvItem.getSell_count());

        // Only the buy_count text reacts to taps, and the listener receives the position captured
        // when the row was bound.
        holder.buy_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemInterface.onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class VH extends RecyclerView.ViewHolder {
        private TextView buy_count;
        private TextView price_one;
        private TextView price_two;
        private TextView count_one;
        private TextView count_two;
        private TextView sell_count;

        public VH(View itemView) {
            super(itemView);
            buy_count = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_buy_tv);
            count_one = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_count_one_tv);
            count_two = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_count_two_tv);
            price_one = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_price_one_tv);
            price_two = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_price_two_tv);
            sell_count = (TextView) itemView.findViewById(R.id.second_tab_content_rv_item_sell_tv);
        }
    }

    public interface OnClickItemInterface {
        void onClickItem(int position);
    }
}
