/*
 * Shows the replies of a post as a list, with an optional header row on top and an optional footer
 * row at the bottom around the reply rows. A reply's adapter position is its list index plus one
 * when a header is set, and every callback converts back to the list index first. Each reply row
 * can show a quoted parent reply, text, a picture, a voice clip, the like count and up to five
 * liker avatars. Taps are forwarded to one OnItemClickInterface. setSub flips the current user's
 * like in the data itself and then repaints only that row.
 */
package com.brinevex.luncha_android.ui.fragment.first.adapter;

import android.content.Context;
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
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import com.brinevex.luncha_android.ui.shinebutton.ShineButton;

import java.util.ArrayList;
import java.util.List;

/***
 * 第一个界面
 */

public class FirstChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, read colors and dimensions, start Glide loads and apply fonts.
     */
    private Context context;
    /**
     * Kept as the caller's list itself, not a copy, so edits made through setSub are seen by the
     * caller too; while it is null the adapter counts no reply rows.
     */
    private List<PostDetailsReplyBean> data;
    private int HEAD_MODEL = 1;
    /**
     * Type code passed to setOnItemClickListener when the reply text or the comment icon is
     * tapped.
     */
    private int HEAD_CONTENT = 2;
    private int HEAD_VOICE = 3;
    /**
     * Type code passed to setOnItemClickListener when the like button is tapped.
     */
    private int HEAD_SUB = 4;
    /**
     * While non-null, adapter position 0 is this header and every reply sits one position lower.
     */
    private View headView;
    /**
     * While non-null, the last adapter position is this footer.
     */
    private View footView;

    private boolean isAddNewestReply;//是否加载最新回复

    private final String TAG = "FirstChildAdapter";

    /**
     * The ordinals (head 0, foot 1, content 2) are the view type integers handed to RecyclerView.
     */
    public enum ITEM_TYPE {
        TYPE_HEAD, TYPE_FOOT, TYPE_CONTENT
    }

    public FirstChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * A full refresh is needed because adding or removing the header changes the item count and
     * moves every reply by one position; passing null removes the header.
     */
    public void setHeadView(View headView) {
        this.headView = headView;
        notifyDataSetChanged();
    }

    /**
     * A full refresh is needed because the footer adds or removes the last position; passing null
     * removes it.
     */
    public void setFootView(View footView) {
        this.footView = footView;
        notifyDataSetChanged();
    }

    public View getFootView(){
        return footView;
    }

    /*点击事件回调*/
    public interface OnItemClickInterface {
        /**
         * id is the reply id, position is the list index, and type is HEAD_CONTENT or HEAD_SUB.
         */
        void setOnItemClickListener(int id, int position, int type);

        /**
         * Gets the voice path, the list index and the pressed button; the button shows the playing
         * icon right after this call.
         */
        void setOnPlayVoice(String path, int position, ImageButton button);

        /**
         * Called only when the picture string is non-null and longer than two characters.
         */
        void setOnPicClick(String paht, int position);

        /**
         * Gets the replier's user id and the list index; not called when the reply has no user
         * info.
         */
        void setOnHeadViewClick(int id, int position);

        /**
         * Gets the reply id when the row of liker avatars is tapped.
         */
        void setOnCommentPraiseClick(int id);

        /**
         * Called when the footer's text view is tapped.
         */
        void setOnFootViewClick();
    }

    private OnItemClickInterface onItemClickInterface;

    public void setOnItemClickInterface(OnItemClickInterface onItemClickInterface) {
        this.onItemClickInterface = onItemClickInterface;
    }

    /**
     * Replaces the whole list and the newest-reply flag together, then repaints every row so the
     * tint on the first reply follows the new flag.
     */
    public void setPostDetailsReplyBeen(List<PostDetailsReplyBean> postDetailsReplyBeen, boolean isAddNewestReply) {
        this.data = postDetailsReplyBeen;
        this.isAddNewestReply = isAddNewestReply;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new flag takes effect only on rows bound afterwards.
     */
    public void setIsAddNewestReply(boolean isAddNewestReply){
        this.isAddNewestReply = isAddNewestReply;
    }

    /**
     * The header and footer holders wrap the supplied views directly; any other type inflates a
     * fresh reply row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (headView != null && viewType == ITEM_TYPE.TYPE_HEAD.ordinal()) {//判断viewType是不是TYPE_HEAD
            return new HeadViewHolder(headView);
        }

        if (footView != null && viewType == ITEM_TYPE.TYPE_FOOT.ordinal()) {
            return new FootViewHolder(footView);
        }
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_first_tab_child, parent, false));

    }

    /**
     * The header needs no binding, because its view arrives already built. Each branch checks the
     * type again together with the view's presence, so it matches what onCreateViewHolder
     * produced.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == ITEM_TYPE.TYPE_HEAD.ordinal() && headView != null){
            Log.i(TAG,">>"+position+">>1:"+getItemCount());
        }else if(footView != null && getItemViewType(position) == ITEM_TYPE.TYPE_FOOT.ordinal()){
            Log.i(TAG,">>"+position+">>2:"+getItemCount());
            onBindFootViewHolder((FootViewHolder)holder);
        }else if(getItemViewType(position) == ITEM_TYPE.TYPE_CONTENT.ordinal()){
            Log.i(TAG,">>"+position+">>3:"+getItemCount());
            onBindContentViewHolder((MyViewHolder) holder, position);
        }
    }

    /**
     * position is a list index, like the one the callbacks report, and not an adapter position.
     * Any non-zero is_praised counts as liked here, while binding checks for exactly 1.
     */
    public void setSub(final int position) {
        // Unliking: the count drops by one and the current user's entry is removed from the liker
        // list.
        if (data.get(position).getis_praised() != 0) {
            data.get(position).setis_praised(0);
            data.get(position).setPraise(data.get(position).getPraise() - 1);

            // Likers are matched by nickname against the logged-in name, not by id; only the first
            // match is removed.
            for(int i =0;i<data.get(position).getPraise_comment().size(); i++){
                Log.i("LOG","myposition,name1="+data.get(position).getPraise_comment().get(i).getNickname()+";name2="+FiveTabFragment.userName);
                if(data.get(position).getPraise_comment().get(i).getNickname().equals(FiveTabFragment.userName)){
                    Log.i("LOG","myposition,i="+i);
                    data.get(position).getPraise_comment().remove(i);
                    if (headView != null) {
                        notifyItemChanged(position + 1);
                    } else {
                        notifyItemChanged(position);
                    }
                    // A notify has already been sent here, so the return skips the second one at
                    // the end. If no nickname matches, the count still drops and the row is
                    // repainted below.
                    return;
                }
            }

        } else {
            // Liking: builds a liker entry from the logged-in user's id, avatar and name.
            UserInfoBean userInfBean = new UserInfoBean();
            userInfBean.setId(MainActivity.USER_ID);
            userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
            userInfBean.setNickname(FiveTabFragment.userName);

            data.get(position).setPraise(data.get(position).getPraise() + 1);
            data.get(position).setis_praised(1);

            if (data.get(position).getPraise_comment() != null) {
                // Inserted at index 0 so the new liker comes first and falls inside the five
                // avatars the row shows.
                data.get(position).getPraise_comment().add(0, userInfBean);
            } else {
                List<UserInfoBean> userInfoBeanList = new ArrayList<>();
                userInfoBeanList.add(userInfBean);
                data.get(position).setPraise_comment(userInfoBeanList);
            }
        }

        // Converts the list index back to an adapter position: with a header, list index 2 is
        // repainted at position 3.
        if (headView != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * The header check comes first, so with a header and no replies or footer, position 0 is the
     * header. With only a footer and no replies, position 0 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (headView != null && position == 0){
            return ITEM_TYPE.TYPE_HEAD.ordinal();
        }else if(footView != null && position == getItemCount()-1){
            return ITEM_TYPE.TYPE_FOOT.ordinal();
        }else{
            return ITEM_TYPE.TYPE_CONTENT.ordinal();
        }
    }

    /**
     * Replies plus one for each extra row: 3 replies with both a header and a footer give 5, with
     * positions 1 to 3 mapping to list indexes 0 to 2.
     */
    @Override
    public int getItemCount() {
        int dataCount = 0;
        if(data != null){
            dataCount = data.size();
        }
        if(headView != null){
            dataCount ++;
        }
        if(footView != null){
            dataCount ++;
        }
        return dataCount;
    }

    /**
     * Looks up every child view and sets its font once, when the row is created, rather than on
     * every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_star;
        ImageView iv_head;
        ImageView iv_ImgContent;
        TextView tv_floor;
        TextView tv_level;
        TextView tv_name;
        TextView tv_time;
        TextView tv_soundTime;
        ExpressionTextView tv_StrContent;
        LinearLayout ll_sound;
        LinearLayout ll_like;
        ShineButton sub_icon_iv;
        ImageView commit_icon_iv;
        ImageButton ib_sound;
        TextView tv_likeNum;
        TextView tv_likeManNUum;
        LinearLayout ll_man_like;
        LinearLayout ll_quote;
        TextView tv_quoteName;
        TextView tv_send;
        ExpressionTextView tv_quoteContent;
        TextView quote_time_tv;
        LinearLayout ll_quotoSound;
        ImageButton ib_qutoSound;
        TextView tv_quoteSoundTime;
        TextView tv_identify;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_first_tab_child);
            ll_quote = (LinearLayout) itemView.findViewById(R.id.ll_quote_item_first_tab_child);
            tv_quoteName = (TextView) itemView.findViewById(R.id.tv_sendname_item_fitst_tab_child);
            tv_send = (TextView) itemView.findViewById(R.id.tv_send_item_fitst_tab_child);
            tv_quoteContent = (ExpressionTextView) itemView.findViewById(R.id.tv_sendcontent_item_first_tab_child);
            quote_time_tv = (TextView) itemView.findViewById(R.id.tv_send_tiem_item_fitst_tab_child);
            ll_quotoSound = (LinearLayout) itemView.findViewById(R.id.ll_quotesound_item_first_tab_child);
            ib_qutoSound = (ImageButton) itemView.findViewById(R.id.ib_quotesound_item_first_tab_child);
            tv_quoteSoundTime = (TextView) itemView.findViewById(R.id.tv_qtuotesoundtime_item_first_tab_child);

            ll_sound = (LinearLayout) itemView.findViewById(R.id.ll_soundreply_item_first_tab_child);
            ib_sound = (ImageButton) itemView.findViewById(R.id.ib_sound_item_first_tab_child);
            tv_soundTime = (TextView) itemView.findViewById(R.id.tv_soundtime_item_first_tab_child);

            tv_StrContent = (ExpressionTextView) itemView.findViewById(R.id.tv_replycontent_item_first_tab_child);
            iv_ImgContent = (ImageView) itemView.findViewById(R.id.iv_replycontent_item_first_tab_child);

            iv_head = (ImageView) itemView.findViewById(R.id.iv_item_fitst_tab_child);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_item_fitst_tab_child);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level_item_fitst_tab_child);
            tv_floor = (TextView) itemView.findViewById(R.id.tv_floor_item_fitst_tab_child);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time_item_fitst_tab_child);

            tv_likeNum = (TextView) itemView.findViewById(R.id.tv_likenum_item_first_tab_child);
            ll_like = (LinearLayout) itemView.findViewById(R.id.ll_like_item_first_tab_child);
            ll_man_like = (LinearLayout) itemView.findViewById(R.id.ll_man_like_item_first_tab_child);
            tv_likeManNUum = (TextView) itemView.findViewById(R.id.tv_num_like_item_first_tab_child);

            sub_icon_iv = (ShineButton) itemView.findViewById(R.id.iv_like_item_first_tab_child);
            commit_icon_iv = (ImageView) itemView.findViewById(R.id.iv_comment_item_first_tab_child);
            tv_identify = (TextView) itemView.findViewById(R.id.tv_identity_item_first_tab_child);

            // Reaches the adapter's context because this holder is an inner class.
            DensityUtil.setPingFangRegular(tv_identify,context);
            DensityUtil.setPingFangRegular(tv_quoteName,context);
            DensityUtil.setPingFangRegular(tv_send,context);
            DensityUtil.setPingFangRegular(tv_quoteContent,context);
            DensityUtil.setPingFangRegular(tv_soundTime,context);
            DensityUtil.setPingFangRegular(tv_StrContent,context);
            DensityUtil.setPingFangMedium(tv_name,context);
            DensityUtil.setPingFangRegular(tv_level,context);
            DensityUtil.setPingFangRegular(tv_floor,context);
            DensityUtil.setPingFangRegular(tv_time,context);
            DensityUtil.setPingFangRegular(tv_likeNum,context);
            DensityUtil.setPingFangRegular(tv_likeManNUum,context);
        }

    }

    /**
     * Holds the supplied header view unchanged.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer view must contain the tv_fivecomment_first_tab_child text view, because binding
     * shows it and puts a click listener on it.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView five_comment;

        public FootViewHolder(View itemView) {
            super(itemView);
            five_comment = (TextView) itemView.findViewById(R.id.tv_fivecomment_first_tab_child);
        }
    }

    /**
     * Shown again on every bind, so any earlier hiding of the text is undone whenever the footer
     * is rebound.
     */
    private void onBindFootViewHolder(FootViewHolder viewHolder){
        viewHolder.five_comment.setVisibility(View.VISIBLE);
        viewHolder.five_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickInterface.setOnFootViewClick();
            }
        });
    }

    /**
     * Holders are reused for other replies, so every optional part is set to visible or gone on
     * each bind, to keep content from a previous reply from showing.
     */
    private void onBindContentViewHolder(final MyViewHolder holder, final int position) {

        // With a header, adapter position 1 reads list index 0.
        int data_position;
        if(headView != null){
            data_position = position - 1;
        }else{
            data_position = position;
        }
        // callbacks report the position in the data list, not the adapter position
        final int itemPosition = data_position;

        final PostDetailsReplyBean postDetailsReplyBean = data.get(data_position);

        // Circle-cropped avatar load with the default head image as placeholder and on error; it
        // is reused for the liker avatars below.
        RequestOptions requestOptions = RequestOptions
                .circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);

        // The background, avatar, level and name are taken from the replier's info only when it is
        // present.
        if(data.get(data_position).getUser_info() != null){
            Log.i("Log",">>>isAddNewestReply="+isAddNewestReply);
            // Only the first reply is tinted, and only while the newest-reply flag is on. With the
            // flag off, every reply gets the plain background.
            if(isAddNewestReply){//回复主题,添加到列表第一条
                if(data_position == 0){
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_reply_newest));
                }else{
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_text_white));
                }
            }else{
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.personal_text_white));
            }

            Log.i("LOG","comment Avatar="+postDetailsReplyBean.getUser_info().getAvatar());
            Glide.with(context)
                    .load(postDetailsReplyBean.getUser_info().getAvatar())
                    .apply(requestOptions)
                    .into(holder.iv_head);
            WholeUtils.setUserLever(holder.tv_level, postDetailsReplyBean.getUser_info().getLevel(), holder.iv_star);
            holder.tv_name.setText(postDetailsReplyBean.getUser_info().getNickname());
        }else{
            // Clearing cancels any avatar load still pending from the reply this holder showed
            // before, so the default image stays.
            Glide.with(context).clear(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("");
        }

        // The floor number gets the 楼 suffix, so floor 3 shows as "3楼".
        holder.tv_floor.setText(postDetailsReplyBean.getFloor() + "楼");

        // Both play buttons go back to the idle icon on every bind, since a click sets the playing
        // icon and a reused holder would keep it.
        holder.ib_sound.setImageResource(R.mipmap.play_voice);//刷新语音按钮
        holder.ib_qutoSound.setImageResource(R.mipmap.play_voice);

        //引用回复
        if (postDetailsReplyBean.getParent_content() != null) {
            holder.ll_quote.setVisibility(View.VISIBLE);

            // The quoted nickname is read through getUser_info() with no check, so the quoted
            // reply is expected to carry user info.
            if (postDetailsReplyBean.getParent_content().getUser_info().getNickname() != null) {
                holder.tv_quoteName.setText(postDetailsReplyBean.getParent_content().getUser_info().getNickname());
            }
            holder.quote_time_tv.setText(postDetailsReplyBean.getParent_content().getUpdate_time());
            if(postDetailsReplyBean.getParent_content().getContent() != null && !postDetailsReplyBean.getParent_content().getContent().equals("")){
                holder.tv_quoteContent.setVisibility(View.VISIBLE);
                holder.tv_quoteContent.setText(postDetailsReplyBean.getParent_content().getContent());
            }else{
                holder.tv_quoteContent.setText("");
            }
            // A quoted picture replaces any quoted text with the 图片 label: text "hi" plus a
            // picture shows "图片".
            if(postDetailsReplyBean.getParent_content().getPicture() != null && !"".equals(postDetailsReplyBean.getParent_content().getPicture())){
                holder.tv_quoteContent.setVisibility(View.VISIBLE);
                holder.tv_quoteContent.setText("图片");
            }

            // Hides the quoted text when neither text nor a picture left anything to show.
            if (holder.tv_quoteContent.getText().toString() == null || holder.tv_quoteContent.getText().toString().equals("")){
                holder.tv_quoteContent.setVisibility(View.GONE);
            }

            // The quoted voice row shows the duration with a ″ mark appended, so 12 becomes "12″".
            if (postDetailsReplyBean.getParent_content().getVoice() != null && !postDetailsReplyBean.getParent_content().getVoice().equals("")) {
                holder.ll_quotoSound.setVisibility(View.VISIBLE);
                holder.tv_quoteSoundTime.setText(postDetailsReplyBean.getParent_content().getVoice_time() + "″");
                // Plays the quoted reply's voice but reports this reply's list index.
                holder.ib_qutoSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickInterface.setOnPlayVoice(postDetailsReplyBean.getParent_content().getVoice(), itemPosition, (ImageButton) v);
                        holder.ib_qutoSound.setImageResource(R.mipmap.playing_voice);
                    }
                });
            }else{
                holder.ll_quotoSound.setVisibility(View.GONE);
            }
            // The identity label shows the quoted user's title and is hidden when there is none.
            // Rows without a quote do not touch it.
            if(postDetailsReplyBean.getParent_content().getUser_info().getTitle() != null && !postDetailsReplyBean.getParent_content().getUser_info().getTitle().equals("")){
                holder.tv_identify.setVisibility(View.VISIBLE);
                holder.tv_identify.setText(postDetailsReplyBean.getParent_content().getUser_info().getTitle());
            }else{
                holder.tv_identify.setVisibility(View.GONE);
            }

        } else {
            holder.ll_quote.setVisibility(View.GONE);
        }

        // The text view is hidden when the reply has no text.
        if (postDetailsReplyBean.getContent() != null && !postDetailsReplyBean.getContent().equals("")) {//文字内容
            holder.tv_StrContent.setVisibility(View.VISIBLE);
            holder.tv_StrContent.setText(postDetailsReplyBean.getContent());

        } else {
            holder.tv_StrContent.setVisibility(View.GONE);
        }

        //文字
        holder.tv_StrContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text reports HEAD_CONTENT with the reply id.
                onItemClickInterface.setOnItemClickListener(postDetailsReplyBean.getId(), itemPosition, HEAD_CONTENT);
            }
        });

        //头像
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the avatar of a reply without user info is ignored.
                if (postDetailsReplyBean.getUser_info() != null)
                    onItemClickInterface.setOnHeadViewClick(postDetailsReplyBean.getUser_info().getId(), itemPosition);
            }
        });

        // A picture string of two characters or fewer counts as no picture, and the image view is
        // hidden.
        if (postDetailsReplyBean.getPicture() != null && postDetailsReplyBean.getPicture().length() > 2) {//图片内容
            holder.iv_ImgContent.setVisibility(View.VISIBLE);
            RequestOptions requestOptions2 = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner)
                    .centerCrop();

            Glide.with(context)
                    .load(postDetailsReplyBean.getPicture())
                    .apply(requestOptions2)
                    .into(holder.iv_ImgContent);
        } else {
            holder.iv_ImgContent.setVisibility(View.GONE);
        }

        holder.iv_ImgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the visibility check, so a tap on the image view only reports a picture
                // that is really shown.
                if (postDetailsReplyBean.getPicture() != null && postDetailsReplyBean.getPicture().length() > 2)
                    onItemClickInterface.setOnPicClick(postDetailsReplyBean.getPicture(), itemPosition);
            }
        });

        // A voice string of five characters or fewer counts as no voice, and the voice row is
        // hidden.
        if (postDetailsReplyBean.getVoice() != null && postDetailsReplyBean.getVoice().length() > 5) {//语音内容
            holder.ll_sound.setVisibility(View.VISIBLE);
            holder.tv_soundTime.setText(postDetailsReplyBean.getVoice_time() + "″");
            // The listener is set only when voice is present. A listener left from an earlier
            // reply stays on the hidden button.
            holder.ib_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickInterface.setOnPlayVoice(postDetailsReplyBean.getVoice(), itemPosition, (ImageButton) v);
                    holder.ib_sound.setImageResource(R.mipmap.playing_voice);
                }
            });
        } else {
            holder.ll_sound.setVisibility(View.GONE);
        }

        // The like count comes from the praise field, not from the size of the liker list.
        holder.tv_time.setText(postDetailsReplyBean.getUpdate_time());
        holder.tv_likeNum.setText(String.valueOf(postDetailsReplyBean.getPraise()));

        // The liker row appears only when at least one liker entry exists.
        if (postDetailsReplyBean.getPraise_comment() != null && postDetailsReplyBean.getPraise_comment().size() > 0) {//点赞头像列表
            Log.i("LOG", "PraiseSize=" + postDetailsReplyBean.getPraise_comment().size());
            // Old avatars are removed first, or each rebind would add another set.
            holder.ll_man_like.removeAllViews();
            holder.ll_like.setVisibility(View.VISIBLE);

            holder.ll_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickInterface != null){
                        onItemClickInterface.setOnCommentPraiseClick(postDetailsReplyBean.getId());
                    }
                }
            });

            // The label uses the full liker count, so 8 likers show "8人赞了他" even though at most
            // five avatars are drawn.
            holder.tv_likeManNUum.setText(postDetailsReplyBean.getPraise_comment().size() + "人赞了他");

            // One layout-params object is shared by all avatars: a square of dimension x64 with an
            // x20 right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x64), context.getResources().getDimensionPixelSize(R.dimen.x64));
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.x20);
            for (int i = 0; i < postDetailsReplyBean.getPraise_comment().size(); i++) {

                // Stops after index 4, so at most five avatars are shown.
                if (i > 4)
                    break;

                // A null entry ends the avatar row early, and the entries after it are skipped.
                if (postDetailsReplyBean.getPraise_comment().get(i) == null)
                    break;

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);

                Glide.with(context)
                        .load(postDetailsReplyBean.getPraise_comment().get(i).getAvatar())
                        .apply(requestOptions)
                        .into(imageView);
                holder.ll_man_like.addView(imageView);
            }
        } else {//不显示
            Log.i("LOG", "PraiseSize=null");
            holder.ll_like.setVisibility(View.GONE);
        }

        //点赞
        if (postDetailsReplyBean.getis_praised() == 1) {
            // Only a value of exactly 1 shows the button as liked.
            holder.sub_icon_iv.setChecked(true);
        } else {
            holder.sub_icon_iv.setChecked(false);
        }

        holder.sub_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like button only reports HEAD_SUB with the list index. The like state shown
                // here changes only once the data changes, for example through setSub, and the row
                // is rebound.
                onItemClickInterface.setOnItemClickListener(postDetailsReplyBean.getId(), itemPosition, HEAD_SUB);
            }
        });

        //点评论
        holder.commit_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment icon reports HEAD_CONTENT, the same type as a tap on the text.
                onItemClickInterface.setOnItemClickListener(postDetailsReplyBean.getId(), itemPosition, HEAD_CONTENT);
            }
        });

    }


}
