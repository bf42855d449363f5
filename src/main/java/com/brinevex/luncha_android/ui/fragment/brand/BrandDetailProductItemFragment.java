/*
 * Shows a paged list of products in a RecyclerView: either one brand's products or the user's
 * favorites, depending on a flag passed in the arguments. The first page is loaded lazily, with
 * the cached copy shown first and then the network copy. Pull-to-refresh reloads page 1, and
 * pull-up fetches later pages without cache and appends them to the shared data list. current_page
 * and total_page decide whether another page exists. A tapped item either sends the product as a
 * message through a SendMsgFragment or opens a product detail screen through the parent fragment.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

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
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.BrandProductRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandProductBean;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BrandDetailProductItemFragment extends SupportFragment {
    /**
     * Argument keys. PARENT_ID holds the id that onCreateView reads into brand_id, and MODEL_TYPE
     * holds the favorites flag.
     */
    private static final String PARENT_ID = "PARENT_ID";
    private static final String MODEL_TYPE = "MODEL_TYPE";
    /**
     * Cache key prefixes for the first page. The brand id or user id is appended, so each brand or
     * user gets its own entry; for example, brand 7 uses the list prefix followed by 7.
     */
    private String LIST_CACHE_TAG = "BrandDetailProductItemFragment_list_";
    private String FAVORITE_LIST_CACHE_TAG = "BrandDetailProductItemFragment_favorite_list_";
    private String TAG = "ThirdTabModelDetailsFragmentChild";
    /**
     * Relative endpoint paths, appended to the base address in each request.
     */
    private String LIST_URL = "products/lists";
    private String FAVORITE_LIST_URL = "users/favorite";

    private RecyclerView content_rv;
    private SpinKitView loading;
    private FrameLayout loading_fl;
    private TextView loading_notice_tv;
    private TextView no_data_tv;
    private SmartRefreshLayout refreshLayout;
    private BrandProductRvAdapter postListRvAdapter;

    /**
     * current_page is the last page requested. total_page comes from the server's last page, and
     * while it is still -1 onLoadMore sees 1 < -1 as false and reports no more data.
     */
    private int current_page = 1;
    private int total_page = -1;
    /**
     * Favorites mode; it switches every load, load-more and click path between the two endpoints
     * and parent types.
     */
    private boolean is_favorite = false;

    private int brand_id;
    /**
     * Single list backing the adapter. First-page loads replace it and load-more appends to it,
     * and the click handler indexes it by adapter position, so it must match what the adapter
     * shows.
     */
    private List<BrandProductBean> data = new ArrayList<>();
    /**
     * Send-message mode; when set, a tap sends the product instead of opening its detail screen.
     */
    private boolean is_send_msg = false;

    /**
     * 传入的数据
     */
    public static BrandDetailProductItemFragment newInstance(int product_id, boolean is_favorite, boolean is_send_msg) {
        // The product_id parameter is stored under PARENT_ID and later used as the brand id in
        // requests.
        Bundle args = new Bundle();
        args.putInt(PARENT_ID, product_id);
        args.putBoolean(MODEL_TYPE, is_favorite);
        args.putBoolean("is_send_msg", is_send_msg);
        BrandDetailProductItemFragment thirdTabModelDetailsFragmentChild = new BrandDetailProductItemFragment();
        thirdTabModelDetailsFragmentChild.setArguments(args);
        return thirdTabModelDetailsFragmentChild;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_detail_product, container, false);
        // getArguments() is dereferenced directly, so the fragment is expected to be built through
        // newInstance. The flags are read before initView and initData because the click handler
        // and the loads depend on them.
        brand_id = getArguments().getInt(PARENT_ID);
        is_favorite = getArguments().getBoolean(MODEL_TYPE);
        is_send_msg = getArguments().getBoolean("is_send_msg");
        // initView must run first, since initData uses content_rv and refreshLayout.
        initView(view);
        initData();
        return view;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // The first network load waits for the library's lazy-init callback instead of running in
        // onCreateView. The value 20 is sent as the type parameter for favorites here and in
        // load-more.
        super.onLazyInitView(savedInstanceState);
        if (is_favorite) {
            getFavoriteProductList(MainActivity.USER_ID, 20);
        } else {
            getProductList(brand_id, MainActivity.USER_ID);
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        content_rv = view.findViewById(R.id.third_tab_class_child_rv);
        refreshLayout = view.findViewById(R.id.third_tab_post_refresh_fl);
        // With auto load-more off, later pages load only on an explicit pull-up gesture.
        refreshLayout.setEnableAutoLoadMore(false);
        loading = view.findViewById(R.id.loading_sk);
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_notice_tv = view.findViewById(R.id.loading_tv);
        no_data_tv = view.findViewById(R.id.no_data_tv);
    }

    private void initData() {
        //设置LayoutManager为LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);
        //为茶品列表设置adapter
        postListRvAdapter = new BrandProductRvAdapter(_mActivity);
        content_rv.setAdapter(postListRvAdapter);
        //刷新状态监听
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            //加载更多
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i(TAG, "onLoadMore");
                // Example: with last page 3, pulls request pages 2 and then 3; at page 3 the check
                // 3 < 3 fails and the footer shows no more data. The pre-increment advances
                // current_page before the request, and the error handlers roll it back.
                if (current_page < total_page) {
                    if (is_favorite) {
                        getMoreFavoriteProductList(MainActivity.USER_ID, 20, ++current_page);
                    } else {
                        getMoreList(brand_id, ++current_page);
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            //刷新页面
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data state left by an earlier load-more, so paging works
                // again after a refresh.
                refreshLayout.setNoMoreData(false);
                //重置当前页
                current_page = 1;
                //刷新
                if (is_favorite) {
                    getFavoriteProductList(MainActivity.USER_ID, 20);
                } else {
                    getProductList(brand_id, MainActivity.USER_ID);
                }
                //关闭下拉刷新
                refreshLayout.finishRefresh();
            }
        });
        //item点击监听
        postListRvAdapter.setRvItemOnClickInterface(new BrandProductRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // Three outcomes: send as a message, open the detail screen from the favorites
                // parent, or open it from the brand parent.
                if (is_send_msg) {
                    // Acts only when a SendMsgFragment is on the parent's stack. It pops back
                    // first, then sends a message with the title and a bracketed label prefix plus
                    // the product id.
                    if (((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class) != null) {
                        ((MyFavoriteFragment) getParentFragment()).pop();
                        ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class).sendMsg("product", "【茶品】" + data.get(position).getProduct_title(), data.get(position).getProduct_id());
                    }
                } else {
                    // The parent type follows the mode: MyFavoriteFragment for favorites,
                    // BrandDetailFragment otherwise. The detail screen receives the product's
                    // brand id, product id and title.
                    if (is_favorite) {
                        ((MyFavoriteFragment) getParentFragment()).start(BrandProductDetailFragment.newInstance(data.get(position).getProduct_brand().getId(), (data.get(position).getProduct_id()), data.get(position).getProduct_title()));
                    } else {
                        ((BrandDetailFragment) getParentFragment()).start(BrandProductDetailFragment.newInstance(data.get(position).getProduct_brand().getId(), (data.get(position).getProduct_id()), data.get(position).getProduct_title()));
                    }
                }
            }
        });
    }


    /**
     * 获取该品牌下茶品列表
     */
    private void getProductList(int brand_id, int user_id) {
        // FIRST_CACHE_THEN_REQUEST delivers the cached page through onCacheSuccess, then the fresh
        // page through onSuccess, and both replace data. Only page 1 is requested; deeper pages
        // come from getMoreList.
        OkGo.<GankResponse<PageRootBean<BrandProductBean>>>get("https://api.teashop.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG + brand_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("brand_id", brand_id)
                .params("page", 1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<BrandProductBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        // Replacing the list, not appending, is what lets refresh discard pages
                        // loaded earlier.
                        data = response.body().data.getData();
                        //获取最大页码
                        total_page = response.body().data.getLast_page();
                        postListRvAdapter.setData(data);
                        //隐藏加载
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onCacheSuccess(response);
                        // Routes the cached response through onSuccess so cached and fresh pages
                        // are rendered the same way.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onError(response);
                        // Stops the spinner and turns the notice into a retry button. Each tap
                        // restarts the spinner and repeats the same first-page request.
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                getProductList(brand_id, MainActivity.USER_ID);
                            }
                        });
                    }
                });
    }

    /**
     * 获取更多该品牌下茶品列表
     */
    private void getMoreList(int brand_id, int page) {
        // NO_CACHE keeps later pages out of the cache, so only page 1 is ever cached for a brand.
        OkGo.<GankResponse<PageRootBean<BrandProductBean>>>get("https://api.teashop.example/" + LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("brand_id", brand_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<BrandProductBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        // Appends to the existing list, so page 2 follows page 1 in the adapter.
                        data.addAll(response.body().data.getData());
                        postListRvAdapter.setData(data);
                        //隐藏加载
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                        // Ends the load-more footer animation after a successful append.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                        // Rolls back the earlier pre-increment so the next pull asks for the same
                        // page again.
                        current_page--;
                        refreshLayout.finishLoadMore();
                    }
                });
    }


    /**
     * 获取用户收藏过的茶品列表
     */
    private void getFavoriteProductList(int user_id, int type) {
        // Favorites are cached per user, under the favorites prefix plus user_id.
        OkGo.<GankResponse<PageRootBean<BrandProductBean>>>get("https://api.teashop.example/" + FAVORITE_LIST_URL)
                .cacheKey(FAVORITE_LIST_CACHE_TAG + user_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("type", type)
                .params("page", 1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<BrandProductBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        // Same handling as the brand list: replace data, record the last page and
                        // hide the overlay.
                        data = response.body().data.getData();
                        //获取最大页码
                        total_page = response.body().data.getLast_page();
                        postListRvAdapter.setData(data);
                        //隐藏加载
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onError(response);
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                // Retry repeats the request with the same user_id and type
                                // captured by this call.
                                getFavoriteProductList(user_id, type);
                            }
                        });
                    }
                });
    }

    /**
     * 获取更多用户收藏过的茶品列表
     */
    private void getMoreFavoriteProductList(int user_id, int type, int page) {
        // Later favorite pages also bypass the cache; current_page and total_page are shared with
        // the brand list paths.
        OkGo.<GankResponse<PageRootBean<BrandProductBean>>>get("https://api.teashop.example/" + FAVORITE_LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("type", type)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<BrandProductBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        // Appends the next favorites page to the shared list before resetting the
                        // adapter data.
                        data.addAll(response.body().data.getData());
                        postListRvAdapter.setData(data);
                        //隐藏加载
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<BrandProductBean>>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                        // Undoes the page advance from onLoadMore so a failed page can be
                        // requested again.
                        current_page--;
                        refreshLayout.finishLoadMore();
                    }
                });
    }

}
