/*
 * Shows one forum board's post list under a header of top topics, loading each first page from
 * cache and then from the network, and adding further pages when the user pulls up. onCreateView
 * reads the board id, type string and search flag from the arguments, picks the list endpoint, and
 * sets up the views and adapter. onSupportVisible then fetches the top topics and the first page
 * when they are missing, and reloads page 1 when the parent fragment reports a pending refresh.
 * The list field data, current_page and total_page are shared by every loader and by the paging
 * listener, which raises current_page before each load-more call and lowers it again when that
 * call fails. Row taps open detail, author, share or block screens through the parent, and praise
 * taps update the row before the request is sent.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.adapter.PostListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ListPostBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelTopPost;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Must be hosted inside a ThirdTabModelDetailsFragment: getParentFragment() is cast to that type
 * for the refresh flag, login check and navigation, so any other parent throws ClassCastException
 * when those paths run.
 */
public class ThirdTabModelDetailsFragmentChild extends SupportFragment {
    /**
     * Inflated on its own and never attached to this fragment's layout; it reaches the screen only
     * once addTopPost hands it to the adapter as the list header.
     */
    private View headerView;
    private LinearLayout top_post_root_ll;
    private RecyclerView content_rv;
    private SmartRefreshLayout refreshLayout;
    private SpinKitView loading;
    private FrameLayout loading_fl;
    private TextView loading_notice_tv;

    /**
     * Null means the top topics have not been loaded yet; onSupportVisible tests for null, so a
     * response whose data is null leads to another fetch the next time the fragment becomes
     * visible.
     */
    private List<ModelTopPost> topPostList;

    /**
     * Prefixes for cache keys; the board id and type are appended to each, so every board and type
     * combination has its own cached entry.
     */
    private String LIST_CACHE_TAG = "ThirdTabModelDetailsFragmentChild_list";
    private String TOP_CACHE_TAG = "ThirdTabModelDetailsFragmentChild_top";
    private final String
            PRAISE_TOPIC = "forum/praise_topic";
    private String TAG = "ThirdTabModelDetailsFragmentChild";
    /**
     * Default board-list endpoint. onCreateView swaps in the search endpoint when isFromV is set,
     * and all four list loaders read this field, so the choice also applies to paging.
     */
    private String LIST_URL = "forum/topic_forum_lists";
    private String TOP_POST_URL = "forum/topic_forum_top";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    private static final String PARENT_ID = "PARENT_ID";
    private static final String MODEL_TYPE= "MODEL_TYPE";
    private static final String IS_FROMV= "IS_FROMV";
    private int parent_id;
    private String model_type;
    /**
     * Page 1 is the first page. total_page stays -1 until a first-page response arrives, so a
     * pull-up before then raises current_page to 2, finds 2 > -1 and reports no more data.
     */
    private int current_page = 1;
    private int total_page = -1;
    /**
     * Replaced as a whole by the first-page loaders and added to in place by the load-more
     * loaders; the adapter is given this same list after each change.
     */
    private List<ListPostBean> data = new ArrayList<>();
    private PostListRvAdapter postListRvAdapter;

