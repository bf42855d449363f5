/*
 * Binds the followed-forums list. Each row shows a forum's cover, name, description and counts,
 * and its follow button is always drawn in the followed style. Taps on the cover, title,
 * description or row report IMG_ICON to the registered callback with the index and item captured
 * at bind time. A tap on the follow button reports JOIN with the current index and item, then
 * removes that row. The callback must be set through setRvItemOnClickInterface before any tap.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;

import java.util.ArrayList;
import java.util.List;

public class FocusModelRvAdapter extends RecyclerView.Adapter<FocusModelRvAdapter.VH> {

    /**
     * Mode codes sent to the click callback; only IMG_ICON and JOIN are sent here.
     */
    public static final int IMG_ICON = 1;//大图标

    public static final int BBS_CONTENT = 2;//文章

    public static final int BBS_MODEL = 3;//圈子

    public static final int SUP_ICON = 4;//人数图标

    public static final int COMMIT_ICON = 5;//评论图标

    public static final int JOIN = 6;//关注

    /**
     * Starts empty so the list can be counted before setData; setData replaces this reference
     * rather than copying into it.
     */
    private List<ModelBean> data=new ArrayList<>();
    private LayoutInflater layoutInflater;

    private RvItemOnClickInterface rvItemOnClickInterface;

    private Context context;


    public FocusModelRvAdapter(Context context) {

        layoutInflater = LayoutInflater.from(context);

        this.context = context;

    }


    /**
     * Returns the live list, so changes made through it reach the adapter without any change
     * notice.
     */
    public List<ModelBean> getData() {
        return data;
    }

    /**
     * Positions at or past the end are ignored; for a list of 3, position 3 does nothing, and
     * position 1 leaves items 0 and 2 as the new rows 0 and 1.
     */
    public void setDeleteItem(int position) {

        if (position < data.size()) {
            data.remove(position);

            notifyItemRemoved(position);
            // The full-change notice makes every row rebind, so the positions captured by other
            // rows' click listeners are refreshed after the shift.
            notifyDataSetChanged();

        }

    }


    /**
     * Accepts null, which getItemCount counts as zero rows.
     */
    public void setData(List<ModelBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    public class VH extends RecyclerView.ViewHolder {


        public ImageView big_icon;//大图标

        public TextView big_title;//大标题

        public ImageView user_count_icon;//用户人数

        public TextView user_count;//用户人数数目

        public ImageView commit_count_icon;//用户评论

        public TextView commit_count;//用户评论数目

        public TextView content;//简介

        public TextView join;//加入

        public RelativeLayout root_rl;

        public VH(View itemView) {
            super(itemView);

            root_rl = (RelativeLayout) itemView.findViewById(R.id.root_fl);

            big_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_img_iv);
            user_count_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_join_counts_iv);
            commit_count_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_iv);

            big_title = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_title_tv);
            user_count = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_join_counts_tv);
            commit_count = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_tv);
            content = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_content_tv);
            join = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_join_tv);

        }
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.fragment_third_tab_child_one_rv_item, parent, false);

        VH vh = new VH(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // The position is fixed at bind time and captured by the click listeners, except the
        // follow button's, which reads it at tap time. It stays valid only until the list changes
        // and rows are rebound.
        final int positions = holder.getAdapterPosition();
        final ModelBean modelBean = data.get(positions);
        if (modelBean != null) {
            //设置通用加载占位图
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            // With no cover, the pending Glide request for this recycled view is cleared so an
            // image loaded for an earlier row cannot land here, and the placeholder is shown
            // instead.
            if (modelBean.getCover() != null) {
                Glide.with(context)
                        .load(modelBean.getCover())
                        .apply(requestOptions)
                        .into(holder.big_icon);
            } else {
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }

            holder.big_title.setText(modelBean.getName());
            holder.content.setText(modelBean.getDescription());
            holder.user_count.setText(String.valueOf(modelBean.getPeoples()));
            holder.commit_count.setText(String.valueOf(modelBean.getComments()));
            // Every item here is a followed forum, so the label and style are fixed rather than
            // read from the bean.
            holder.join.setText("已关注");
            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
            holder.join.setBackgroundResource(R.drawable.bg_joined);

            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions, modelBean);
                }
            });
            // These two icons get empty listeners, so taps on them report nothing.
            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions, modelBean);
                }
            });
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a tap arriving after the list has been emptied or the row removed.
                    int current = holder.getAdapterPosition();
                    if (data.size() == 0 || current == RecyclerView.NO_POSITION || current >= data.size()) {
                        return;
                    }
                    // The callback runs before the removal, so the index and the item it receives
                    // still match; removing first would shift later items down by one.
                    rvItemOnClickInterface.RvItemOnClickListener(JOIN, current, data.get(current));

                    setDeleteItem(current);

                }
            });

            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions, modelBean);

                }
            });

            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions, modelBean);

                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Zero when setData was given null.
        return data != null ? data.size() : 0;
    }


    /**
     * 子页面item点击事件
     */
    public interface RvItemOnClickInterface {

        /**
         * mode is IMG_ICON or JOIN, and modelBean is the item at position when the tap was
         * handled.
         */
        public void RvItemOnClickListener(int mode, int position, ModelBean modelBean);

    }
}
