/*
 * Holds the views of one comment row so the adapter can fill them on each bind without looking
 * them up again. The text views get their PingFang typefaces once, when the holder is created.
 * NewsCommitAdapter creates the holder with its own Context and sets the fields in
 * onBindViewHolder.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;

class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView user_name_tv, user_lv_tv, time_tv, sub_count_tv, com_count_tv, content_tv, identify_tv;
    public ImageView head_icon,sub_iv, com_iv;
    /**
     * mContext is used only for the typeface calls and is not stored. Each ID must exist in
     * item_news_commit, or the matching field is null and binding fails.
     */
    public MyViewHolder(View itemView, Context mContext) {
        super(itemView);

        head_icon = (ImageView) itemView.findViewById(R.id.news_commit_head_icon_iv);
        sub_iv =  (ImageView) itemView.findViewById(R.id.news_commit_sub_iv);
        com_iv =  (ImageView) itemView.findViewById(R.id.news_commit_com_iv);
        user_name_tv = (TextView) itemView.findViewById(R.id.news_commit_name_tv);
        user_lv_tv = (TextView) itemView.findViewById(R.id.news_commit_lv_tv);
        time_tv = (TextView) itemView.findViewById(R.id.news_time_tv);
        sub_count_tv = (TextView) itemView.findViewById(R.id.news_commit_sub_count_tv);
        com_count_tv = (TextView) itemView.findViewById(R.id.news_commit_com_count_tv);
        content_tv = (TextView) itemView.findViewById(R.id.news_commit_content_tv);
        identify_tv = (TextView) itemView.findViewById(R.id.tv_identify_news_commit);

        // Typefaces are set here rather than at bind time because a holder is reused across rows
        // and keeps them. The three image views take no typeface.
        DensityUtil.setPingFangMedium(user_name_tv, mContext);
        DensityUtil.setPingFangRegular(user_lv_tv, mContext);
        DensityUtil.setPingFangRegular(time_tv, mContext);
        DensityUtil.setPingFangRegular(content_tv, mContext);
        DensityUtil.setPingFangRegular(com_count_tv, mContext);
        DensityUtil.setPingFangRegular(sub_count_tv, mContext);
        DensityUtil.setPingFangRegular(identify_tv, mContext);
    }
}
