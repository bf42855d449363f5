/*
 * Shows SevenNewsBean messages grouped by day. Each row shows the clock part of update_time, plus
 * a day header whenever its date part differs from the row before it. setmData replaces the list
 * and redraws every row, while refreshItem swaps one bean and redraws only that row. Content
 * marked important gets its own text color. Clicks, long clicks and share taps go to an optional
 * OnItemClickListener, which receives the holder's layout position at the moment of the tap.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.SevenNewsBean;

import java.util.ArrayList;
import java.util.List;

public class SevenMsgContentAdapter extends RecyclerView.Adapter<SevenMsgContentAdapter.MyViewHolder> {
    private List<SevenNewsBean> mData = new ArrayList<>() ;
    private String time_day = "";
    //  判断是上滑加载更多还是下滑刷新
    private boolean isDownScroll = true ;
    public void setmData(List<SevenNewsBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();

    }
    public void setIsDownScroll(boolean isDownScroll){
        this.isDownScroll = isDownScroll ;
    }
    /**
     * postion must be between 0 and size-1, or List.set throws IndexOutOfBoundsException.
     */
    public void refreshItem(SevenNewsBean data, int postion) {
        mData.set(postion,data);
        notifyItemChanged(postion);
    }
    private Context context;
    public SevenMsgContentAdapter(Context context){
        this.context = context;
    }
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msgcontent_seven, parent, false));
        return holder;
    }
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final SevenNewsBean sevenNewsBean = mData.get(position);
        // update_time is split on spaces: index 0 is taken as the day and index 1 as the time. The
        // value must contain a space, or time[1] throws ArrayIndexOutOfBoundsException.
        String[] time = sevenNewsBean.getUpdate_time().split(" ");
        holder.tv_time.setText(time[1]);
        Log.i("LOG","time0="+time[0]+";time2="+time[1]+";time_day="+time_day+";time_day==?"+time_day.equals(time[0])+";position="+position);
        // 日期与上一条不同时显示日期栏
        if (position==0) {
            holder.tv_time_day.setText(time[0]);
            holder.rl_time.setVisibility(View.VISIBLE);
        }   else {
            // Only the previous row is compared, so the list must be ordered by date for each day
            // to get a single header. For example, with dates A, A, B the headers show at rows 0
            // and 2. With A, B, A they show at all three rows.
            if (!mData.get(position-1).getUpdate_time().split(" ")[0].equals(time[0])){
                holder.tv_time_day.setText(time[0]);
                holder.rl_time.setVisibility(View.VISIBLE);
            } else {
                // GONE is set explicitly because a recycled holder may still carry VISIBLE from an
                // earlier row.
                holder.rl_time.setVisibility(View.GONE);
            }
        }
        // Concatenating with an empty string turns the reply count into text.
        holder.tv_commentsNum.setText(""+sevenNewsBean.getReply());
        holder.tv_content.setText(sevenNewsBean.getContent());
        // The value 1 selects color_text_important, and any other value selects user_name. Both
        // branches set a color because recycled views keep their last one.
        if (sevenNewsBean.getImportant()==1){
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.color_text_important));
        } else {
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.user_name));
        }

        // Listeners are attached only when a listener was set before binding. Rows bound earlier
        // stay without handlers until they are bound again.
        if (mOnItemClickListener != null) {//点击事件
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {//点击item
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, not the position captured at bind, so
                    // it matches where the row is now.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {//长按
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press so the click does not also fire.
                    return true;
                }
            });
            // The tap is taken on ll_share, but the listener is handed tv_share as its view.
            holder.ll_share.setOnClickListener(new View.OnClickListener() {//分享
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onShareViewClick(holder.tv_share, pos);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Non-static inner class so the constructor can use the adapter's context for the typeface
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_time;
        TextView tv_time_day,tv_time,tv_content,tv_share,tv_commentsNum;
        LinearLayout ll_share;
        ImageView iv_share;
        public MyViewHolder(View view) {
            super(view);
            rl_time = view.findViewById(R.id.rl_time_item_msgcontent_seven);
            tv_time_day = view.findViewById(R.id.tv_time_day_item_msgcontent_seven);
            tv_time = view.findViewById(R.id.tv_time_item_msgcontent_seven);
            tv_content = view.findViewById(R.id.tv_content_item_msgcontent_seven);
            iv_share =  view.findViewById(R.id.iv_share_item_msgcontent_seven);
            tv_share = view.findViewById(R.id.tv_share_item_msgcontent_seven);
            tv_commentsNum = view.findViewById(R.id.tv_commentsnum_item_msgcontent_seven);
            ll_share =  view.findViewById(R.id.ll_share_item_msgcontent_seven);
            DensityUtil.setPingFangMedium(tv_time_day,context);
            DensityUtil.setPingFangMedium(tv_time,context);
            DensityUtil.setPingFangRegular(tv_content,context);
            DensityUtil.setPingFangRegular(tv_share,context);
            DensityUtil.setPingFangRegular(tv_commentsNum,context);



        }
    }
    private OnItemClickListener mOnItemClickListener;
    //暴露接口
    public interface OnItemClickListener {
        /**
         * Called when the row itself is tapped.
         */
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onShareViewClick(View view,int position);
    }
    /**
     * Set this before the rows are bound, because onBindViewHolder attaches handlers only when the
     * listener is already present.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
