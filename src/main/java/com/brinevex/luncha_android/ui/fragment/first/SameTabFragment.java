/*
 * Lists topic posts found by searching the keyword given to newInstance, with pull-to-refresh,
 * manual load-more and per-item actions. onSupportVisible and onRefresh reset to page 1 and call
 * getSameTabContent, which replaces data and totalPage; onLoadMore advances currentPage and
 * getMoreSameTabContent appends that page, undoing the advance on error. The adapter's click
 * callback maps a mode code to opening a comment detail, a web detail or a profile, showing a
 * share popup, or liking. data and currentClickPosition are shared with praiseTopic, refreshSub
 * and refreshCommentNum, which each change one item and redraw only that row.
 */
package com.brinevex.luncha_android.ui.fragment.first;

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
import android.widget.TextView;
import android.widget.Toast;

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
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabARvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DataRoot;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.view.PfmTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 同tab下的帖子
 */

public class SameTabFragment extends BaseBackFragment{
    private FirstTabARvAdapter firstHomeAdapter;
    private RecyclerView recyclerView;
    private TextView tv_loadState;
    private ImageView iv_back;
    private PfmTextView tv_title;
    private SmartRefreshLayout smartRefreshLayout;
    private View headView;
    private FrameLayout fl_loading;

    private static final String KEYWORD_KEY = "KEYWORD_KEY";
    private String keyword;
    private final String SEARCH_RESULT_URL = "search/search";
    /**
     * Replaced by each first-page load and appended to by later pages; positions from the adapter
     * callback index straight into it, so it must be the same list the adapter was given.
     */
    private List<Data> data = new ArrayList<>();
    /**
     * Pages are 1-based; totalPage is the server's last_page from the most recent first-page load.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private final String PRAISE_TOPIC="forum/praise_topic";
    /**
     * Set only when a post's comment detail is opened (mode 2); refreshSub and refreshCommentNum
     * write back to this index.
     */
    private int currentClickPosition=0;

    public static SameTabFragment newInstance(String keyword) {
        SameTabFragment fragment = new SameTabFragment();
        Bundle args = new Bundle();
        args.putString(KEYWORD_KEY,keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sametab, container, false);
        keyword = getArguments().getString(KEYWORD_KEY);
        initView(view);
        return attachToSwipeBack(view);
    }


