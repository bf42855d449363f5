/*
 * Binds posting cards for a RecyclerView: author avatar, level, name and title, time, "精" and "图"
 * badges, title and description, up to two keyword chips, praise and reply counts and up to four
 * pictures. The author fields come from the single UserInfBean passed to setmData when it is
 * non-null, and otherwise from each posting's own getUser_info. setmData replaces the whole list,
 * while refreshItem swaps one entry and rebinds only that row. Taps are forwarded to the
 * OnItemClickLitener with the holder's layout position read at tap time, and handlers are wired
 * only if that listener was set before binding.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPosting;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.shinebutton.ShineButton;

import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.MyViewHolder> {
    private Context context;
    private List<MyPosting> mData;
    private UserInfBean userInfBean;
    /**
     * When true, the top divider is hidden on every row, including the first.
     */
    private boolean isFriends;
    public InvitationAdapter(Context context, boolean isFriends) {
        this.context=context;
        this.isFriends=isFriends;
    }

    /**
     * Until this is first called, mData is null, so the adapter must not be asked for its count
     * before then. The log call reads mData.size(), so the list passed in must not be null.
     */
    public void setmData(List<MyPosting> mData, UserInfBean userInfBean) {
        this.mData = mData;
        this.userInfBean=userInfBean;
        Log.i("LOG","page,size="+mData.size());
        notifyDataSetChanged();
    }
    /**
     * 刷新指定item
     * @param data
     * @param position
     */
    public void refreshItem(MyPosting data, int position) {
        // The position must lie within the list, because List.set rejects an index outside it.
        // Only this one row is redrawn, so all other rows keep their bound state.
        mData.set(position, data);
        notifyItemChanged(position);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_first_tab_rv_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {//用于对Recycler View当中的元素的复用进行管理
        // The divider is shown only in non-friends mode and only at position 0. Every other case
        // sets GONE explicitly, because a recycled holder may still show it from an earlier bind.
        if (!isFriends){
            if (position==0){
                //最上部横线可见
                holder.lineView.setVisibility(View.VISIBLE);
            }else{
                holder.lineView.setVisibility(View.GONE);
            }
        }else{
            holder.lineView.setVisibility(View.GONE);
        }
        final MyPosting invitationData = mData.get(position);
        // One circle-cropped option set is built per bind and shared by both author branches
        // below.
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)//加载失败的图片
                .placeholder(R.drawable.head_default);//加载时的占位图
        // A non-null userInfBean makes every row show the same author. With null, each posting
        // must carry its own author in getUser_info, which the else branch reads directly.
        if (userInfBean!=null){
            Glide.with(context).load(userInfBean.getAvatar()).apply(requestOptions).into(holder.head_icon);
            WholeUtils.setUserLever(holder.user_lv,userInfBean.getLevel(),holder.iv_star);
            holder.user_name.setText(userInfBean.getNickname());
            // The identity label is shown only for a non-null, non-empty title; otherwise it is
            // hidden so a recycled row does not keep an old title.
            if (userInfBean.getTitle()!=null && !userInfBean.getTitle().equals("")){
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfBean.getTitle());
            }else{
                holder.tv_identity.setVisibility(View.GONE);
            }
        }else {
            final UserInfBean userInfBeanFavorite=mData.get(position).getUser_info();
            Glide.with(context).load(userInfBeanFavorite.getAvatar()).apply(requestOptions).into(holder.head_icon);
            WholeUtils.setUserLever(holder.user_lv,userInfBeanFavorite.getLevel(),holder.iv_star);
            holder.user_name.setText(userInfBeanFavorite.getNickname());
            if (userInfBeanFavorite.getTitle()!=null&&!userInfBeanFavorite.getTitle().equals("")){
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfBeanFavorite.getTitle());
            }else{
                holder.tv_identity.setVisibility(View.GONE);
            }
        }
        // A null update time clears the text instead of leaving the previous time from a recycled
        // row.
        if (invitationData.getUpdate_time()!=null){
            holder.user_time.setText(invitationData.getUpdate_time());
        }else{
            holder.user_time.setText("");
        }

        // Only a flag value of exactly 1 shows the badge, and any other value hides it;
        // getPictured below follows the same rule.
        if (invitationData.getPicked()==1){
            holder.tv_jin.setVisibility(View.VISIBLE);
            holder.tv_jin.setText("精");
        }else{
            holder.tv_jin.setVisibility(View.GONE);
        }
        if (invitationData.getPictured()==1){
            holder.tv_tu.setVisibility(View.VISIBLE);
            holder.tv_tu.setText("图");
        }else{
            holder.tv_tu.setVisibility(View.GONE);
        }
        // The title gets a leading run of spaces sized to the number of visible badges: eight
        // spaces when both are shown, five when one is, and none otherwise.
        if (invitationData.getPicked()==1&&invitationData.getPictured()==1){
            holder.title_one.setText("        "+invitationData.getTitle());
        }else{
            if (invitationData.getPicked()==1||invitationData.getPictured()==1){
                holder.title_one.setText("     "+invitationData.getTitle());
            }else{
                holder.title_one.setText(invitationData.getTitle());
            }
        }
        holder.title_two.setText(invitationData.getDescription());
        // The checked state is set both ways so a recycled ShineButton does not keep another
        // post's praise state.
        if (invitationData.getis_praised()==1){
            holder.image_sup.setChecked(true);
        }else{
            holder.image_sup.setChecked(false);
        }
        if (invitationData.getKeywords()!=null&&invitationData.getKeywords().size()>0){
            // At most two keywords are used: a list of five gives i = 2, and a list of one gives i
            // = 1.
            final int i=(invitationData.getKeywords().size()>2?2:invitationData.getKeywords().size());
            // Clears chips left by the previous binding of this recycled holder before adding new
            // ones.
            holder.tab_ll.removeAllViews();
            // The chip style index is the last decimal digit of the id. For example, id 37 becomes
            // 7, so the chips use indices 7 and 8, while ids 0 to 9 are used as they are.
            int topicIdLastNum=invitationData.getId(); //话题返回当前条目的id的后一位用来判断条目的背景色
            if (topicIdLastNum>9){
                topicIdLastNum%=10;
            }
            for (int k=0;k<i;k++){
                if (k<=1){
                    // Empty keywords are skipped, so fewer than i chips may appear.
                    if (!invitationData.getKeywords().get(k).equals("")) {
                        LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // 设置左边距
                        if (k != 0) {
                            // Only the chip at index 1 gets the left gap of dimen y22, which
                            // separates it from the first chip.
                            label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                        }
                        TextView label = new TextView(context);
                        label.setMaxEms(6);
                        label.setMaxLines(1);
                        label.setGravity(Gravity.CENTER);
                        // Text colour and background are picked with the same index, so each
                        // chip's colour pair stays matched, and the second chip uses the index
                        // after the first.
                        label.setTextColor(context.getResources().getColor(DensityUtil.getTabColor(topicIdLastNum+k)));
                        label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum+k));
                        label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.y8), 0, context.getResources().getDimensionPixelSize(R.dimen.y8), 0);
                        label.setLayoutParams(label_lp);
                        label.setText(invitationData.getKeywords().get(k));
                        // The size is already in pixels from getDimensionPixelOffset, so
                        // COMPLEX_UNIT_PX stops setTextSize from treating it as scaled units.
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.x28));
                        DensityUtil.setPingFangRegular(label,context);
                        holder.tab_ll.addView(label);
                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mOnItemClickLitener != null) {
                                    // The handler reports the chip's own trimmed text rather than
                                    // an index, together with the row's current layout position.
                                    mOnItemClickLitener.onTabClick(((TextView)view).getText().toString().trim(),holder.getLayoutPosition());
                                }
                            }
                        });
                    }
                }
            }
        }else{
            // A posting without keywords still clears the chips; otherwise a recycled row would
            // show another post's tags.
            holder.tab_ll.removeAllViews();
        }

        holder.sup_count.setText(""+invitationData.getPraise());
        holder.com_count.setText(""+invitationData.getReply());
        // The picture strip appears only when the list exists, is non-empty and its first entry is
        // not blank after trimming; otherwise the whole strip is GONE.
        if (invitationData.getPicture_lists()!=null&&invitationData.getPicture_lists().size()>0&&!invitationData.getPicture_lists().get(0).trim().equals("")) {
            // All four slots are reset to INVISIBLE first, so unused slots keep their space in the
            // layout and images from a previous binding do not linger.
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.img4.setVisibility(View.INVISIBLE);
            holder.covers_ll.setVisibility(View.VISIBLE);
            int count;
            // Pictures beyond four are ignored: seven entries give count = 4, while two entries
            // give count = 2 and fill img1 and img2 only.
            if (invitationData.getPicture_lists().size()>4){
                count=4;
            }else {
                count = invitationData.getPicture_lists().size();
            }
            // The picture slots get no circle crop, unlike the avatar.
            RequestOptions requestOptions1 = new RequestOptions()
                    .error(R.drawable.load_default_banner)//加载失败的图片
                    .placeholder(R.drawable.load_default_banner);//加载时的占位图

            for (int j = 0; j<count; j++){
                switch (j){
                    case 0:
                        holder.img1.setVisibility(View.VISIBLE);
                        Glide.with(context).load(invitationData.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img1);
                        break;
                    case 1:
                        holder.img2.setVisibility(View.VISIBLE);
                        Glide.with(context).load(invitationData.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img2);
                        break;
                    case 2:
                        holder.img3.setVisibility(View.VISIBLE);
                        Glide.with(context).load(invitationData.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img3);
                        break;
                    case 3:
                        holder.img4.setVisibility(View.VISIBLE);
                        Glide.with(context).load(invitationData.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img4);
                        break;
                }
            }
        }else{
            holder.covers_ll.setVisibility(View.GONE);
        }
        // Handlers are attached only if a listener was set before this bind; rows bound earlier
        // stay without them until they are rebound.
        if (mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, so it follows moves made after
                    // binding.
                    int pos=holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos=holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView,pos);
                    // Consumed, so the ordinary click does not follow the long press.
                    return true;
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first and the praise flag is read from mData afterwards.
                    // The animation therefore plays only if the item counts as praised once the
                    // callback returns, for example after the callback has passed an updated item
                    // to refreshItem.
                    int pos=holder.getLayoutPosition();
                    mOnItemClickLitener.onSubClick(holder.itemView,pos);
                    if (mData.get(pos).getis_praised()==1){
                        holder.image_sup.showAnim();
                    }
                }
            });
            // Tapping the surrounding praise area does exactly what tapping the button itself
            // does.
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=holder.getLayoutPosition();
                    mOnItemClickLitener.onSubClick(holder.itemView,pos);
                    if (mData.get(pos).getis_praised()==1){
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=holder.getLayoutPosition();
                    mOnItemClickLitener.onShareClick(holder.itemView,pos);
                }
            });
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=holder.getLayoutPosition();
                    // Unlike the other callbacks, this one receives the avatar view rather than
                    // the whole row.
                    mOnItemClickLitener.onHeadViewClick(holder.head_icon,pos);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Callbacks the host implements: onSubClick fires for both the praise button and its
     * surrounding area, and onTabClick receives the chip text instead of a view.
     */
    public interface OnItemClickLitener {
        // 定义方法并传入view和position
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onTabClick(String view, int position);
        void onSubClick(View view, int position);
        void onShareClick(View view, int position);
        void onHeadViewClick(View view,int position);
    }
    /**
     * Field initializers run after super(view) has set itemView, which is why each lookup can read
     * itemView directly; the constructor then only applies fonts through the outer adapter's
     * context.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        //话题
        private ImageView img1= itemView.findViewById(R.id.product_rv_item_img1);
        private ImageView img2= itemView.findViewById(R.id.product_rv_item_img2);
        private ImageView img3= itemView.findViewById(R.id.product_rv_item_img3);
        private ImageView img4= itemView.findViewById(R.id.product_rv_item_img4);
        private LinearLayout covers_ll= itemView.findViewById(R.id.product_rv_item_imgs_ll);
        private ImageView iv_star= itemView.findViewById(R.id.iv_star_item_user_name_tv);
        public TextView user_name= itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
        public TextView user_lv= itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
        public TextView user_time= itemView.findViewById(R.id.one_tab_rv_item_time_tv);
        public TextView title_one= itemView.findViewById(R.id.one_tab_rv_item_title_one_tv);
        public TextView title_two= itemView.findViewById(R.id.one_tab_rv_item_title_two_tv);
        public TextView title_three= itemView.findViewById(R.id.one_tab_rv_item_title_three_tv);
        public TextView sup_count= itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
        public TextView com_count= itemView.findViewById(R.id.one_tab_rv_item_com_tv);
        public ShineButton image_sup= itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
        public ImageView image_com= itemView.findViewById(R.id.one_tab_rv_item_com_iv);
        public ImageView head_icon= itemView.findViewById(R.id.one_tab_rv_item_head_iv);
        public LinearLayout tab_ll= itemView.findViewById(R.id.ll_tab_item_one_tab);
        public TextView tv_identity= itemView.findViewById(R.id.tv_identity_item_one_tab);
        public TextView tv_jin= itemView.findViewById(R.id.tv_tab1_item_one_tab);
        public TextView tv_tu= itemView.findViewById(R.id.tv_tab2_item_one_tab);
        public TextView tv_share= itemView.findViewById(R.id.one_tab_rv_item_share_tv);
        public View lineView= itemView.findViewById(R.id.view_line_one_tab);
        public ImageView iv_share= itemView.findViewById(R.id.one_tab_rv_item_share_iv);
        private LinearLayout ll_share= itemView.findViewById(R.id.one_tab_rv_item_share_ll);
        private LinearLayout ll_sub= itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
        public MyViewHolder(View view) {
            super(view);
            // The name and main title get the medium-weight font helper, and the remaining text
            // views get the regular one.
            DensityUtil.setPingFangMedium(user_name,context);
            DensityUtil.setPingFangRegular(tv_identity,context);
            DensityUtil.setPingFangRegular(user_lv,context);
            DensityUtil.setPingFangRegular(user_time,context);
            DensityUtil.setPingFangMedium(title_one,context);
            DensityUtil.setPingFangRegular(title_two,context);
            DensityUtil.setPingFangRegular(title_three,context);
            DensityUtil.setPingFangRegular(tv_share,context);
            DensityUtil.setPingFangRegular(sup_count,context);
            DensityUtil.setPingFangRegular(com_count,context);
        }
    }
}
