/*
 * Shows a list of FollowerInf users in a RecyclerView, with an optional header view placed before
 * them at adapter position 0. getItemViewType, getItemCount and onBindViewHolder all read
 * headView, so while it is set every data row sits one adapter position after its index in mData.
 * Each data row shows an avatar, a name, a level, an optional title and a follow button. Tapping
 * the button posts a follow request through atentionUser, and the reply text decides how that
 * button looks. Head taps go to the OnItemClickListener registered before the row was bound.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AtentionBean;
import com.brinevex.luncha_android.ui.fragment.five.MyAtentionFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FollowerInf;

import java.util.List;

/**
 * The adapter is typed on the base ViewHolder because it returns two holder classes:
 * ViewHoldForHeadView for the header and MyViewHolder for data rows.
 */
public class InviteFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FollowerInf> mData;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Optional header. Null means there is no header row and no position offset.
     */
    private View headView;
    private final String TAG="InviteFriendsAdapter";
    /**
     * Path appended to the API base URL in atentionUser.
     */
    private final String ATENTION_URL = "users/follow";

    public InviteFriendsAdapter(List<FollowerInf> mData, Context context){
        this.mData=mData;
        this.context=context;
    }
    /**
     * Only the ordinal values of these constants reach RecyclerView as view types: 0 for the
     * header and 1 for every data row.
     */
    public enum ITEM_TYPE{
        ITEM_TYPEF_HEADVIEW,  //头部的HeadView的ITEM类型
        ITEM_TYPE_NOHEADVIEW  //无头部View的ITEM类型
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while a header is set. With no header, position 0 is the
        // first data row.
        if (headView!=null&&position==0) {
            return ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal();
        }else {
            return ITEM_TYPE.ITEM_TYPE_NOHEADVIEW.ordinal();
        }
    }
    public View getHeadView() {
        return headView;
    }

    /**
     * getItemCount and getItemViewType read this field on every call, so setting or clearing it
     * moves every data row by one position. This setter does not notify the RecyclerView itself.
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }


    /**
     * Replaces the whole list reference and redraws every row. A null list is accepted and counts
     * as having no data rows.
     */
    public void setData(List<FollowerInf> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder wraps the headView instance itself instead of inflating a layout, so
        // that one view object backs the header row.
        if (headView!=null&&viewType==ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal()) {
            return new ViewHoldForHeadView(headView);}
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myatention, parent, false));
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding because their content lives in headView.
        if (getItemViewType(position)!= ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal()) {
            if (headView!=null){
                // Converts the adapter position to an mData index. With a header, adapter position
                // 3 binds mData.get(2).
                position=position-1;
            }
            if (holder instanceof MyViewHolder){
                myViewHolderBind((MyViewHolder) holder,position);
            }}
    }

    @Override
    public int getItemCount() {
        // A null list still leaves room for the header: 1 row with a header, 0 without.
        if (mData==null) {
            return headView==null?0:1;
        }
        // For example, 5 users plus a header gives 6 rows.
        return headView==null?mData.size():mData.size()+1;
    }

    /**
     * Holds the views of one item_myatention row. The constructor looks them up once and sets
     * their fonts, so binding only writes content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_star;
        private ImageView iv_head;
        private TextView tv_name;
        private TextView tv_atention;
        private TextView tv_level;
        private TextView tv_identify;

        public MyViewHolder(View view) {
            super(view);
            iv_star=view.findViewById(R.id.iv_star_item_atention);
            iv_head=view.findViewById(R.id.iv_head_item_myatention);
            tv_name=view.findViewById(R.id.tv_name_item_atention);
            tv_atention=view.findViewById(R.id.tv_atention_item_ation);
            tv_level=view.findViewById(R.id.et_level_item_atention);
            tv_identify=view.findViewById(R.id.tv_identify_item_atention);


            DensityUtil.setPingFangMedium(tv_name,context);
            DensityUtil.setPingFangRegular(tv_atention,context);
            DensityUtil.setPingFangRegular(tv_level,context);
            DensityUtil.setPingFangRegular(tv_identify,context);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view , int position);
        void onHeadViewClick(View view , int position);
        void onItemLongClick(View view , int position);
        void onAtentionClick(View view , int position);
    }
    /**
     * Register before rows are bound. A row bound earlier gets no head listener until it is bound
     * again.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public class ViewHoldForHeadView extends RecyclerView.ViewHolder{
        public ViewHoldForHeadView(View itemView) {
            super(itemView);
        }
    }


    //真正绑定view和数据的地方
    private void myViewHolderBind(final MyViewHolder holder, final int positions) {
        // positions is an mData index that onBindViewHolder has already shifted past the header.
        final FollowerInf followerInf=mData.get(positions);
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        // A null entry still binds a row: the avatar, name, level, star and title are reset, so a
        // recycled row shows nothing left from an earlier user.
        if (followerInf!=null)
        {
            //加载头像
            Glide.with(context).load(followerInf.getAvatar()).apply(requestOptions).into(holder.iv_head);
            //姓名显示
            holder.tv_name.setText(followerInf.getNickname());
            //等级显示
            holder.tv_level.setVisibility(View.VISIBLE);
            WholeUtils.setUserLever(holder.tv_level,followerInf.getLevel(),holder.iv_star);
            //是否显示认证信息
            if (followerInf.getTitle()!=null&&!followerInf.getTitle().equals("")){
                holder.tv_identify.setVisibility(View.VISIBLE);
                holder.tv_identify.setText(followerInf.getTitle());
            }else {
                holder.tv_identify.setVisibility(View.GONE);
            }
        }else {
            // Clearing the Glide request keeps a pending load for an earlier user from filling
            // this recycled row after the default image is set.
            Glide.with(context).clear(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("");
            holder.tv_level.setVisibility(View.GONE);
            holder.iv_star.setVisibility(View.GONE);
            holder.tv_identify.setVisibility(View.GONE);
        }
        // Each bind sets the follow button to its not-followed look, whatever a request on this
        // row showed before the row was recycled.
        holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_atention));
        holder.tv_atention.setText("关注");
        holder.tv_atention.setBackgroundResource(R.drawable.bg_atention);
        //关注的点击事件
        holder.tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose entry is null ignores taps on the follow button.
                if (followerInf == null) {
                    return;
                }
                // The id is compared with MainActivity.USER_ID so users cannot follow themselves.
                // The static MyAtentionFragment flag is set as soon as the request is sent, before
                // any reply arrives.
                if (followerInf.getId() != MainActivity.USER_ID) {
                    atentionUser(followerInf.getId(), (TextView) v);
                    MyAtentionFragment.isChangeAtentionList=true;
                } else {
                    Toast.makeText(context,"自己不能关注自己",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The head listener is set only when a listener exists at bind time. It passes positions,
        // the mData index captured at bind, not the adapter position.
        if (mOnItemClickListener!=null){
            //头像点击事件
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onHeadViewClick(v , positions);
                }
            });
        }
    }


    /**
     * 关注好友
     * @param friends_id    即对方用户的id
     */
    private void atentionUser(int friends_id, final TextView view_focus){
        // Sends a POST with the current user id, the target id and the access token. Caching is
        // off, so each tap reaches the server.
        OkGo.<GankResponse<AtentionBean>>post("https://api.teaapp.example/" + ATENTION_URL)
                .cacheKey(TAG+ATENTION_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", MainActivity.USER_ID)//用户id
                .params("target_uid", friends_id)//被关注者id
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionBean>> response) {
                        // The reply message picks the button look: the first case sets the
                        // not-followed look and the other two set the followed look. Any other
                        // message leaves the button unchanged, and every message is shown in a
                        // toast.
                        String returnMsg=response.body().msg;
                        switch (returnMsg) {
                            case "取消关注":
                                view_focus.setText("关 注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_atention));
                                view_focus.setBackgroundResource(R.drawable.bg_atention);
                                break;
                            case "关注成功":
                            case "关注了您":
                                view_focus.setText("已关注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_noatention));
                                view_focus.setBackgroundResource(R.drawable.bg_noatention);
                                break;
                        }
                        Toast.makeText(context,response.body().msg,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<GankResponse<AtentionBean>> response) {
                        super.onError(response);
                        // A failed request leaves the button as it was and only shows a toast.
                        Toast.makeText(context,"关注失败",Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
