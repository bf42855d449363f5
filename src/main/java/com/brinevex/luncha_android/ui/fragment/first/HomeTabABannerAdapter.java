/*
 * Binds a list of AdvertListBean items to full-size banner pages. Each page loads the picture with
 * Glide and shows the title, and clicks are reported through RvItemOnClickInterface with the
 * item's index. setData swaps the list without notifying anyone, and getItemCount treats a null
 * list as empty.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.content.Context;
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
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AdvertListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 首页轮播图-adapter，每页一张广告图和标题
 */
public class HomeTabABannerAdapter extends RecyclerView.Adapter<HomeTabABannerAdapter.VH> {

    /**
     * Starts empty so the count is 0 before setData; setData keeps the caller's list itself, not a
     * copy.
     */
    private List<AdvertListBean> data = new ArrayList<>();
    /**
     * May stay null, in which case clicks are ignored.
     */
    private RvItemOnClickInterface rvItemOnClickInterface;
    private LayoutInflater layoutInflater;
    private Context context;

    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int position);
    }

    public HomeTabABannerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 只替换数据，由BannerLayout.setAdapter刷新
     */
    public void setData(List<AdvertListBean> data) {
        this.data = data;
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_banner_tab_first, parent, false);
        // 每一项占满整个轮播区域
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        AdvertListBean advert = data.get(position);
        // The default banner shows while loading and when loading fails; centerCrop fills the page
        // and trims the overflow.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.load_default_banner)
                .placeholder(R.drawable.load_default_banner);
        Glide.with(context).load(advert.getPicture()).apply(requestOptions).into(holder.img);
        holder.title.setText(advert.getTitle());
        // A new listener is set on each bind, replacing the one from the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time instead of using position, because items can move after
                // binding; NO_POSITION means the holder no longer maps to an item.
                int adapterPosition = holder.getAdapterPosition();
                if (rvItemOnClickInterface != null && adapterPosition != RecyclerView.NO_POSITION) {
                    rvItemOnClickInterface.RvItemOnClickListener(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;

        public VH(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.iv_show_banner_tab_first);
            title = itemView.findViewById(R.id.tv_maintitle_banner_tab_first);
            // The font is set once per holder at creation, not on every bind.
            DensityUtil.setPingFangMedium(title, context);
        }
    }
}
