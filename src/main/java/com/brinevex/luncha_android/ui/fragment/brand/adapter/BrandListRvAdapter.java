/*
 * Shows a list of brands, binding each BrandListItemBean to the shared brand row layout. The
 * follow button's look follows the bean's brand_is_followed flag. Taps report through
 * RvItemOnClickInterface with only a type code and the bind-time position, so the receiver looks
 * the item up itself. The follow button reports JION first. Then, when MainActivity.USER_ID is
 * non-zero, it flips the button and the bean's flag at once, without waiting for the receiver.
 * refreshItem replaces one element and redraws only that row, and setRvItemOnClickInterface must
 * be called before any reporting tap.
 */
package com.brinevex.luncha_android.ui.fragment.brand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandListItemBean;

import java.util.ArrayList;
import java.util.List;

public class BrandListRvAdapter extends RecyclerView.Adapter<BrandListRvAdapter.VH> {

    private LayoutInflater layoutInflater;
    private List<BrandListItemBean> data = new ArrayList<>();
    private Context context;
    /**
     * Type codes for the callback's first argument; this adapter sends IMG_ICON for taps that open
     * a brand and JION for the follow button.
     */
    public static final int IMG_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int JION = 6;
    private RvItemOnClickInterface rvItemOnClickInterface;


    /**
     * A non-static inner class, so the constructor can pass the adapter's context to the
     * DensityUtil font helpers; holders are only created after the adapter constructor has stored
     * that context.
     */
    public class VH extends RecyclerView.ViewHolder {
        public RelativeLayout root_rl;
        public ImageView big_icon;
        public ImageView user_count_icon;
        public ImageView commit_count_icon;
        public TextView big_title;
        public TextView user_count;
        public TextView commit_count;
        public TextView content;
        public TextView join;
        public TextView hot_tv;

        public VH(View itemView) {
            super(itemView);
            root_rl = itemView.findViewById(R.id.root_fl);
            big_icon = itemView.findViewById(R.id.third_tab_child_one_item_img_iv);
            user_count_icon = itemView.findViewById(R.id.third_tab_child_one_item_join_counts_iv);
            commit_count_icon = itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_iv);
            big_title = itemView.findViewById(R.id.third_tab_child_one_item_title_tv);
            user_count = itemView.findViewById(R.id.third_tab_child_one_item_join_counts_tv);
            commit_count = itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_tv);
            content = itemView.findViewById(R.id.third_tab_child_one_item_content_tv);
            join = itemView.findViewById(R.id.third_tab_child_one_item_join_tv);
            hot_tv = itemView.findViewById(R.id.brand_list_hot_tv);
            DensityUtil.setPingFangMedium(big_title, context);
            DensityUtil.setPingFangRegular(user_count, context);
            DensityUtil.setPingFangRegular(commit_count, context);
            DensityUtil.setPingFangRegular(content, context);
            DensityUtil.setPingFangRegular(join, context);
        }
    }


    public BrandListRvAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }


    public void refreshItem(BrandListItemBean modelBean, int positon) {
        // List.set throws IndexOutOfBoundsException when positon is negative or not below the
        // size; notifyItemChanged rebinds only that row, so passing 2 rebinds the third row with
        // the new bean.
        data.set(positon, modelBean);
        notifyItemChanged(positon);
    }


    public void setData(List<BrandListItemBean> data) {
        // Keeps the caller's list object itself; a null list gives zero rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    /**
     * Passes no bean, so the receiver reads the item at index i from its own copy of the list.
     */
    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int type, int i);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(R.layout.item_fragment_brand_list_rv, parent, false);
        VH vh = new VH(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Read once per bind and captured by every tap listener, the follow button included; it
        // stays unchanged until this row is bound again.
        final int positions = holder.getAdapterPosition();
        final BrandListItemBean modelBean = this.data.get(positions);
        // Guards against a null bean because this log runs before the null check below.
        Log.i("FocusModelRvAdapter", ">>>cover:" + (modelBean != null ? modelBean.getBrand_logo() : null));
        if (modelBean != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            // With no logo, clearing cancels any pending load on a recycled holder so an older
            // image cannot replace the default one later.
            if (modelBean.getBrand_logo() != null) {
                Glide.with(context)
                        .load(modelBean.getBrand_logo())
                        .apply(requestOptions)
                        .into(holder.big_icon);
            } else {
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }
            Log.i("FocusModelRvAdapter", ">>>cover:" + modelBean.getBrand_logo());
            holder.big_title.setText(modelBean.getBrand_name());
            holder.content.setText(modelBean.getBrand_desc());
            holder.user_count.setText(String.valueOf(modelBean.getBrand_peoples()));
            holder.commit_count.setText(String.valueOf(modelBean.getBrand_comments()));
            holder.hot_tv.setText(String.valueOf(modelBean.getBrand_heat()));
            // Only the value 1 counts as followed; any other value, such as 0 or 2, gets the
            // unfollowed label, color and background.
            if (modelBean.getBrand_is_followed() == 1) {
                holder.join.setText("已关注");
                holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
                holder.join.setBackgroundResource(R.drawable.bg_joined);
            } else {
                holder.join.setText("关注");
                holder.join.setTextColor(context.getResources().getColor(R.color.mode_join));
                holder.join.setBackgroundResource(R.drawable.bg_join_1);
            }
            //img_icon
            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });

            //user_count
            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                // Even an empty listener makes the icon clickable, so a tap on it is consumed
                // there instead of opening the brand.
                @Override
                public void onClick(View view) {
                }
            });

            //commit_count
            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });

            // Taps that land outside views with their own listeners report IMG_ICON for this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });

            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before the local toggle, so the receiver sees the flag as
                    // it was before the tap.
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(JION, positions);
                    // With USER_ID 0 only the callback runs and the button stays as it was.
                    // Otherwise modelBean is the same object held in data, so the flipped flag
                    // survives a rebind. For example, flag 1 becomes 0, and the row later binds
                    // with the unfollowed look.
                    if (MainActivity.USER_ID != 0) {
                        if (modelBean.getBrand_is_followed() == 1) {
                            holder.join.setText("关注");
                            holder.join.setTextColor(context.getResources().getColor(R.color.mode_join));
                            holder.join.setBackgroundResource(R.drawable.bg_join_1);
                            modelBean.setBrand_is_followed(0);
                        } else {
                            holder.join.setText("已关注");
                            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
                            holder.join.setBackgroundResource(R.drawable.bg_joined);
                            modelBean.setBrand_is_followed(1);
                        }
                    }
                }
            });
            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }
            });

            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero when setData was given null, so no bind runs.
        return data != null ? data.size() : 0;
    }
}