    /**
     * Packs the board id, type and search flag into the arguments Bundle, so they are still there
     * when the system recreates the fragment; onCreateView reads them back.
     */
    public static ThirdTabModelDetailsFragmentChild newInstance(int parent_id, String model_type,boolean isFromV) {

        Bundle args = new Bundle();

        args.putInt(PARENT_ID, parent_id);
        args.putString(MODEL_TYPE, model_type);
        args.putBoolean(IS_FROMV, isFromV);
        ThirdTabModelDetailsFragmentChild fragment = new ThirdTabModelDetailsFragmentChild();
        fragment.setArguments(args);
        return fragment;
    }
    private int currentRefreshSubPosition=-1;//当前正在刷新的子贴在列表的位置
    /**
     * Set from the arguments in onCreateView. It chooses the list endpoint there and chooses the
     * search or board loaders when the first page loads, when a load fails and a retry is tapped,
     * and on pull-up.
     */
    private boolean isFromV=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab_class_child, container, false);
        parent_id = getArguments().getInt(PARENT_ID);
        model_type = getArguments().getString(MODEL_TYPE);
        isFromV=getArguments().getBoolean(IS_FROMV);
        Log.i(TAG,"isFromV="+isFromV);
        // Decided before initView and initData so that LIST_URL is final before any loader can
        // run.
        if (isFromV)
            LIST_URL="search/forum_topic";
        else
            LIST_URL="forum/topic_forum_lists";
        // initView must run first, because initData uses content_rv and refreshLayout, which
        // initView looks up.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each fetch runs only when its data is missing, so coming back to this fragment keeps the
        // list and header already shown. A first page that came back empty is fetched again on
        // every visit.
        if (topPostList == null) {
            getTopPost(parent_id);
        }
        if (data.size() == 0) {
            if (isFromV)
                getVPostList(parent_id, model_type);
            else
                getPostList(parent_id, model_type, MainActivity.USER_ID);
        }

        // The parent's flag asks for a reload of page 1. It is cleared right after, so the next
        // visit does not reload again; if data was also empty, two page-1 requests go out in this
        // call.
        boolean isRefresh = ((ThirdTabModelDetailsFragment) getParentFragment()).isRefresh();
        Log.i(TAG, "refresh isrefresh = " + isRefresh);
        if (isRefresh) {
            current_page = 1;
            getPostList(parent_id, model_type, MainActivity.USER_ID);
            ((ThirdTabModelDetailsFragment) getParentFragment()).setIsRefresh(false);
            Log.i(TAG, "refresh third fragment post");
        }
    }

    private void initView(View view) {
        // Inflated with a null parent, so it is not attached to any view group until the adapter
        // places it as the header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_item_third_tab, null, false);
        top_post_root_ll = (LinearLayout) headerView.findViewById(R.id.model_head_view_root_ll);
        content_rv = (RecyclerView) view.findViewById(R.id.third_tab_class_child_rv);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.third_tab_post_refresh_fl);
        // With auto load-more off, the next page is fetched only when the user pulls up at the end
        // of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        loading = (SpinKitView) view.findViewById(R.id.loading_sk);
        loading_fl = (FrameLayout) view.findViewById(R.id.loading_fl);
        loading_notice_tv = (TextView) view.findViewById(R.id.loading_tv);
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);
        postListRvAdapter = new PostListRvAdapter(getContext());
        postListRvAdapter.setMainActivity((MainActivity)getActivity());
        content_rv.setAdapter(postListRvAdapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //上拉加载
                Log.i(TAG, "onLoadMore");
                // current_page is incremented before the call, so the page passed is the next one.
                // The first-page loaders do not reset it; onRefresh and the reload after posting do.
                if (isFromV)
                    getMoreVPost(parent_id, model_type, ++current_page);
                else
                    getMorePostList(parent_id, model_type, ++current_page, MainActivity.USER_ID);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data state that finishLoadMoreWithNoMoreData set, so after a
                // refresh pull-up can page again starting from current_page 1.
                refreshLayout.setNoMoreData(false);
                current_page = 1;
                getPostList(parent_id, model_type, MainActivity.USER_ID);
                getTopPost(parent_id);
                // Ends the refresh animation at once instead of waiting for the responses; the
                // list redraws whenever the requests complete.
                refreshLayout.finishRefresh();
            }
        });

        postListRvAdapter.setRvItemOnClickInterface(new PostListRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // The adapter reports the tap type as a code: 2 opens the post, 1 the author, 4
                // toggles praise, 6 shares, 10 opens the block popup, and 3 and 5 do nothing here.
                if (mode == 2) {
                    //点击帖子详情
                    ((ThirdTabModelDetailsFragment) getParentFragment()).thirdTabModelDetailsFragmentChild=ThirdTabModelDetailsFragmentChild.this;
                    currentRefreshSubPosition=position;
                    MainFragment.setFromTyp(3);
                    ((ThirdTabModelDetailsFragment) getParentFragment()).start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                } else if (mode == 1) {
                    // Posts without author info cannot open a profile, so a short "user does not
                    // exist" toast is shown instead.
                    if (data.get(position).getUser_info() != null) {
                        ((ThirdTabModelDetailsFragment) getParentFragment()).start(FriendsFragment.newInstance(data.get(position).getUser_info().getId()));
                    } else {
                        Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_SHORT).show();
                    }
                } else if (mode == 4) {
                    // Praise goes ahead only when WholeUtils.NoLogin returns false for the parent
                    // fragment.
                    if (!WholeUtils.NoLogin((ThirdTabModelDetailsFragment)getParentFragment())) {
                        // The tapped position is checked against the current list, which a refresh
                        // may have replaced with a shorter one since the row was drawn.
                        if (data != null && data.size() - 1 >= position) {
                            Log.i(TAG, "praise=" + data.get(position).getPraise());
                            // A negative count is set to 0 before the toggle, so a first praise on
                            // such a row shows 1.
                            if (data.get(position).getPraise() < 0) {
                                data.get(position).setPraise(0);
                            }
                            // The row is redrawn before the server answers. On error a toast is
                            // shown and praiseTopic toggles the row back.
                            setPraiseState(position);
                            praiseTopic(MainActivity.USER_ID, data.get(position).getId(), position);
                        } else {
                            Log.i(TAG, "praise=data.size=" + data.size() + ";position=" + position);
                        }
                    }
                } else if (mode == 5) {
                } else if (mode == 3) {
                } else if (mode == 6) {
                    //分享帖子
                    if (data.get(position).getPicture_lists() != null && data.get(position).getPicture_lists().size() > 0)
                        WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), data.get(position).getTitle(), data.get(position).getId(), "topic", (ThirdTabModelDetailsFragment) getParentFragment());
                    else
                        WholeUtils.showSharePopup(_mActivity, "", data.get(position).getTitle(), data.get(position).getId(), "topic", (ThirdTabModelDetailsFragment) getParentFragment());
                }else if(mode==10){
                    ((MainActivity)getActivity()).showAddBlackPop(position,data.get(position),postListRvAdapter);

                }
            }

            @Override
            public void onTabClickListener(String keyWord) {
                ((ThirdTabModelDetailsFragment) getParentFragment()).start(SameTabFragment.newInstance(keyWord));
            }
        });
    }
    //刷新某条帖子的点赞数
    public void refreshSub(int isPraise,int praiseNum){
        // Only the upper bound is checked, which covers a list that shrank after the post was
        // opened. The praised flag and count come from the caller and are copied into the row as
        // given.
        if(data.size()>currentRefreshSubPosition){
            data.get(currentRefreshSubPosition).is_praised(isPraise);
            data.get(currentRefreshSubPosition).setPraise(praiseNum);
            postListRvAdapter.refreshItem(data.get(currentRefreshSubPosition), currentRefreshSubPosition);
        }
    }


    /**
     * Same bounds check as refreshSub; only the reply count of the recorded row changes.
     */
    public void refreshCommentNum(int commentNum) {
        if (data.size() > currentRefreshSubPosition) {
            data.get(currentRefreshSubPosition).setReply(commentNum);
            postListRvAdapter.refreshItem(data.get(currentRefreshSubPosition), currentRefreshSubPosition);
        }
    }

    /**
     * Sends the praise toggle for one topic. The response body is not used. On error the item at
     * position is toggled back and its row redrawn.
     */
    private void praiseTopic(int user_id, int topic_id, final int position) {
        // The same endpoint both adds and removes a praise, so only the user and topic ids are
        // sent and no praise direction is included.
        OkGo.<String>post("https://api.teaforum.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s= response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // The list may have changed between the tap and the failure, hence the
                        // bounds check. Calling setPraiseState a second time undoes the first
                        // call, because it toggles.
                        if (data != null && data.size() - 1 >= position) {
                            setPraiseState(position);
                        }
                    }
                });
    }

    /** Toggles the praised flag and moves the count by one, not below zero, and redraws the row. */
    private void setPraiseState(int position) {
        // Example: flag 0 and count 5 become flag 1 and count 6; tapping again gives flag 0 and
        // count 5.
        if (data.get(position).getis_praised() == 0) {//没点赞，点赞+1
            data.get(position).is_praised(1);
            data.get(position).setPraise(data.get(position).getPraise() + 1);
        } else {//点赞了，，取消赞
            data.get(position).is_praised(0);
            // A count of 1 goes to 0 through the else branch, and a count of 0 stays 0 instead of
            // going negative.
            if (data.get(position).getPraise() > 1)
                data.get(position).setPraise(data.get(position).getPraise() - 1);
            else
                data.get(position).setPraise(0);
        }
        postListRvAdapter.refreshItem(data.get(position), position);
    }

    /**
     * Always loads page 1 and replaces data rather than appending to it. The cache key includes
     * the board and type, so each board and type keep their own cached first page.
     */
    private void getPostList(final int parent_id, final String type, int user_id) {
        // FIRST_CACHE_THEN_REQUEST delivers any cached copy through onCacheSuccess and then the
        // network answer through onSuccess, so the list can be drawn twice, first from cache and
        // then fresh.
        OkGo.<GankResponse<PageRootBean<ListPostBean>>>get("https://api.teaforum.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG + parent_id + type)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("forum_id", parent_id)
                .params("page", 1)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", user_id)
                .execute(new NewsCallback<GankResponse<PageRootBean<ListPostBean>>>() {
                    @Override
                    public void onSuccess(final Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        Log.i(TAG, type + ">>>getPostList:" + response.body());
                        // The field now points to the response's list, so later load-more pages
                        // are added to that list and not to the old one.
                        data = response.body().data.getData();
                        // The last page number is what getMorePostList and getMoreVPost compare
                        // the next page against.
                        total_page = response.body().data.getLast_page();
                        postListRvAdapter.setData(data);
                        // Hides the loading overlay only after a successful delivery; on failure
                        // it stays up to offer a retry.
                        loading_fl.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        super.onCacheSuccess(response);
                        // Sends the cached response through the same code as a network response,
                        // so both update the screen the same way.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        super.onError(response);
                        // The spinner stops but the overlay stays, and its text turns into a "load
                        // failed, tap to retry" prompt. A tap restarts the spinner and runs the
                        // loader that isFromV selects, using the parent_id and model_type fields.
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                if(isFromV)
                                    getVPostList(parent_id, model_type);
                                else
                                    getPostList(parent_id, model_type, MainActivity.USER_ID);
                            }
                        });
                    }
                });
    }


    /**
     * The search-mode first-page loader. It works like getPostList, but its cache key uses the
     * keyword, the user id comes from MainActivity, and it re-attaches the adapter on success.
     */
    private void getVPostList(final int forum_id, final String keyword) {
        OkGo.<GankResponse<PageRootBean<ListPostBean>>>get("https://api.teaforum.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG + forum_id + keyword)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("forum_id", forum_id)
                .params("page", 1)
                .params("type", keyword)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ListPostBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        Log.i(TAG, keyword + ">>>getPostList:" + response.body());
                        data = response.body().data.getData();
                        total_page = response.body().data.getLast_page();
                        postListRvAdapter.setData(data);
                        // Setting the adapter again makes the RecyclerView drop its current views
                        // and bind every row again.
                        content_rv.setAdapter(postListRvAdapter);
                        loading_fl.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }
                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                        super.onError(response);
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                if(isFromV)
                                    getVPostList(parent_id, model_type);
                                else
                                    getPostList(parent_id, model_type, MainActivity.USER_ID);
                            }
                        });
                    }
                });
    }



    /**
     * The current_page parameter hides the field of the same name; the caller has already raised
     * the field to this value. Example: total_page 3 and a pull on page 3 gives 4 > 3, so no more
     * data is reported. That path does not lower the field, so later pulls stay above total_page
     * until a refresh sets it back to 1.
     */
    private void getMorePostList(int parent_id, final String type, final int current_page, int user_id) {
        Log.i(TAG, "current_page=" + current_page + ";total_page=" + total_page);
        if (current_page > total_page) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            OkGo.<GankResponse<PageRootBean<ListPostBean>>>get("https://api.teaforum.example/" + LIST_URL)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("forum_id", parent_id)
                    .params("page", current_page)
                    .params("type", type)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .params("user_id", user_id)
                    .execute(new NewsCallback<GankResponse<PageRootBean<ListPostBean>>>() {
                        @Override
                        public void onSuccess(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                            Log.i(TAG, type + ">>>getMorePostList:" + response.body());
                            // A null or empty page leaves the list unchanged, but the load-more
                            // animation is still finished.
                            if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                                data.addAll(response.body().data.getData());
                                postListRvAdapter.setData(data);
                            }
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                            super.onError(response);
                            // The this qualifier is needed because the parameter hides the field.
                            // Lowering it lets the next pull ask for the same page again.
                            ThirdTabModelDetailsFragmentChild.this.current_page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
        }
    }


    private void getMoreVPost(int forum_id,final String keyword, int page) {
        // Compares the field, which the caller has already raised to the same value as page.
        if (current_page > total_page) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            OkGo.<GankResponse<PageRootBean<ListPostBean>>>get("https://api.teaforum.example/" + LIST_URL)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("forum_id", forum_id)
                    .params("page", page)
                    .params("type", keyword)
                    .params("user_id", MainActivity.USER_ID)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new NewsCallback<GankResponse<PageRootBean<ListPostBean>>>() {
                        @Override
                        public void onSuccess(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                            Log.i(TAG, keyword + ">>>getMorePostList:" + response.body());
                            if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                                data.addAll(response.body().data.getData());
                                postListRvAdapter.setData(data);
                            }
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Response<GankResponse<PageRootBean<ListPostBean>>> response) {
                            super.onError(response);
                            // Here current_page is the field, since the parameter is named page;
                            // lowering it makes the failed page load again on the next pull.
                            current_page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
        }
    }


    /**
     * Cached per board id and the fragment's model_type. No onError is overridden, so a failed
     * fetch leaves topPostList null and the next visit tries again.
     */
    private void getTopPost(int parent_id) {
        OkGo.<GankResponse<List<ModelTopPost>>>get("https://api.teaforum.example/" + TOP_POST_URL)
                .cacheKey(TOP_CACHE_TAG+ parent_id + this.model_type)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("forum_id", parent_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelTopPost>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelTopPost>>> response) {
                        Log.i(TAG, ">>>getTopPost:" + response.body().data.size());
                        // Stored before the header is built, so onSupportVisible stops fetching
                        // once a non-null list has arrived.
                        topPostList = response.body().data;
                        addTopPost(topPostList);
                    }
                });
    }
    private void addTopPost(List<ModelTopPost> topPostList) {
        // isAdded() guards against a response arriving after the fragment has been detached, when
        // getResources() and the activity can no longer be used. Clearing the container first
        // keeps the second delivery of cache-then-network from adding the rows twice.
        if (topPostList != null && topPostList.size() > 0&&isAdded()) {
            top_post_root_ll.removeAllViews();

            // Header layout: a spacer block and a hairline, then each topic row followed by a 1px
            // divider.
            View diver1 = new View(_mActivity);
            diver1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.y20)));
            diver1.setBackgroundResource(R.color.color_bg);
            top_post_root_ll.addView(diver1);

            View line = new View(_mActivity);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundResource(R.color.diver_line);
            top_post_root_ll.addView(line);
            for (int i = 0; i < topPostList.size(); i++) {
                setTopPostContent(topPostList.get(i));
                View diver = new View(_mActivity);
                diver.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                diver.setBackgroundResource(R.color.diver_line);
                top_post_root_ll.addView(diver);
            }
            // The header is handed to the adapter only when there is at least one top topic; an
            // empty or null list does not touch it.
            postListRvAdapter.setHeaderView(headerView);
        }
    }

    /**
     * Builds one tappable header row: optional pinned, featured and picture badges, each shown
     * when its flag equals 1, followed by a single-line title cut off at the end. A tap opens the
     * topic's detail through the parent fragment.
     */
    private void setTopPostContent(final ModelTopPost modelTopPost) {
        LinearLayout linearLayout = new LinearLayout(_mActivity);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.x30), 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.y90));
        linearLayout.setLayoutParams(layoutParams);

        // Fixed square size shared by the featured and picture badges; the pinned badge keeps
        // default sizing and uses padding instead.
        LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x40), getResources().getDimensionPixelSize(R.dimen.x40));
        label_lp.gravity = Gravity.CENTER;
        label_lp.setMargins(getResources().getDimensionPixelSize(R.dimen.x10), 0, 0, 0);
        if (modelTopPost.getSettop() == 1) {
            TextView set_top = new TextView(_mActivity);
            set_top.setPadding(getResources().getDimensionPixelSize(R.dimen.x10), getResources().getDimensionPixelOffset(R.dimen.y5), getResources().getDimensionPixelOffset(R.dimen.x10), getResources().getDimensionPixelOffset(R.dimen.y5));
            set_top.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
            set_top.setTextColor(getResources().getColor(R.color.top_bbs));
            set_top.setText("置顶");
            set_top.setBackgroundResource(R.drawable.bg_top_bbs);
            DensityUtil.setPingFangRegular(set_top, _mActivity);

            linearLayout.addView(set_top);

        }

        if (modelTopPost.getPicked() == 1) {
            TextView picked = new TextView(_mActivity);
            picked.setLayoutParams(label_lp);
            picked.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
            picked.setTextColor(getResources().getColor(R.color.bbs_nice));
            DensityUtil.setPingFangRegular(picked, _mActivity);
            picked.setText("精");
            picked.setGravity(Gravity.CENTER);
            picked.setBackgroundResource(R.drawable.bg_nice_bbs);
            linearLayout.addView(picked);
        }

        if (modelTopPost.getPictured() == 1) {
            TextView picture = new TextView(_mActivity);
            picture.setLayoutParams(label_lp);
            picture.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
            picture.setTextColor(getResources().getColor(R.color.bbs_picture));
            picture.setText("图");
            picture.setGravity(Gravity.CENTER);
            DensityUtil.setPingFangRegular(picture, _mActivity);
            picture.setBackgroundResource(R.drawable.bg_bbs_picture);
            linearLayout.addView(picture);
        }
        TextView title = new TextView(_mActivity);
        title.setGravity(Gravity.CENTER_VERTICAL);
        // Reuses the row's params object, so the title gets the row's full width and fixed height,
        // and the badges before it take part of that width.
        title.setLayoutParams(layoutParams);
        title.setPadding(getResources().getDimensionPixelSize(R.dimen.x10), 0, getResources().getDimensionPixelOffset(R.dimen.x43), 0);
        title.setMaxLines(1);
        DensityUtil.setPingFangMedium(title, _mActivity);
        title.setTextColor(getResources().getColor(R.color.tab_three_mode_top_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x36));
        title.setText(modelTopPost.getTitle());
        title.setEllipsize(TextUtils.TruncateAt.END);
        DensityUtil.setPingFangMedium(title, _mActivity);
        linearLayout.addView(title);


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ThirdTabModelDetailsFragment) getParentFragment()).start(BrandCommentDetailFragment.newInstance(modelTopPost.getId()));
            }
        });
        // Added after the divider views that addTopPost has already placed, so rows and dividers
        // alternate in list order.
        top_post_root_ll.addView(linearLayout);
    }
}
