/*
 * Lists the news items the current user has favorited in a pull-to-refresh list with paging, and
 * reloads page 1 on every visit or refresh. Replies fill msgItemDatas and allPage, and load-more
 * asks for currentPage + 1 until it passes the last page the server reported. When the
 * send-message flag is set, taps on an item pop the parent screen and send the item's title and id
 * as a "news" message to the SendMsgFragment in the stack. Otherwise taps open the article, the
 * author's profile, a share popup or a main tab. Every callback casts getParentFragment to
 * MyFavoriteFragment, so this fragment must be hosted as one of that screen's pages.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.MsgContentAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListRootBean;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MyFavoriteNews extends SupportFragment implements OnRefreshLoadMoreListener {

    private final String TAG = "MyFavoriteNews";

    /**
     * Appended to the request URL and also part of the cache key.
     */
    private final String FAVORITE_USER = "users/favorite";
    private MsgContentAdapter directMsgAdapter;
    private RecyclerView recyclerView;
    /**
     * A page-1 reply replaces this reference with the reply's own list, and later pages append to
     * that list.
     */
    private List<NewsListBean> msgItemDatas = new ArrayList<>();
    /**
     * Set after the first cached reply is shown; every later cached reply, for any page, is
     * ignored for the rest of this fragment's life.
     */
    private boolean initMyPostingCache = false;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Last page from the most recent reply; it is 0 until one arrives, so an earlier load-more
     * ends with no more data because 2 > 0.
     */
    private int allPage;
    private int currentPage = 1;
    private boolean isFromSendMsg = false;
    private static final String KEY_ISSENDMSG = "KEY_ISSENDMSG";
    /**
     * Remembered on item tap so refreshCommentNum knows which row to update.
     */
    private int currentClickPosition = 0;

    public static MyFavoriteNews newInstance(boolean isFromSendMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ISSENDMSG, isFromSendMsg);
        MyFavoriteNews fragment = new MyFavoriteNews();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        // Defaults to false when the flag is absent.
        isFromSendMsg = getArguments().getBoolean(KEY_ISSENDMSG, false);
        smartRefreshLayout = view.findViewById(R.id.sml_fragment_information);
        // This fragment handles both the pull-down refresh and the load-more callbacks.
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView = view.findViewById(R.id.rcv_fragment_information);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        directMsgAdapter = new MsgContentAdapter(getContext(), true);
        recyclerView.setAdapter(directMsgAdapter);
        directMsgAdapter.setOnItemClickListener(new MsgContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转到具体界面
                if (msgItemDatas.size() > 0 && msgItemDatas.get(position) != null) {
                    // Saved before navigating so that a later refreshCommentNum call can update
                    // this row.
                    currentClickPosition = position;
                    if (isFromSendMsg) {
                        if (((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class) != null) {
                            ((MyFavoriteFragment) getParentFragment()).pop();
                            ((SendMsgFragment) ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class)).sendMsg("news", "【链接】" + msgItemDatas.get(position).getTitle(), msgItemDatas.get(position).getId());
                        }
                    } else {
                        ((MyFavoriteFragment) getParentFragment()).start(NewsDetailsFragmentForWebView.
                                NewInstance(msgItemDatas.get(position).getId(), false));
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onHeadViewClick(View view, int position) {
                //跳到个人头像界面
                if (isFromSendMsg) {
                    if (((MyFavoriteFragment) getParentFragment()).
                            findFragment(SendMsgFragment.class) != null) {
                        ((MyFavoriteFragment) getParentFragment()).pop();
                        ((SendMsgFragment) ((MyFavoriteFragment) getParentFragment()).
                                findFragment(SendMsgFragment.class)).
                                sendMsg("news", "【链接】" + msgItemDatas.get(position).getTitle(), msgItemDatas.get(position).getId());
                    }
                } else {
                    ((MyFavoriteFragment) getParentFragment()).start(FriendsFragment.newInstance(msgItemDatas.get(position).getUser_info().getId()));
                }
            }

            @Override
            public void onShareViewClick(View view, int position) {
                if (isFromSendMsg) {
                    //选好之后就跳回信息界面并且发送一条信息回去
                    if (((MyFavoriteFragment) getParentFragment()).
                            findFragment(SendMsgFragment.class) != null) {
                        ((MyFavoriteFragment) getParentFragment()).pop();
                        ((SendMsgFragment) ((MyFavoriteFragment) getParentFragment()).
                                findFragment(SendMsgFragment.class)).
                                sendMsg("news", "【链接】" + msgItemDatas.get(position).getTitle(), msgItemDatas.get(position).getId());
                    }
                } else {
                    // Passes the parent as host of the share popup, with the item type fixed as
                    // "news".
                    WholeUtils.showSharePopup(_mActivity, msgItemDatas.get(position).getCover(),
                            msgItemDatas.get(position).getTitle(),
                            msgItemDatas.get(position).getId(),
                            "news", (MyFavoriteFragment) getParentFragment());
                }
            }

            @Override
            public void onTabClick(String tabName, int position) {
                if (isFromSendMsg) {
                    if (((MyFavoriteFragment) getParentFragment()).
                            findFragment(SendMsgFragment.class) != null) {
                        ((MyFavoriteFragment) getParentFragment()).pop();
                        ((SendMsgFragment) ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class)).
                                sendMsg("news", "【链接】" + msgItemDatas.get(position).getTitle(), msgItemDatas.get(position).getId());
                    }
                } else {
                    ((MainFragment) ((MyFavoriteFragment) getParentFragment()).
                            findFragment(MainFragment.class)).
                            selectFourthFragment(1, tabName);
                    ((MyFavoriteFragment) getParentFragment()).pop();
                }
            }

            @Override
            public void onAddBlack(int position) {
                // Blocking is offered only when not picking an item to send; the adapter is handed
                // over so the popup can update the list.
                if (!isFromSendMsg) {
                    ((MainActivity) getActivity()).showAddBlackPop(position, msgItemDatas.get(position), directMsgAdapter);
                }
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    /**
     * 每次进来都会执行，也是初始化数据的入口
     * 不过需要在initView执行后才能执行这个方法
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each visit reloads page 1 and paging starts again from it. A USER_ID of 0 skips the
        // request.
        if (MyApplication.USER_ID != 0) {
            currentPage = 1;
            // Clears an earlier "no more data" state so load-more works again after an earlier
            // visit reached the end.
            smartRefreshLayout.setNoMoreData(false);
            getMyPosting(MyApplication.USER_ID, 1);
        }

    }

    /**
     * 请求用户收藏的资讯
     */
    private void getMyPosting(int user_id, int page) {
        // Captured for the callback, where it decides between replacing and appending, and is
        // compared with currentPage on error.
        final int tempPage = page;
        // The cached reply arrives first through onCacheSuccess, then the network reply through
        // onSuccess. The cache key is one for each page of one user.
        OkGo.<GankResponse<NewsListRootBean>>get("https://api.app.example/" + FAVORITE_USER)
                .cacheKey(TAG + FAVORITE_USER + user_id + "_" + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("type", 1)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NewsListRootBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<NewsListRootBean>> response) {
                        //为了区分是刷新Adapter还是加载更多Adapter
                        if (tempPage == 1) {
                            msgItemDatas.clear();
                            // The old list is cleared before the swap, so nothing from earlier
                            // pages stays behind after a refresh.
                            msgItemDatas = response.body().data.getData();
                        } else {
                            msgItemDatas.addAll(response.body().data.getData());
                        }
                        // Updated from each reply, so onLoadMore always uses the latest page
                        // count.
                        allPage = response.body().data.getLast_page();
                        // Hands the current list to the adapter after both the replace and the
                        // append path.
                        directMsgAdapter.setmData(msgItemDatas);
                    }

                    @Override
                    public void onError(Response<GankResponse<NewsListRootBean>> response) {
                        super.onError(response);
                        // The counter is rolled back only when the failed page is still the latest
                        // one asked for, so the next load-more retries it. Example: currentPage 3
                        // and page 3 fails, so currentPage becomes 2 and the next load-more asks
                        // for 3 again. Page-1 failures leave the counter alone.
                        if (tempPage > 1 && tempPage == currentPage) {
                            currentPage--;
                        }
                        // getContext is null once the fragment is detached, and then the toast is
                        // skipped.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<NewsListRootBean>> response) {
                        super.onCacheSuccess(response);
                        // Only the first cached reply is routed through onSuccess, so it fills the
                        // list before the network reply replaces it.
                        if (!initMyPostingCache) {
                            onSuccess(response);
                            initMyPostingCache = true;
                        }
                    }
                });
    }


    /**
     * 刷新评论总条数数据
     *
     * @param commentNum 总条数
     */
    public void refreshCommentNum(int commentNum) {
        // Bounds check on the saved position; it sets the item's reply count and redraws only that
        // row.
        if (msgItemDatas.size() > currentClickPosition) {
            msgItemDatas.get(currentClickPosition).setReply(commentNum);
            directMsgAdapter.refreshItem(msgItemDatas.get(currentClickPosition), currentClickPosition);
        }
    }

    /**
     * LoadMore
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Example: with currentPage 2 and allPage 3, page 3 is requested; with currentPage 3, the
        // list is closed with no more data.
        if (currentPage + 1 <= allPage) {
            if (MyApplication.USER_ID != 0) {
                // The pre-increment advances the counter before the request is sent; onError
                // undoes it if that page fails. The footer is finished right away rather than when
                // the reply arrives.
                getMyPosting(MyApplication.USER_ID, ++currentPage);
                smartRefreshLayout.finishLoadMore();
            }
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (MyApplication.USER_ID != 0) {
            smartRefreshLayout.setNoMoreData(false);
            getMyPosting(MyApplication.USER_ID, 1);
            // Resets paging after a manual refresh; the spinner below is closed at once, whether
            // or not a request was sent.
            currentPage = 1;
        }
        smartRefreshLayout.finishRefresh();
    }
}
