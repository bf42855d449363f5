/*
 * Shows a chat conversation in a RecyclerView, putting messages from other users in one row layout
 * and the current user's own messages in another. getItemViewType compares each message's uid with
 * MyApplication.USER_ID to pick a type. onCreateViewHolder then inflates the matching layout and
 * holder, and onBindViewHolder hands off to a per-side bind method that fills in the time, the
 * avatar, and either an image or a text body. Taps on images, custom-typed messages and avatars go
 * to one optional OnPicClickListener, which must be set before rows are bound for them to get
 * handlers. The list passed to the constructor or to setmData is kept as given and read on every
 * bind and count.
 */
package com.brinevex.luncha_android.ui.fragment.msg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.msg.GlideRoundTransform;
import com.brinevex.luncha_android.ui.fragment.msg.databean.ChatMsgBean;

import java.util.ArrayList;
import java.util.List;

public class MsgChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; the initial empty list is replaced by whatever the constructor or setmData
     * passes, and every count and bind reads it by index.
     */
    private List<ChatMsgBean> mData = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType; only these two values are ever produced, so
     * each switch on them always matches one case.
     */
    private final int TYPE_MSG_LEFT=1;
    private final int TYPE_MSG_RIGHT=2;

    private Context context;

    /**
     * Keeps the given list reference as the data source; the context is used later for Glide
     * requests, dimension lookups and holder font setup.
     */
    public MsgChatAdapter(Context mContext, List<ChatMsgBean> mData) {
        this.context = mContext;
        this.mData = mData;
    }

    /**
     * Swaps in a new list and redraws every row; since no finer-grained notification is sent,
     * RecyclerView rebinds all visible items.
     */
    public void setmData(List<ChatMsgBean> msgData) {
        this.mData = msgData;
        notifyDataSetChanged();
    }

    /**
     * Inflates the layout for the side chosen by getItemViewType: item_leftmsg with
     * MyLeftViewHolder for type 1, item_rightmsg with MyRightViewHolder for type 2.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType){
            case TYPE_MSG_LEFT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leftmsg,parent,false);
                holder = new MyLeftViewHolder(view);
                break;
            case TYPE_MSG_RIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rightmsg,parent,false);
                holder = new MyRightViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * A message whose uid differs from MyApplication.USER_ID counts as received and goes on the
     * left; one whose uid equals it is the user's own and goes on the right. For example, with
     * USER_ID 7, a message from uid 12 gets type 1 and one from uid 7 gets type 2.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Log.i("LOG","UID="+mData.get(position).getUid()+";MyApplication.USER_ID="+MyApplication.USER_ID);
        if(mData.get(position).getUid() != MyApplication.USER_ID){
            type = TYPE_MSG_LEFT;
        }else{
            type = TYPE_MSG_RIGHT;
        }
        return type;
    }

    /**
     * Recomputes the type from the data rather than reading the holder's type, so the casts below
     * rely on the message's uid and USER_ID being unchanged since the holder was created for this
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MSG_LEFT:
                fromMsgLeftMsg((MsgChatAdapter.MyLeftViewHolder) holder, position);
                break;
            case TYPE_MSG_RIGHT:
                fromMsgRightMsg((MsgChatAdapter.MyRightViewHolder) holder, position);
                break;
        }
    }

    /**
     * Binds a received message: the time, the sender's avatar, then either a rounded image or a
     * text body, and finally click handlers if a listener is set.
     */
    private void fromMsgLeftMsg(MsgChatAdapter.MyLeftViewHolder holder, final int position) {
        final ChatMsgBean chatMsgBean = mData.get(position);
        //时间显示
        holder.tv_time_left.setVisibility(View.VISIBLE);
        holder.tv_time_left.setText(chatMsgBean.getUpdate_time());

        // The avatar loads only when both extra and sender_info exist. Otherwise any pending Glide
        // request is cleared first, so it cannot later overwrite the default head on this recycled
        // view.
        if (chatMsgBean.getExtra()!=null&&chatMsgBean.getSender_info() != null) {
            RequestOptions opitions = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
            Glide.with(context)
                    .load(chatMsgBean.getSender_info().getAvatar())
                    .apply(opitions)
                    .into(holder.iv_head_left);

        } else {
            Glide.with(context).clear(holder.iv_head_left);
            holder.iv_head_left.setImageResource(R.drawable.head_default);
        }

        // Messages whose extra type is "image" carry the image address in content; the text view
        // is hidden and the image is loaded with corners rounded by the x5 dimension.
        if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null && "image".equals(chatMsgBean.getExtra().getType())) {
            holder.tv_textContent_left.setVisibility(View.GONE);
            holder.iv_imgContent_left.setVisibility(View.VISIBLE);
            RequestOptions myOptions = new RequestOptions()
                    .transform(new GlideRoundTransform(context, context.getResources().getDimensionPixelOffset(R.dimen.x5)))
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            Glide.with(context)
                    .load(chatMsgBean.getContent())
                    .apply(myOptions)
                    .into(holder.iv_imgContent_left);
        } else {
            // Every other case, including a null extra, shows content as text in the
            // ExpressionTextView.
            holder.iv_imgContent_left.setVisibility(View.GONE);
            holder.tv_textContent_left.setVisibility(View.VISIBLE);
            if(chatMsgBean.getExtra() != null && "text".equals(chatMsgBean.getExtra().getType())){
                holder.tv_textContent_left.setText(chatMsgBean.getContent());
            }else{
                holder.tv_textContent_left.setText(chatMsgBean.getContent());
            }
        }
        //点击消息条目
        if (mOnPicClickListener != null){
            //点击图片消息
            if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null &&"image".equals(chatMsgBean.getExtra().getType())){
                // The position and bean are captured at bind time, so the callback reports the
                // index the row had when it was last bound.
                holder.iv_imgContent_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnPicClickListener.onPicClick(v,position,chatMsgBean.getContent());
                    }
                });
            }
            //点击自定义消息
            if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null &&!"image".equals(chatMsgBean.getExtra().getType())&&!"text".equals(chatMsgBean.getExtra().getType())){
                // Any type other than "image" and "text" is a custom message; tapping its text
                // passes the type and the extra's sid to onFavoriteContentclick.
                holder.tv_textContent_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnPicClickListener.onFavoriteContentclick(chatMsgBean.getExtra().getType(),chatMsgBean.getExtra().getSid(),position);
                    }
                });
            } else {
                // Removes a handler left over from an earlier custom message when this recycled
                // view now shows ordinary text or an image.
                holder.tv_textContent_left.setOnClickListener(null);
            }
            //点击头像
            holder.iv_head_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the message's uid so the listener can tell which sender's avatar was
                    // tapped.
                    mOnPicClickListener.onHeadClick(v,position,chatMsgBean.getUid());
                }
            });
        }
    }

    /**
     * Binds the user's own message the same way as the left side, except that the avatar always
     * comes from FiveTabFragment.userHeadImgPath. Every right-side row therefore shows the same
     * image, whatever sender_info holds.
     */
    private void fromMsgRightMsg(MsgChatAdapter.MyRightViewHolder holder, final int position) {
        final ChatMsgBean chatMsgBean = mData.get(position);
        //时间显示
        holder.tv_time_right.setVisibility(View.VISIBLE);
        holder.tv_time_right.setText(chatMsgBean.getUpdate_time());
        RequestOptions opitions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        Glide.with(context)
                .load(FiveTabFragment.userHeadImgPath)
                .apply(opitions)
                .into(holder.iv_head_right);

        // Same image-versus-text rule as the left side: only an extra type of "image" shows
        // content as a picture.
        if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null && "image".equals(chatMsgBean.getExtra().getType())) {
            holder.tv_textContent_right.setVisibility(View.GONE);
            holder.iv_imgContent_right.setVisibility(View.VISIBLE);
            RequestOptions myOptions = new RequestOptions()
                    .transform(new GlideRoundTransform(context, context.getResources().getDimensionPixelOffset(R.dimen.x5)))
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            Glide.with(context)
                    .load(chatMsgBean.getContent())
                    .apply(myOptions)
                    .into(holder.iv_imgContent_right);
        } else {
            holder.iv_imgContent_right.setVisibility(View.GONE);
            holder.tv_textContent_right.setVisibility(View.VISIBLE);
            if(chatMsgBean.getExtra() != null && "text".equals(chatMsgBean.getExtra().getType())){
                holder.tv_textContent_right.setText(chatMsgBean.getContent());
            }else{
                holder.tv_textContent_right.setText(chatMsgBean.getContent());
            }
        }
        //点击消息条目
        if (mOnPicClickListener!=null){
            //点击图片消息
            if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null &&"image".equals(chatMsgBean.getExtra().getType())){
                holder.iv_imgContent_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnPicClickListener.onPicClick(v,position,chatMsgBean.getContent());
                    }
                });
            }
            //点击自定义消息
            if (chatMsgBean.getExtra() != null && chatMsgBean.getExtra().getType() != null &&!"image".equals(chatMsgBean.getExtra().getType())&&!"text".equals(chatMsgBean.getExtra().getType())){
                // Custom types on the user's own messages report type and sid just as on the left
                // side.
                holder.tv_textContent_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnPicClickListener.onFavoriteContentclick(chatMsgBean.getExtra().getType(),chatMsgBean.getExtra().getSid(),position);
                    }
                });
            } else {
                holder.tv_textContent_right.setOnClickListener(null);
            }
            //点击头像
            holder.iv_head_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("LOG","click right headview");
                    mOnPicClickListener.onHeadClick(v,position,chatMsgBean.getUid());
                }
            });
        }
    }

    /**
     * Row count equals the list size, so each message maps to exactly one row.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the four views of a right-side row, looked up once when the row is inflated so binding
     * does not search the view tree again.
     */
    class MyRightViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time_right;
        ImageView iv_head_right;
        ExpressionTextView tv_textContent_right;
        ImageView iv_imgContent_right;

        public MyRightViewHolder(View view) {
            super(view);
            tv_time_right = view.findViewById(R.id.tv_time_item_rightmsg);
            iv_head_right = view.findViewById(R.id.iv_head_item_rightmsg);
            tv_textContent_right = view.findViewById(R.id.tv_txcontent_item_rightmsg);
            iv_imgContent_right = view.findViewById(R.id.iv_imgcontent_item_rightmsg);
            // The font is applied once per holder at creation, so rebinding the same holder does
            // not repeat it.
            DensityUtil.setPingFangRegular(tv_time_right,context);
            DensityUtil.setPingFangRegular(tv_textContent_right,context);
        }
    }

    /**
     * Left-side counterpart holding the same four views, looked up by item_leftmsg's ids.
     */
    class MyLeftViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time_left;
        ImageView iv_head_left;
        ExpressionTextView tv_textContent_left;
        ImageView iv_imgContent_left;

        public MyLeftViewHolder(View view) {
            super(view);
            tv_time_left = view.findViewById(R.id.tv_time_item_leftmsg);
            iv_head_left = view.findViewById(R.id.iv_head_item_leftmsg);
            tv_textContent_left = view.findViewById(R.id.tv_txcontent_item_leftmsg);
            iv_imgContent_left = view.findViewById(R.id.iv_imgcontent_item_leftmsg);
            DensityUtil.setPingFangRegular(tv_time_left,context);
            DensityUtil.setPingFangRegular(tv_textContent_left,context);
        }
    }

    /**
     * 添加item的点击监听
     */
    public interface OnPicClickListener {
        /**
         * Callbacks for image taps with the image address, custom-message taps with type and sid,
         * and avatar taps with the message's uid.
         */
        void onPicClick(View view, int position,String url);
        void onFavoriteContentclick(String type, int sid, int position);
        void onHeadClick(View view, int position,int uid);
    }

    /**
     * Read at bind time; if it is null when a row binds, that row gets none of these handlers
     * until it is bound again.
     */
    private MsgChatAdapter.OnPicClickListener mOnPicClickListener;

    /**
     * Set this before data is shown so the first bound rows receive click handlers.
     */
    public void setOnPicClickListener(MsgChatAdapter.OnPicClickListener listener){
        mOnPicClickListener = listener;
    }
}
