/*
 * Shows a paged list of brand topics, or of the user's favorite topics, inside a parent fragment,
 * with an optional header of pinned top posts. The arguments packed by newInstance are read in
 * onCreateView, which also builds the adapter. onLazyInitView issues the first requests, and the
 * SmartRefreshLayout refresh and load-more callbacks reload page one or append the next page. The
 * list loaders share the data list, current_page and total_page: first-page loaders replace data
 * and set total_page, and load-more loaders append to data and step current_page back on error.
 * Adapter clicks arrive as a mode number plus a position into data, and navigation is done by
 * starting fragments on the parent fragment.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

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
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.ProductCommentListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.ProductCommentListBean;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelTopPost;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * A Fragmentation SupportFragment, so the first network load can wait for onLazyInitView instead
 * of running in onCreateView.
 */
public class BrandDetailItemFragment extends SupportFragment {
    private RecyclerView content_rv;
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String PARENT_ID = "PARENT_ID";
    private static final String MODEL_TYPE = "MODEL_TYPE";
    private static final String IS_FROMV = "IS_FROMV";
    private static final String IS_FAVORITE = "IS_FAVORITE";
    private SpinKitView loading;
    private FrameLayout loading_fl;
    private TextView loading_notice_tv;
    /**
     * Sent as brand_id to the list and top-post endpoints and appended to the list and top-post
     * cache keys.
     */
    private int parent_id;
    /**
     * Cache key prefixes. getPostList appends parent_id, getVPostList appends the keyword, and the
     * favorite key appends the user id, so each brand, keyword or user gets its own cached first
     * page.
     */
    private String LIST_CACHE_TAG="BrandDetailItemFragment_list";
    private String FAVORITE_LIST_CACHE_TAG="BrandDetailItemFragment_favorite_list";

    private ProductCommentListRvAdapter productCommentListRvAdapter;
    /**
     * Combined with parent_id to form the cache key for the pinned-post request.
     */
    private String TOP_CACHE_TAG="BrandDetailItemFragment_top_list";
    //单独的头部的布局
    private View headerView;
    /**
     * Passed to the list loaders as type or keyword. It becomes part of a cache key only in
     * getVPostList; elsewhere it appears only in log lines.
     */
    private String model_type;
    private String TAG="BrandDetailItemFragment";
    private SmartRefreshLayout refreshLayout;
    private String TOP_POST_URL="brands/topTopic";
    private final String LIST_URL="brands/topicLists";
    /**
     * Lives inside headerView, not in the fragment layout, so its rows appear only after
     * addTopPost hands headerView to the adapter.
     */
    private LinearLayout top_post_root_ll;
    private String FAVORITE_LIST_URL="users/favorite";
    private List<ModelTopPost> topPostList;
    /**
     * current_page is the 1-based page most recently requested. total_page stays 0 until a first
     * page loads, so a load-more before that sees 1+1 > 0 and reports no more data.
     */
    private int current_page=1;
    private int total_page=0;
    /**
     * The list the adapter shows. First-page loaders replace it with the server's list, load-more
     * loaders append to it, and every adapter position refers to an index in it.
     */
    private List<ProductCommentListBean> data= new ArrayList<>();
    /**
     * Row index used by refreshSub and refreshCommentNum. At -1 both methods do nothing.
     */
    private int currentRefreshSubPosition = -1;
    /**
     * isFromV routes the first load and load-more to getVPostList and getMoreVPost. is_favorite
     * routes to the favorites endpoint and makes MyFavoriteFragment the expected parent type.
     */
    private boolean isFromV=false;
    private boolean is_favorite=false;

