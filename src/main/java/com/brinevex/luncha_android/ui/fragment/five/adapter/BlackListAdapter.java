/*
 * Shows blocked users in rows that reuse the follow-list layout, each with an avatar, name, level,
 * optional title and a remove button. setData replaces the backing list. The remove button reports
 * action 1 to the listener and then drops the row locally through deleteItem, while a tap
 * elsewhere on the row reports action 2. Click handlers are attached at bind time, and only when a
 * listener is already set.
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
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.BlackPersonBean;

import java.util.List;

/**
 * @Description: 黑名单列表适配器
 */
public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.MyViewHolder> {
    private Context context;
    private List<BlackPersonBean> mData;
    private final  String ATENTION_URL="users/follow";
    private boolean initFansAtentionCache=false;
    private final String TAG="MyFansAdapter";
    public BlackListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later removals through
     * deleteItem change that same list.
     */
    public void setData(List<BlackPersonBean> data) {
        mData = data;
        notifyDataSetChanged();
    }
    /**
     * Positions at or beyond the list size are ignored. A full refresh follows the removal so
     * every row is rebound and its captured position matches its new index; removing index 2 of 5
     * rebinds the old index 3 as 2.
     */
    public void deleteItem(int position) {
        if(position<mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myatention, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        BlackPersonBean fansListBean = mData.get(position);
        BlackPersonBean.BlackUserInfo followerInf = fansListBean.getReported_user_info();
        // Circle-cropped avatar, with the default head image shown while loading and on load
        // failure.
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if(followerInf!=null){
            Glide.with(context).load(followerInf.getAvatar()).apply(requestOptions).into(holder.iv_head);
            holder.tv_name.setText(followerInf.getNickname());
            holder.tv_level.setVisibility(View.VISIBLE);
            holder.iv_star.setVisibility(View.VISIBLE);
            WholeUtils.setUserLever(holder.tv_level,followerInf.getLevel(),holder.iv_star);
            // The title badge shows only for a non-null, non-empty title.
            if(followerInf.getTitle()!=null&&!followerInf.getTitle().equals("")) {
                holder.tv_identify.setVisibility(View.VISIBLE);
                holder.tv_identify.setText(followerInf.getTitle());
            }else {
                holder.tv_identify.setVisibility(View.GONE);
            }
        }else {
            // Rows without user info are reset explicitly, because holders are recycled and would
            // otherwise keep the previous user's avatar, name and badges.
            Glide.with(context).clear(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("");
            holder.tv_level.setVisibility(View.GONE);
            holder.iv_star.setVisibility(View.GONE);
            holder.tv_identify.setVisibility(View.GONE);
        }
        // The button text and styling are set on every bind, so each row shows the same remove
        // button.
        holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_noatention));
        holder.tv_atention.setText("移除");
        holder.tv_atention.setBackgroundResource(R.drawable.bg_noatention);
        if (mOnItemClickListener != null) {
            holder.tv_atention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 marks the remove button and code 2 a tap on the row. The listener is
                    // told before the row is removed, so it still sees the item at this position
                    // in the shared list.
                    mOnItemClickListener.onItemClick(1, position);
                    deleteItem(position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(2, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head,iv_star;
        private TextView tv_name,tv_atention,tv_level,tv_identify;

        public MyViewHolder(View view) {
            super(view);
            iv_star=(ImageView)view.findViewById(R.id.iv_star_item_atention);
            iv_head = (ImageView) view.findViewById(R.id.iv_head_item_myatention);
            tv_name = (TextView) view.findViewById(R.id.tv_name_item_atention);
            tv_atention = (TextView) view.findViewById(R.id.tv_atention_item_ation);
            tv_level=(TextView)view.findViewById(R.id.et_level_item_atention);
            tv_identify=(TextView)view.findViewById(R.id.tv_identify_item_atention);
            // Typefaces are applied once per holder here rather than on each bind.
            DensityUtil.setPingFangMedium(tv_name,context);
            DensityUtil.setPingFangRegular(tv_atention,context);
            DensityUtil.setPingFangRegular(tv_level,context);
            DensityUtil.setPingFangRegular(tv_identify,context);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, int position);
    }

    /**
     * Rows bound before this call have no click handlers until they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
}
