/*
 * Binds each UserInfoBean in the held list to a row showing avatar, nickname, level, an optional
 * title and a follow button whose look follows the bean's is_follow value. A tap on that button
 * calls atentionUser, which sends one GET request. On a recognised server message it restyles the
 * tapped view and writes the new flag into every matching bean through setFollowFlag, so the row
 * keeps the right state when it is bound again. Row taps and long presses go to an optional
 * OnItemClickListener with the row's current layout position.
 */
package com.brinevex.luncha_android.ui.fragment.first.adapter;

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
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;

import java.util.List;

/**
 * Adapter for a list of users, each row with a follow button. Tapping the button asks the server
 * to follow or unfollow, restyles that button and updates the follow flag of the backing data.
 */
public class PraiseListAdapter extends RecyclerView.Adapter<PraiseListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; setFollowFlag changes the beans inside it in place, so the
     * caller's list sees the new follow flags.
     */
    private List<UserInfoBean> mData;
    private Context context;


    /**
     * Path appended to the base URL in atentionUser and also part of the cache key built there.
     */
    private final String ATENTION_URL = "users/follow";//关注
    /**
     * Used as the prefix of the request cache key in atentionUser.
     */
    private final String TAG = "MyAtentionAdapter";


    public PraiseListAdapter(List<UserInfoBean> data, Context context) {
        mData = data;
        this.context = context;
    }

    /**
     * Swaps the list reference and redraws all rows; later follow taps update the beans of this
     * new list.
     */
    public void setData(List<UserInfoBean> datalist) {
        mData = datalist;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_myatention, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        // Final so the click listener below acts on the bean bound to this holder at bind time.
        final UserInfoBean userInfoBean = mData.get(position);
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)//请求失败时显示的图片
                .placeholder(R.drawable.head_default);//请求成功之前显示的图片

        Glide.with(context).load(userInfoBean.getAvatar()).apply(requestOptions).into(holder.iv_head);
        holder.tv_name.setText(userInfoBean.getNickname());
        WholeUtils.setUserLever(holder.tv_level, userInfoBean.getLevel(), holder.iv_star);
        // Visibility is set in both branches because a recycled holder may still carry the state
        // of an earlier row; a null or empty title hides the view.
        if (userInfoBean.getTitle() == null || userInfoBean.getTitle().equals("")) {
            holder.tv_identify.setVisibility(View.GONE);
        } else {
            holder.tv_identify.setVisibility(View.VISIBLE);
            holder.tv_identify.setText(userInfoBean.getTitle());
        }

        // Only the value 1 counts as followed; any other value gets the follow style. Both
        // branches set colour, text and background so a recycled row is fully reset.
        if (userInfoBean.getIs_follow() == 1) {
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_noatention));
            holder.tv_atention.setText("已关注");
            holder.tv_atention.setBackgroundResource(R.drawable.bg_noatention);
        } else {
            holder.tv_atention.setTextColor(context.getResources().getColor(R.color.color_atention));
            holder.tv_atention.setText("关  注");
            holder.tv_atention.setBackgroundResource(R.drawable.bg_atention);
        }

        holder.tv_atention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping your own row shows a toast and sends no request; with USER_ID 7 and a
                // bean id of 7, no call is made.
                if (userInfoBean.getId() != MainActivity.USER_ID) {
                    //请求接口 是否关注
                    atentionUser(userInfoBean.getId(),(TextView)v);
                }else {
                    Toast.makeText(context,"自己不能关注自己",Toast.LENGTH_SHORT).show();
                }


            }
        });

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // Attached only if a callback exists at bind time, so a callback set later reaches
            // only rows bound afterwards. The position is read on each tap rather than at bind, so
            // it stays right when rows move without a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press so no plain click follows it.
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
     * Inner, non-static class so the constructor can reach the adapter's context; the DensityUtil
     * typeface calls run once per holder, not on every bind.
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
            DensityUtil.setPingFangMedium(tv_name,context);
            DensityUtil.setPingFangRegular(tv_atention,context);
            DensityUtil.setPingFangRegular(tv_identify,context);
            DensityUtil.setPingFangRegular(tv_level,context);

        }
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.mOnItemClickListener = onItemClickLitener;
    }

    //关注或取消关注
    private void atentionUser(final int friends_id, final TextView view_focus) {
        // The same endpoint both follows and unfollows. With REQUEST_FAILED_READ_CACHE, a failed
        // request falls back to the last cached reply for the same target user, shown as a failure.
        OkGo.<GankResponse<AtentionBean>>get("https://api.example/" + ATENTION_URL)
                .cacheKey(TAG + ATENTION_URL + friends_id)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("user_id", MyApplication.USER_ID)
                .params("target_uid", friends_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionBean>>() {
                    // Only the two exact messages handled below change the button and the bean
                    // flags. Any other message leaves both as they were but is still shown as a
                    // toast. The view restyled is the one that was tapped, passed in as
                    // view_focus.
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionBean>> response) {
                        String returnMsg = response.body().msg;
                        switch (returnMsg) {
                            case "关注成功":
                                view_focus.setText("已关注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_noatention));
                                view_focus.setBackgroundResource(R.drawable.bg_noatention);
                                // The flag is written to the data as well, so the row shows the
                                // new state when it is rebound or recycled.
                                setFollowFlag(friends_id, 1);
                                break;
                            case "取消关注":
                                view_focus.setText("关  注");
                                view_focus.setTextColor(context.getResources().getColor(R.color.color_atention));
                                view_focus.setBackgroundResource(R.drawable.bg_atention);
                                setFollowFlag(friends_id, 0);
                                break;
                        }
                        Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();

                    }


                    // Shows the failure toast after the parent callback's own error handling runs;
                    // the button and the data stay unchanged.
                    @Override
                    public void onError(Response<GankResponse<AtentionBean>> response) {
                        super.onError(response);
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<AtentionBean>> response) {
                        super.onCacheSuccess(response);
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Scans the whole list and sets the flag on every bean with this id, so duplicate entries stay
     * in step. It does not notify the adapter, so other visible rows with the same id keep their
     * old look until rebound. For example, ids [3, 5, 3] with userId 3 update positions 0 and 2.
     */
    private void setFollowFlag(int userId, int isFollow) {
        for (UserInfoBean bean : mData) {
            if (bean.getId() == userId) {
                bean.setIs_follow(isFollow);
            }
        }
    }


}
