/*
 * Binds the sub-forum list of one category. Each row shows the cover, name, description, member
 * and comment counts, and a follow button whose style follows the item's followed flag. Taps on
 * the cover, title, description or row report IMG_ICON with the index captured at bind time. A
 * follow tap reports JION and, when MainActivity.USER_ID is non-zero, flips the label and the
 * item's flag at once without waiting for any request. setData only swaps the list, so the caller
 * must redraw; refreshItem replaces one item and redraws only that row.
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
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;

import java.util.ArrayList;
import java.util.List;

public class OtherModelRvAdapter extends RecyclerView.Adapter<OtherModelRvAdapter.VH> {

    public static final int IMG_ICON = 1;//大图标

    public static final int BBS_CONTENT = 2;//文章

    public static final int BBS_MODEL = 3;//圈子

    public static final int SUP_ICON = 4;//人数图标

    public static final int COMMIT_ICON = 5;//评论图标

    public static final int JION = 6;//关注

    /**
     * Starts empty so getItemCount works before setData; setData stores the caller's own list, so
     * changes on either side are shared.
     */
    private List<ModelBean> data=new ArrayList<>();
    private LayoutInflater layoutInflater;

    private RvItemOnClickInterface rvItemOnClickInterface;

    private Context context;


    public OtherModelRvAdapter(Context context) {

        layoutInflater = LayoutInflater.from(context);

        this.context = context;

    }



    /**
     * position must be inside the list, since List.set throws for an index out of range; only that
     * row is rebound.
     */
    public void refreshItem(ModelBean modelBean,int position) {
        data.set(position, modelBean);
        notifyItemChanged(position);
    }
    /**
     * Sends no change notice; the fragment calls setAdapter after this to rebind all rows.
     */
    public void setData(List<ModelBean> data) {
        this.data = data;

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
            // VH is an inner class, so it reads the adapter's context here; the title gets the
            // medium face and the other text the regular one.
            DensityUtil.setPingFangMedium(big_title,context);
            DensityUtil.setPingFangRegular(user_count,context);
            DensityUtil.setPingFangRegular(commit_count,context);
            DensityUtil.setPingFangRegular(content,context);
            DensityUtil.setPingFangRegular(join,context);

        }
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.fragment_third_tab_child_one_rv_item, parent, false);

        VH vh = new VH(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {

        // The index is read once at bind time and captured by every listener, so it stays correct
        // only until the list changes and the rows are rebound.
        final int positions = holder.getAdapterPosition();
        final ModelBean modelBean = data.get(positions);
        if (modelBean != null) {
            //设置通用加载占位图
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            // Clearing the Glide request when there is no cover keeps an earlier row's image from
            // loading into this recycled view.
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
            // Only 1 gets the followed style; any other value is drawn as not followed.
            if (modelBean.getIsFollowed() == 1) {//1代表已关注 0 代表未关注
                holder.join.setText("已关注");
                holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
                holder.join.setBackgroundResource(R.drawable.bg_joined);
            } else {
                holder.join.setText("关注");
                holder.join.setTextColor(context.getResources().getColor(R.color.mode_join));
                holder.join.setBackgroundResource(R.drawable.bg_join_1);
            }

            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });
            // Empty listeners, so taps on these icons report nothing.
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
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });
            // Row taps are caught on both itemView and root_rl, and both report IMG_ICON.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions);
                }
            });
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the local flip; the flip happens only when
                    // MainActivity.USER_ID is non-zero. For example, a flag of 0 with USER_ID 5
                    // turns the label to 已关注 and sets the flag to 1, while with USER_ID 0 nothing
                    // changes.
                    rvItemOnClickInterface.RvItemOnClickListener(JION, positions);
                    if (MainActivity.USER_ID != 0) {

                        // The bean captured at bind is changed directly, so the list shared with
                        // the fragment sees the new flag without any call to refreshItem.
                        if (modelBean.getIsFollowed() == 1) {
                            holder.join.setText("关注");
                            holder.join.setTextColor(context.getResources().getColor(R.color.mode_join));
                            holder.join.setBackgroundResource(R.drawable.bg_join_1);
                            modelBean.setIsFollowed(0);
                        } else {
                            holder.join.setText("已关注");
                            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
                            holder.join.setBackgroundResource(R.drawable.bg_joined);
                            modelBean.setIsFollowed(1);
                        }
                    }

                }
            });
            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });
            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Counts the list given to setData, or the empty starting list.
        return data.size();
    }


    /**
     * 子页面item点击事件
     */
    public interface RvItemOnClickInterface {

        /**
         * mode is IMG_ICON or JION, and position is the index captured at bind time.
         */
        public void RvItemOnClickListener(int mode, int position);

    }


}
