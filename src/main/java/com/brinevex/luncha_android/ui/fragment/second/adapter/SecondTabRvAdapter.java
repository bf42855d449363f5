/*
 * Shows a list of BourseDataBean quotes, one fragment_second_tab_list_item row each. Each row
 * holds the exchange name, coin symbol, 24h volume, CNY and USD last price, absolute change and
 * percent change. Data arrives through setData and the colour scheme through setKline_mode, and
 * each of them triggers a full rebind. onBindViewHolder builds the display text from the bean and
 * picks text colours and backgrounds from the sign of each change and the current mode. A tap on
 * the row's LinearLayout reports the position to OnClickItemInterface, and VH is an inner class so
 * it can read the adapter's context for its font setup.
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

public class SecondTabRvAdapter extends RecyclerView.Adapter<SecondTabRvAdapter.VH> {
    /**
     * Defaults to 1, and only the value 1 is tested, so every other value selects the swapped
     * scheme in onBindViewHolder.
     */
    private int kline_mode = 1;
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setData runs.
     */
    private List<BourseDataBean> data = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private OnClickItemInterface onClickItemInterface;

    public SecondTabRvAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }


    public void setKline_mode(int kline_mode) {
        this.kline_mode = kline_mode;
        // Colours are chosen from the mode at bind time, so every row must be rebound for a mode
        // change to show.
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
        View view = layoutInflater.inflate(R.layout.fragment_second_tab_list_item, parent, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        BourseDataBean bourseDataBean = data.get(position);
        holder.name_one.setText(bourseDataBean.getExchanger());
        holder.name_two.setText(bourseDataBean.getCoin_symbol());
        // Volume is divided by 1000 before formatting and then suffixed with k; for example, a
        // volume of 12500 becomes 12.5 before it reaches doubleToString.
        holder.num_day.setText("24h量" + FirstChildFragment.doubleToString(bourseDataBean.getVolume() / 1000) + "k");
        // The CNY price goes through RankTwoAdapter.formatNumberWithCommaSplit, while the USD
        // price on the next line uses FirstChildFragment.doubleToString.
        holder.price_one.setText("¥ " + RankTwoAdapter.formatNumberWithCommaSplit(bourseDataBean.getPrice().getCny().getLast()));
        holder.price_two.setText("$ " + FirstChildFragment.doubleToString(bourseDataBean.getPrice().getUsd().getLast()));

        // kline_mode 1 shows gains with color_up; any other mode swaps the up/down colours
        double increase = bourseDataBean.getPrice().getCny().getIncrease();
        if (kline_mode == 1) {
            // A change of exactly 0 falls to the else branch and is shown with a leading + and the
            // up colour; negative values already carry their own minus sign, so no prefix is
            // added.
            if (increase < 0) {
                holder.recent_count.setText(FirstChildFragment.doubleToString(increase));
                holder.recent_count.setTextColor(context.getResources().getColor(R.color.color_down));
            } else {
                holder.recent_count.setText("+" + FirstChildFragment.doubleToString(increase));
                holder.recent_count.setTextColor(context.getResources().getColor(R.color.color_up));
            }
            // percent is a String, and Double.parseDouble throws NullPointerException for null and
            // NumberFormatException for non-numeric text. The bean must therefore hold a plain
            // number such as -1.5, which is shown as doubleToString(-1.5) followed by % on the
            // fall background.
            double percent = Double.parseDouble(bourseDataBean.getPercent());
            if (percent < 0) {
                holder.rise_fall.setText(FirstChildFragment.doubleToString(percent) + "%");
                holder.rise_fall.setBackgroundResource(R.drawable.bg_stock_fall);
            } else {
                holder.rise_fall.setText("+" + FirstChildFragment.doubleToString(percent) + "%");
                holder.rise_fall.setBackgroundResource(R.drawable.bg_stock_rise);
            }
        } else {
            // The text matches mode 1, but a negative change is shown in color_up and a
            // non-negative one in color_down.
            if (increase < 0) {
                holder.recent_count.setText(FirstChildFragment.doubleToString(increase));
                holder.recent_count.setTextColor(context.getResources().getColor(R.color.color_up));
            } else {
                holder.recent_count.setText("+" + FirstChildFragment.doubleToString(increase));
                holder.recent_count.setTextColor(context.getResources().getColor(R.color.color_down));
            }
            double percent = Double.parseDouble(bourseDataBean.getPercent());
            if (percent < 0) {
                holder.rise_fall.setText(FirstChildFragment.doubleToString(percent) + "%");
                holder.rise_fall.setBackgroundResource(R.drawable.bg_stock_rise);
            } else {
                holder.rise_fall.setText("+" + FirstChildFragment.doubleToString(percent) + "%");
                holder.rise_fall.setBackgroundResource(R.drawable.bg_stock_fall);
            }
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemInterface.onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to setData counts as zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    class VH extends RecyclerView.ViewHolder {
        private TextView name_one;
        private TextView name_two;
        private TextView num_day;
        private TextView price_one;
        private TextView price_two;
        private TextView recent_count;
        private TextView rise_fall;
        private LinearLayout ll_item;

        public VH(View itemView) {
            super(itemView);
            name_one = (TextView) itemView.findViewById(R.id.second_list_item_name1_tv);
            name_two = (TextView) itemView.findViewById(R.id.second_list_item_name2_tv);
            num_day = (TextView) itemView.findViewById(R.id.second_list_item_daynum_tv);
            price_one = (TextView) itemView.findViewById(R.id.second_list_item_price_tv);
            price_two = (TextView) itemView.findViewById(R.id.second_list_item_price_2_tv);
            recent_count = (TextView) itemView.findViewById(R.id.second_list_item_count_tv);
            rise_fall = (TextView) itemView.findViewById(R.id.second_list_item_change_tv);
            ll_item = (LinearLayout) itemView.findViewById(R.id.second_list_item_content_ll);
            // The font helpers run once per holder, not on every bind, and context here is the
            // enclosing adapter's field.
            DensityUtil.setPingFangRegular(name_one, context);
            DensityUtil.setPingFangMedium(name_two, context);
            DensityUtil.setPingFangRegular(num_day, context);
            DensityUtil.setPingFangBold(price_one, context);
            DensityUtil.setPingFangRegular(price_two, context);
            DensityUtil.setPingFangMedium(recent_count, context);
            DensityUtil.setPingFangMedium(rise_fall, context);
        }
    }

    public interface OnClickItemInterface {
        void onClickItem(int position);
    }
}
