/*
 * Shows search results for one keyword and type as a paged list with pull-to-refresh and pull-up
 * load-more. The first page is fetched by getSearchContent, which reads a cached reply before the
 * network reply. Later pages are fetched by loadMoreSearchContent and appended to the shared data
 * list, and currentPage and totalPage decide whether a further page may be asked for. Row clicks
 * are routed by a mode number to detail, profile, share or praise actions, all started through the
 * parent, which the code casts to SearchResultFragment. Before a detail screen opens, the clicked
 * row is stored in clickPosition and this fragment is registered on the parent, so that
 * refreshPraiseNum and refreshCommentNum can later write new counts back into that row.
 */
package com.brinevex.luncha_android.ui.fragment.five.search;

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
import com.lzy.okgo.callback.StringCallback;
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
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabARvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DataRoot;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SearchContentFragment extends SupportFragment {
    private static final String TAG = "SearchContentFragment";

    /**
     * Relative path appended to the base URL by both the first-page request and the load-more
     * request.
     */
    private static final String SEARCH_RESULT_URL = "search/search";

    /**
     * Bundle keys written by newInstance and read back in initView.
     */
    private static final String KEYWORD = "KEYWORD";
    private static final String TYPE = "TYPE";

    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private TextView loading_tv;

    /**
     * Set from the arguments in initView, and keyword is replaced by setSearchContentData. Both
     * are sent with every search request and are part of the cache key.
     */
    public String keyword;
    public String type;

    private TextView tv_noData;

    /**
     * Becomes true once a cached reply has been shown. After that, onCacheSuccess ignores cached
     * replies for the rest of this instance's life, including those from later searches, so only
     * network replies change the list.
     */
    private boolean initCache = false;
    private SmartRefreshLayout refresh_new_list;
    private RecyclerView recyclerView;

    private FirstTabARvAdapter firstTabARvAdapter;
    /**
     * The list the adapter shows and the click handlers index into. A first-page reply replaces
     * it, and load-more appends to it.
     */
    private List<Data> data = new ArrayList<>();
    /**
     * currentPage is the last page loaded. totalPage comes from last_page in the first-page reply.
     * For example, with last_page 3 and two successful load-mores, currentPage is 3 and the next
     * pull-up reports no more data.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private static final String PRAISE_TOPIC = "forum/praise_topic";
    /**
     * Row opened most recently for a detail screen. refreshPraiseNum and refreshCommentNum write
     * into this row.
     */
    private int clickPosition = 0;

    /**
     * The keyword and type go into the arguments rather than into fields, so a fragment the system
     * recreates can read them again in initView.
     */
    public static SearchContentFragment newInstance(String keyword, String type) {
        SearchContentFragment fragment = new SearchContentFragment();
        Bundle args = new Bundle();
        args.putString(KEYWORD, keyword);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchcontent_fragment, container, false);
        // initView must run before the request, because the reply callbacks use the refresh
        // layout, the views and the adapter it sets up. A new search is sent each time the view is
        // created.
        initView(view);
        Log.i(TAG, "keyword=" + keyword + "onCreateView");
        getSearchContent(keyword, MainActivity.USER_ID, type, false);
        return view;
    }

    /**
     * Called to re-run the search with a new keyword on the existing view, keeping the type. The
     * loading overlay is shown first, because only a successful reply hides it again. Paging
     * starts again from page 1.
     */
    public void setSearchContentData(String keyword) {
        loading_fl.setVisibility(View.VISIBLE);
        this.keyword = keyword;
        currentPage = 1;
        refresh_new_list.setNoMoreData(false);
        getSearchContent(keyword, MainActivity.USER_ID, type, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // A missing argument becomes an empty string, which is then sent as the search parameter.
        keyword = bundle.getString(KEYWORD, "");
        type = bundle.getString(TYPE, "");
        tv_noData = view.findViewById(R.id.tv_nodata_fragment_searchcontent);
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_tv = view.findViewById(R.id.loading_tv);
        loading_sk = view.findViewById(R.id.loading_sk);

        recyclerView = view.findViewById(R.id.rcv_fragment_searchcontent);
        refresh_new_list = view.findViewById(R.id.searchcontent_root_ns);
        // With auto load-more off, the next page is loaded only when the user pulls up at the end
        // of the list, not as soon as the list scrolls to its bottom.
        refresh_new_list.setEnableAutoLoadMore(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(firstTabARvAdapter);


        refresh_new_list.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // currentPage is raised before the request, and the load-more error handler lowers
                // it again. Example: with currentPage 2 and totalPage 2, 3 > 2, so no request is
                // sent and the footer shows no more data.
                if (currentPage + 1 <= totalPage) {
                    loadMoreSearchContent(keyword, MainActivity.USER_ID, type, ++currentPage);
                } else {
                    refresh_new_list.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets paging and clears the no-more-data flag so load-more works again after a
                // refresh. isRefresh true also resets currentPage once the reply succeeds.
                currentPage = 1;
                refresh_new_list.setNoMoreData(false);
                getSearchContent(keyword, MainActivity.USER_ID, type, true);
            }
        });
        // Creates the row adapter and attaches it to the list.
        setData();
    }

    private void setData() {
        firstTabARvAdapter = new FirstTabARvAdapter(_mActivity);
        firstTabARvAdapter.setMainActivity((MainActivity) getActivity());
        recyclerView.setAdapter(firstTabARvAdapter);
        firstTabARvAdapter.setRvItemOnClickInterface(new FirstTabARvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // The mode sent by the adapter picks the action. Modes 2, 7 and 8 store the row
                // and register this fragment on the parent before opening a detail screen, while
                // modes 1 and 6 do not.
                if (mode == 2) {
                    Log.i("log", "BBS_CONTENT");
                    clickPosition = position;
                    // Sets a static origin value on MainFragment before the detail screen is
                    // started.
                    MainFragment.setFromTyp(9);
                    ((SearchResultFragment)getParentFragment()).searchContentFragment = SearchContentFragment.this;
                    ((SearchResultFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                } else if (mode == 8) {
                    clickPosition = position;
                    NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_SEARCH_RESULT);
                    ((SearchResultFragment)getParentFragment()).searchContentFragment = SearchContentFragment.this;
                    ((SearchResultFragment)getParentFragment()).start(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(), false));
                } else if (mode == 7) {
                    clickPosition = position;
                    NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_SEARCH_RESULT);
                    ((SearchResultFragment)getParentFragment()).searchContentFragment = SearchContentFragment.this;
                    ((SearchResultFragment)getParentFragment()).start(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(), true));
                } else if (mode == 1) {
                    ((SearchResultFragment)getParentFragment()).start(FriendsFragment.newInstance(data.get(position).getUid()));
                } else if (mode == 6) {
                    // Shares the first picture when the row has one, otherwise an empty image
                    // string, together with the row's title, id and type.
                    if (data.get(position).getPicture_lists() != null && data.get(position).getPicture_lists().size() > 0) {
                        WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), data.get(position).getTitle(), data.get(position).getId(), data.get(position).getType(), ((SearchResultFragment)getParentFragment()));
                    } else {
                        WholeUtils.showSharePopup(_mActivity, "", data.get(position).getTitle(), data.get(position).getId(), data.get(position).getType(), ((SearchResultFragment)getParentFragment()));
                    }
                } else if (mode == 4) {
                    // When NoLogin returns true, the click ends here and the row's praise state is
                    // left unchanged.
                    if (WholeUtils.NoLogin(((SearchResultFragment)getParentFragment()))) {
                        return;
                    }
                    // The row is toggled before the request is sent. The reply does not touch the
                    // row, and an error toggles it back and shows a toast.
                    setPraiseState(position);
                    praiseTopic(MainActivity.USER_ID, data.get(position).getId(), position);
                }
            }

            @Override
            public void RvTabOnClickListener(int mode, String keyWord) {
                if (mode == 7) {
                    ((SearchResultFragment)getParentFragment()).start(SameTabFragment.newInstance(keyWord));
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    /**
     * 点赞贴子
     */
    private void praiseTopic(int user_id, int topic_id, final int position) {
        // Sends the user, topic and access token. The row was already toggled locally before this
        // call.
        OkGo.<String>post("https://api.service.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setSubPost:" + response.body());
                        // The reply body is only logged, and the row keeps the state set before
                        // the request.
                        String response2 = response.body();
                        Log.i(TAG, "is_praised=" + data.get(position).getis_praised() + ";praise=" + data.get(position).getPraise());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Toggling again reverses the optimistic change. Example: is_praised 0 and
                        // praise 5 became 1 and 6, and an error brings them back to 0 and 5.
                        setPraiseState(position);
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Any is_praised value other than 0 counts as praised and is set to 0, while 0 becomes 1. The
     * count moves by one in the same direction and is redrawn through the adapter.
     */
    private void setPraiseState(int position) {
        if (data.get(position).getis_praised() == 0) {
            data.get(position).setis_praised(1);
            data.get(position).setPraise(data.get(position).getPraise() + 1);
        } else {
            data.get(position).setis_praised(0);
            // The count is kept from going below zero. Example: praised with a count of 0 stays at
            // 0 when unpraised.
            if (data.get(position).getPraise() - 1 >= 0) {
                data.get(position).setPraise(data.get(position).getPraise() - 1);
            } else {
                data.get(position).setPraise(0);
            }
        }
        firstTabARvAdapter.refreshItem(data.get(position), position);
    }

    /**
     * Always asks for page 1 whatever currentPage is. isRefresh only decides whether currentPage
     * is reset to 1 after a reply that has rows.
     */
    private void getSearchContent(final String keyword, int user_id, final String type, final boolean isRefresh) {
        OkGo.<GankResponse<DataRoot>>get("https://api.service.example/" + SEARCH_RESULT_URL)
                .cacheKey("SearchContentFragment_TYPE" + keyword + type)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("keyword", keyword)
                .params("user_id", user_id)
                .params("type", type)
                .params("page", 1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {
                        // Stops the pull-to-refresh indicator for every reply, including loads the
                        // user did not start by pulling.
                        refresh_new_list.finishRefresh();
                        // The whole list is replaced by the reply's rows, which may be null.
                        // totalPage is taken from the same reply.
                        data = response.body().data.getData();
                        totalPage = response.body().data.getLast_page();
                        // A null or empty result shows the no-data text and hides both the list
                        // and the loading overlay.
                        if (data == null || data.size() == 0) {
                            tv_noData.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            loading_fl.setVisibility(View.GONE);
                        } else {
                            tv_noData.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            firstTabARvAdapter.setData(data);
                            if(isRefresh) {
                                currentPage = 1;
                            }
                            loading_fl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        Log.i(TAG, "onError>posting;error=" + response.message());
                        // On failure the loading overlay is shown with the spinner stopped.
                        // Its text becomes a retry button that restarts the spinner and reloads
                        // with the same keyword and type.
                        refresh_new_list.finishRefresh();
                        loading_fl.setVisibility(View.VISIBLE);
                        loading_sk.setVisibility(View.VISIBLE);
                        // Stops the spinner animation while leaving the spinner visible.
                        loading_sk.getIndeterminateDrawable().stop();
                        loading_tv.setText("加载失败，点击重试");
                        // A new click listener replaces any earlier one on each failure.
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading_sk.getIndeterminateDrawable().start();
                                loading_tv.setText("正在加载");
                                getSearchContent(keyword, MainActivity.USER_ID, type, false);
                            }
                        });
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<DataRoot>> response) {
                        super.onCacheSuccess(response);
                        // Shows only the first cached reply through onSuccess, so the screen fills
                        // before the network answers.
                        if (!initCache) {
                            onSuccess(response);
                            initCache = true;
                        }
                    }
                });
    }

    /**
     * NO_CACHE means pages after the first are never stored or read from the cache. The page
     * number is passed in by onLoadMore.
     */
    private void loadMoreSearchContent(String keyword, int user_id, String type, int page) {
        OkGo.<GankResponse<DataRoot>>get("https://api.service.example/" + SEARCH_RESULT_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", page)
                .params("keyword", keyword)
                .params("user_id", user_id)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {
                        List<Data> addDatas = response.body().data.getData();
                        // A null page leaves the list as it is, and the load-more footer is still
                        // finished below.
                        if (addDatas != null) {
                            data.addAll(addDatas);
                            firstTabARvAdapter.setData(data);
                        }
                        refresh_new_list.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        // Undoes the increment made in onLoadMore. Example: a failed request for
                        // page 3 sets currentPage back to 2, so the next pull-up asks for page 3
                        // again.
                        if (currentPage >= 2) {
                            currentPage--;
                        }
                        refresh_new_list.finishLoadMore();
                        Toast.makeText(_mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the praise state and count, supplied by the caller, into the row stored in
     * clickPosition. The size check skips the update when the list has since been replaced by one
     * too short to hold that row.
     */
    public void refreshPraiseNum(int isPraise, int praiseNum) {
        if (data.size() > clickPosition) {
            data.get(clickPosition).setis_praised(isPraise);
            data.get(clickPosition).setPraise(praiseNum);
            firstTabARvAdapter.refreshItem(data.get(clickPosition), clickPosition);
        }
    }

    /**
     * Sets the reply count of the row stored in clickPosition and redraws it, with the same size
     * check as refreshPraiseNum.
     */
    public void refreshCommentNum(int commentNum) {
        if (data.size() > clickPosition) {
            data.get(clickPosition).setReply(commentNum);
            firstTabARvAdapter.refreshItem(data.get(clickPosition), clickPosition);
        }
    }
}
