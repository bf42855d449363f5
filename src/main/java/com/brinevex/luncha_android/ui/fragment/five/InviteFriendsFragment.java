/*
 * Shows an invite-friends screen: a list of recommended users under a header row of share buttons,
 * loaded from the server for the current user when the screen becomes visible. The OkGo callback
 * first shows the cached list once, then replaces it with the network result and hides the loading
 * overlay. The header buttons check that the matching app package is installed before building a
 * ShareSDK share whose link is the invite base address followed by the user id. Item taps go
 * through the adapter's listener, which indexes the current friendsList field.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.InviteFriendsAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FollowerInf;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsFragment extends BaseBackFragment implements  View.OnClickListener {
    private View headView;
    /**
     * Starts empty and is handed to the adapter, but recommendFriends later replaces this
     * reference and pushes the new list with setData, so click handlers must read this field
     * rather than any earlier copy.
     */
    private List<FollowerInf> friendsList = new ArrayList<>();
    private InviteFriendsAdapter inviteFriendsAdapter;
    private RecyclerView recyclerView;
    private ImageView iv_back;
    private LinearLayout ll_inivitWb,ll_inivitWx,ll_invitQq;
    /**
     * Set after the first cached response is shown, so later cache hits on this instance do not
     * redraw over data already on screen.
     */
    private boolean initRecommendFriendsCache = false;
    private FrameLayout loading_fl;
    private TextView loading_tv;
    private SpinKitView loading_sk;
    private final String TAG = "InviteFriendsFragment";
    private final String RECOMMENDFRIENDS_URL = "invite/friends";
    /**
     * Invite links are this prefix plus MainActivity.USER_ID, so user 42 shares the prefix
     * followed by "42".
     */
    private final String INVIT_BASEURI = "https://www.inviteapp.example/users/invite/";
    private final String ATENTION_URL = "users/follow";
    public static InviteFriendsFragment newInstance() {

        return new InviteFriendsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitefriends, container, false);
        initView(view);
        // The swipe-back wrapper is returned in place of the raw view, so the screen can be
        // dismissed by swiping.
        return attachToSwipeBack(view);
    }
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loads only while there is nothing to show; a null list can appear when a response
        // carries no data, and it triggers another request on the next visit.
        if(friendsList == null || friendsList.size() == 0){
            recommendFriends(MainActivity.USER_ID);
        }
    }
    private void initView(View view) {
         iv_back = (ImageView) view.findViewById(R.id.ib_back_fragment_initfriends);
         loading_fl = (FrameLayout) view.findViewById(R.id.spin_kit_loading_fl);
         loading_tv = (TextView) view.findViewById(R.id.loading_tv);
         loading_sk = (SpinKitView) view.findViewById(R.id.spin_kit_loading);
         recyclerView = (RecyclerView) view.findViewById(R.id.rcv_fragment_inivitefriends);
         // Inflated with no parent, so it gets no layout params from a container; the adapter
         // takes it as the list header.
         headView = LayoutInflater.from(_mActivity).inflate(R.layout.headview_invitfriends, null, false);
         inviteFriendsAdapter = new InviteFriendsAdapter(friendsList,_mActivity);
         LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(inviteFriendsAdapter);
            // The header must be set before its buttons are looked up below, since they live in
            // headView and not in the fragment layout.
            inviteFriendsAdapter.setHeadView(headView);
         ll_inivitWx = (LinearLayout) headView.findViewById(R.id.ll_invitvx_head_invitfriends);
         ll_invitQq = (LinearLayout) headView.findViewById(R.id.ll_invitqq_head_invitfriends);
         ll_inivitWb = (LinearLayout) headView.findViewById(R.id.ll_invitwb_head_invitfriends);

       
            inviteFriendsAdapter.setOnItemClickListener(new InviteFriendsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    //条目点击不做任何操作

                }

                @Override
                public void onItemLongClick(View view, int position) {
                    
                }

                @Override
                public void onAtentionClick(View view, int position) {
                    showToast(position + "");
                    if(friendsList!=null&&position<friendsList.size()) {
                    }
                }

                @Override
                public void onHeadViewClick(View view, int position) {
                    showToast(position + "");
                    // Guards against a position past the end, which can happen when the list was
                    // replaced after the row was bound.
                    if(friendsList!=null&&position<friendsList.size()) {
                        start(FriendsFragment.newInstance(friendsList.get(position).getId()));
                    }
                }
            });
        ll_inivitWx.setOnClickListener(this);
        ll_invitQq.setOnClickListener(this);
        ll_inivitWb.setOnClickListener(this);
        iv_back.setOnClickListener(this);
            
        
        
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back pops this fragment; each share row first checks its app package is installed and
        // shows a toast otherwise.
        switch (id) {
            case R.id.ib_back_fragment_initfriends:
                pop();
                break;
            case R.id.ll_invitvx_head_invitfriends:
                if (WholeUtils.isAvilible(_mActivity, "com.tencent.mm")) {
                    inviteWeatchFriends();
                }else{
                    showToast("你未安装该应用");
                }
                break;
            case R.id.ll_invitqq_head_invitfriends:
                if (WholeUtils.isAvilible(_mActivity, "com.tencent.mobileqq")) {
                    inviteQQFriends();
                }else{
                    showToast("你未安装该应用");
                }
                break;
            case R.id.ll_invitwb_head_invitfriends:
                if (WholeUtils.isAvilible(_mActivity, "com.tencent.mm")) {
                    inviteWeiboFriends();
                }else{
                    showToast("你未安装该应用");
                }
                break;
            
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void recommendFriends(int user_id){
        // Cache key is TAG plus path plus user id, for example
        // "InviteFriendsFragmentinvite/friends42" for user 42, so each user has a separate cache
        // entry; FIRST_CACHE_THEN_REQUEST delivers any cached copy to onCacheSuccess and then
        // calls onSuccess with the network result.
        OkGo.<GankResponse<List<FollowerInf>>>get("https://api.inviteapp.example/"+RECOMMENDFRIENDS_URL)
                .cacheKey(TAG+RECOMMENDFRIENDS_URL+ MainActivity.USER_ID)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id",user_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<FollowerInf>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<FollowerInf>>> response) {
                        // The overlay is hidden only on success; on error it stays visible with
                        // its text changed.
                        loading_fl.setVisibility(View.GONE);
                        // The list is replaced by reference, and the value may be null if the body
                        // has no data.
                        friendsList = response.body().data;
                        inviteFriendsAdapter.setData(friendsList);
                        
                    }

                    @Override
                    public void onError(Response<GankResponse<List<FollowerInf>>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                        // Leaves the overlay showing with the failure text in place of the spinner
                        // label.
                        loading_tv.setText("加载失败");
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<FollowerInf>>> response) {
                        super.onCacheSuccess(response);
                        // Reuses onSuccess for the first cached response only, so the list and
                        // overlay are set the same way as for a network reply.
                        if (!initRecommendFriendsCache) {
                            onSuccess(response);
                            initRecommendFriendsCache = true;
                        }
                    }
                });

    }
    private void showToast(String content) {
        Toast.makeText(_mActivity, content, Toast.LENGTH_SHORT).show();
    }
    //邀请qq好友
    private void inviteQQFriends() {
        // The QQ share sends a title, an image address and a title link pointing to this user's
        // invite page.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("这个喝茶App有意思，快来加入清新论茶，一起喝茶~");
        sp.setImageUrl("https://www.inviteapp.example/favicon.png");

        // The title link is the clickable target, built from the base address and the current user
        // id.
        sp.setTitleUrl(INVIT_BASEURI + MainActivity.USER_ID); // 标题的超链接
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);
    }
    //邀请微信好友
    private void inviteWeatchFriends() {
        Platform.ShareParams sp = new Platform.ShareParams();
        Log.i(TAG,"inviteWeatchFriends");
        // WEBPAGE type makes the WeChat share a link card whose target is set by setUrl below.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("这个喝茶App有意思，快来加入清新论茶，一起喝茶~");
        sp.setImageUrl("https://www.inviteapp.example/favicon.png");
        sp.setUrl(INVIT_BASEURI + MainActivity.USER_ID);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.share(sp);
    }
     //邀请微博好友
    private void inviteWeiboFriends() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(INVIT_BASEURI + MainActivity.USER_ID);
    }
}
