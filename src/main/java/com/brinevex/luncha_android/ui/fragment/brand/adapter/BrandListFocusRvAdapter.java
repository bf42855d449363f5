/*
 * Shows the user's followed brands as a list of rows, binding each BrandListItemBean to the shared
 * brand row layout. Taps on the logo, title, description or row body report IMG_ICON, the
 * bind-time position and the bean through RvItemOnClickInterface. A tap on the follow button
 * reports JOIN with the current position and then removes that row. The list is the one passed to
 * setData, so a removal also changes the caller's list. setRvItemOnClickInterface must be called
 * before any reporting tap, because those listeners call the interface without a null check.
 */
package com.brinevex.luncha_android.ui.fragment.brand.adapter;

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
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的品牌
 */

public class BrandListFocusRvAdapter extends RecyclerView.Adapter<BrandListFocusRvAdapter.VH> {

    private LayoutInflater layoutInflater;
    private List<BrandListItemBean> data = new ArrayList<>();
    private Context context;
    /**
     * Type codes passed as the first argument of the click callback; this adapter sends IMG_ICON
     * for taps that open a brand and JOIN for the follow button.
     */
    public static final int IMG_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int JOIN = 6;
    private RvItemOnClickInterface rvItemOnClickInterface;


    /**
     * Looks up the row's views once per inflated row, so each bind only sets values and listeners.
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
            root_rl = (RelativeLayout) itemView.findViewById(R.id.root_fl);
            big_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_img_iv);
            user_count_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_join_counts_iv);
            commit_count_icon = (ImageView) itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_iv);
            big_title = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_title_tv);
            user_count = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_join_counts_tv);
            commit_count = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_tv);
            content = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_content_tv);
            join = (TextView) itemView.findViewById(R.id.third_tab_child_one_item_join_tv);
            hot_tv = itemView.findViewById(R.id.brand_list_hot_tv);
        }
    }


    public BrandListFocusRvAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Returns the live list, not a copy; a change made through it shows on screen only after a
     * notify call.
     */
    public List<BrandListItemBean> getData() {
        return data;
    }

    public void setDeleteItem(int i) {
        // Indexes at or past the end are ignored. notifyItemRemoved lets the list animate the
        // removal, and the full refresh after it rebinds the remaining rows so each one re-reads
        // its adapter position for its tap listeners. For example, removing row 1 of 3 moves the
        // old row 2 to index 1.
        if (i < data.size()) {
            data.remove(i);
            notifyItemRemoved(i);
            notifyDataSetChanged();
        }
    }


    public void setData(List<BrandListItemBean> data) {
        // Keeps the caller's list object itself, so setDeleteItem later removes from that same
        // list; a null list gives zero rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    /**
     * Receives the tap type, the row index and that row's bean, so the receiver need not look the
     * item up again.
     */
    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int type, int i, BrandListItemBean modelBean);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent only
        // supplies layout params.
        View view = this.layoutInflater.inflate(R.layout.item_fragment_brand_list_rv, parent, false);
        VH vh = new VH(view);

        return vh;

    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Read once per bind and captured by the listeners below, except the follow button's,
        // which reads the position at tap time. It stays fixed until this row
        // is bound again.
        final int positions = holder.getAdapterPosition();
        final BrandListItemBean modelBean = this.data.get(positions);
        if (modelBean != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            if (modelBean.getBrand_logo() != null) {
                Glide.with(context)
                        .load(modelBean.getBrand_logo())
                        .apply(requestOptions)
                        .into(holder.big_icon);
            } else {
                // Clearing cancels any load still pending on a recycled holder, so an earlier
                // row's logo cannot land here after the default image is set.
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }
            holder.big_title.setText(modelBean.getBrand_name());
            if (modelBean.getBrand_desc() != null) {
                holder.content.setText(modelBean.getBrand_desc());
            } else {
                // Empty text replaces a null description so a recycled row never keeps the
                // previous brand's text.
                holder.content.setText("");
            }
            holder.user_count.setText(String.valueOf(modelBean.getBrand_peoples()));
            holder.commit_count.setText(String.valueOf(modelBean.getBrand_comments()));
            // Every row here is a followed brand, so the button always gets the followed label,
            // color and background.
            holder.join.setText("已关注");
            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
            holder.join.setBackgroundResource(R.drawable.bg_joined);
            holder.hot_tv.setText(String.valueOf(modelBean.getBrand_heat()));

            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListFocusRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions, modelBean);
                }
            });


            // Even an empty listener makes the icon clickable, so a tap on it is consumed there
            // and does not reach the row's open callback.
            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListFocusRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions, modelBean);
                }
            });
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int current = holder.getAdapterPosition();
                    // The checks skip a tap on a row that is being removed or has gone stale
                    // (NO_POSITION or an index past the end). The callback gets the bean before
                    // setDeleteItem removes it, so the receiver can still read the brand being
                    // unfollowed.
                    if (data.size() != 0 && current != RecyclerView.NO_POSITION && current < data.size()) {
                        BrandListFocusRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(JOIN, current, data.get(current));
                        setDeleteItem(current);
                    }

                }
            });

            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListFocusRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions, modelBean);
                }
            });

            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrandListFocusRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, positions, modelBean);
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
