/*
 * RecyclerView adapter for price rows of BourseDataBean entries: the CNY and USD last prices, the
 * CNY change, the percent change, and the USD market cap in units of 100 million. kline_mode swaps
 * the rise and fall colours the same way BourseTwoAdapter does. setData and setKline_mode both
 * trigger a full redraw. The class also holds the static formatNumberWithCommaSplit, which
 * BourseTwoAdapter calls as well.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RankTwoAdapter extends RecyclerView.Adapter<RankTwoAdapter.VH> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BourseDataBean> data = new ArrayList<>();
    private OnClickItemInterface onClickItemInterface;
    /**
     * Defaults to 1. Every other value inverts the colours of the change and the percent.
     */
    private int kline_mode = 1;
    public RankTwoAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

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
        View convertView = layoutInflater.inflate(R.layout.item_rank_two,parent, false);
        VH holder = new VH(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        BourseDataBean bourseDataBean = data.get(position);
        holder.tv_price_one.setText("¥ "+formatNumberWithCommaSplit(bourseDataBean.getPrice().getCny().getLast()));
        holder.tv_price_two.setText("$ "+FirstChildFragment.doubleToString(bourseDataBean.getPrice().getUsd().getLast()));
        double increase = bourseDataBean.getPrice().getCny().getIncrease();


       // A null or non-numeric percent string makes parseDouble throw during binding.
       double percent = Double.parseDouble(bourseDataBean.getPercent());
        if (kline_mode == 1){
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
            // Any mode other than 1: same text, colours and backgrounds swapped.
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


        // USD market cap divided by 100,000,000 to give 亿. For example, 350,000,000,000 becomes
        // 3500.0 before formatting.
        holder.tv_marketk.setText("$ "+FirstChildFragment.doubleToString(bourseDataBean.getPrice().getUsd().getMarketcap()/100000000)+"亿");

        if (onClickItemInterface != null) {
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItemInterface.onClickItem(position);
                }
            });
        }
    }

    /**
     * Joins a sign, the integer part grouped in threes, and two decimals truncated toward zero. A
     * positive value below 0.1 (other than zero) skips all of this and returns Double's own text,
     * e.g. 0.05 gives "0.05". Negative values, even small ones, always take the grouped path. Zero
     * gives "0.00".
     */
    public static String formatNumberWithCommaSplit(double number){
        String firstStr = "";
        String middleStr = "";
        if (number < 0){
            firstStr = "-";
        }else {
            if (number != 0 && number < 0.1){
                return number+"";
            }

        }
        // This text is kept only for NaN and infinite input. Every finite value overwrites it on
        // the next line.
        String tempNumberStr = number+"00";
        // plain notation, so large or tiny values don't show exponent digits as decimals
        if (!Double.isNaN(number) && !Double.isInfinite(number)){
            // A scale of 2 means the plain string always holds a "." followed by exactly two
            // digits, which the substring below relies on. For example, -3.789 becomes "-3.78".
            tempNumberStr = BigDecimal.valueOf(number).setScale(2, RoundingMode.DOWN).toPlainString();
        }
        int endIndex = tempNumberStr.lastIndexOf(".");
        String endStr = tempNumberStr.substring(endIndex+1,endIndex+3);


        // Casting to long drops the fraction toward zero, and abs removes the sign, which firstStr
        // already holds. For example, -1234567.891 gives "1234567".
        String numberStr = Math.abs((long)number)+"";
        // firstIndex is the count of leading digits before the first full group of three, and
        // bitCount is the number of full groups. For "1234567": firstIndex 1 and bitCount 2 give
        // "1," + "234," + "567,".
        int firstIndex = numberStr.length()%3;
        int bitCount = numberStr.length()/3;

        if (firstIndex > 0){
            middleStr += numberStr.substring(0,firstIndex)+",";
        }

        for (int i = 0; i < bitCount; i++) {
            middleStr += numberStr.substring(i*3+firstIndex,i*3+firstIndex+3)+",";
        }

        // Drops the trailing comma, e.g. "1,234,567," becomes "1,234,567".
        if (middleStr.length() > 1){
            middleStr = middleStr.substring(0,middleStr.length()-1);
        }

        // Example: -1234.5 gives "-" + "1,234" + "." + "50" = "-1,234.50".
        String result = firstStr+middleStr+"."+endStr;
        return result;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class VH extends RecyclerView.ViewHolder{
        TextView tv_price_one,tv_price_two,tv_up,tv_down,tv_marketk;
        private LinearLayout ll_item;
        public VH(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item_rank_two);
            tv_price_one = (TextView) itemView.findViewById(R.id.tv_price_one_item_rank_two);
            tv_price_two = (TextView)itemView.findViewById(R.id.tv_price_two_item_rank_two);
            tv_up = (TextView)itemView.findViewById(R.id.tv_up_item_rank_two);
            tv_down = (TextView)itemView.findViewById(R.id.tv_down_item_rank_two);
            tv_marketk = (TextView)itemView.findViewById(R.id.tv_market_item_rank_two);
            // Fonts are applied once, when the holder is created, using the adapter's context.
            DensityUtil.setPingFangBold(tv_price_one,context);
            DensityUtil.setPingFangRegular(tv_price_two,context);
            DensityUtil.setPingFangMedium(tv_up,context);
            DensityUtil.setPingFangMedium(tv_down,context);
            DensityUtil.setPingFangMedium(tv_marketk,context);
        }
    }
    public interface OnClickItemInterface{
        void onClickItem(int position);
    }
}
