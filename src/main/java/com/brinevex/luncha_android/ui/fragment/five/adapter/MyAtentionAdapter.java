/*
 * Shows the user's follow list in a RecyclerView with one row type, built from AtentionListBean
 * entries that each wrap a FollowerInf. onBindViewHolder fills each row from follower_info and
 * draws the follow button from the bean's unfollowed flag. A button tap calls atentionUser, which
 * sends a GET to users/follow. On a recognized reply it writes the new state back into every bean
 * for that user and restyles the tapped button, so later binds agree with it. Row taps and long
 * taps go to the OnItemClickListener registered before binding, with the row's current layout
 * position.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AtentionBean;
import com.brinevex.luncha_android.ui.fragment.five.MyAtentionFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.AtentionListBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FollowerInf;

import java.util.List;

public class MyAtentionAdapter extends RecyclerView.Adapter<MyAtentionAdapter.MyViewHolder> {
    /**
     * Must not be null, because getItemCount and onBindViewHolder read it directly. atentionUser
     * changes the beans in this list in place.
     */
    private List<AtentionListBean> mData;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private final String ATENTION_URL = "users/follow";
    private final String TAG="MyAtentionAdapter";


    public MyAtentionAdapter(List<AtentionListBean> mData, Context context){
        this.mData=mData;
        this.context=context;
    }


    /**
     * Replaces the list reference and redraws all rows. From then on, the new beans' own
     * unfollowed flags decide each button's look.
     */
    public void setData(List<AtentionListBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share this one layout, so there is no view type check.
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myatention, parent, false));
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final AtentionListBean atentionListBean=mData.get(position);
        // Each bind replaces the button listener, so a tap always acts on the bean most recently
        // bound to this holder.
        final FollowerInf followerInf=atentionListBean.getFollower_info();
        // When follower_info is null, the row's avatar, name, level and title are reset.
        if (followerInf!=null)
        {
            //加载头像
            RequestOptions requestOptions = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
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
            // Clearing the Glide request keeps a pending load for an earlier user from replacing
            // the default avatar on this recycled row.
            Glide.with(context).clear(holder.iv_head);
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("");
            holder.tv_level.setVisibility(View.GONE);
            holder.iv_star.setVisibility(View.GONE);
            holder.tv_identify.setVisibility(View.GONE);
        }
        // A recycled row shows this user's follow state, not the last one it showed.
        if (atentionListBean.isUnfollowed()) {
            holder.tv_atention.setText("关  注");
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_atention));
            holder.tv_atention.setBackgroundResource(R.drawable.bg_atention);
        } else {
            holder.tv_atention.setText("已关注");
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_noatention));
            holder.tv_atention.setBackgroundResource(R.drawable.bg_noatention);
        }
        //关注的点击事件
        holder.tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with no follower_info ignore taps on the follow button.
                if (followerInf == null) {
                    return;
                }
                Log.i("LOG", "id=" + atentionListBean.getFollower_info().getId());
                // Comparing with MainActivity.USER_ID blocks following oneself. The static
                // MyAtentionFragment flag is set as soon as the request is sent, before its reply.
                if (atentionListBean.getFollower_info().getId() != MainActivity.USER_ID) {
                    atentionUser(atentionListBean.getFollower_info().getId(), (TextView) v);
                    MyAtentionFragment.isChangeAtentionList=true;
                } else {
                    Toast.makeText(context,"自己不能关注自己",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //添加点击事件
        if (mOnItemClickListener!=null){
            // 为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the reported position is the row's
                    // place now, not the position passed to this bind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView,pos);
                    //返回true 表示消耗了事件 事件不会继续传递
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so mData must always hold a list.
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_star;
        private ImageView iv_head;
        private TextView tv_name;
        private TextView tv_atention;
        private TextView tv_level;
        private TextView tv_identify;

        /**
         * Looks up the row's views once and sets their fonts, so onBindViewHolder only writes
         * content.
         */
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
            DensityUtil.setPingFangRegular(tv_identify,context);
            DensityUtil.setPingFangRegular(tv_level,context);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view , int position);
        void onItemLongClick(View view , int position);
    }
    /**
     * Register before the first layout or setData. Rows already bound keep whatever listeners they
     * had.
     */
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }
    /**
     * 关注点，取消关注
     */
    private void atentionUser(final int friends_id, final TextView view_focus){
        // With REQUEST_FAILED_READ_CACHE, a failed request can be answered from the cache through
        // onCacheSuccess. The cache key includes the target user, so a cached reply comes from a
        // request about the same user, and is shown as a failure.
        OkGo.<GankResponse<AtentionBean>>get("https://api.teaapp.example/" + ATENTION_URL)
                .cacheKey(TAG+ATENTION_URL+friends_id)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("user_id", MyApplication.USER_ID)//用户id
                .params("target_uid", friends_id)//被关注者id
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionBean>> response) {
                        // Only two messages change state. The first marks every bean for
                        // friends_id unfollowed and sets the not-followed look; the second marks
                        // them followed and sets the followed look. Any other message changes
                        // neither bean nor button, though every message is still shown in a toast.
                        String returnMsg=response.body().msg;
                        switch (returnMsg) {
                            case "取消关注":
                                // The row's bean keeps the new state, so the row shows it again when rebound.
                                for (AtentionListBean atention : mData) if (atention.getFollower_info() != null && atention.getFollower_info().getId() == friends_id) atention.setUnfollowed(true);
                                // Only the tapped button is restyled here, with no notify call.
                                // Other rows for the same user show the new state when they are
                                // next bound.
                                view_focus.setText("关  注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_atention));
                                view_focus.setBackgroundResource(R.drawable.bg_atention);
                                break;
                            case "关注成功":
                                // Every bean with a matching id is updated, so a user listed twice
                                // shows the same state in both rows.
                                for (AtentionListBean atention : mData) if (atention.getFollower_info() != null && atention.getFollower_info().getId() == friends_id) atention.setUnfollowed(false);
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
                        // A failed request changes neither the bean nor the button.
                        Toast.makeText(context,"关注失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<AtentionBean>> response) {
                        super.onCacheSuccess(response);
                        Toast.makeText(context,"关注失败",Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
