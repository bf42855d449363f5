/*
 * Binds a list of activity items into rows of the item_dynamic layout for a RecyclerView, with a
 * click callback interface. Every row shows the same avatar and nickname from one user object,
 * then its own time and remark text. The item's model string picks the layout: a topic or article
 * shows its own title and description, while a comment or praise shows the quoted root post plus
 * optional text, picture and voice parts. Click, long-press, voice and quote listeners are
 * attached during binding, and only when a listener was registered before that row was bound. Each
 * listener reports back a post type and id taken from the item.
 */
package com.brinevex.luncha_android.ui.fragment.first.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DynamicData;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;

import java.util.List;

/**
 * 动态适配器
 */

public class DynamicAdapter  extends RecyclerView.Adapter<DynamicAdapter.MyViewHolder> {

    /**
     * The caller's list is held by reference. Row count and each binding read from it directly.
     */
    private List<DynamicData> mData;
    /**
     * Supplies the avatar and nickname for every row. When null, those header views are left as
     * they were.
     */
    private UserInfBean userInfBean;
    private Context context;


    /**
     * Stores the list, the context used for inflating, fonts and Glide, and the user whose header
     * fills each row.
     */
    public DynamicAdapter(List<DynamicData> mData, Context context,UserInfBean userInfBean) {
        this.mData = mData;
        this.context = context;
        this.userInfBean = userInfBean;
    }


