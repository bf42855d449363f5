/*
 * Binds a list of CourseBean items to RecyclerView rows showing a Glide-loaded cover, a title, an
 * address and a view count, with optional click and long-click callbacks. The list comes in
 * through setData and the listener through setOnItemClickListener. Set the listener before rows
 * are bound, because onBindViewHolder attaches handlers only when one is present.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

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
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class CourseContentAdapter extends RecyclerView.Adapter<CourseContentAdapter.MyViewHolder> {
    private List<CourseBean> mData = new ArrayList<>();
    private Context context;

    public CourseContentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and redraws all rows; a null list shows zero rows because
     * getItemCount checks for it.
     */
    public void setData(List<CourseBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the item its RecyclerView layout
        // params without adding the view to the parent here.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coursecontent, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        CourseBean courseBean = mData.get(position);
        // The same banner drawable serves as the placeholder while loading and as the image shown
        // when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.load_default_banner)
                .placeholder(R.drawable.load_default_banner);
        Glide.with(context)
                .load(courseBean.getCover())
                .apply(requestOptions)
                .into(holder.iv_show);
        holder.tv_title.setText(courseBean.getTitle());
        holder.tv_address.setText(courseBean.getAddress());
        // String.valueOf turns the count into text, since setText with an int would look it up as
        // a string resource id.
        holder.tv_seeNum.setText(String.valueOf(courseBean.getView()));
        //如果设置了click监听，则为item注册监听器
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured in onBindViewHolder,
                    // so it stays correct after items shift without a rebind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire on release.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_address;
        private TextView tv_seeNum;
        private ImageView iv_show;
        private TextView tv_price; //暂时没有课程价格

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title_item_course);
            tv_address = itemView.findViewById(R.id.tv_address_item_course);
            tv_seeNum = itemView.findViewById(R.id.tv_seenum_item_course);
            iv_show = itemView.findViewById(R.id.iv_show_item_course);
            tv_price = itemView.findViewById(R.id.tv_price_item_course);
            //设置字体
            DensityUtil.setPingFangRegular(tv_title, context);
            DensityUtil.setPingFangRegular(tv_address, context);
            DensityUtil.setPingFangRegular(tv_seeNum, context);
        }
    }

    /********************* 设置item点击监听 ***********/
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Takes effect for rows bound afterwards; rows already bound keep whatever handlers they had.
     */
    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;

    }
}