    /**
     * The fragment must be created through this method, because onCreateView reads getArguments()
     * without checking it for null.
     */
    public static BrandDetailItemFragment newInstance(int parent_id, String model_type,boolean isFromV,boolean is_favorite) {
        Bundle args = new Bundle();
        args.putInt(PARENT_ID, parent_id);
        args.putString(MODEL_TYPE, model_type);
        args.putBoolean(IS_FROMV,isFromV);
        args.putBoolean(IS_FAVORITE,is_favorite);
        BrandDetailItemFragment thirdTabModelDetailsFragmentChild = new BrandDetailItemFragment();
        thirdTabModelDetailsFragmentChild.setArguments(args);
        return thirdTabModelDetailsFragmentChild;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read before initView and the loaders run, because the loaders use
        // parent_id, model_type and the two flags.
        View view = inflater.inflate(R.layout.fragment_third_tab_class_child, container, false);
        parent_id = getArguments().getInt(PARENT_ID);
        model_type = getArguments().getString(MODEL_TYPE);
        isFromV = getArguments().getBoolean(IS_FROMV);
        is_favorite = getArguments().getBoolean(IS_FAVORITE);
        Log.i(TAG, "isFromV=" + isFromV);
        // initView must run before the adapter is attached because it assigns content_rv. initData
        // must follow adapter creation because it registers the click callbacks on the adapter.
        initView(view);
        productCommentListRvAdapter = new ProductCommentListRvAdapter(_mActivity);
        // The host activity is cast to MainActivity, so any other host type throws
        // ClassCastException here.
        productCommentListRvAdapter.setMainActivity((MainActivity) getActivity());
        content_rv.setAdapter(productCommentListRvAdapter);
        initData();
        return view;
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Looks up the fragment's views and inflates the header layout.
     */
    private void initView(View view) {
        // Inflated with a null parent and not attached here. addTopPost later passes it to the
        // adapter as the list header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_item_third_tab, null, false);

        top_post_root_ll = (LinearLayout) headerView.findViewById(R.id.model_head_view_root_ll);
        content_rv = (RecyclerView) view.findViewById(R.id.third_tab_class_child_rv);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.third_tab_post_refresh_fl);
        loading = (SpinKitView) view.findViewById(R.id.loading_sk);
        loading_fl = (FrameLayout) view.findViewById(R.id.loading_fl);
        loading_notice_tv = (TextView) view.findViewById(R.id.loading_tv);
    }