    /**
     * Swaps in a new list reference and redraws every row, since notifyDataSetChanged gives no
     * finer range.
     */
    public void setData(List<DynamicData> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    //条目点击监听
    private OnItemClickListener mOnItemClickListener;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Holders are recycled, so the divider must be hidden again on every row but the first.
        // Otherwise a holder that once showed row 0 would keep its line.
        if (position == 0) {      //第一条数据加分割线
            holder.viewLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewLine.setVisibility(View.GONE);
        }

        // A null entry skips all content binding. The listener section below still runs for it.
        final DynamicData dynamicData = mData.get(position);
        if (dynamicData != null) {
            // When info or its root is missing, every optional part is hidden first. The model
            // branches below then re-show only what they need.
            if (dynamicData.getInfo() == null || dynamicData.getInfo().getRoot() == null) {//这代表着帖子
                holder.ll_replyParent.setVisibility(View.GONE);
                holder.ll_send.setVisibility(View.GONE);
                holder.tv_commentContent.setVisibility(View.GONE);
                holder.iv_content.setVisibility(View.GONE);
                holder.ll_sound.setVisibility(View.GONE);
            }
            // 状态复原
            holder.ib_sound.setImageResource(R.mipmap.play_voice);
            // Avatars are cropped to a circle, and head_default stands in both while loading and
            // on failure.
            RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default);
            if (userInfBean != null){
                Glide.with(context).load(userInfBean.getAvatar()).apply(requestOptions).into(holder.iv_head);
                // Names over 8 characters are cut. A 10-character name shows its first 8 plus
                // "...", and an 8-character name is shown whole.
                if (userInfBean.getNickname().length() > 8){
                    holder.tv_dynamicName.setText(userInfBean.getNickname().substring(0,8)+"...");
                }else {
                    holder.tv_dynamicName.setText(userInfBean.getNickname());
                }
            }
            // The remark is set here for every model. Praise items with a type overwrite it below
            // with a suffix appended.
            holder.tv_time.setText(dynamicData.getCreate_time());
            holder.tv_dynamic.setText(dynamicData.getRemark());
            /*
             *动态四个模块：动态展示的是谁创建的、文章、评论、赞
             */
//            1、文章、帖子
            if (dynamicData.getModel().equals("topic") || dynamicData.getModel().equals("article")) {
                // A topic or article shows only the self-post block, so all reply parts are
                // hidden.
                holder.ll_replyParent.setVisibility(View.GONE);
                holder.iv_content.setVisibility(View.GONE);
                holder.tv_commentContent.setVisibility(View.GONE);
                holder.ll_sound.setVisibility(View.GONE);

                holder.ll_send.setVisibility(View.VISIBLE);
                // Title and description are filled only when info exists.
                if (dynamicData.getInfo() != null) {
                    holder.tv_sendTitleSelf.setText(dynamicData.getInfo().getTitle());
                    holder.tv_sendContentSelf.setText(dynamicData.getInfo().getDescription());
                }
            } else if (dynamicData.getModel().equals("article_comment") || dynamicData.getModel().equals("topic_comment") || dynamicData.getModel().equals("praise")){
                //            2、文章评论、帖子评论、赞
                Log.i("LOG", "root=" + ";postion=" + position);
                // A praise reuses the comment layout below; only the action text changes, with a
                // suffix chosen by the praise type. A comment without info takes the same empty
                // row as a praise without one.
                if (dynamicData.getInfo() == null || dynamicData.getModel().equals("praise")){       //赞的展现形式
                    if (dynamicData.getInfo() !=null && dynamicData.getInfo().getType() !=null){
                        // The string switch compares with equals and is protected from null by the
                        // check above. For example, a remark "X" with type "praise_topic" becomes
                        // "X帖子", and any unlisted type falls to the default "评论" suffix.
                        switch (dynamicData.getInfo().getType()){
                            case "praise_article":
                                holder.tv_dynamic.setText(dynamicData.getRemark() + "文章");
                                break;
                            case "praise_topic":
                                holder.tv_dynamic.setText(dynamicData.getRemark() + "帖子");

                                break;
                            case "praise_article_comment":
                                holder.tv_dynamic.setText(dynamicData.getRemark() + "文章评论");
                                break;
                            case "praise_topic_comment":
                                holder.tv_dynamic.setText(dynamicData.getRemark() + "帖子评论");
                                break;
                            default:
                                holder.tv_dynamic.setText(dynamicData.getRemark() + "评论");
                                break;
                        }
                    }else {
                        // An item with no info, or a praise with no type, hides the reply parts and
                        // drops the listeners of its previous binding, then returns here.
                        holder.ll_replyParent.setVisibility(View.GONE);
                        holder.ll_send.setVisibility(View.GONE);
                        holder.tv_commentContent.setVisibility(View.GONE);
                        holder.iv_content.setVisibility(View.GONE);
                        holder.ll_sound.setVisibility(View.GONE);
                        // The early return below skips the listener section, so listeners left
                        // from the holder's previous item are cleared here instead.
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setOnLongClickListener(null);
                        holder.ib_sound.setOnClickListener(null);
                        holder.ll_replyParent.setOnClickListener(null);
                        return;
                    }
                }

                // Reached by comments that have info and by praises that have a type.
                holder.ll_send.setVisibility(View.GONE);
                holder.ll_replyParent.setVisibility(View.VISIBLE);
                // Info is known to be non-null here because of the check above.
                if (dynamicData.getInfo().getRoot() != null) {
                    if (dynamicData.getInfo().getRoot().getUser_info() != null) {
                        // The author prefix is written only when the root carries user info. The
                        // root title is written regardless.
                        holder.tv_sendName.setText(dynamicData.getInfo().getRoot().getUser_info().getNickname()+"发表于");
                    }
                    holder.tv_sendContent.setText(dynamicData.getInfo().getRoot().getTitle());
                }
                // Null and empty content both hide the comment text.
                if (dynamicData.getInfo().getContent() != null && !dynamicData.getInfo().getContent().equals("")) {
                    holder.tv_commentContent.setVisibility(View.VISIBLE);
                    holder.tv_commentContent.setText(dynamicData.getInfo().getContent());
                } else {
                    holder.tv_commentContent.setVisibility(View.GONE);
                }
                // The reply picture loads with Glide's default options, without the circle crop
                // used for avatars.
                if (dynamicData.getInfo().getPicture() != null && !dynamicData.getInfo().getPicture().equals("")) {
                    holder.iv_content.setVisibility(View.VISIBLE);
                    Glide.with(context).load(dynamicData.getInfo().getPicture()).into(holder.iv_content);
                } else {
                    holder.iv_content.setVisibility(View.GONE);
                }
                // The voice row appears only for a non-empty voice URL. Its duration text is
                // handled separately.
                if (dynamicData.getInfo().getVoice() != null && !dynamicData.getInfo().getVoice().equals("")) {
                    holder.ll_sound.setVisibility(View.VISIBLE);
                    // A voice_time of 0 clears the text; for example, 12 is
                    // shown as 12″.
                    if (dynamicData.getInfo().getVoice_time()!=0){
                        holder.tv_soundTime.setText(dynamicData.getInfo().getVoice_time()+"″");
                    } else {
                        holder.tv_soundTime.setText("");
                    }
                } else {
                    holder.ll_sound.setVisibility(View.GONE);
                }
            }
        }

