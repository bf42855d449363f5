/*
 * RecyclerView adapter that shows a list of BourseDataBean entries as rows holding the English
 * coin name and the coin symbol, and reports a tapped row's index to a listener. The caller hands
 * in the list through setData, which redraws every row. A click handler is attached during binding
 * only when a listener is already set.
 */
package com.brinevex.luncha_android.ui.fragment.second.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseDataBean;

import java.util.ArrayList;
import java.util.List;

public class BourseOneAdapter extends RecyclerView.Adapter<BourseOneAdapter.VH> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setData is called.
     */
    private List<BourseDataBean> data = new ArrayList<>();
    private OnClickItemInterface onClickItemInterface;
    public BourseOneAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    public void setOnClickItemInterface(OnClickItemInterface onClickItemInterface) {
        this.onClickItemInterface = onClickItemInterface;
    }

    public void setData(List<BourseDataBean> data) {
        // The caller's list is kept as the same object, not copied, so later edits to it show only
        // after another notify call.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.item_bourse_one,parent, false);
        VH holder = new VH(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        BourseDataBean bourseDataBean = data.get(position);
        holder.tv_name1.setText(bourseDataBean.getCoin_name_en());
        holder.tv_name2.setText(bourseDataBean.getCoin_symbol());
        // The position captured here is the index at bind time, and it is the value the listener
        // receives.
        if (onClickItemInterface != null) {
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItemInterface.onClickItem(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class VH extends RecyclerView.ViewHolder{
        private TextView tv_name1,tv_name2;
        private LinearLayout ll_item;
        public VH(View itemView) {
            super(itemView);
            tv_name1 = (TextView)itemView.findViewById(R.id.tv_name1_item_bourse_one);
            tv_name2 = (TextView)itemView.findViewById(R.id.tv_name2_item_bourse_one);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item_bourse_one);
            // Fonts are applied once, when the holder is created, not on every bind. The
            // non-static inner class reads the adapter's context.
            DensityUtil.setPingFangRegular(tv_name1,context);
            DensityUtil.setPingFangMedium(tv_name2,context);
        }
    }
    public interface OnClickItemInterface{
        void onClickItem(int position);
    }
}
