/*
 * Shows keyword search results as a paged, pull-to-refresh list inside a parent tab fragment, and
 * routes taps on list items to detail, profile, share, praise, tag or block actions. onCreateView
 * reads the position and keyword from the arguments and builds the views and adapter, and
 * onLazyInitView then starts the first search, which serves a cached first page before the network
 * one. The field data holds the list the adapter shows: a first-page load replaces it and
 * load-more appends to it. Detail screens opened from an item call back into refreshSub or
 * refreshCommentNum, which update the row at currentClickPosition, so that index is set before
 * each such screen opens.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.banner.BannerView;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabARvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DataRoot;
import com.brinevex.luncha_android.ui.fragment.five.SettingInfoFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class FirstChildNoHeadFragment extends SupportFragment {
    /**
     * Besides logging, TAG prefixes the cache key for search results, so renaming the class
     * changes the key and earlier cached results are no longer found.
     */
    private String TAG =FirstChildNoHeadFragment.class.getSimpleName();
    private static final String KEYWORD_SEARCH = "KEYWORD_SEARCH" ;
    private final String  POST_URL = "search/search";
    private final String  PRAISE_TOPIC = "forum/praise_topic";
    private FirstTabARvAdapter firstHomeAdapter;
    private boolean initPostCache=false;
    private RecyclerView bbs_content_rv;
    private SmartRefreshLayout mRefreshLayout;
    private TextView loading_tv;
    private SpinKitView loading_sk;
    private PfrTextView tv_noData;
    private FrameLayout loading_fl;
    /**
     * One-based index of the last page loaded. onLoadMore pre-increments it before requesting, a
     * failed load steps it back, and a refresh resets it to 1.
     */
    private int currentPage=1;
    /**
     * Copied from last_page of the latest first-page response and used as the bound for load-more.
     * Because it starts at 1, a pull-up before any search succeeds only reports no more data.
     */
    private int totalPage=1;
    /**
     * The list the adapter renders; the positions passed to the click callback and to
     * setPraiseState index into it.
     */
    private List<Data> data = new ArrayList<>();
    private int position=0;
    private boolean is_loading_data = true;
    /**
     * Index into data of the item last opened in a post, news or video detail screen; refreshSub
     * and refreshCommentNum write their updates to that row.
     */
    private int currentClickPosition=0;
    /**
     * Search term from the arguments, an empty string when absent; used as the load-more keyword
     * and as part of the first-page cache key.
     */
    private String keywords;


    /**
     * Keeps position and keyword in the arguments bundle so they survive the system recreating the
     * fragment; the keys must match the ones read in onAttach and onCreateView.
     */
    public static FirstChildNoHeadFragment newInstance(int position,String keywords) {
        FirstChildNoHeadFragment firstChildNoHeadFragment = new FirstChildNoHeadFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION",position);
        args.putString("KEYWORD_SEARCH", keywords);
        firstChildNoHeadFragment.setArguments(args);
        return firstChildNoHeadFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the arguments bundle directly, so the fragment must be created through newInstance
        // or another path that sets arguments.
        position = getArguments().getInt("POSITION",0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG,"生命周期,onCreateView,position="+position);
        View view = inflater.inflate(R.layout.fragment_child_nohead,container,false);
        position = getArguments().getInt("POSITION");
        keywords = getArguments().getString("KEYWORD_SEARCH","");

        // initView must run before initData, because initData attaches the adapter to the
        // RecyclerView that initView looks up.
        initView(view);
        initData();

        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Relies on onCreateView having already created the adapter, since getDataSize is called
        // on it here.
        Log.i(TAG,">>>>>onLazyInitView:>>position："+position+">>data:"+data.size()+">>"+firstHomeAdapter.getDataSize());
        is_loading_data = true;

        // The first load is not a refresh, so currentPage keeps its starting value 1; if a cached
        // result exists it is shown before the network answer arrives.
        getPostIngData(false,keywords);


    }
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, "生命周期>>>>onSupportVisible,position=" + position+"data.size="+data.size());
        //去登录 更改个人信息后，刷新列表
        if (SettingInfoFragment.isChangeUserInfForRefresh){
            getPostIngData(true,keywords);
            SettingInfoFragment.isChangeUserInfForRefresh = false;
        }

    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        is_loading_data = false;
        Log.i(TAG,">>>>onSupportInvisible:"+position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LOG","生命周期,onDestroyView,position="+position);
    }

    /**
     * 初始化布局以及监听
     */
    private void initView(View view) {
        tv_noData = view.findViewById(R.id.tab_one_bbs_nocontent_tv);
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_tv = view.findViewById(R.id.loading_tv);
        loading_sk = view.findViewById(R.id.loading_sk);
        bbs_content_rv = view.findViewById(R.id.tab_one_bbs_content_rv);
        ((SimpleItemAnimator) bbs_content_rv.getItemAnimator()).setSupportsChangeAnimations(false);

        bbs_content_rv.setNestedScrollingEnabled(false);
        mRefreshLayout =  view.findViewById(R.id.tab_one_root_ns);
        // Load-more fires only on an explicit pull-up, not automatically when the list end is
        // reached.
        mRefreshLayout.setEnableAutoLoadMore(false);

        mRefreshLayout.setFocusableInTouchMode(true);
        mRefreshLayout.requestFocus();

        //下拉刷新与上拉加载更多
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("LOG","加载更多，currentPage="+ currentPage);
                // With totalPage 3, two pulls request pages 2 and 3; a third pull finds
                // currentPage 3 not below 3 and marks the list as having no more data.
                if ( currentPage < totalPage){
                    loadMorePosting(++ currentPage);
                }else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the page and the no-more-data flag before requesting lets load-more
                // work again after it had reached the last page.
                currentPage = 1;
                mRefreshLayout.setNoMoreData(false);
                getPostIngData(true,keywords);
                mRefreshLayout.setNoMoreData(false);
            }
        });

    }



    /**
     * Always prints two decimals, padding with zeros: 3 becomes "3.00" and 2.456 becomes "2.46".
     */
    public static String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }



    private void initData() {
        // The adapter is created once here and reused by every later load, click and row update.
        firstHomeAdapter = new FirstTabARvAdapter(_mActivity);
        firstHomeAdapter.setMainActivity(((MainActivity) getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        bbs_content_rv.setLayoutManager(linearLayoutManager);
        bbs_content_rv.setAdapter(firstHomeAdapter);

        firstHomeAdapter.setHeadView(null);
        // The adapter reports each click as a mode code plus an item position. Modes 2, 8 and 7
        // register this fragment on the parent FirstTabFragment and record currentClickPosition
        // before opening a detail screen, so that screen's result can be written back to the right
        // row.
        firstHomeAdapter.setRvItemOnClickInterface(new FirstTabARvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {

                if (mode == 2){
                    //帖子
                    ((FirstTabFragment)getParentFragment()).firstChildNoHeadFragment = FirstChildNoHeadFragment.this;
                    currentClickPosition = position;
                    MainFragment.setFromTyp(4);
                    // Both branches open the same brand comment detail screen with the item id.
                    if (data.get(position).getForum()!=null&&data.get(position).getForum().getIs_brand()== 1){
                        ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                    }else {
                        ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                    }
                } else if (mode == 8){
                    //新闻
                    ((FirstTabFragment)getParentFragment()).firstChildNoHeadFragment = FirstChildNoHeadFragment.this;
                    currentClickPosition = position;
                    // Marks this list as the source before opening; mode 8 passes false and mode 7
                    // passes true to the same NewInstance factory.
                    NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_HOME_NOHEAD);
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance( data.get(position).getId(),false));
                } else if(mode == 7){
                    //去视频详情
                    ((FirstTabFragment)getParentFragment()).firstChildNoHeadFragment = FirstChildNoHeadFragment.this;
                    currentClickPosition = position;
                    NewsDetailsFragmentForWebView.setNewsFromTyp(NewsDetailsFragmentForWebView.FROM_HOME_NOHEAD);
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance( data.get(position).getId(),true));
                }else if (mode == 1){
                    //去个人详情
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(FriendsFragment.newInstance(data.get(position).getUid()));
                }else if (mode == 6){
                    //帖子分享
                    String content;
                    // Share text prefers a non-null, non-empty title and falls back to the
                    // description; the first picture, if any, is the share image, otherwise an
                    // empty image string is passed.
                    if (data.get(position).getTitle()!=null&&!data.get(position).getTitle().equals("")){
                        content = data.get(position).getTitle();
                    }else {
                        content = data.get(position).getDescription();
                    }
                    if (data.get(position).getPicture_lists()!=null&& data.get(position).getPicture_lists().size()>0){
                        WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0),content, data.get(position).getId(), data.get(position).getType(), (MainFragment) getParentFragment().getParentFragment());
                    }else {
                        WholeUtils.showSharePopup(_mActivity, "",content, data.get(position).getId(), data.get(position).getType(), (MainFragment) getParentFragment().getParentFragment());
                    }

                } else if (mode == 4){
                    //未登录的情况
                    if (WholeUtils.NoLogin((MainFragment) getParentFragment().getParentFragment())) {
                    }else {
                        //帖子点赞
                        setPraiseState(position);
                        // The toggle has already been applied by setPraiseState; praiseTopic's
                        // error handler calls setPraiseState again to reverse it.
                        praiseTopic(MainActivity.USER_ID,data.get(position).getId(),position);
                    }

                } else if (mode == 5||mode == 3){
                    //评论按钮与头像点击不作处理
                }else if (mode == 9){
                    //标签页
                    ((MainFragment) getParentFragment().getParentFragment()).selectFourthFragment(1,data.get(position).getCategory().getName());

                }else if (mode == 10){
                    //拉黑帖子并且刷新列表
                    ((MainActivity) getActivity()).showAddBlackPop(data.get(position), position,firstHomeAdapter);
                }
            }

            @Override
            public void RvTabOnClickListener(int mode, String keyWord) {
                // Among tab clicks only mode 7 is handled; it opens a screen for the tapped tag
                // keyword.
                if (mode == 7){
                    //启动同标签页面
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(SameTabFragment.newInstance(keyWord));
                }
            }

        });

    }

    //刷新subpost信息
    public void refreshSub(int isPraise,int praise){
        // Writes to the row at currentClickPosition, so it must be called while data still holds
        // the item that was opened from there.
        data.get(currentClickPosition).setis_praised(isPraise);
        data.get(currentClickPosition).setPraise(praise);
        firstHomeAdapter.refreshItem(data.get(currentClickPosition),currentClickPosition);
    }
    //刷新评论信息
    public void refreshCommentNum(int commentNum){
        Log.i(TAG,"currentClickPosition="+ currentClickPosition+";commentNum="+commentNum);
        // Same rule as refreshSub: the count goes to whatever item sits at currentClickPosition.
        data.get(currentClickPosition).setReply(commentNum);
        firstHomeAdapter.refreshItem(data.get(currentClickPosition),currentClickPosition);
    }

    /**
     * 点赞
     */
    private void praiseTopic(int user_id, int topic_id, final int position){
        // Posts user, topic and token as parameters; on success the body is only logged, and the
        // local praise state set beforehand is kept as is.
        OkGo.<String>post("https://api.teaforum.example/forum/praise_topic")
                .params("user_id",user_id)
                .params("topic_id",topic_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG,">>>>setSubPost:"+response.body());
                        Log.i(TAG,"is_praised="+data.get(position).getis_praised()+";praise="+data.get(position).getPraise());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A second setPraiseState call undoes the earlier toggle: a row moved from
                        // not praised with count 5 to praised with 6 goes back to not praised with
                        // 5.
                        setPraiseState(position);
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    //点赞
    private void setPraiseState(int position){
        // Unpraised rows become praised with count plus one; praised rows become unpraised with
        // count minus one, clamped so a count of 0 stays 0.
        if ( data.get(position).getis_praised() == 0){
            data.get(position).setis_praised(1);
            data.get(position).setPraise(data.get(position).getPraise()+1);

        }else {
            data.get(position).setis_praised(0);
            if (data.get(position).getPraise() - 1 >= 0) {
                data.get(position).setPraise(data.get(position).getPraise() - 1);
            } else {
                data.get(position).setPraise(0);
            }
        }
        // Only the changed row is handed back to the adapter.
        firstHomeAdapter.refreshItem(data.get(position),position);
    }


    /**
     * Loads the first page for keyword and replaces the list; isRefresh only decides whether
     * currentPage is reset to 1 after success.
     */
    private void getPostIngData(final boolean isRefresh, final String keyword) {
        OkGo.<GankResponse<DataRoot>>get("https://api.teaforum.example/search/search")
                .cacheKey(TAG+"_POSTING"+keywords)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("keyword",keyword)
                .params("type","all")
                .params("user_id", MainActivity.USER_ID)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {
                        // Assigning replaces the whole list, so pages added by load-more are
                        // dropped on every first-page load.
                        data = response.body().data.getData();
                        // last_page becomes the bound that onLoadMore checks.
                        totalPage = response.body().data.getLast_page();
                        // Both branches hide the loading overlay over 400 ms, end the refresh
                        // spinner and hand the list to the adapter.
                        if (data.size() == 0){
                            firstHomeAdapter.setData(data);
                            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);
                            // With no results the empty-state text is shown in place of the list.
                            tv_noData.setVisibility(View.VISIBLE);
                            mRefreshLayout.finishRefresh();
                        }else {
                            tv_noData.setVisibility(View.GONE);
                            firstHomeAdapter.setData(data);
                            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN,400);
                            mRefreshLayout.finishRefresh();
                        }
                        if (isRefresh){
                            currentPage=1;
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        Log.i(TAG,"onError>posting;error="+response.message());
                        // The loading overlay's text turns into a tap-to-retry control and the
                        // spinner stops; a tap restarts the spinner and repeats the same search as
                        // a non-refresh load.
                        loading_tv.setText("加载失败，点击重试");
                        loading_sk.getIndeterminateDrawable().stop();
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loading_sk.getIndeterminateDrawable().start();
                                getPostIngData(false,keyword);
                            }
                        });
                        // Ends the pull-to-refresh spinner whether or not a pull started this
                        // load.
                        mRefreshLayout.finishRefresh();
                    }
                    @Override
                    public void onCacheSuccess(final Response<GankResponse<DataRoot>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG,"onCacheSuccess>posting:position="+position);
                        // Cached data takes the same path as network data, so the list, totalPage
                        // and overlay are set from cache first and again when the network answers.
                        onSuccess(response);

                    }
                });

    }

    /**
     * Requests one further page with no cache and appends it; onLoadMore has already advanced
     * currentPage to page before this runs.
     */
    private void loadMorePosting(final int page) {
        OkGo.<GankResponse<DataRoot>>get("https://api.teaforum.example/search/search")
                .cacheMode(CacheMode.NO_CACHE)
                .params("page",page)
                .params("keyword",keywords)
                .params("type","all")
                .params("user_id", MainActivity.USER_ID)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {
                        List<Data> moreData = response.body().data.getData();
                        // Appends into the list held in data, then gives the whole list to the
                        // adapter again.
                        data.addAll(moreData);
                        firstHomeAdapter.setData(data);
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        // Rolls back the pre-increment from onLoadMore so the same page is
                        // requested on the next pull; the guard keeps the page at 1 or above.
                        if ( currentPage>=2){
                            currentPage--;
                        }
                        mRefreshLayout.finishLoadMore();
                        Log.i(TAG,"onError>posting;response="+response.getException().toString());
                        // The fragment may be detached by the time the error arrives; getContext
                        // is then null and the toast is skipped.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "加载更多失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }



    /**
     * Builds one banner page per BannerItem: inflates the item layout, sets the PingFang regular
     * font on both text views, fills title and description and loads the image with Glide. It is
     * an inner class because it uses the fragment's _mActivity.
     */
    public  class BannerViewFactory implements BannerView.ViewFactory<BannerItem> {

        @Override
        public View create(BannerItem item, int position, ViewGroup container) {
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.item_banner_tab_first, null, false);
            ImageView iv =  view.findViewById(R.id.iv_show_banner_tab_first);
            TextView tv_mainTitle = view.findViewById(R.id.tv_maintitle_banner_tab_first);
            TextView tv_subTitle = view.findViewById(R.id.tv_subtitle_banner_tab_first);
            //设置当前字体
            DensityUtil.setPingFangRegular(tv_mainTitle,_mActivity);
            DensityUtil.setPingFangRegular(tv_subTitle,_mActivity);

            tv_mainTitle.setText(item.title);
            tv_subTitle.setText(item.description);
            // DiskCacheStrategy.DATA keeps the downloaded source image on disk rather than the
            // resized result.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

                    // Glide is bound to the application context, so the load follows the
                    // application's lifecycle rather than this fragment's or activity's.
                    Glide.with(container.getContext().getApplicationContext()).load(item.image)
                    .apply(options)
                    .into(iv);

            return view;
        }
    }



    /**
     * Plain holder for a banner's title, description and image location; toString returns just the
     * title.
     */
    public  static class BannerItem {
        public String title;
        public String description;
        public String image;

        @Override
        public String toString() {
            return title;
        }
    }












}
