/*
 * Lists the forums and brands that the user in MainActivity.USER_ID follows, page by page, inside
 * a MyFavoriteFragment parent. onCreateView builds the view, but the first request and the
 * listeners only start in onLazyInitView, so nothing is fetched until the fragment is first shown.
 * getMyFavorite loads page 1 and replaces datas, and getMoreMyFavorite appends later pages.
 * current_page and total_page, shared with the refresh and load-more listener, decide whether
 * another page is requested. A tap on an item does one of three things: it sends the item to an
 * open SendMsgFragment, cancels a follow, or opens a brand or forum detail. The choice depends on
 * the is_send_msg argument, the tap mode and the item's is_brand flag.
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
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailFragment;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.five.adapter.MyFavoriteBbsAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FavoriteBbsBean;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MyFavoriteBBSFragment extends SupportFragment {

    private RecyclerView content_rv;
    private SmartRefreshLayout smartRefreshLayout;
    private MyFavoriteBbsAdapter myFavoriteBbsAdapter;
    private FrameLayout loading_fl;
    private TextView loading_tv;
    private SpinKitView loading_sk;
    private String TAG = "MyFavoriteBBSFragment";
    private final String FAVORITE_URL = "users/favorite";
    private final String CANCEL__BBS_URL = "forum/follow_forum";//取消关注社区
    private final String CANCEL_BRAND_URL = "brands/follow";//取消关注品牌
    /**
     * Rows shown by the adapter. A page-1 load replaces it and later pages are appended. The click
     * handler reads it by position, so it has to stay in step with what the adapter shows.
     */
    private List<FavoriteBbsBean> datas = new ArrayList<>();
    /**
     * Page last requested; onLoadMore steps it up, a refresh resets it to 1, and a failed
     * load-more steps it back.
     */
    private int current_page = 1;
    /**
     * Last page number from the server. It stays 0 until the first reply, so a load-more before
     * then is closed as having no more data.
     */
    private int total_page = 0;
    /**
     * When true, a tap hands the item to a SendMsgFragment instead of opening or unfollowing it.
     */
    private boolean is_send_msg = false;


    /**
     * The flag travels in the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static MyFavoriteBBSFragment newInstance(boolean is_send_msg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_send_msg", is_send_msg);
        MyFavoriteBBSFragment myFavoriteBBSFragment = new MyFavoriteBBSFragment();
        myFavoriteBBSFragment.setArguments(bundle);
        return myFavoriteBBSFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation, container, false);
        // Expects the bundle set by newInstance; a fragment built any other way has no arguments
        // to read here.
        is_send_msg = getArguments().getBoolean("is_send_msg");
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Runs on the fragment's first lazy init. The page-1 request is sent first, and the
        // listeners are attached right after it.
        initData();

        initEvent();


    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        content_rv = (RecyclerView) view.findViewById(R.id.rcv_fragment_invitation);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sml_fragment_invitaion);
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_sk = view.findViewById(R.id.loading_sk);
        loading_tv = view.findViewById(R.id.loading_tv);

        // The adapter starts empty; rows arrive through setData in the request callbacks.
        myFavoriteBbsAdapter = new MyFavoriteBbsAdapter(_mActivity);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(layoutManager);
        content_rv.setAdapter(myFavoriteBbsAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getMyFavorite(MainActivity.USER_ID, 1);
    }

    /**
     * 初始化监听
     */
    private void initEvent() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clears the no-more-data mark and reloads page 1. finishRefresh is called
                // straight after the request is sent, so the spinner closes before the reply
                // arrives.
                refreshlayout.setNoMoreData(false);
                current_page = 1;
                getMyFavorite(MainActivity.USER_ID, current_page);

                refreshlayout.finishRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                Log.i(TAG, "onLoadMore");

                // Example: current_page 1 with total_page 3 asks for page 2. At 3 of 3, the footer
                // shows no more data and no request is made.
                if (current_page < total_page) {
                    getMoreMyFavorite(MainActivity.USER_ID, ++current_page);
                } else {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        myFavoriteBbsAdapter.setRvItemOnClickInterface(new MyFavoriteBbsAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position, FavoriteBbsBean modelBean) {
                if (is_send_msg) {
                    //去消息界面
                    if (((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class) != null) {
                        ((MyFavoriteFragment) getParentFragment()).pop();
                        if (modelBean.getIs_brand() == 1) {
                            ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class).sendMsg("brand",
                                    "【品牌】" + datas.get(position).getName(), datas.get(position).getId());
                        } else {
                            ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class).sendMsg("forum",
                                    "【社区】" + datas.get(position).getName(), datas.get(position).getId());
                        }
                    }
                } else {
                    // Any mode other than 6 falls through to opening the detail page.
                    if (mode == 6) {
                        //取消关注
                        Log.i(TAG, ">>>delete:" + position);

                        // WholeUtils.NoLogin gets the grandparent, cast to MainFragment, and the
                        // unfollow request is sent only when it returns false.
                        if (!WholeUtils.NoLogin((MainFragment) getParentFragment().getParentFragment())) {
                            Log.i(TAG, "position=" + position + ";data=" + datas.size());
                            if (position == 0 && datas.size() == 1) {
                            }
                            // An is_brand of 0 goes to the forum endpoint; any other value goes to
                            // the brand endpoint.
                            if (modelBean.getIs_brand() == 0) {
                                cancelBbsFocus(modelBean.getId(), MainActivity.USER_ID);
                            } else {
                                cancelBrandFocus(modelBean.getId(), MainActivity.USER_ID);
                            }
                        }
                    } else {
                        //去详情
                        if (modelBean.getIs_brand() == 1) {
                            ((MyFavoriteFragment) getParentFragment()).start(BrandDetailFragment.newInstance(datas.get(position).getId()));
                        } else {
                            ((MyFavoriteFragment) getParentFragment()).start(ThirdTabModelDetailsFragment.newInstance(datas.get(position).getId()));
                        }
                    }
                }
            }
        });
    }


    /**
     * 获取我的收藏数据
     */
    private void getMyFavorite(final int user_id, final int page) {
        // No cache mode is set, so each call goes to the network. type=forum is sent here and in
        // getMoreMyFavorite alike.
        OkGo.<GankResponse<PageRootBean<FavoriteBbsBean>>>get("https://api.app.example/" + FAVORITE_URL)
                .params("user_id", user_id)
                .params("page", page)
                .params("type", "forum")
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<FavoriteBbsBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<FavoriteBbsBean>>> response) {
                        // total_page is updated whenever the page object is present, even if its
                        // list is null.
                        if (response.body().data != null) {
                            total_page = response.body().data.getLast_page();
                        }
                        // Any non-null list replaces datas, an empty one included. An empty list
                        // shows the empty-state text, as does a null list below.
                        if (response.body().data != null && response.body().data.getData() != null) {
                            datas = response.body().data.getData();
                            myFavoriteBbsAdapter.setData(datas);
                            if (datas.size() > 0) {
                                // The loading overlay is hidden once at least one row is present.
                                loading_fl.setVisibility(View.GONE);
                                AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                            } else {
                                loading_fl.setVisibility(View.VISIBLE);
                                loading_sk.setVisibility(View.INVISIBLE);
                                loading_tv.setText("还没有收藏的社区");
                            }
                        } else if (response.body().data != null && (response.body().data.getData() == null || response.body().data.getData().size() == 0)) {
                            loading_sk.setVisibility(View.INVISIBLE);
                            loading_tv.setText("还没有收藏的社区");
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<FavoriteBbsBean>>> response) {
                        super.onError(response);
                        // The error text doubles as a retry control: tapping it shows a loading
                        // text and requests page 1 again.
                        loading_tv.setText("加载失败，点击重试");
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading_tv.setText("正在加载");
                                getMyFavorite(MainActivity.USER_ID, 1);
                            }
                        });
                    }
                });
    }

    /**
     * 上拉加载获取更多
     *
     * @param user_id
     * @param page
     */
    private void getMoreMyFavorite(int user_id, int page) {
        OkGo.<GankResponse<PageRootBean<FavoriteBbsBean>>>get("https://api.app.example/" + FAVORITE_URL)
                .params("user_id", user_id)
                .params("page", page)
                .params("type", "forum")
                .params("access_token", HttpsUtils.ACCESS_TOKEN)

                .execute(new NewsCallback<GankResponse<PageRootBean<FavoriteBbsBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<FavoriteBbsBean>>> response) {

                        // Appends to the same datas list the adapter already holds. The load-more
                        // is closed whether or not a list came back.
                        if (response.body().data != null && response.body().data.getData() != null) {
                            datas.addAll(response.body().data.getData());
                            myFavoriteBbsAdapter.setData(datas);
                            smartRefreshLayout.finishLoadMore();
                        } else {
                            smartRefreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<FavoriteBbsBean>>> response) {
                        super.onError(response);
                        // Steps current_page back, so the next load-more asks for the failed page
                        // again.
                        --current_page;
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * 取消关注社区
     *
     * @param forum_id
     * @param user_id
     */
    private void cancelBbsFocus(int forum_id, int user_id) {
        // Only the reply body is logged. datas and the adapter are left unchanged here, so the row
        // stays until the list is loaded again.
        OkGo.<String>post("https://api.app.example/" + CANCEL__BBS_URL)
                .params("forum_id", forum_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>response:" + response.body());
                    }
                });
    }

    /**
     * 取消关注品牌
     *
     * @param forum_id
     * @param user_id
     */
    private void cancelBrandFocus(int forum_id, int user_id) {
        // Same call shape as cancelBbsFocus, but the id passed in as forum_id goes out as brand_id
        // to the brand follow endpoint.
        OkGo.<String>post("https://api.app.example/" + CANCEL_BRAND_URL)
                .params("brand_id", forum_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>response:" + response.body());
                    }
                });
    }


}