    /**
     * Reloads page 1 each time the screen becomes visible, including on return from a detail
     * screen, so after loading 3 pages the list drops back to page 1.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        currentPage=1;
        smartRefreshLayout.setNoMoreData(false);
        getSameTabContent(keyword,MainActivity.USER_ID,"topic");
    }

    private void initView(View view) {
        smartRefreshLayout = view.findViewById(R.id.sml_fragment_sametab);
        // With auto load-more off, onLoadMore runs only on an explicit pull-up, not merely when
        // the list reaches the bottom.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        // Inflated once with no parent and handed to the adapter again on every load.
        headView = LayoutInflater.from(_mActivity).inflate(R.layout.headview_home,null);
        recyclerView = view.findViewById(R.id.rv_content_fragment_sametab);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        tv_title = view.findViewById(R.id.tv_title_fragment_sametab);
        tv_title.setText(keyword);
        fl_loading = view.findViewById(R.id.fl_loading_fragment_sametab);
        tv_loadState=view.findViewById(R.id.tv_loadstate_fragment_sametab);

        firstHomeAdapter = new FirstTabARvAdapter(_mActivity);
        firstHomeAdapter.setMainActivity((MainActivity) getActivity());
        // The load-state text doubles as a retry button after a failed first load.
        tv_loadState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_loadState.setText("正在加载");
                getSameTabContent(keyword,MainActivity.USER_ID,"topic");
            }
        });

        iv_back = view.findViewById(R.id.ib_back_fragment_sametab);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        //下拉刷新和上拉加载
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with currentPage 2 and totalPage 3 page 3 is requested; at 3 of 3
                // the footer switches to no-more-data and no request is made.
                if((currentPage+1)<=totalPage) {
                    currentPage++;
                    getMoreSameTabContent(keyword,MainActivity.USER_ID,"topic",currentPage);
                }else{
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage=1;
                // Clears a no-more-data footer left by an earlier load-more, so paging works again
                // after a refresh.
                smartRefreshLayout.setNoMoreData(false);
                getSameTabContent(keyword,MainActivity.USER_ID,"topic");
            }
        });
        firstHomeAdapter.setRvItemOnClickInterface(new FirstTabARvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // Mode codes from the adapter: 2 comment detail, 8 and 7 web detail with false or
                // true, 1 author profile, 6 share, 4 like.
                if (mode == 2) {
                    currentClickPosition = position;
                    MainFragment.setFromTyp(8);
                    start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                } else if(mode==8){
                    start(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(),false));
                } else if(mode==7){
                    start(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(),true));
                } else if (mode == 1) {
                    start(FriendsFragment.newInstance(data.get(position).getUid()));
                }else if(mode==6){
                    //分享
                    String title;
                    // The share title falls back to the description when the title is null or
                    // empty, and the image is the first picture or an empty string.
                    if(data.get(position).getTitle()==null||data.get(position).getTitle().equals(""))
                        title=data.get(position).getDescription();
                    else
                        title=data.get(position).getTitle();
                    if(data.get(position).getPicture_lists()!=null&&
                            data.get(position).getPicture_lists().size()>0){
                        WholeUtils.showSharePopup(_mActivity,data.get(position).getPicture_lists().get(0),
                                title,
                                data.get(position).getId(),data.get(position).getType(),
                                findFragment(MainFragment.class));
                    }else{
                        WholeUtils.showSharePopup(_mActivity,"",title,
                                data.get(position).getId(),data.get(position).getType(),
                                findFragment(MainFragment.class));
                    }
                }else if (mode == 4){
                    // Likes only when logged in; the login screen opens from this screen.
                    if(!WholeUtils.NoLogin(SameTabFragment.this)){
                        praiseTopic(MainActivity.USER_ID, data.get(position).getId(), position);
                    }
                }
            }

            @Override
            public void RvTabOnClickListener(int mode, String keyWord) {

            }
        });
    }

    /**
     * Whether the like counts as set depends on the reply: a body containing the success text
     * marks the post liked and adds one, any other body marks it unliked and subtracts one, so a
     * count of 5 becomes 6 or 4. Either way only that row is redrawn.
     */
    private void praiseTopic(int user_id, int topic_id,int position) {
        OkGo.<String>post("https://api.service.example/forum/praise_topic")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setSubPost:" + response.body());
                        if(response.body().contains("成功")){
                            data.get(position).setis_praised(1);
                            data.get(position).setPraise(data.get(position).getPraise()+1);
                        }else {
                            data.get(position).setis_praised(0);
                            data.get(position).setPraise(data.get(position).getPraise()-1);
                        }
                        Log.i(TAG, "is_praised=" + data.get(position).getis_praised() + ";praise=" + data.get(position).getPraise());
                        firstHomeAdapter.refreshItem(data.get(position), position);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network error leaves the item's like state and count unchanged.
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static final String TAG = "SameTabFragment";

    /**
     * Sends no page parameter, so the server returns the first page; the adapter is set again with
     * the new list, the loading overlay is hidden and the refresh spinner stops.
     */
    private void getSameTabContent(String keyword,int user_id, String type) {
        OkGo.<GankResponse<DataRoot>>get("https://api.service.example/search/search")
                .params("keyword", keyword)
                .params("user_id", user_id)
                .params("type", type)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<DataRoot>> response) {
                        // data now refers to the list from the response, so later load-more pages
                        // are added to that list.
                        data=response.body().data.getData();
                        totalPage=response.body().data.getLast_page();
                        firstHomeAdapter.setData(data);
                        firstHomeAdapter.setHeadView(headView);
                        recyclerView.setAdapter(firstHomeAdapter);
                        fl_loading.setVisibility(View.GONE);
                        smartRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        Log.i(TAG, "onError>posting;error=" + response.message());
                        // On failure the loading overlay stays visible with the retry text, and
                        // tapping it calls this method again.
                        tv_loadState.setText("加载失败，点击重试");
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * The same answer as the first page (DataRoot); its items are appended to data.
     */
    private void getMoreSameTabContent(String keyword,int user_id, String type,int page) {
        OkGo.<GankResponse<DataRoot>>get("https://api.service.example/search/search")
                .params("keyword", keyword)
                .params("user_id", user_id)
                .params("type", type)
                .params("page", page)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<DataRoot>> response) {
                        List<Data> moreData  = response.body().data.getData();
                        // An empty or null page leaves the list untouched but still ends the
                        // load-more spinner.
                        if(moreData!=null&&moreData.size()>0){
                            data.addAll(moreData);
                            firstHomeAdapter.setData(data);
                            firstHomeAdapter.setHeadView(headView);
                            recyclerView.setAdapter(firstHomeAdapter);
                        }
                        smartRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        // Rolls back the increment from onLoadMore, so the next pull-up requests
                        // the same page again.
                        currentPage--;
                        Toast.makeText(_mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }
    /**
     * 刷新点赞状态
     */
    public void refreshSub(int isPraise, int praiseNum) {
        // Applies a like state and count to the post last opened through mode 2; the size check
        // skips the update if that index is no longer in data, for example after a refresh
        // returned fewer items.
        if(data.size()>currentClickPosition){
            data.get(currentClickPosition).setPraise(praiseNum);
            data.get(currentClickPosition).setis_praised(isPraise);
            firstHomeAdapter.refreshItem(data.get(currentClickPosition),currentClickPosition);
        }
    }

    /**
     * Stores the new reply count for the post last opened through mode 2, with the same index
     * guard as refreshSub.
     */
    public void refreshCommentNum(int commentNum) {
       if(data.size()>currentClickPosition){
           data.get(currentClickPosition).setReply(commentNum);
           firstHomeAdapter.refreshItem(data.get(currentClickPosition),currentClickPosition);
       }
    }

}
