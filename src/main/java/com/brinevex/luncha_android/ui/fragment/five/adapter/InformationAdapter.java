/*
 * Binds a list of MyPosting entries into rows inflated from item_msgcontent, each showing the
 * title, the settop value, the reply count and a cover image loaded with Glide. setmData swaps in
 * a new list and redraws every row. onBindViewHolder reads the row's posting by position and, if a
 * listener was registered beforehand, wires click and long-press to it. The listener receives the
 * row's layout position at the moment of the tap, not the position it had at bind time.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPosting;

import java.util.ArrayList;
import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.MyViewHolder> {
    /**
     * Starts as an empty list so that getItemCount returns 0 before setmData is first called.
     */
    private List<MyPosting> mData = new ArrayList<>();
    private Context context;
    public InformationAdapter(Context context) {
        this.context=context;
    }

    public void setmData(List<MyPosting> mData) {
        // Keeps the caller's list reference rather than copying it, and notifyDataSetChanged
        // rebinds every row because no finer-grained change is known.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_content;//标题
        private TextView tv_path;//来源
        private TextView tv_seeNum;//查看数
        private TextView tv_commentsNum;//评论数
        private ImageView iv_show;//封面展示
        /**
         * Looks up the row's views once per holder and applies the regular font helper to the
         * three text views, so binding only has to set content.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_content= view.findViewById(R.id.tv_content_item_msgcontent);
            tv_path= view.findViewById(R.id.tv_path_item_msgcontent);
            tv_commentsNum= view.findViewById(R.id.tv_commentsnum_item_msgcontent);
            iv_show= view.findViewById(R.id.iv_content_item_msgcontent);
            DensityUtil.setPingFangRegular(tv_content,context);
            DensityUtil.setPingFangRegular(tv_path,context);
            DensityUtil.setPingFangRegular(tv_commentsNum,context);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msgcontent, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.tv_content.setText(mData.get(position).getTitle());
        if (holder.tv_seeNum != null) {
            holder.tv_seeNum.setText(String.valueOf(""+mData.get(position).getView()));
        }
        // The settop value goes through String.valueOf, so it is shown as text whatever type
        // getSettop returns.
        holder.tv_path.setText(String.valueOf(mData.get(position).getSettop()));
        holder.tv_commentsNum.setText(""+String.valueOf(mData.get(position).getReply()));
        Glide.with(context)
                .load(mData.get(position).getCover())
                .into(holder.iv_show);
        // Listeners are attached only if one is set at bind time; rows bound before
        // setOnItemClickListener keep no handler until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading getLayoutPosition inside the handler gives the row's current place,
                    // which stays correct after items shift without a rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire on release.
                    return true;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        // 定义方法并传入view和position
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }



}