    /**
     * Sets the layout manager, the pull-to-refresh and load-more listener, and the adapter's click
     * callbacks.
     */
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i(TAG,"onLoadMore");
                // The next page is compared with the last page the server reported. For example,
                // with current_page 3 and total_page 3, 4 > 3, so load-more is ended with no more
                // data and no request is sent.
                if(current_page+1>total_page){
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMore();
                }else{
                    if(isFromV){
                        // The pre-increment advances current_page before the request returns.
                        // getMoreVPost, getMorePostList and getMoreFavoriteList decrement it in
                        // onError, so the same page is requested on the next load-more.
                        getMoreVPost(parent_id,model_type,++current_page);
                    }else{
                        // Favorites are always requested with type 21 and the logged-in user's id.
                        if(is_favorite){
                            //更多文章收藏
                            getMoreFavoriteList(MainActivity.USER_ID,21,++ current_page);
                        }else{
                            // The pre-incremented value is passed as the page parameter, which
                            // shadows the field inside getMorePostList.
                            getMorePostList(parent_id,model_type,++ current_page,MainActivity.USER_ID);
                        }

                    }
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The no-more-data flag from an earlier end of list is cleared so load-more works
                // again. current_page goes back to 1 because every first-page loader requests page
                // 1.
                refreshLayout.setNoMoreData(false);
                current_page =1;

                // Refresh branches only on is_favorite. Pinned posts are reloaded only for the
                // brand list, matching the headers built only in that mode.
                if(is_favorite){
                    getFavoriteList(MainActivity.USER_ID,21);
                }else{
                    getPostList(parent_id, model_type,MainActivity.USER_ID);
                    getTopPost(parent_id, MainActivity.USER_ID);
                }
                // Called right after the requests are queued, so the refresh indicator closes
                // before the responses arrive.
                refreshLayout.finishRefresh();
            }
        });
        // Adapter callbacks report a mode and a position into data: 2 opens the topic, 1 opens the
        // author's page, 4 toggles praise, 3 and 5 do nothing here, 6 opens sharing, and 10 opens
        // the block menu.
        productCommentListRvAdapter.setRvItemOnClickInterface(new ProductCommentListRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // Mode 2 opens the topic detail.
                if(mode==2){
                    //到帖子详情
                    MainFragment.setFromTyp(0);
                    // The parent fragment is cast by mode: MyFavoriteFragment when is_favorite is
                    // set, BrandDetailFragment otherwise. Any other parent type throws
                    // ClassCastException.
                    if(is_favorite){
                        ((MyFavoriteFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                    }else{
                        ((BrandDetailFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                    }
                }else if(mode==1){
                    //到个人版快
                    if(data.get(position).getUser_info()!=null){
                        // Mode 1 opens the author's page. It needs user info on the row; without
                        // it, the else branch shows a toast instead of navigating.
                        if(is_favorite){
                            ((MyFavoriteFragment)getParentFragment()).start(FriendsFragment.newInstance(data.get(position).getUser_info().getId()));
                        }else{
                            ((BrandDetailFragment)getParentFragment()).start(FriendsFragment.newInstance(data.get(position).getUser_info().getId()));
                        }
                    }else{
                        Toast.makeText(_mActivity,"该用户不存在",Toast.LENGTH_SHORT).show();
                    }
                }else if(mode==4){
                    //点赞
                    if (is_favorite || !WholeUtils.NoLogin((BrandDetailFragment)getParentFragment())) {
                        // Reached only when is_favorite is set or NoLogin returned false. With
                        // is_favorite the condition short-circuits, so the parent is not cast to
                        // BrandDetailFragment. The size check keeps the position in range: size 3
                        // accepts positions 0 to 2.
                        if(data!=null&&data.size()-1>=position){
                            Log.i(TAG,"praise="+data.get(position).getPraise());
                            // A negative count is clamped to 0 first, so the toggle that follows
                            // yields 1 or 0 instead of counting from below zero.
                            if(data.get(position).getPraise()<0){
                                data.get(position).setPraise(0);
                            }
                            // The praise toggle is applied locally before the request is sent. For
                            // example, praise 5 and is_praised 0 becomes 6 and 1, and toggling
                            // again gives 5 and 0. If praiseTopic fails, a toast is shown and the
                            // local toggle is undone.
                            setPraiseState(position);
                            praiseTopic(MainActivity.USER_ID,data.get(position).getId(),position);
                        }else{
                            Log.i(TAG,"praise=data.size="+data.size()+";position="+position);
                        }
                    }
                } else if (mode == 5 || mode == 3) {
                    //回复
                    //评论
                }else if(mode==6){
                    //分享
                    String shareTitle="";
                    // The title is shared when it is non-null and non-empty. Otherwise the
                    // description is used, which may itself be null.
                    if(data.get(position).getTitle()!=null&&!data.get(position).getTitle().equals("")){
                        shareTitle=data.get(position).getTitle();
                    }else{
                        shareTitle=data.get(position).getDescription();
                    }
                    // The first picture becomes the share image. With no pictures an empty string
                    // is passed. The parent cast follows the same is_favorite rule as navigation.
                    if(data.get(position).getPicture_lists()!=null&&data.get(position).getPicture_lists().size()>0){
                        if(is_favorite){
                            WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), shareTitle, data.get(position).getId(), "topic", (MyFavoriteFragment) getParentFragment());
                        }else{
                            WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), shareTitle, data.get(position).getId(), "topic", (BrandDetailFragment) getParentFragment());
                        }
                    }else{
                        if(is_favorite){
                            WholeUtils.showSharePopup(_mActivity, "", shareTitle, data.get(position).getId(), "topic", (MyFavoriteFragment) getParentFragment());
                        }else{
                            WholeUtils.showSharePopup(_mActivity, "", shareTitle, data.get(position).getId(), "topic", (BrandDetailFragment) getParentFragment());
                        }
                    }
                }else if(mode==10){
                    //点击menu菜单的屏蔽
                    ((MainActivity)getActivity()).showAddBlackPop(position,data.get(position),productCommentListRvAdapter);
                }
            }

            // A tag tap opens SameTabFragment for that keyword, started on the parent chosen by
            // is_favorite.
            @Override
            public void onTabClickListener(String keyWord) {
                if(is_favorite){
                    ((MyFavoriteFragment)getParentFragment()).start(SameTabFragment.newInstance(keyWord));
                }else{
                    ((BrandDetailFragment)getParentFragment()).start(SameTabFragment.newInstance(keyWord));
                }
            }
        });
    }

    /**
     * This writes praise state into the item at currentRefreshSubPosition. The guard checks that
     * the index is not negative and is below data.size().
     */
    public void refreshSub(int isPraise, int praiseNum) {
        if (currentRefreshSubPosition >= 0 && data.size() > currentRefreshSubPosition) {
            data.get(currentRefreshSubPosition).setIs_praised(isPraise);
            data.get(currentRefreshSubPosition).setPraise(praiseNum);
            // Only this one row is redrawn, not the whole list.
            productCommentListRvAdapter.refreshItem(data.get(currentRefreshSubPosition), currentRefreshSubPosition);
        }
    }
    /**
     * First load, deferred until Fragmentation's lazy init. Pinned posts load whenever is_favorite
     * is unset, including in isFromV mode. Then exactly one list loader runs, chosen by isFromV
     * first and then by is_favorite.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if(!is_favorite){
            getTopPost(parent_id, MainActivity.USER_ID);
        }
        if(isFromV){
            getVPostList(parent_id,model_type);
        }else{
            if(is_favorite){
                getFavoriteList(MainActivity.USER_ID,21);//收藏
            }else{
                getPostList(parent_id,model_type,MainActivity.USER_ID);
            }

        }
    }
    /**
     * This writes the reply count into the item at currentRefreshSubPosition, under the same
     * guard as refreshSub.
     */
    public void refreshCommentNum(int commentNum) {
        if (currentRefreshSubPosition >= 0 && data.size() > currentRefreshSubPosition) {
            data.get(currentRefreshSubPosition).setReply(commentNum);
            productCommentListRvAdapter.refreshItem(data.get(currentRefreshSubPosition), currentRefreshSubPosition);
        }
    }
    /**
     * Endpoint path for the praise toggle, appended to the base address in praiseTopic.
     */
    private final String PRAISE_TOPIC="products/praiseTopic";
    /**
     * 点赞接口
     */
    private void praiseTopic(int user_id,int topic_id,int position){
        // The response body is not used. Success only means the server accepted the request, and
        // the local state was already toggled by the caller. An error toggles it back.
        OkGo.<String>post("https://api.teaforum.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id",topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // The bounds are checked again because the list may have been replaced or
                        // shortened by a refresh between the click and the error. The undo uses
                        // the position from the time of the click.
                        if(data!=null&&data.size()-1>=position){
                            setPraiseState(position);
                        }
                    }
                });
    }

    /** Toggles the praised flag and moves the count by one, not below zero, and redraws the row. */
    private void setPraiseState(int position){
        // Toggles in both directions. With is_praised 0 and praise 4 the result is 1 and 5. With
        // is_praised 1 and praise 4 the result is 0 and 3.
        if(data.get(position).getIs_praised()==0){
            data.get(position).setIs_praised(1);
            data.get(position).setPraise(data.get(position).getPraise()+1);
        }else{
            data.get(position).setIs_praised(0);
            // A count of 1 or less goes straight to 0 rather than being decremented, so it never
            // becomes negative. Praise 1 and praise 0 both end at 0.
            if(data.get(position).getPraise()>1){
                data.get(position).setPraise(data.get(position).getPraise()-1);
            }else{
                data.get(position).setPraise(0);
            }

        }
        productCommentListRvAdapter.refreshItem(data.get(position),position);
    }

    /**
     * Loads page 1 of the brand's topic list. With FIRST_CACHE_THEN_REQUEST, a cached copy is
     * shown first through onCacheSuccess, then the network result replaces it; both pass through
     * onSuccess.
     */
    private void getPostList(int parent_id,String type,int user_id) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG+parent_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("brand_id", parent_id)
                .params("page",1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id",user_id)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        Log.i(TAG, type + ">>>getPostList:" + response.body());
                        // Replaces data rather than appending, so both a refresh and the
                        // cache-then-network double delivery end with one copy of page 1.
                        // total_page is taken from last_page so load-more knows where to stop.
                        data = response.body().data.getData();
                        total_page=response.body().data.getLast_page();
                        productCommentListRvAdapter.setData(data);
                        // Fades the loading overlay out over 400 ms once any result has arrived.
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onCacheSuccess(response);
                        // Cached results take the same path as network results, so onSuccess can
                        // run twice for one request.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        // On failure the spinner stops and the notice text becomes a retry button.
                        // The retry runs getVPostList or getPostList depending on isFromV.
                        super.onError(response);
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                if(isFromV){
                                    getVPostList(parent_id,model_type);
                                }else{
                                    getPostList(parent_id,model_type,MainActivity.USER_ID);
                                }

                            }
                        });
                    }
                });
    }

    /**
     * Uses the same endpoint as getPostList. forum_id is sent as brand_id, and keyword is used
     * only for the cache key and the log, so this mode caches page 1 under the keyword, not the
     * id.
     */
    private void getVPostList(int forum_id,String keyword) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG+keyword)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("brand_id", forum_id)
                .params("page",1)
                .params("user_id",MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        Log.i(TAG,keyword+ ">>>getPostList:" + response.body());
                        data = response.body().data.getData();
                        total_page=response.body().data.getLast_page();
                        productCommentListRvAdapter.setData(data);
                        // The adapter is attached to the RecyclerView again after each result,
                        // which getPostList does not do.
                        content_rv.setAdapter(productCommentListRvAdapter);
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onError(response);
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                if(isFromV){
                                    getVPostList(parent_id,model_type);
                                }else{
                                    getPostList(parent_id,model_type,MainActivity.USER_ID);
                                }

                            }
                        });
                    }
                });
    }
    /**
     * The page parameter shadows the field, so this check uses the requested page. For example,
     * total_page 3 and page 4 end load-more with no more data and send no request. NO_CACHE keeps
     * later pages out of the cache.
     */
    private void getMorePostList(int parent_id, String type, int current_page, int user_id) {
        Log.i(TAG,"current_page="+current_page+";total_page="+total_page);
        if(current_page>total_page){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else{
            OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + LIST_URL)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("brand_id", parent_id)
                    .params("page",current_page)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .params("user_id",user_id)
                    .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                        @Override
                        public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                            Log.i(TAG, type + ">>>getMorePostList:" +  response.body());
                            // A null or empty page leaves data unchanged but still ends the
                            // load-more spinner.
                            if(response.body().data.getData()!=null&&response.body().data.getData().size()>0){
                                data.addAll( response.body().data.getData());
                                productCommentListRvAdapter.setData(data);
                            }
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                            super.onError(response);
                            // BrandDetailItemFragment.this is needed to reach the field, because
                            // the parameter has the same name. Stepping it back makes the next
                            // load-more ask for the same page again.
                            BrandDetailItemFragment.this.current_page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
        }

    }
    /**
     * The check reads the field current_page, which the caller has already advanced to the same
     * value as page.
     */
    private void getMoreVPost(int forum_id,String keyword,int page) {
        if(current_page>total_page){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else{
            OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + LIST_URL)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("brand_id", forum_id)
                    .params("page", page)
                    .params("user_id",MainActivity.USER_ID)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                        @Override
                        public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                            Log.i(TAG, keyword + ">>>getMorePostList:" +  response.body());
                            if(response.body().data.getData()!=null&&response.body().data.getData().size()>0){
                                data.addAll( response.body().data.getData());
                                productCommentListRvAdapter.setData(data);
                            }
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                            super.onError(response);
                            // No parameter shadows the field here, so this steps back the shared
                            // page counter directly.
                            current_page--;
                            refreshLayout.finishLoadMore();
                        }
                    });
        }

    }
    /**
     * Fetches the brand's pinned posts with the cache-then-network mode, cached per brand under
     * TOP_CACHE_TAG plus parent_id. Only onSuccess is overridden here.
     */
    private void getTopPost(int parent_id, int user_id) {
        OkGo.<GankResponse<List<ModelTopPost>>>get("https://api.teaforum.example/" + TOP_POST_URL)
                .cacheKey(TOP_CACHE_TAG+parent_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("brand_id", parent_id)
                .params("user_id",user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelTopPost>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelTopPost>>> response) {
                        Log.i(TAG, ">>>getTopPost:" + response.body().data.size());
                        topPostList = response.body().data;
                        // The list is kept in topPostList and the header is rebuilt from it.
                        addTopPost(topPostList);
                    }
                });
    }
    private void addTopPost(List<ModelTopPost> topPostList) {
        // isAdded guards the getResources calls against a detached fragment. A null or empty list
        // leaves the header untouched. The header is cleared first so repeated loads (cached then
        // network, or a refresh) do not stack duplicate rows.
        if(topPostList!=null&&topPostList.size()>0&&isAdded()){
            top_post_root_ll.removeAllViews();
            View diver1 = new View(_mActivity);
            // The header starts with a y20-high band in color_bg, then a 1-pixel rule in
            // diver_line.
            diver1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.y20)));
            diver1.setBackgroundResource(R.color.color_bg);
            top_post_root_ll.addView(diver1);
            View line = new View(_mActivity);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundResource(R.color.diver_line);
            top_post_root_ll.addView(line);
            // Each pinned post adds one row followed by its own 1-pixel divider.
            for(int i=0;i<topPostList.size();i++){
                setTopPostContent(topPostList.get(i));
                View diver = new View(_mActivity);
                diver.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                diver.setBackgroundResource(R.color.diver_line);
                top_post_root_ll.addView(diver);
            }
            // The header is attached only once there is at least one pinned post.
            // notifyDataSetChanged redraws the list with it in place.
            productCommentListRvAdapter.setHeaderView(headerView);
            productCommentListRvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one header row: a 置顶 label when settop is 1, a 精 label when picked is 1, and a 图
     * label when pictured is 1, then the title, appended to top_post_root_ll.
     */
    private void setTopPostContent(ModelTopPost modelTopPost) {
        LinearLayout linearLayout = new LinearLayout(_mActivity);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.x30),0,0,0);
        // These y90-high parameters are shared by the row and its title view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.y90));
        linearLayout.setLayoutParams(layoutParams);
        // Square x40 parameters with a left margin, used by the 精 and 图 labels. The 置顶 label gets
        // no layout params and is sized by its padding.
        LinearLayout.LayoutParams label_lp=new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x40),getResources().getDimensionPixelSize(R.dimen.x40));
        label_lp.gravity=Gravity.CENTER;
        label_lp.setMargins(getResources().getDimensionPixelSize(R.dimen.x10),0,0,0);
        //置顶
        if(modelTopPost.getSettop()==1){
            TextView set_top=new TextView(_mActivity);
            set_top.setPadding(getResources().getDimensionPixelSize(R.dimen.x10),getResources().getDimensionPixelOffset(R.dimen.y5),getResources().getDimensionPixelOffset(R.dimen.x10),getResources().getDimensionPixelOffset(R.dimen.y5));
            // The size is already in pixels from the dimension resource, so COMPLEX_UNIT_PX keeps
            // it from being scaled a second time.
            set_top.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.x30));
            set_top.setTextColor(getResources().getColor(R.color.top_bbs));
            set_top.setText("置顶");
            set_top.setBackgroundResource(R.drawable.bg_top_bbs);
            DensityUtil.setPingFangRegular(set_top,_mActivity);
            linearLayout.addView(set_top);
        }
        //精华
        if(modelTopPost.getPicked()==1){
            TextView picked=new TextView(_mActivity);
            picked.setLayoutParams(label_lp);
            picked.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.x30));
            picked.setTextColor(getResources().getColor(R.color.bbs_nice));
            DensityUtil.setPingFangRegular(picked,_mActivity);
            picked.setText("精");
            picked.setGravity(Gravity.CENTER);
            picked.setBackgroundResource(R.drawable.bg_nice_bbs);
            linearLayout.addView(picked);
        }
        //图
        if(modelTopPost.getPictured()==1){
            TextView picture=new TextView(_mActivity);
            picture.setLayoutParams(label_lp);
            picture.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.x30));
            picture.setTextColor(getResources().getColor(R.color.bbs_picture));
            picture.setText("图");
            picture.setGravity(Gravity.CENTER);
            DensityUtil.setPingFangRegular(picture,_mActivity);
            picture.setBackgroundResource(R.drawable.bg_bbs_picture);
            linearLayout.addView(picture);
        }
        //添加标题
        TextView title=new TextView(_mActivity);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(layoutParams);
        title.setPadding(getResources().getDimensionPixelSize(R.dimen.x10),0,getResources().getDimensionPixelOffset(R.dimen.x43),0);
        // With a single line and END ellipsizing, a long title is cut with an ellipsis instead of
        // wrapping and growing the row past its y90 height.
        title.setMaxLines(1);
        DensityUtil.setPingFangMedium(title,_mActivity);
        title.setTextColor(getResources().getColor(R.color.tab_three_mode_top_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.x36));
        title.setText(modelTopPost.getTitle());
        title.setEllipsize(TextUtils.TruncateAt.END);
        DensityUtil.setPingFangMedium(title,_mActivity);
        linearLayout.addView(title);

        //点击事件
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is always cast to BrandDetailFragment here. Headers are only built
                // through getTopPost, which is called only when is_favorite is unset.
                MainFragment.setFromTyp(0);
                ((BrandDetailFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(modelTopPost.getId()));
            }
        });


        top_post_root_ll.addView(linearLayout);

    }
    /**
     * Loads page 1 of the user's favorites, cached per user id, with the same replace-data and
     * retry flow as getPostList.
     */
    private void getFavoriteList(int user_id,int type) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + FAVORITE_LIST_URL)
                .cacheKey(FAVORITE_LIST_CACHE_TAG+user_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("type",type)
                .params("page",1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        // Replaces data and total_page exactly as the brand list does, so
                        // load-more and praise work on favorites the same way.
                        data = response.body().data.getData();
                        total_page=response.body().data.getLast_page();
                        productCommentListRvAdapter.setData(data);
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onError(response);
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                // The retry always reloads favorites with type 21 for the
                                // logged-in user.
                                getFavoriteList(MainActivity.USER_ID,21);//收藏
                            }
                        });
                    }
                });
    }
    /**
     * Has no page check of its own. It relies on the load-more listener having compared
     * current_page+1 with total_page before calling.
     */
    private void getMoreFavoriteList(int user_id,int type,int page) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.teaforum.example/" + FAVORITE_LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("type",type)
                .params("page",page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        // Appends the page to the current data and resets the adapter with it.
                        data.addAll(response.body().data.getData());
                        productCommentListRvAdapter.setData(data);
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                        // Steps the shared page counter back after a failure, so the next
                        // load-more requests the same page.
                        current_page--;
                        refreshLayout.finishLoadMore();
                    }
                });
    }
}