        //为recyclerView添加点击事件
        if (mOnItemClickListener != null) {
            // The click handler turns the item into a post type and id. A topic or article uses
            // its own info id, comments and praises use the root's id, and a praise goes to
            // "topic" when its info type contains "topic", otherwise to "article". For example, a
            // praise of type "praise_topic_comment" with root id 42 reports ("topic", 42). When no
            // id is found it stays -1, and an unlisted model reports a null type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {   //此处的holder与onCreateViewHolder里面要保持一直
                    // The position is read at click time rather than captured at bind, so it
                    // reflects moves made after binding.
                    int pos = holder.getLayoutPosition();
                    String type = null;
                    int id = -1;
                    if (dynamicData.getModel().equals("topic")) {
                        if (dynamicData.getInfo() != null)
                            id = dynamicData.getInfo().getId();
                        type = "topic";
                    } else if (dynamicData.getModel().equals("article")) {
                        type = "article";
                        if (dynamicData.getInfo() != null)
                            id = dynamicData.getInfo().getId();
                    } else if (dynamicData.getModel().equals("article_comment")) {
                        type = "article";
                        if (dynamicData.getInfo().getRoot() != null)
                            id = dynamicData.getInfo().getRoot().getId();
                    } else if (dynamicData.getModel().equals("topic_comment")) {
                        type = "topic";
                        if (dynamicData.getInfo().getRoot() != null)
                            if (dynamicData.getInfo().getRoot() != null)
                                id = dynamicData.getInfo().getRoot().getId();
                    } else if (dynamicData.getModel().equals("praise")) {
                        if (dynamicData.getInfo().getRoot() != null)
                            id = dynamicData.getInfo().getRoot().getId();
                        if (dynamicData.getInfo().getType().contains("topic")) {
                            type = "topic";
                        } else {
                            type = "article";
                        }
                    }
                    mOnItemClickListener.onItemClick(holder.itemView, pos, type, id);
                }
            });
            // A long press passes only the view and the current position, with no type or id.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so the item's click
                    // listener does not also run when the finger lifts.
                    return true;
                }
            });
            //播放录音事件
            holder.ib_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The voice URL and current position go to the callback, then the button
                    // switches to playing_voice. A later bind of this holder resets it to
                    // play_voice.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.setOnPlayVoice(dynamicData.getInfo().getVoice(), pos);
                    holder.ib_sound.setImageResource(R.mipmap.playing_voice);
                }
            });
            //点击引用回复
            holder.ll_replyParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quote clicks report 1 for a topic root and 2 for an article root. Models
                    // containing "topic" and praises enter the first branch. There a praise whose
                    // type contains "article" gets 2, so "praise_article_comment" gives 2 and
                    // "praise_topic" gives 1. Other models containing "article" get 2. Nothing is
                    // sent when the root is null.
                    if (dynamicData.getModel().contains("topic") || dynamicData.getModel().equals("praise")) {
                        if (dynamicData.getModel().equals("praise") && dynamicData.getInfo().getType().contains("article")) {
                            if (dynamicData.getInfo().getRoot() != null)
                                mOnItemClickListener.setOnquoteClick(dynamicData.getInfo().getRoot().getId(), 2);
                        } else {
                            if (dynamicData.getInfo().getRoot() != null)
                                mOnItemClickListener.setOnquoteClick(dynamicData.getInfo().getRoot().getId(), 1);
                        }
                    } else if (dynamicData.getModel().contains("article")) {
                        if (dynamicData.getInfo().getRoot() != null)
                            mOnItemClickListener.setOnquoteClick(dynamicData.getInfo().getRoot().getId(), 2);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so setData must be used to change it for the view to stay in
        // step.
        return mData.size();
    }


    /**
     * Inner, not static, so it can reach the adapter's context for font setup. Views are looked up
     * once per holder and reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        TextView tv_dynamicName;
        TextView tv_dynamic;
        TextView tv_time;
        TextView tv_sendName;
        ExpressionTextView tv_sendTitleSelf;
        ExpressionTextView tv_sendContent;
        ExpressionTextView tv_sendContentSelf;
        LinearLayout ll_send;
        ImageView iv_content;
        LinearLayout ll_sound;
        ImageButton ib_sound;
        TextView tv_soundTime;
        ExpressionTextView tv_commentContent;
        LinearLayout ll_replyParent;
        View viewLine;

        public MyViewHolder(View view) { //item中的控件定义
            super(view);
            viewLine = view.findViewById(R.id.view_line_item_dynamic);
            iv_head = (ImageView) view.findViewById(R.id.iv_head_item_dynamic);
            tv_dynamicName = (TextView) view.findViewById(R.id.tv_name_item_dynamic);
            tv_dynamic = (TextView) view.findViewById(R.id.tv_reply_item_dynamic);
            tv_time = (TextView) view.findViewById(R.id.tv_time_item_dynamic);
            tv_sendName = (TextView) view.findViewById(R.id.tv_sendname_item_dynamic);
            tv_sendContent = (ExpressionTextView) view.findViewById(R.id.tv_sendcontent_item_dynamic);
            tv_sendTitleSelf = (ExpressionTextView) view.findViewById(R.id.tv_sendtitleself_item_dynamic);
            tv_sendContentSelf = (ExpressionTextView) view.findViewById(R.id.tv_sendcontentself_item_dynamic);
            iv_content = (ImageView) view.findViewById(R.id.iv_replycontent_item_dynamic);
            ll_sound = (LinearLayout) view.findViewById(R.id.ll_soundreply_item_dynamic);
            ib_sound = (ImageButton) view.findViewById(R.id.ib_sound_item_dynamic);
            tv_soundTime = (TextView) view.findViewById(R.id.tv_soundtime_item_dynamic);
            tv_commentContent = (ExpressionTextView) view.findViewById(R.id.tv_replycontent_item_dynamic);
            ll_replyParent = (LinearLayout) view.findViewById(R.id.ll_parent_item_replay);
            ll_send = (LinearLayout) view.findViewById(R.id.ll_sendcontent_item_dynamic);


            // Fonts are applied once when the holder is created, not on each bind, since recycled
            // holders keep them.
            DensityUtil.setPingFangRegular(tv_soundTime,context);
            DensityUtil.setPingFangMedium(tv_dynamicName,context);
            DensityUtil.setPingFangMedium(tv_dynamic,context);
            DensityUtil.setPingFangRegular(tv_time,context);
            DensityUtil.setPingFangRegular(tv_sendName,context);
            DensityUtil.setPingFangRegular(tv_sendContent,context);
            DensityUtil.setPingFangMedium(tv_sendTitleSelf,context);
            DensityUtil.setPingFangRegular(tv_sendContentSelf,context);
            DensityUtil.setPingFangRegular(tv_commentContent,context);

        }

    }

    /*
      定义接口：接口必须暴露出去
     */
    public interface OnItemClickListener {
        /**
         * Type is "topic", "article" or null, and id is -1 when no info or root id was available.
         */
        void onItemClick(View view, int positions, String type, int id);     //先定义回调的方法的模型

        /**
         * Receives the position read at the moment of the long press.
         */
        void onItemLongClick(View view, int positions);

        //播放语音
        void setOnPlayVoice(String url, int positions);

        //点击引用回复
        void setOnquoteClick(int id, int type);
    }

    /**
     * Listeners are attached only while rows bind, so rows bound before this call get none until
     * they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
