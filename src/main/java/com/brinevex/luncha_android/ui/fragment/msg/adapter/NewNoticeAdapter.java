/*
 * Lists notices in a RecyclerView using one row layout that switches between two looks. A notice
 * with no extra is treated as official: it shows a fixed icon, a fixed title string and its
 * content in a dedicated text view, with the user fields hidden. A notice with extra shows the
 * posting user's name, level, star, optional title and avatar, plus the event title and the notice
 * content. Rows get click, long-click, content and avatar handlers only when an OnItemClickLitener
 * is set before binding, and each handler reports the row's layout position at the moment of the
 * tap.
 */
package com.brinevex.luncha_android.ui.fragment.msg.adapter;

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
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeBean;

import java.util.List;

public class NewNoticeAdapter extends RecyclerView.Adapter<NewNoticeAdapter.MyViewHolder> {

    /**
     * Stays null until setmData is called, so setmData has to come before the RecyclerView asks
     * for getItemCount.
     */
    private List<NoticeBean> mData;

    private Context context;

    public NewNoticeAdapter(Context mContext) {
        this.context = mContext;
    }



    /**
     * Keeps the passed list as given and rebinds every row.
     */
    public void setmData(List<NoticeBean> noticeData) {
        this.mData = noticeData;
        notifyDataSetChanged();
    }

    /**
     * There is a single view type, so every row inflates item_message using the adapter's own
     * context.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder mHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final NoticeBean noticeBean = mData.get(position);

        // A missing extra is the only test for an official notice.
        boolean isOffical = noticeBean.getExtra() == null;
        // Holders are recycled between both looks, so each branch sets the visibility of every
        // view the other branch changes. The official branch also clears any Glide request before
        // setting the fixed icon.
        if (isOffical) {
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.notice1);
            holder.tv_name.setText(context.getResources().getString(R.string.officalmsg));
            holder.tv_level.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_topicway.setVisibility(View.GONE);
            holder.tv_identify.setVisibility(View.GONE);
            holder.tv_contentOffical.setVisibility(View.VISIBLE);
            holder.tv_contentOffical.setText(noticeBean.getContent());
        } else {

            // Without post_user_info, the name, level and star are blanked so a recycled row keeps
            // no earlier user's details.
            if (noticeBean.getExtra().getPost_user_info() != null) {
                holder.tv_name.setText(noticeBean.getExtra().getPost_user_info().getNickname());
                WholeUtils.setUserLever(holder.tv_level,noticeBean.getExtra().getPost_user_info().getLevel(),holder.iv_star);
                // The identity line appears only for a title that is non-null and non-empty.
                if (noticeBean.getExtra().getPost_user_info().getTitle() != null && !noticeBean.getExtra().getPost_user_info().getTitle().equals("")) {
                    holder.tv_identify.setVisibility(View.VISIBLE);
                    holder.tv_identify.setText(noticeBean.getExtra().getPost_user_info().getTitle());
                }else{
                    holder.tv_identify.setVisibility(View.GONE);
                }
            } else {
                holder.tv_name.setText("");
                holder.tv_level.setText("");
                holder.iv_star.setImageDrawable(null);
                holder.tv_identify.setVisibility(View.GONE);
            }
            // The level is shown again here because the official branch hides it; getEvent() is
            // dereferenced, so every notice with extra needs an event.
            holder.tv_level.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(noticeBean.getExtra().getEvent().getTitle());
            holder.tv_topicway.setVisibility(View.VISIBLE);
            holder.tv_topicway.setText(noticeBean.getContent());
            holder.tv_contentOffical.setVisibility(View.GONE);

            RequestOptions opitions = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);

            // A null avatar is still passed to Glide rather than skipped, so the new request
            // replaces any earlier one bound to this recycled view.
            Glide.with(context)
                    .load(noticeBean.getExtra().getPost_user_info() != null ? noticeBean.getExtra().getPost_user_info().getAvatar() : null)
                    .apply(opitions)
                    .into(holder.imageView);
        }
        // The time is set for both kinds of notice.
        holder.tv_time.setText(noticeBean.getUpdate_time());

        //如果设置了监听器，则设置监听器
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so after inserts or removals it reflects
                    // where the row sits now rather than where it was bound.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            });
            // The content and avatar views have their own handlers and take those taps, so they
            // report onContentClick or onHeadViewClick instead of onItemClick.
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onContentClick(holder.tv_content, pos);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onHeadViewClick(holder.imageView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches every view of an item_message row once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_star;
        ImageView imageView;
        TextView tv_name;
        TextView tv_level;
        TextView tv_time;
        TextView tv_content;
        TextView tv_contentOffical;
        TextView tv_topicway;
        TextView tv_identify;

        public MyViewHolder(View view) {
            super(view);
            iv_star = view.findViewById(R.id.iv_star_item_message);
            imageView = view.findViewById(R.id.iv_headportrait_item_message);
            tv_name = view.findViewById(R.id.tv_name_item_message);
            tv_level = view.findViewById(R.id.tv_lv_item_message);
            tv_time = view.findViewById(R.id.tv_time_item_message);
            tv_content = view.findViewById(R.id.tv_content_item_message);
            tv_contentOffical = view.findViewById(R.id.tv_official_item_message);
            tv_topicway = view.findViewById(R.id.tv_topicway_item_message);
            tv_identify = view.findViewById(R.id.tv_identify_item_message);
            // The font helper runs once per holder for each text view, not on every bind.
            DensityUtil.setPingFangRegular(tv_name,context);
            DensityUtil.setPingFangRegular(tv_level,context);
            DensityUtil.setPingFangRegular(tv_time,context);
            DensityUtil.setPingFangRegular(tv_content,context);
            DensityUtil.setPingFangRegular(tv_contentOffical,context);
            DensityUtil.setPingFangRegular(tv_topicway,context);
            DensityUtil.setPingFangRegular(tv_identify,context);
        }
    }

    /**
     * 添加item的点击监听
     */
    public interface OnItemClickLitener {
        /**
         * onItemClick and onItemLongClick receive the whole row, onContentClick the content view
         * and onHeadViewClick the avatar; each gets the row's layout position.
         */
        void onItemClick(View view, int position);

        void onContentClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onHeadViewClick(View view, int position);
    }

    /**
     * Checked at bind time; setting it after rows are bound leaves those rows without handlers
     * until they are bound again.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

}
