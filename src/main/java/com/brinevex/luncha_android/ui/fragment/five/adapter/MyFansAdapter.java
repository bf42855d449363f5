/*
 * Binds a list of fans into rows that show each follower's avatar, nickname, level and optional
 * title, plus a follow button styled from the bean's mutual-follow flag. Tapping the button sends
 * a follow request for that row's uid through atentionUser, unless the uid is the signed-in user's
 * own. On a recognised reply, the matching beans in the shared list and the tapped button are
 * updated together, so later rebinds agree with what was shown. Row clicks and long presses go to
 * an optional OnItemClickListener, which must be registered before rows are bound to take effect.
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
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AtentionBean;
import com.brinevex.luncha_android.ui.fragment.five.MyAtentionFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FansListBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FollowerInf;

import java.util.List;

public class MyFansAdapter extends RecyclerView.Adapter<MyFansAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference and never copied: atentionUser writes the follow state into these same
     * beans. getItemCount reads the list's size, so it must not be null.
     */
    private List<FansListBean> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Relative path appended to the base URL in atentionUser; it is also part of the cache key.
     */
    private final String ATENTION_URL = "users/follow";
    /**
     * Used as the prefix of the cache key built in atentionUser.
     */
    private final String TAG = "MyFansAdapter";

    public MyFansAdapter(List<FansListBean> mData, Context context) {
        this.mData = mData;
        this.context = context;
    }

    /**
     * Swaps in a new list and redraws every row. The caller's list is kept, so later follow
     * replies update beans inside it.
     */
    public void setData(List<FansListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myatention, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The position is always in range, because getItemCount reports mData.size().
        final FansListBean fansListBean = mData.get(position);
        final FollowerInf followerInf = fansListBean.getFollower_info();
        // Crops the avatar to a circle and shows the default head both while it loads and when the
        // load fails.
        RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default) .placeholder(R.drawable.head_default);
        // When follower info is null, the avatar, name, level and title views are reset.
        if (followerInf != null) {
            Glide.with(context).load(followerInf.getAvatar()).apply(requestOptions).into(holder.iv_head);
            holder.tv_name.setText(followerInf.getNickname());
            WholeUtils.setUserLever(holder.tv_level, followerInf.getLevel(), holder.iv_star);
            // A null title and an empty title both hide the view. GONE removes its space from the
            // row, where INVISIBLE would keep it.
            if (followerInf.getTitle() != null && !followerInf.getTitle().equals("")) {
                holder.tv_identify.setVisibility(View.VISIBLE);
                holder.tv_identify.setText(followerInf.getTitle());
            } else {
                holder.tv_identify.setVisibility(View.GONE);
            }
        } else {
            Glide.with(context).load(R.drawable.head_default).apply(requestOptions).into(holder.iv_head);
            holder.tv_name.setText("");
            holder.tv_level.setText("");
            holder.iv_star.setImageDrawable(null);
            holder.tv_identify.setVisibility(View.GONE);
        }
        // The button look is set from the bean on every bind, so a recycled holder never keeps the
        // previous row's follow style.
        if(fansListBean.isEachFollow()){
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_noatention));
            holder.tv_atention.setText("已关注");
            holder.tv_atention.setBackgroundResource(R.drawable.bg_noatention);
        }else{
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_atention));
            holder.tv_atention.setText("关注");
            holder.tv_atention.setBackgroundResource(R.drawable.bg_atention);
        }

        holder.tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user cannot follow themselves: only a row uid different from the signed-in id
                // starts a request; the same uid just shows a toast.
                if(fansListBean.getUid()!=MainActivity.USER_ID){
                    atentionUser(fansListBean.getUid(), (TextView) v);
                    // The static flag is raised right after the request is sent, before any reply,
                    // so it stays raised even when the request later fails.
                    MyAtentionFragment.isChangeAtentionList=true;
                }else{
                    Toast.makeText(context,"自己不能关注自己",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Listeners are attached only if one is registered at bind time. Rows bound earlier get
        // none until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind, so it
                    // reflects where the row sits in the layout now.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }

            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so releasing the touch does not
                    // also deliver the normal click to onItemClick.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Callbacks for taps and long presses on a whole row, given the row view and its layout
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Looks up the row's views once per holder and applies the app's fonts, so each bind only has
     * to set content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_star, iv_head;
        private TextView tv_name, tv_atention, tv_level, tv_identify;

        public MyViewHolder(View view) {
            super(view);
            iv_star = view.findViewById(R.id.iv_star_item_atention);
            iv_head = view.findViewById(R.id.iv_head_item_myatention);
            tv_name = view.findViewById(R.id.tv_name_item_atention);
            tv_atention = view.findViewById(R.id.tv_atention_item_ation);
            tv_level = view.findViewById(R.id.et_level_item_atention);
            tv_identify = view.findViewById(R.id.tv_identify_item_atention);
            DensityUtil.setPingFangMedium(tv_name, context);
            DensityUtil.setPingFangRegular(tv_atention, context);
            DensityUtil.setPingFangRegular(tv_level, context);
            DensityUtil.setPingFangRegular(tv_identify, context);
        }
    }

    /**
     * One GET to the same endpoint serves both follow and unfollow. The cache key includes the
     * target uid; a failed request that falls back to a cached reply is shown as a failure.
     */
    private void atentionUser(final int friends_id, final TextView view_focus) {
        // Example: a tap on a row with uid 42 uses the cache key "MyFansAdapterusers/follow42" and
        // sends user_id, target_uid=42 and the access token with the GET.
        OkGo.<GankResponse<AtentionBean>>get("https://api.demo.example/" + ATENTION_URL)
                .cacheKey(TAG + ATENTION_URL + friends_id)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("user_id", MyApplication.USER_ID)
                .params("target_uid", friends_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionBean>> response) {
                        String returnMsg = response.body().msg;
                        // The reply message decides the new state: one text means followed, the
                        // other means unfollowed. Any other message changes nothing, but the toast
                        // below still shows it.
                        switch (returnMsg) {
                            case "关注成功":
                                // The row's bean keeps the new state, so the row shows it again when rebound.
                                for (FansListBean fans : mData) if (fans.getUid() == friends_id) fans.setEachFollow(true);
                                // view_focus is the button that was tapped. It is restyled
                                // directly, so the change appears without waiting for a rebind.
                                view_focus.setText("已关注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_noatention));
                                view_focus.setBackgroundResource(R.drawable.bg_noatention);
                                break;
                            case "取消关注":
                                // Unfollow mirrors the follow case: matching beans lose the
                                // mutual-follow flag, so rebinds show the plain follow style.
                                for (FansListBean fans : mData) if (fans.getUid() == friends_id) fans.setEachFollow(false);
                                view_focus.setText("关  注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_atention));
                                view_focus.setBackgroundResource(R.drawable.bg_atention);
                                break;
                        }
                        Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Response<GankResponse<AtentionBean>> response) {
                        super.onError(response);
                        // Network or server errors show a generic failure toast and leave the
                        // button and beans as they were.
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<AtentionBean>> response) {
                        super.onCacheSuccess(response);
                        // Under REQUEST_FAILED_READ_CACHE the cache is read when the network
                        // request fails, so an earlier reply is not this tap's result.
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
