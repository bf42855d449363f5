/*
 * Shows one news category as a pull-to-refresh list. The category id comes from the arguments in
 * onCreateView, and the first page is requested in onLazyInitView. That first request shows a
 * cached copy once and then the network reply, each replacing the adapter's whole list; load-more
 * requests append later pages to the same list and compare current_page with total_page to decide
 * when to stop. Item callbacks index datas by adapter position, send navigation to the
 * MainFragment three parent levels up, and register this fragment in the parent NewsFragment so a
 * returned comment count reaches refreshCommentNum.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListRootBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class NewsContentFragment extends SupportFragment {
    private final String TAG = "NewsContentFragment";
    private FrameLayout loading_fl;
    private TextView loading_tv;
    private SpinKitView loading_sk;
    public RecyclerView recyclerView;
    private RelativeLayout rl_time;
    private MsgContentAdapter directMsgAdapter;
    private SmartRefreshLayout refresh_new_list;
    private final String NEWS_LIST_URL = "news/lists";
    /**
     * Lets onCacheSuccess apply cached data only the first time; later cache hits, such as on
     * pull-to-refresh, are ignored so they do not briefly replace the list already shown.
     */
    private boolean initCache = false;
    /**
     * Shared list that getNewsList replaces with a new reference and getMoreNewsList appends to;
     * item callbacks and refreshCommentNum index it by adapter position, so it must match what the
     * adapter shows.
     */
    private List<NewsListBean> datas = new ArrayList<>();
    /**
     * One-based page counter: increased before each load-more request, lowered again when that
     * request fails, and reset to 1 on refresh.
     */
    private int current_page = 1;
    /**
     * Set from the first page's last-page value and compared with current_page after every
     * load-more.
     */
    private int total_page = -1;
    /**
     * Adapter position of the last opened item, so that refreshCommentNum updates the right row.
     */
    private int clickPosition = 0;

    private static final String NEWS_ID = "NEWS_ID";
    private int news_id;
    /**
     * The id is stored in the arguments Bundle so that it survives fragment recreation;
     * onCreateView reads it back.
     */
    public static NewsContentFragment newInstance(int news_id) {
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_ID,news_id);
        NewsContentFragment fragment = new NewsContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newscontent_fragment, container, false);
        news_id = getArguments().getInt(NEWS_ID);
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first page is fetched here, in the library's lazy-init callback, not in
        // onCreateView.
        getNewsList(news_id);
    }

    private void initView(View view) {
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_tv = view.findViewById(R.id.loading_tv);
        loading_sk = view.findViewById(R.id.loading_sk);
        rl_time = view.findViewById(R.id.rl_fragment_newscontent);
        // 时间轴不显示
        rl_time.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rcv_fragment_newscontent);
        refresh_new_list = view.findViewById(R.id.news_content_root_ns);
        // With auto load-more off, the next page is requested only when the user pulls up.
        refresh_new_list.setEnableAutoLoadMore(false);
        LinearLayoutManager LinearlayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(LinearlayoutManager);
        // Must run after the views above are found, because it attaches the adapter and listeners
        // to recyclerView and refresh_new_list.
        setData();
    }

    private void setData() {
        directMsgAdapter = new MsgContentAdapter(this.getContext(), false);
        directMsgAdapter.setMainActivity((MainActivity) getActivity());
        recyclerView.setAdapter(directMsgAdapter);
        directMsgAdapter.setOnItemClickListener(new MsgContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved before navigating so that a comment count sent back later updates this
                // row.
                clickPosition = position;
                // 当前Fragment
                ((NewsFragment)getParentFragment()).supportFragment = NewsContentFragment.this;

                // 新闻来源类型
                NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_NEWS);

                //  跳转
                ((MainFragment)getParentFragment().getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(datas.get(position).getId(),false));
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
            @Override
            public void onHeadViewClick(View view, int position) {
                // 跳转朋友圈
                (((MainFragment)getParentFragment().getParentFragment().getParentFragment())).startBrotherFragment(FriendsFragment.newInstance(datas.get(position).getUid()));
            }
            @Override
            public void onShareViewClick(View view, int position) {
                // 分享视图
                WholeUtils.showSharePopup(_mActivity,datas.get(position).getCover(),datas.get(position).getTitle(),datas.get(position).getId(),"news",(MainFragment)getParentFragment().getParentFragment().getParentFragment());

            }
            @Override
            public void onTabClick(String keyWord, int position) {

            }

            @Override
            public void onAddBlack(int position) {
                // 屏蔽
                ((MainActivity)getActivity()).showAddBlackPop(position,datas.get(position),directMsgAdapter);
            }
        });

        // 刷新 更多
        refresh_new_list.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                android.util.Log.i(TAG,">>>onLoadMore");
                // Pre-increment: with current_page at 1 this requests page 2; if that fails,
                // onError lowers the counter back to 1.
                getMoreNewsList(news_id,++current_page);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                android.util.Log.i(TAG,">>>onRefresh");
                // 加载最新
                current_page = 1;
                getNewsList(news_id);

                // Clears the no-more-data state set by finishLoadMoreWithNoMoreData, so pulling up
                // can load pages again after a refresh.
                refresh_new_list.setNoMoreData(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        android.util.Log.i("LOG","onDestroyView");
    }

    /**
     * 新闻列表
     *
     */
    private void getNewsList(int cateid) {
        // The cache key includes the category id, so each tab keeps its own cached first page;
        // FIRST_CACHE_THEN_REQUEST gives a cached reply (if any) before the network reply.
        OkGo.<GankResponse<NewsListRootBean>>get("https://api.newsapp.example/"+NEWS_LIST_URL)
                .cacheKey("NewsContentFragment"+String.valueOf(cateid))
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("cateid",cateid)
                .params("page",current_page)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NewsListRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NewsListRootBean>> response) {
                        android.util.Log.i(TAG,cateid+">onSuccess>newsList:"+response);
                        // Replaces the list reference instead of clearing it; later appends from
                        // load-more go into this new list.
                        datas = response.body().data.getData();
                        total_page = response.body().data.getLast_page();
                        directMsgAdapter.setmData(datas);
                        // 加载框消失
                        loading_fl.setVisibility(View.GONE);
                        // 刷新停止
                        refresh_new_list.finishRefresh();
                    }
                    @Override
                    public void onCacheSuccess(Response<GankResponse<NewsListRootBean>> response) {
                        super.onCacheSuccess(response);
                        // 本地缓存也需要处理,只在第一次初始化调用
                        android.util.Log.i(TAG,cateid+">onCacheSuccess>newsList:"+String.valueOf(response.body()));
                        // Example: on first open, the cached page is shown and initCache becomes
                        // true; on a later refresh the cache callback is skipped and only the
                        // network onSuccess updates the list.
                        if (!initCache){
                            // 缓存成功一次
                            onSuccess(response);
                            initCache = true;
                        }
                    }
                    @Override
                    public void onError(Response<GankResponse<NewsListRootBean>> response) {
                        // The loading overlay stays visible with a retry message; tapping it
                        // re-runs getNewsList for the stored category and the current page value.
                        super.onError(response);
                        // 加载失败提示
                        loading_tv.setText("加载失败，点击重试");
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 重试
                                getNewsList(news_id);
                            }
                        });
                        // 刷新停止
                        refresh_new_list.finishRefresh();
                    }
                });
    }

    /**
     * 加载更多新闻列表
     *
     */
    private void getMoreNewsList(int cateid, int page) {
        // Extra pages skip the cache entirely, so only the first page is ever shown from cache.
        OkGo.<GankResponse<NewsListRootBean>>get("https://api.newsapp.example/"+NEWS_LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("cateid",cateid)
                .params("page",page)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NewsListRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NewsListRootBean>> response) {
                        android.util.Log.i(TAG,cateid+">onSuccess>newsList:"+response);

                        // 查询到值
                        if (response.body().data.getData() != null && response.body().data.getData().size()>0){
                            datas.addAll(response.body().data.getData());
                            directMsgAdapter.setmData(datas);
                        }

                        // 是不是超出了对应的页面
                        if (current_page >= total_page){
                            // 加载完毕
                            refresh_new_list.finishLoadMoreWithNoMoreData();
                            // Clamps the counter so it does not run past the last page.
                            current_page = total_page;
                        }else {
                            refresh_new_list.finishLoadMore();
                        }
                    }
                    @Override
                    public void onError(Response<GankResponse<NewsListRootBean>> response) {
                        super.onError(response);
                        // The page was not loaded: the next pull asks for it again.
                        current_page--;
                        // 刷新停止
                        refresh_new_list.finishLoadMore();
                    }
                });
    }

    /**
     * Called through NewsFragment after a detail page reports a new comment count; the size check
     * skips the update when the list was replaced by a shorter one, e.g. clickPosition 5 with only
     * 3 items.
     */
    public void refreshCommentNum(int commentNum) {
        // 更新评论数量
        if (datas.size()>clickPosition){
            datas.get(clickPosition).setReply(commentNum);
            directMsgAdapter.refreshItem(datas.get(clickPosition),clickPosition);
        }
    }
}
