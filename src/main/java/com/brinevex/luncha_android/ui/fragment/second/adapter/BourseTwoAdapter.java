/*
 * RecyclerView adapter that shows price rows for BourseDataBean entries: the CNY last price with
 * thousands separators, the USD last price, the CNY change, the percent change, the volume, and
 * the turnover in units of 100 million. kline_mode picks the colour convention. In mode 1 a
 * negative change uses color_down and the fall background. Any other mode swaps the colours, while
 * the text stays the same. setData and setKline_mode both trigger a full redraw. Number text comes
 * from static helpers in RankTwoAdapter and FirstChildFragment.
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
import com.brinevex.luncha_android.ui.fragment.first.FirstChildFragment;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseDataBean;

import java.util.ArrayList;
import java.util.List;

public class BourseTwoAdapter extends RecyclerView.Adapter<BourseTwoAdapter.VH> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BourseDataBean> data = new ArrayList<>();
    private OnClickItemInterface onClickItemInterface;
    /**
     * Defaults to 1. Every value other than 1 gives the inverted colouring.
     */
    private int kline_mode = 1;
    public BourseTwoAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * The notify call recolours rows that are already on screen straight away.
     */
    public void setKline_mode(int kline_mode) {
        this.kline_mode = kline_mode;
        notifyDataSetChanged();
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
        View convertView = layoutInflater.inflate(R.layout.item_bourse_two,parent, false);
        VH holder = new VH(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        BourseDataBean bourseDataBean = data.get(position);
        // Truncated to two decimals with comma grouping, e.g. a last price of 12345.678 gives "¥
        // 12,345.67".
        holder.tv_price_one.setText("¥ "+RankTwoAdapter.formatNumberWithCommaSplit(bourseDataBean.getPrice().getCny().getLast()));
        holder.tv_price_two.setText("$ "+FirstChildFragment.doubleToString(bourseDataBean.getPrice().getUsd().getLast()));
        double increase = bourseDataBean.getPrice().getCny().getIncrease();


        // The percent arrives as a string. A null or non-numeric value makes parseDouble throw,
        // and the bind fails.
        double percent = Double.parseDouble(bourseDataBean.getPercent());
        if (kline_mode == 1){
            // A zero change counts as non-negative, so it gets a "+" prefix and the rising colour.
            if (increase < 0){
                holder.tv_up.setText(FirstChildFragment.doubleToString(increase));
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.color_down));
            }else {
                holder.tv_up.setText("+"+FirstChildFragment.doubleToString(increase));
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.color_up));
            }

            if (percent < 0){
                holder.tv_down.setText(FirstChildFragment.doubleToString(percent)+"%");
                holder.tv_down.setBackgroundResource(R.drawable.bg_stock_fall);
            }else {
                holder.tv_down.setText("+"+FirstChildFragment.doubleToString(percent)+"%");
                holder.tv_down.setBackgroundResource(R.drawable.bg_stock_rise);
            }
        }else {
            if (increase < 0){
                holder.tv_up.setText(FirstChildFragment.doubleToString(increase));
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.color_up));
            }else {
                holder.tv_up.setText("+"+FirstChildFragment.doubleToString(increase));
                holder.tv_up.setTextColor(context.getResources().getColor(R.color.color_down));
            }

            if (percent < 0){
                holder.tv_down.setText(FirstChildFragment.doubleToString(percent)+"%");
                holder.tv_down.setBackgroundResource(R.drawable.bg_stock_rise);
            }else {
                holder.tv_down.setText("+"+FirstChildFragment.doubleToString(percent)+"%");
                holder.tv_down.setBackgroundResource(R.drawable.bg_stock_fall);
            }
        }

        // Volume uses the same truncating comma format as the CNY price.
        holder.tv_day.setText(RankTwoAdapter.formatNumberWithCommaSplit(bourseDataBean.getVolume()));
        // Turnover is volume times the CNY last price, divided by 100,000,000 to give units of 亿.
        // For example, a volume of 2,000,000 at a price of 50 gives 1.0 before formatting. Unlike
        // the price line, there is no space after "¥".
        holder.tv_dayNum.setText("¥"+FirstChildFragment.doubleToString(bourseDataBean.getVolume()*bourseDataBean.getPrice().getCny().getLast()/100000000)+"亿");

        // A recycled row bound while no listener is set keeps whatever click handler it had
        // before.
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
        private TextView tv_price_one,tv_price_two,tv_up,tv_down,tv_day,tv_dayNum;
        private LinearLayout ll_item;
        public VH(View itemView) {
            super(itemView);
            tv_price_one = (TextView)itemView.findViewById(R.id.tv_price_one_item_boutse_two);
            tv_price_two = (TextView)itemView.findViewById(R.id.tv_price_two_item_boutse_two);
            tv_up = (TextView)itemView.findViewById(R.id.tv_up_item_boutse_two);
            tv_down = (TextView)itemView.findViewById(R.id.tv_down_item_boutse_two);
            tv_day = (TextView)itemView.findViewById(R.id.tv_day_item_boutse_two);
            tv_dayNum = (TextView)itemView.findViewById(R.id.tv_daynum_item_boutse_two);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item_bourse_two);
            // Fonts are set once per holder, using the adapter's context.
            DensityUtil.setPingFangBold(tv_price_one,context);
            DensityUtil.setPingFangRegular(tv_price_two,context);
            DensityUtil.setPingFangMedium(tv_up,context);
            DensityUtil.setPingFangMedium(tv_down,context);
            DensityUtil.setPingFangMedium(tv_day,context);
            DensityUtil.setPingFangMedium(tv_dayNum,context);
        }
    }
    public interface OnClickItemInterface{
        void onClickItem(int position);
    }
}
