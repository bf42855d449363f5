/*
 * Binds coin transaction records to rows showing a remark, a time and a signed amount, with the
 * amount coloured by direction; zero-amount records are collapsed.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.CoinDetail;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.List;

/**
 * @Description: 金币明细列表
 */
public class CoinDetailAdapter extends RecyclerView.Adapter<CoinDetailAdapter.MyViewHolder> {
    private List<CoinDetail> mData;
    private Context context;

    public CoinDetailAdapter(List<CoinDetail> data,Context context) {
        mData = data;
        this.context=context;
    }

    /**
     * A null list is ignored and the current data is kept.
     */
    public void setData(List<CoinDetail> data) {
        if(data!=null) {
            mData = data;
             notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coindetail, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CoinDetail coinDetail = mData.get(position);
        if(coinDetail!=null){
            // Zero-amount records are hidden by collapsing the row root, but they still count in
            // getItemCount.
            if(coinDetail.getPrice()==0){
                holder.root_fl.setVisibility(View.GONE);
            }else{
                holder.root_fl.setVisibility(View.VISIBLE);
            }
            holder.tv_remark.setText(coinDetail.getRemark());
            holder.tv_time.setText(coinDetail.getCreate_time());
            // Negative amounts already carry their sign, so -5 prints as "-5". Other amounts get a
            // plus, so 5 prints as "+5". Each direction has its own colour.
            if(coinDetail.getPrice()<0){
                holder.tv_num.setText(String.valueOf(coinDetail.getPrice()));
                holder.tv_num.setTextColor(context.getResources().getColor(R.color.color_subtoken));

            }else {
                holder.tv_num.setText("+"+coinDetail.getPrice());
                holder.tv_num.setTextColor(context.getResources().getColor(R.color.color_give_leaf));
            }
        }

    }

    @Override
    public int getItemCount() {
        // Relies on the constructor having received a non-null list, since setData never stores
        // null.
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root_fl;
        private PfrTextView tv_remark, tv_time;
        private PfmTextView tv_num;

        public MyViewHolder(View view) {
            super(view);
            root_fl=(RelativeLayout) view.findViewById(R.id.root_rl);
            tv_remark = (PfrTextView) view.findViewById(R.id.tv_invitefriends_fragment_coints);
            tv_time = (PfrTextView) view.findViewById(R.id.tv_time1_fragment_coints);
            tv_num = (PfmTextView) view.findViewById(R.id.tv_addcoints1_fragment_coints);

        }
    }
}
