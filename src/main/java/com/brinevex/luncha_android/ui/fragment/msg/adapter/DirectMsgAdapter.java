package com.brinevex.luncha_android.ui.fragment.msg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.msg.databean.MsgBean;

import java.util.List;

public class DirectMsgAdapter extends RecyclerView.Adapter<DirectMsgAdapter.MyViewHolder> {

    private Context context;
    private List<MsgBean> mData;

    public DirectMsgAdapter(Context context) {
        this.context = context;
    }

    public void setmData(List<MsgBean> mData) {
        this.mData = mData;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_directmsg, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final MsgBean msgBean = mData.get(position);
        if (msgBean.getUnread()>0){
            holder.tv_msgNum.setVisibility(View.VISIBLE);
            if (msgBean.getUnread()>99){
                holder.tv_msgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.x20));
            }else if (msgBean.getUnread()>9){
                holder.tv_msgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.x24));
            }else{
                holder.tv_msgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.x30));
            }
            holder.tv_msgNum.setText(msgBean.getUnread()+"");
        }else{
            holder.tv_msgNum.setVisibility(View.GONE);
        }

        RequestOptions options = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default);
        String nameStr;
        if (msgBean.getSender_info()!=null && msgBean.getSender_info().getId()!= MainActivity.USER_ID){
            Glide.with(context).load(msgBean.getSender_info().getAvatar()).apply(options).into(holder.iv_head);
            if (msgBean.getSender_info().getNickname().length()>8){
                nameStr = msgBean.getSender_info().getNickname().substring(0,8)+"...";
            }else{
                nameStr = msgBean.getSender_info().getNickname();
            }
            holder.tv_name.setText(nameStr);
        }else{
            if (msgBean.getReceiver_info()!=null){
                Glide.with(context).load(msgBean.getReceiver_info().getAvatar()).apply(options).into(holder.iv_head);
                if (msgBean.getReceiver_info().getNickname().length()>8){
                    nameStr = msgBean.getReceiver_info().getNickname().substring(0,8)+"...";
                }else{
                    nameStr = msgBean.getReceiver_info().getNickname();
                }
                holder.tv_name.setText(nameStr);
            }
        }

        holder.tv_time.setText(msgBean.getUpdate_time());
        holder.tv_content.setText(msgBean.getContent());

        if (mOnItemClickLitener != null) {
            // 如果设置了回调，则设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    return true;
                }
            });

            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onHeadViewClick(holder.itemView, pos);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        TextView tv_name;
        TextView tv_time;
        ExpressionTextView tv_content;
        TextView tv_msgNum;

        public MyViewHolder(View view) {
            super(view);
            iv_head = (ImageView) view.findViewById(R.id.iv_headportrait_item_directmsg);
            tv_name = (TextView) view.findViewById(R.id.tv_name_item_directmsg);
            tv_time = (TextView) view.findViewById(R.id.tv_time_item_directmsg);
            tv_content = (ExpressionTextView) view.findViewById(R.id.tv_content_item_directmsg);
            tv_msgNum = (TextView) view.findViewById(R.id.tv_msgnum_item_directmsg);

            DensityUtil.setPingFangMedium(tv_name,context);
            DensityUtil.setPingFangRegular(tv_time,context);
            DensityUtil.setPingFangRegular(tv_content,context);
            DensityUtil.setPingFangRegular(tv_msgNum,context);

        }
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onHeadViewClick(View view, int position);
    }


    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
