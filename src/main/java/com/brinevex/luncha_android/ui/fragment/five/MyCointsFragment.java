/*
 * Shows the coin log of the user in MainActivity.USER_ID as a paged list, with pull-to-refresh and
 * load-more. getCoinDetail fetches one page, and its callback does one of two things: a refresh
 * replaces the list, while any other load clears the list on page 1 and then appends. It then
 * closes the refresh or load-more state. currentPage and allPage are shared by the listener
 * methods and the callbacks. onLoadMore only asks for pages below allPage, and a failed load-more
 * steps currentPage back. initView builds the adapter around tokenDerailList, and the callbacks
 * rely on that adapter and on the refresh layout existing.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.five.adapter.CoinDetailAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.CoinDetail;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.TokenRootBean;

import java.util.ArrayList;
import java.util.List;

public class MyCointsFragment extends BaseBackFragment implements View.OnClickListener, OnRefreshLoadMoreListener {
    private ImageView ib_back;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private CoinDetailAdapter coinDetailAdapter;
    /**
     * Last page object received; its last page number and its row list are read from it.
     */
    private TokenRootBean tokenRootBean;
    private final String COIN_DETAIL = "users/gold_log";
    private final String TAG = "MyCointsFragment";
    /**
     * Set after the first cached body has been shown, so any later cache hit on this fragment
     * instance is ignored and only network bodies update the list.
     */
    private boolean isInitCoinDtailData = false;
    /**
     * Page last asked for; onLoadMore steps it up, and it goes back to 1 on refresh or on return
     * to the fragment.
     */
    private int currentPage = 1;
    /**
     * Last page number reported by the server. It starts at 1, so until a reply arrives,
     * onLoadMore closes the load-more without sending a request.
     */
    private int allPage = 1;
    /**
     * Backing list of the adapter. A refresh swaps it for the server's own list, and later loads
     * append to that new list.
     */
    private List<CoinDetail> tokenDerailList = new ArrayList<>();

    public static MyCointsFragment newInstance() {
        return new MyCointsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myconints_fragment, container, false);
        initView(view);
        /*将SwipeBackLayout层包裹于底层，层于一层的绑定对象*/
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        ib_back = view.findViewById(R.id.ib_back_fragment_coints);
        smartRefreshLayout = view.findViewById(R.id.sml_fragment_coints);
        recyclerView = view.findViewById(R.id.rv_coindetail_fragment_coints);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this same list instance, and setData is also called after each change
        // to it.
        coinDetailAdapter = new CoinDetailAdapter(tokenDerailList, _mActivity);
        recyclerView.setAdapter(coinDetailAdapter);

        ib_back.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // This runs on every return to the fragment and loads the log again from page 1 as a
        // non-refresh load.
        currentPage = 1;
        smartRefreshLayout.setNoMoreData(false);
        getCoinDetail(currentPage, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_coints:
                pop();
                break;
        }
    }

    private void getCoinDetail(final int page, final boolean isRefresh) {
        // FIRST_CACHE_THEN_REQUEST hands back the cached body through onCacheSuccess first and the
        // network body through onSuccess after. The cache key holds the user id and the page, so
        // each user's page has a separate cached entry.
        OkGo.<GankResponse<TokenRootBean>>get("https://api.app.example/" + COIN_DETAIL)
                .cacheKey(TAG + MainActivity.USER_ID + "_" + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", MainActivity.USER_ID)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<TokenRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<TokenRootBean>> response) {
                        tokenRootBean = response.body().data;
                        // A refresh takes the server's page-1 list as the new backing list rather
                        // than clearing and appending.
                        if (isRefresh) {
                            if (tokenRootBean != null) {
                                allPage = tokenRootBean.getLast_page();
                                tokenDerailList = tokenRootBean.getData();
                                coinDetailAdapter.setData(tokenDerailList);
                            }
                            smartRefreshLayout.finishRefresh();
                        } else {
                            if (tokenRootBean != null) {
                                allPage = tokenRootBean.getLast_page();
                                if (tokenDerailList != null) {
                                    // Page 1 outside a refresh comes from onSupportVisible, so the
                                    // old rows are dropped before the new page is added. Later
                                    // pages are appended.
                                    if (page == 1) {
                                        tokenDerailList.clear();
                                    }
                                    tokenDerailList.addAll(tokenRootBean.getData());
                                    coinDetailAdapter.setData(tokenDerailList);
                                }
                            }
                            Log.i("LOG", "page=" + page + ";allPage=" + allPage);
                            // Worked cases: page 3 of 5 ends the load-more normally. Page 5 of 5,
                            // or page 1 of 1, marks no more data. Page 1 of 5 falls through to the
                            // log branch and leaves the load-more state as it is.
                            if (page > 1 && page < allPage) {
                                smartRefreshLayout.finishLoadMore();
                            } else if (page >= allPage) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                Log.i("LOG", "page1=" + page + ";allPage1=" + allPage);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<TokenRootBean>> response) {
                        super.onError(response);
                        // A load-more is pending only when page is above 1. A failed refresh
                        // closes the refresh instead. A failed load-more steps currentPage back,
                        // so the next pull asks for the same page again.
                        if (page > 1) {
                            smartRefreshLayout.finishLoadMore();
                            // This check stops a late failure for an older page from stepping back
                            // a currentPage that has since moved on.
                            if (page == currentPage) {
                                currentPage--;
                            }
                        }
                        if (isRefresh) {
                            smartRefreshLayout.finishRefresh();
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<TokenRootBean>> response) {
                        super.onCacheSuccess(response);
                        // Under FIRST_CACHE_THEN_REQUEST this runs before the network reply. The
                        // cached body goes through onSuccess only on the first call, using that
                        // call's page and isRefresh.
                        if (!isInitCoinDtailData) {
                            onSuccess(response);
                            isInitCoinDtailData = true;
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        Log.i("LOG", "page=" + currentPage + ";allPage=" + allPage);
        // Example: at currentPage 2 with allPage 3, page 3 is requested. At currentPage 3, the
        // load-more is closed and no request is sent.
        if (currentPage < allPage) {
            getCoinDetail(++currentPage, false);
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets paging and clears the no-more-data mark set at the last page, so load-more works
        // again after the refresh.
        currentPage = 1;
        smartRefreshLayout.setNoMoreData(false);
        getCoinDetail(currentPage, true);
    }

}
