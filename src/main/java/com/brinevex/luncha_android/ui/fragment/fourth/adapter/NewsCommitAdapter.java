/*
 * Shows a list of comment beans in a RecyclerView. Each row shows the comment text, the favorite
 * and reply counts, the author's avatar, name and level, the time, and a praise icon. setDatas
 * replaces the whole list and redraws every row. onBindViewHolder reads the bean at the row's
 * position and wires three tap targets to one OnItemClickListener, passing a mode constant and
 * that position. A tap on the praise icon flips the bean's is_praised flag and its icon before the
 * listener is called, so the listener sees the new state. The counts are not changed here.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsComBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */

public class NewsCommitAdapter extends RecyclerView.Adapter<MyViewHolder>{

    /**
     * These values arrive as the mode argument of OnItemClick: tapping the content gives
     * REPLY_MODE, the praise icon gives SUB_MODE and the comment icon gives COM_MODE.
     */
    public static final int REPLY_MODE = 0;
    public static final int SUB_MODE = 1;
    public static final int COM_MODE = 2;

    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty so getItemCount returns 0 before setDatas runs. setDatas keeps the caller's
     * list itself, not a copy, and that list must not be null.
     */
    private List<NewsDetailsComBean> datas=new ArrayList<>();
    public NewsCommitAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void OnItemClick(int mode, int position);//mode:0回复，1点赞，2评论
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<NewsDetailsComBean> list){
        this.datas = list;
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view=layoutInflater.inflate(R.layout.item_news_commit,parent,false);
        return new MyViewHolder(view, context);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
    holder.content_tv.setText(datas.get(position).getContent());
        holder.sub_count_tv.setText(String.valueOf(datas.get(position).getFavorite()));
        holder.com_count_tv.setText(String.valueOf(datas.get(position).getReply()));

        // circleCropTransform makes the avatar render as a circle.
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
    // Avatar, nickname and level are set only when user info is present. When it is null, these
    // three views are cleared.
    if (datas.get(position).getUser_info()!=null){
        Glide.with(context).load(datas.get(position).getUser_info().getAvatar()).apply(requestOptions).into(holder.head_icon);
        holder.user_name_tv.setText(datas.get(position).getUser_info().getNickname());
        holder.user_lv_tv.setText("LV." + String.valueOf(datas.get(position).getUser_info().getLevel()));
    } else {
        // A recycled holder may still show an earlier row's avatar. Clearing it also cancels any
        // load still pending for this view.
        Glide.with(context).clear(holder.head_icon);
        holder.user_name_tv.setText("");
        holder.user_lv_tv.setText("");
    }
        holder.time_tv.setText(datas.get(position).getCreate_time());

        // Only the value 1 shows the praised icon. Any other value shows the unpraised one.
        if (datas.get(position).getis_praised() == 1) {//1.已点赞；0.未点赞
            holder.sub_iv.setImageResource(R.mipmap.news_icon_click);
        } else {
            holder.sub_iv.setImageResource(R.mipmap.sup_icon);
        }

        // The position captured here is the one the row had at bind time, not where the row may
        // have moved since.
        holder.content_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(REPLY_MODE, position);
                }
            }
        });

        holder.sub_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The flip happens only when a listener is set; otherwise the tap does
                    // nothing. For example, with is_praised 1, the flag becomes 0, the icon
                    // becomes sup_icon, and then OnItemClick(SUB_MODE, position) is called.
                    if (datas.get(position).getis_praised() == 1) {//1.已点赞；0.未点赞
                        holder.sub_iv.setImageResource(R.mipmap.sup_icon);//未点赞
                        datas.get(position).setis_praised(0);
                    } else {
                        datas.get(position).setis_praised(1);//已点赞
                        holder.sub_iv.setImageResource(R.mipmap.news_icon_click);
                    }
                    onItemClickListener.OnItemClick(SUB_MODE, position);

                }
            }
        });


        holder.com_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(COM_MODE, position);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }


}
