/*
 * Shows a paged, pull-to-refresh list of news items for one category id passed in through the
 * fragment arguments. onCreateView reads the id and builds the views, then setData attaches the
 * adapter, starts the first-page request and wires refresh and load-more to the two request
 * methods. Both requests answer through OkGo callbacks that write into the shared datas list, the
 * page counters and the adapter, and the scroll handler and item clicks read that same state. The
 * first page is cached per category, while later pages are fetched without cache and appended.
 * Item taps remember their position so refreshCommentNum can later update that row's reply count.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.adapter.SevenMsgContentAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.SevenNewsBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.SevenNewsRootBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SevenNewsFragment extends SupportFragment {
    private final String TAG = "SevenNewsFragment";
    private final String NEWS_LIST_URL = "flash/lists";
    private static final String NEWS_ID = "NEWS_ID";
    private RecyclerView recyclerView;
    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private TextView loading_tv;
    private RelativeLayout rl_time;
    private TextView tv_time;
    /**
     * Set once the first cached copy has been shown, so later cache hits for this fragment
     * instance are ignored and only network results replace the list.
     */
    private boolean initCache = false;
    private SevenMsgContentAdapter sevenMsgContentAdapter;
    private SmartRefreshLayout refresh_new_list;
    private SevenNewsRootBean sevenNewsRootBean;
    /**
     * Backing list shared with the adapter; getNewsList swaps it for the list in a fresh
     * first-page response, and getMoreNewsList appends to whichever list is current.
     */
    private List<SevenNewsBean> datas = new ArrayList<>();
    /**
     * Page last asked for by load-more; starts at 1 because getNewsList always requests page 1.
     */
    private int current_page = 1;
    /**
     * Last page number reported by the server; it stays -1 until a first-page response arrives, so
     * a load-more before that ends paging at once because 2 >= -1.
     */
    private int total_page = -1;
    private String sevenNews_id;
    /**
     * Row last tapped, kept so refreshCommentNum knows which item to update later.
     */
    private int clickPosition = 0;


    /**
     * Stores the category id under NEWS_ID, which onCreateView reads back through getArguments().
     * A fragment created any other way has no arguments to read.
     */
    public static SevenNewsFragment newInstance(String newsId) {
        Bundle args = new Bundle();
        args.putString(NEWS_ID, newsId);
        SevenNewsFragment fragment = new SevenNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newscontent_fragment, container, false);
        sevenNews_id = getArguments().getString(NEWS_ID);
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private void initView(View view) {
        loading_fl = view.findViewById(R.id.spin_kit_loading_fl);
        loading_tv = view.findViewById(R.id.loading_tv);
        loading_sk = view.findViewById(R.id.spin_kit_loading);
        rl_time = view.findViewById(R.id.rl_fragment_newscontent);
        tv_time = view.findViewById(R.id.tv_time_day_fragment_newscontent);
        recyclerView = view.findViewById(R.id.rcv_fragment_newscontent);
        refresh_new_list = view.findViewById(R.id.news_content_root_ns);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i("LOG", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("LOG", "onScrolled");
                RecyclerView.LayoutManager mManager = recyclerView.getLayoutManager();

                if (mManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) mManager;
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, hence the
                    // range check against datas before indexing.
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    Log.i("LOG", "firstItemPosition=" + firstItemPosition);
                    if (datas != null && firstItemPosition >= 0 && firstItemPosition < datas.size()) {
                        SevenNewsBean sevenNewsBean = datas.get(firstItemPosition);
                        String update_time = sevenNewsBean.getUpdate_time();
                        // Only the text before the first space of update_time is shown as the
                        // header date for the topmost visible row.
                        String[] times = update_time.split(" ");
                        tv_time.setText(times[0]);
                    }
                }

                // Tells the adapter the scroll direction; a dy of 0 counts as not scrolling down.
                if (dy > 0) {
                    sevenMsgContentAdapter.setIsDownScroll(true);
                } else {
                    sevenMsgContentAdapter.setIsDownScroll(false);
                }
            }
        });


        setData();
    }

    private void setData() {
        sevenMsgContentAdapter = new SevenMsgContentAdapter(getContext());
        recyclerView.setAdapter(sevenMsgContentAdapter);
        sevenMsgContentAdapter.setOnItemClickListener(new SevenMsgContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickPosition = position;
                ((NewsFragment) getParentFragment()).supportFragment = SevenNewsFragment.this;
                NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_NEWS);
                ((MainFragment) getParentFragment().getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(datas.get(position).getId(), true));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onShareViewClick(View view, int position) {
                // Hands the tapped item's content and id, with the fixed type "fast", to the share
                // popup.
                WholeUtils.showSharePopup(_mActivity, null,datas.get(position).getContent(),datas.get(position).getId(),"fast",(MainFragment)getParentFragment().getParentFragment().getParentFragment());
            }
        });

        getNewsList(sevenNews_id);
        // The request above is asynchronous, so this hands the adapter the list as it stands now.
        // The callback sets the data again when the page arrives.
        sevenMsgContentAdapter.setmData(datas);
        refresh_new_list.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i(TAG, ">>>onLoadMore");
                // Pre-increments so the first pull asks for page 2. The append happens later in
                // getMoreNewsList's callback.
                getMoreNewsList(sevenNews_id, ++current_page);
                sevenMsgContentAdapter.setmData(datas);
                // Compared right away, before the new page answers. For example, with last_page 3,
                // the pull for page 3 finishes with no-more-data and pins current_page at 3.
                if (current_page >= total_page) {
                    //显示加载到底的提示
                    refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                    current_page = total_page;
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                Log.i(TAG, ">>>onRefresh");
                getNewsList(sevenNews_id);
                sevenMsgContentAdapter.setmData(datas);
                // Resets paging so the next load-more asks for page 2 again, and clears the
                // no-more-data state set at the last page.
                current_page = 1;
                refreshLayout.setNoMoreData(false);
                // Ends the refresh animation at once instead of waiting for the asynchronous
                // response.
                refreshLayout.finishRefresh();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LOG", "onDestroyView");
    }

    private void getNewsList(final String cateid) {
        // The cache key is per category. FIRST_CACHE_THEN_REQUEST delivers any stored copy through
        // onCacheSuccess and then the network result through onSuccess.
        OkGo.<GankResponse<SevenNewsRootBean>>get("https://api.newsfeed.example/" + NEWS_LIST_URL)
                .cacheKey(TAG + cateid)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("cateid", cateid)
                .params("page", 1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<SevenNewsRootBean>>() {


                    @Override
                    public void onSuccess(Response<GankResponse<SevenNewsRootBean>> response) {
                        Log.i(TAG, cateid + ">onSuccess>newsList:" + response);
                        sevenNewsRootBean = response.body().data;
                        // Replaces the list reference rather than filling the old one, so later
                        // appends go to this response's list.
                        datas = sevenNewsRootBean.getData();
                        total_page = sevenNewsRootBean.getLast_page();
                        // With an empty page the loading overlay stays visible and the adapter
                        // keeps its previous data.
                        if (datas != null && !datas.isEmpty()) {
                            SevenNewsBean sevenNewsBean = datas.get(0);
                            String update_time = sevenNewsBean.getUpdate_time();
                            String[] times = update_time.split(" ");
                            tv_time.setText(times[0]);
                            sevenMsgContentAdapter.setmData(datas);
                            loading_fl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<SevenNewsRootBean>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, cateid + ">onCacheSuccess>newsList:" + String.valueOf(response.body()));
                        if (!initCache) {
                            // Reuses onSuccess so cached and fresh first pages go through the same
                            // handling.
                            onSuccess(response);
                            initCache = true;
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<SevenNewsRootBean>> response) {
                        super.onError(response);
                        // Turns the loading text into a retry button that reruns the first-page
                        // request for the same category.
                        loading_tv.setText("加载失败，点击重试");
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getNewsList(sevenNews_id);
                            }
                        });
                    }

                });
    }

    private void getMoreNewsList(final String cateid, int page) {
        OkGo.<GankResponse<SevenNewsRootBean>>get("https://api.newsfeed.example/" + NEWS_LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("cateid", cateid)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<SevenNewsRootBean>>() {


                    @Override
                    public void onSuccess(Response<GankResponse<SevenNewsRootBean>> response) {
                        Log.i(TAG, cateid + ">onSuccess>newsList:" + response);
                        sevenNewsRootBean = response.body().data;
                        // An empty page leaves the list unchanged, and a non-empty page is
                        // appended after the existing rows.
                        if (sevenNewsRootBean.getData() != null && sevenNewsRootBean.getData().size() > 0) {
                            List<SevenNewsBean> more = sevenNewsRootBean.getData();
                            datas.addAll(more);
                            sevenMsgContentAdapter.setmData(datas);
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<SevenNewsRootBean>> response) {
                        super.onError(response);
                        // The page was not loaded: the next pull asks for it again.
                        current_page--;
                    }

                });
    }

    public void refreshCommentNum(int commentNum){
        // Updates the reply count on the last tapped row. The size check skips the update when the
        // list is now too short, for example after a refresh returned fewer rows than
        // clickPosition.
        if(datas.size()>clickPosition){
            datas.get(clickPosition).setReply(commentNum);
            sevenMsgContentAdapter.refreshItem(datas.get(clickPosition),clickPosition);
        }
    }
}
