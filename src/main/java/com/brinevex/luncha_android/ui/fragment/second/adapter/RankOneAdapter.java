/*
 * RecyclerView adapter for a ranked list of BourseDataBean entries. Each row shows a 1-based rank,
 * the English name and the symbol, and a tap reports the row index to a listener. The first ten
 * ranks get their own badge drawable, white text and a smaller box. Later ranks get no background,
 * a different text colour and a larger box. Every bind resets all of these properties, so recycled
 * rows never keep another rank's styling.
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

public class RankOneAdapter extends RecyclerView.Adapter<RankOneAdapter.VH> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BourseDataBean> data = new ArrayList<>();
    private OnClickItemInterface onClickItemInterface;
    public RankOneAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    public void setOnClickItemInterface(OnClickItemInterface onClickItemInterface) {
        this.onClickItemInterface = onClickItemInterface;
    }

    public void setData(List<BourseDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.item_rank_one,parent, false);
        VH holder = new VH(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        BourseDataBean bourseDataBean = data.get(position);
        // The position is 0-based, so row 0 shows "1".
        holder.tv_rank.setText((position + 1)+"");
        // The colour is reset to white on every bind because ranks past ten switch to another
        // colour. Without this reset, a holder recycled from a later row into the top ten would
        // keep that colour.
        holder.tv_rank.setTextColor(context.getResources().getColor(R.color.personal_text_white));
        if (position == 0){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_one);
        }else if (position == 1){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_two);
        }else if (position == 2){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_three);
        }else if (position == 3){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_fourth);
        }else if (position == 4){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_five);
        }else if (position == 5){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_six);
        }else if (position == 6){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_seven);
        }else if (position == 7){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_eight);
        }else if (position == 8){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_nine);
        }else if (position == 9){
            holder.tv_rank.setBackgroundResource(R.drawable.bg_number_ten);
        }else {
            holder.tv_rank.setTextColor(context.getResources().getColor(R.color.messageitem_maintext));
            holder.tv_rank.setBackgroundResource(0);
        }

        // The cast requires tv_rank's parent to be a LinearLayout, or binding throws
        // ClassCastException.
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) holder.tv_rank.getLayoutParams();
        // The size is set in both branches so that a recycled view never keeps the other group's
        // dimensions.
        if (position < 10){
            Params.width = context.getResources().getDimensionPixelSize(R.dimen.x34);
            Params.height = context.getResources().getDimensionPixelSize(R.dimen.x34);
        }else {
            Params.width = context.getResources().getDimensionPixelSize(R.dimen.x50);
            Params.height = context.getResources().getDimensionPixelSize(R.dimen.x50);
        }
        // Setting the params back makes the view request a new layout with the changed size.
        holder.tv_rank.setLayoutParams(Params);
        holder.tv_name2.setText(bourseDataBean.getCoin_symbol());
        holder.tv_name1.setText(bourseDataBean.getCoin_name_en());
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
        private TextView tv_rank,tv_name1,tv_name2;
        private LinearLayout ll_item;
        public VH(View itemView) {
            super(itemView);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_rank_item_rank_one);
            tv_name1 = (TextView)itemView.findViewById(R.id.tv_name1_item_rank_one);
            tv_name2 = (TextView)itemView.findViewById(R.id.tv_name2_item_rank_one);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item_rank_one);
            DensityUtil.setPingFangBold(tv_rank,context);
            DensityUtil.setPingFangRegular(tv_name1,context);
            DensityUtil.setPingFangMedium(tv_name2,context);
        }
    }
    public interface OnClickItemInterface{
        void onClickItem(int position);
    }
}
