/*
 * Feeds a RecyclerView with course cards. setData swaps in a list and forces a full redraw, and
 * onCreateViewHolder inflates one card layout per row. The holder looks up its views and applies
 * fonts once per inflated view, and onBindViewHolder fills cover, title, address, price and view
 * count for a position. Click and long-click listeners are attached only when a listener is
 * registered at bind time, so setOnItemClickListener should be called before the data arrives.
 */
package com.brinevex.luncha_android.ui.fragment.third;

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
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.CourseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三栏课堂fragment的自定义recyclerview适配器
 */
public class CourseContentAdapter extends RecyclerView.Adapter<CourseContentAdapter.MyViewHolder> {
    private List<CourseBean> mData = new ArrayList<>();
    private Context context;


    public CourseContentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than copying it. A null list is tolerated by
     * getItemCount, which then reports zero rows.
     */
    public void setData(List<CourseBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coursecontent, parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CourseBean homePageCourseCardBean = mData.get(position);
        Glide.with(context).load(homePageCourseCardBean.getCover()).into(holder.iv_show);
        holder.tv_title.setText(homePageCourseCardBean.getTitle());
        holder.tv_address.setText(homePageCourseCardBean.getAddress());
        // A price of zero shows the free label; any other value, e.g. 25, is shown as ¥25 with the
        // currency sign prepended.
        if (homePageCourseCardBean.getPrice() != 0){
            holder.tv_price.setText(String.valueOf("¥"+homePageCourseCardBean.getPrice()));
        }else {
            holder.tv_price.setText("免费");
        }
        holder.tv_seeNum.setText(String.valueOf(homePageCourseCardBean.getView()));

        if(mOnItemClickListener!=null){
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time instead of capturing the bound
                    // position, so the index stays right after items shift without a rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView,pos);
                    // Returning true consumes the long press so the click does not also fire.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0:mData.size();
    }

    /**
     * Caches a row's child views so binding needs no repeated lookups. Fonts are set here once per
     * inflated view instead of on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_address, tv_seeNum, tv_price;
        private ImageView iv_show;
        public MyViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title_item_course);
            tv_address = view.findViewById(R.id.tv_address_item_course);
            tv_seeNum = view.findViewById(R.id.tv_seenum_item_course);
            iv_show = view.findViewById(R.id.iv_show_item_course);
            tv_price = view.findViewById(R.id.tv_price_item_course);

            DensityUtil.setPingFangRegular(tv_title,context);
            DensityUtil.setPingFangRegular(tv_address,context);
            DensityUtil.setPingFangRegular(tv_seeNum,context);
            DensityUtil.setPingFangMedium(tv_price,context);

        }
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
        void onItemLongClick(View view , int position);
    }
    private OnItemClickListener mOnItemClickListener;

    /**
     * Affects rows bound after this call; rows already on screen keep whatever listeners they had
     * until they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
}
