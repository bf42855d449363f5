/*
 * Binds a list of ReplyContent items into RecyclerView rows that show the current user's avatar
 * and name, the reply's time, its own picture, text and voice clip, and a quote of what it
 * answered. The quote comes from the parent reply when there is one, otherwise from the root
 * post's author and title. Row taps, long presses, avatar taps and both voice buttons report to
 * one OnItemClickListener, and the row taps carry one of the TYPE_ codes. setReplyDaa swaps the
 * data list and redraws every row.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.ReplyContent;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.List;

public class MyReplyAdapter extends RecyclerView.Adapter<MyReplyAdapter.MyViewHolder> {

    /**
     * Type codes passed as the third argument of onItemClick and onItemLongClick, chosen from the
     * item's type string.
     */
    public static final int TYPE_TOPIC = 1;//主题帖子
    public static final int TYPE_NEWEST = 2;//贴吧快讯
    public static final int TYPE_FAST = 3;//快讯

    /**
     * Rows shown by the adapter; getItemCount reads its size and onBindViewHolder reads it by
     * index. The list is kept by reference, not copied.
     */
    private List<

    ReplyContent> mData;

    private Context context;
    private MyReplyAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * 自定义构造方法，传入数据和上下文
     *
     * @param mData 数据
     */
    public MyReplyAdapter(List<

            ReplyContent> mData, Context context) {
        this.mData = mData;
        this.context = context;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is bound again
     * rather than only the changed ones.
     */
    public void setReplyDaa(List<ReplyContent> mData) {
        this.mData = mData;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyReplyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the item view
        // itself.
        MyReplyAdapter.MyViewHolder holder = new MyReplyAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myreply, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyReplyAdapter.MyViewHolder viewHolder, final int i) {

        // Only the first row shows the divider line; the else branch matters because a recycled
        // holder from row 0 would otherwise keep it visible.
        if (i == 0) {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewLine.setVisibility(View.GONE);
        }

        final ReplyContent replyData = mData.get(i);

        // Holders are reused, so the icon is reset here in case a previous row left it in the
        // playing state.
        viewHolder.ib_sound.setImageResource(R.mipmap.play_voice);

        // Avatar images are cropped to a circle and fall back to head_default on a load error;
        // content and quote images fall back to load_default_banner.
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default);
        RequestOptions img_rote = new RequestOptions()
                .error(R.drawable.load_default_banner);

        // Avatar and name come from static fields of FiveTabFragment, not from the item, so every
        // row shows the same user.
        Glide.with(context).load(FiveTabFragment.userHeadImgPath)
                .apply(requestOptions)
                .into(viewHolder.iv_head);

        // Names over 8 characters are cut: a 10-character name shows its first 8 characters plus
        // "...", while an 8-character name is shown whole.
        if (FiveTabFragment.userName.length() > 8) {
            viewHolder.tv_replyName.setText(FiveTabFragment.userName.substring(0, 8) + "...");
        } else {
            viewHolder.tv_replyName.setText(FiveTabFragment.userName);
        }

        viewHolder.tv_time.setText(replyData.getUpdate_time());

        final ReplyContent replyContent = mData.get(i);

        // With a parent, the quote shows the parent's author, picture, text and voice clip;
        // without one, it shows only the root post's author and title, and the quote picture and
        // voice are hidden.
        if (replyContent.getParent() != null) {
            viewHolder.tv_sendName.setText(replyContent.getParent().getUser_info().getNickname() + "发表于");
            // Null and empty strings are treated alike: either one hides the matching view, so a
            // recycled row never keeps stale content.
            if (replyContent.getParent().getPicture() != null && !replyContent.getParent().getPicture().equals("")) {
                viewHolder.iv_content_quote.setVisibility(View.VISIBLE);
                Glide.with(context).load(replyContent.getParent().getPicture())
                        .apply(img_rote)
                        .into(viewHolder.iv_content_quote);
            } else {
                viewHolder.iv_content_quote.setVisibility(View.GONE);
            }

            if (replyContent.getParent().getContent() != null && !replyContent.getParent().getContent().equals("")) {
                viewHolder.tv_text_quote.setVisibility(View.VISIBLE);
                viewHolder.tv_text_quote.setText(replyContent.getParent().getContent());
            } else {
                viewHolder.tv_text_quote.setVisibility(View.GONE);
            }

            if (replyContent.getParent().getVoice() != null && !replyContent.getParent().getVoice().equals("")) {
                viewHolder.ll_sound_quote.setVisibility(View.VISIBLE);
                viewHolder.ib_soudn_quote.setImageResource(R.mipmap.play_voice);
                // The duration gets a trailing seconds mark, so a voice_time of 12 displays as
                // 12″.
                viewHolder.tv_soundTime_qupte.setText(replyContent.getParent().getVoice_time() + "″");
                // The callback receives the parent's voice and the bind-time index i, then the
                // button switches to the playing icon; it returns to play_voice only when the row
                // is bound again.
                viewHolder.ib_soudn_quote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.setOnPlayVoice(mData.get(i).getParent().getVoice(), i);
                        viewHolder.ib_soudn_quote.setImageResource(R.mipmap.playing_voice);
                    }
                });
            } else {
                viewHolder.ll_sound_quote.setVisibility(View.GONE);
            }

        } else {
            viewHolder.iv_content_quote.setVisibility(View.GONE);
            viewHolder.ll_sound_quote.setVisibility(View.GONE);
            // The root and its user_info are each checked, and the author line is cleared when
            // either is absent, so a recycled row does not keep an earlier nickname.
            if (replyContent.getRoot() != null && replyContent.getRoot().getUser_info() != null) {
                viewHolder.tv_sendName.setText(replyContent.getRoot().getUser_info().getNickname() + "发表于");
            } else {
                viewHolder.tv_sendName.setText("");
            }
            if (replyContent.getRoot() != null) {
                if (replyContent.getRoot().getTitle() != null && !replyContent.getRoot().getTitle().equals("")) {
                    viewHolder.tv_text_quote.setVisibility(View.VISIBLE);
                    viewHolder.tv_text_quote.setText(replyContent.getRoot().getTitle());
                } else {
                    viewHolder.tv_text_quote.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tv_text_quote.setVisibility(View.GONE);
            }
        }

        // The reply's own picture, text and voice follow the same rule as the quote: each view is
        // shown only for a non-empty value.
        if (replyContent.getPicture() != null && !replyContent.getPicture().equals("")) {
            viewHolder.iv_content.setVisibility(View.VISIBLE);

            Glide.with(context).load(replyContent.getPicture())
                    .apply(img_rote)
                    .into(viewHolder.iv_content);
        } else {
            viewHolder.iv_content.setVisibility(View.GONE);
        }

        if (replyContent.getContent() != null && !replyContent.getContent().equals("")) {
            viewHolder.tv_replyContent.setVisibility(View.VISIBLE);
            viewHolder.tv_replyContent.setText(replyContent.getContent());
        } else {
            viewHolder.tv_replyContent.setVisibility(View.GONE);
        }

        if (replyContent.getVoice() != null && !replyContent.getVoice().equals("")) {
            viewHolder.ll_sound.setVisibility(View.VISIBLE);
            viewHolder.ib_sound.setImageResource(R.mipmap.play_voice);
            viewHolder.tv_soundTime.setText(replyContent.getVoice_time() + "″");
            // Unlike the row click handlers below, this listener is attached whether or not a
            // listener has been set.
            viewHolder.ib_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.setOnPlayVoice(mData.get(i).getVoice(), i);
                    viewHolder.ib_sound.setImageResource(R.mipmap.playing_voice);
                }
            });
        } else {
            viewHolder.ll_sound.setVisibility(View.GONE);
        }

        // Row, long-press and avatar listeners are attached only if a listener exists when the row
        // is bound; rows bound before setOnItemClickListener get them on their next bind.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the current layout rather than the i captured when the row was bound.
                    int pos = viewHolder.getLayoutPosition();
                    // "fast" is reported as TYPE_FAST; any other type than "topic" as TYPE_NEWEST.
                    if (replyContent.getType().equals("topic"))
                        mOnItemClickListener.onItemClick(viewHolder.itemView, pos, TYPE_TOPIC);
                    else if (replyContent.getType().equals("fast"))
                        mOnItemClickListener.onItemClick(viewHolder.itemView, pos, TYPE_FAST);
                    else mOnItemClickListener.onItemClick(viewHolder.itemView, pos, TYPE_NEWEST);

                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();

                    // Unlike the click handler, only topic, news and fast send a long-click
                    // callback; any other type sends none, yet the press is still consumed.
                    if (replyContent.getType().equals("topic"))
                        mOnItemClickListener.onItemLongClick(viewHolder.itemView, pos, TYPE_TOPIC);
                    else if (replyContent.getType().equals("news"))
                        mOnItemClickListener.onItemLongClick(viewHolder.itemView, pos, TYPE_NEWEST);
                    else if (replyContent.getType().equals("fast"))
                        mOnItemClickListener.onItemLongClick(viewHolder.itemView, pos, TYPE_FAST);

                    // Returning true consumes the long press, so the plain click handler does not
                    // also run when the finger lifts.
                    return true;
                }
            });

            // Only the position is reported; the avatar shown is the same static one on every row.
            viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onHeadViewClick(pos);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // A null list is not checked here, so the constructor and setReplyDaa must be given a
        // non-null list.
        return mData.size();
    }

    /**
     * An inner class, so it can pass the adapter's context to DensityUtil; the views are looked up
     * once per holder and then reused on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View viewLine;
        ImageView iv_head;//头像
        TextView tv_replyName, tv_reply, tv_time, tv_sendName;
        ImageView iv_content_quote;
        ExpressionTextView tv_text_quote;
        LinearLayout ll_sound_quote;
        ImageButton ib_soudn_quote;
        PfrTextView tv_soundTime_qupte;

        TextView tv_replyContent;
        ImageView iv_content;
        LinearLayout ll_sound;
        ImageButton ib_sound;
        TextView tv_soundTime;

        public MyViewHolder(View view) {
            super(view);
            viewLine = view.findViewById(R.id.view_line_item_reply);
            iv_head = view.findViewById(R.id.iv_head_item_reply);
            tv_replyName = view.findViewById(R.id.tv_replyname_item_reply);
            tv_reply = view.findViewById(R.id.tv_reply_item_reply);
            tv_time = view.findViewById(R.id.tv_time_item_reply);
            tv_sendName = view.findViewById(R.id.tv_sendname_item_reply);
            iv_content_quote = view.findViewById(R.id.iv_img_quote_item_reply);
            tv_text_quote = view.findViewById(R.id.tv_text_quote_item_reply);
            ll_sound_quote = view.findViewById(R.id.ll_sound_quote_item_reply);
            ib_soudn_quote = view.findViewById(R.id.ib_sound_quote_item_reply);
            tv_soundTime_qupte = view.findViewById(R.id.tv_soundtime_quote_item_reply);

            tv_replyContent = view.findViewById(R.id.tv_replycontent_item_reply);
            iv_content = view.findViewById(R.id.iv_replycontent_item_reply);
            ll_sound = view.findViewById(R.id.ll_soundreply_item_reply);
            ib_sound = view.findViewById(R.id.ib_sound_item_reply);
            tv_soundTime = view.findViewById(R.id.tv_soundtime_item_reply);


            // Fonts are set once when the holder is created, not on each bind; tv_reply is styled
            // here but onBindViewHolder never writes to it.
            DensityUtil.setPingFangRegular(tv_soundTime, context);
            DensityUtil.setPingFangMedium(tv_replyName, context);
            DensityUtil.setPingFangMedium(tv_reply, context);

            DensityUtil.setPingFangRegular(tv_time, context);
            DensityUtil.setPingFangRegular(tv_sendName, context);
            DensityUtil.setPingFangRegular(tv_replyContent, context);
            DensityUtil.setPingFangRegular(tv_text_quote, context);
        }
    }

    /**
     * Should be called before rows are bound, since onBindViewHolder reads the listener as each
     * row is bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Implemented by the screen that hosts the list; row clicks get a TYPE_ code, and the voice
     * callback gets the voice string and adapter index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int type);

        void onItemLongClick(View view, int position, int type);

        void onHeadViewClick(int position);

        /**
         * Called with the parent's voice for the quote button or the reply's own voice for the
         * main button, plus the bind-time index.
         */
        void setOnPlayVoice(String voice, int position);
    }

}
