/*
 * Shows the signed-in user's favorited forum topics in a pull-to-refresh, load-more list, fetching
 * them page by page through OkGo with the cached copy shown before the network answer. Visibility,
 * refresh and load-more all funnel into getMyPosting, whose callback fills or extends
 * myPostingList and hands it to the adapter. Row clicks either send the topic into a pending
 * SendMsgFragment, when opened from messaging, or open detail, share, praise and profile screens
 * through the parent MyFavoriteFragment. The page and allPage fields keep paging in order, and
 * currentClickPosition lets the detail screen push praise and comment counts back to the row it
 * was opened from.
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
import com.brinevex.luncha_android.MyApplication;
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
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MyFavoritePost extends SupportFragment implements OnRefreshLoadMoreListener {

    /**
     * Also used as the prefix of every cache key, so entries from this list don't collide with
     * other screens caching the same endpoint.
     */
    private final String TAG = "MyFavoritePost";

    private final String FAVORITE_USER = "users/favorite";

    private List<Data> myPostingList = new ArrayList<>();
    private FirstTabARvAdapter invitationAdapter;
    /**
     * Set after the first cache hit and never cleared, so only one cached result is ever shown per
     * fragment instance; later requests wait for the network answer.
     */
    private boolean initMyPostingCache = false;
    private boolean isFromMsg = false;

    /**
     * Last page requested by load-more; reset to 1 on visibility and refresh, and stepped back by
     * one when a later page fails.
     */
    private int page = 1;
    /**
     * Taken from last_page of each response; load-more stops once page reaches it.
     */
    private int allPage;

    private final String PRAISE_TOPIC = "forum/praise_topic";

    private SmartRefreshLayout smartRefreshLayout;
    public static final String KEY_ISFROMMSG = "KEY_ISFROMMSG";

    /**
     * Row whose detail screen was last opened, so refreshSub and refreshCommentNum know which row
     * to update on return.
     */
    private int currentClickPosition = 0;

    private RecyclerView recyclerView;
    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private TextView loading_tv;

    /**
     * The flag is read back in initView through getArguments(), so the fragment must be built
     * here; a bare constructor leaves the arguments null.
     */
    public static MyFavoritePost newInstance(boolean isFromSendMsg) {

        MyFavoritePost fragment = new MyFavoritePost();
        Bundle args = new Bundle();
        args.putBoolean(KEY_ISFROMMSG,isFromSendMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // When true, tapping a row sends that topic into a SendMsgFragment instead of opening it,
        // and tag clicks are ignored.
        isFromMsg = getArguments().getBoolean(KEY_ISFROMMSG,false);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sml_fragment_invitaion);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_fragment_invitation);

        loading_fl = (FrameLayout)view.findViewById(R.id.loading_fl);
        loading_sk = (SpinKitView)view.findViewById(R.id.loading_sk);
        loading_tv = (TextView)view.findViewById(R.id.loading_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        invitationAdapter = new FirstTabARvAdapter(_mActivity);
        recyclerView.setAdapter(invitationAdapter);
        // The adapter starts with the empty list; the first response replaces it with the fetched
        // one.
        invitationAdapter.setData(myPostingList);

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A user id of 0 means nobody is signed in, so no request is made and the list stays as it
        // was.
        if (MyApplication.USER_ID != 0) {
            page = 1;
            // Clears a no-more-data footer left by an earlier load-more, since paging restarts
            // from page 1.
            smartRefreshLayout.setNoMoreData(false);
            getMyPosting(MyApplication.USER_ID, 1);
        }
    }

    /**
     * The page parameter shadows the field, so the callback's page == 1 check tests the page this
     * call asked for, not the field's current value. The cache key includes user_id and the
     * page, so each page of one user has its own cache entry.
     */
    private void getMyPosting(int user_id, int page) {
        OkGo.<GankResponse<DataRoot>>get("https://api.forum.example/" + FAVORITE_USER)
                .cacheKey(TAG + FAVORITE_USER + user_id + "_" + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id",user_id)
                .params("page",page)
                .params("type",2)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {
                        // Page 1 replaces the list, while later pages append; for example, asking
                        // for page 3 adds its items after those of pages 1 and 2.
                        if (page == 1) {
                            myPostingList.clear();
                            // The field now points at the response's own list, so the adapter and
                            // later appends work on that list.
                            myPostingList = response.body().data.getData();
                            if(myPostingList != null && myPostingList.size() != 0){
                                // With items, the loading overlay is hidden; with an empty list,
                                // the spinner is hidden and an empty-state message stays on the
                                // overlay.
                                loading_fl.setVisibility(View.GONE);
                            }else if(myPostingList != null && myPostingList.size() == 0){
                                loading_sk.setVisibility(View.INVISIBLE);
                                loading_tv.setText("还没有收藏的社区");
                            }
                        } else {
                            myPostingList.addAll(response.body().data.getData());
                        }

                        allPage = response.body().data.getLast_page();
                        invitationAdapter.setData(myPostingList);
                        // The click handler is installed again on every success; each call reads
                        // myPostingList at click time, so it always indexes the current list.
                        invitationAdapter.setRvItemOnClickInterface(new FirstTabARvAdapter.RvItemOnClickInterface() {
                            @Override
                            public void RvItemOnClickListener(int mode, int position) {
                                if(isFromMsg){
                                    // Only acts when a SendMsgFragment is found in the parent's
                                    // stack: this screen is popped first, then the topic title,
                                    // with a link marker in front, and its id are sent as a topic
                                    // message.
                                    if(((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class) != null){
                                        ((MyFavoriteFragment) getParentFragment()).pop();
                                       ((MyFavoriteFragment) getParentFragment()).findFragment(SendMsgFragment.class).sendMsg("topic","【链接】"+myPostingList.get(position).getTitle(),myPostingList.get(position).getId());

                                    }
                                }else{
                                    if (mode == 2) {
                                        // Saved so the detail screen can later update this row's
                                        // counts through refreshSub or refreshCommentNum.
                                        currentClickPosition = position;
                                        MainFragment.setFromTyp(7);
                                        (((MyFavoriteFragment) getParentFragment())).start(BrandCommentDetailFragment.newInstance(myPostingList.get(position).getId()));
                                    } else if (mode == 6) {

                                        String title;
                                        // Shares the title, or the description when the title is
                                        // null or empty.
                                        if (myPostingList.get(position).getTitle() != null && !myPostingList.get(position).getTitle().equals("")) {
                                            title = myPostingList.get(position).getTitle();
                                        } else {
                                            title = myPostingList.get(position).getDescription();
                                        }

                                        WholeUtils.showSharePopup(_mActivity, myPostingList.get(position).getCover(), title, myPostingList.get(position).getId(), "topic", (MyFavoriteFragment) getParentFragment());
                                    } else if (mode == 4) {
                                        // The count is toggled locally before the request. A
                                        // failed request toggles it back and shows a toast.
                                        setPraiseState(position);
                                        praiseTopic(MainActivity.USER_ID, myPostingList.get(position).getId(), position);
                                    } else if (mode == 1) {
                                        (((MyFavoriteFragment) getParentFragment())).start(FriendsFragment.newInstance(myPostingList.get(position).getUser_info().getId()));
                                    }
                                }
                            }

                            @Override
                            public void RvTabOnClickListener(int mode, String keyWord) {
                                // Tag clicks open the matching tag list only in normal mode.
                                if(!isFromMsg){
                                    (((MyFavoriteFragment) getParentFragment())).start(SameTabFragment.newInstance(keyWord));
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                        // Steps the paging field back only when it still points at the failed
                        // page; for example, if page 3 fails while the field is 3, it becomes 2,
                        // so the next load-more asks for page 3 again. A refresh that has reset
                        // the field to 1 is left alone.
                        if (page > 1 && MyFavoritePost.this.page == page) {
                            MyFavoritePost.this.page = page - 1;
                        }
                        // The overlay text becomes a retry button that reloads page 1.
                        loading_tv.setText("加载失败，点击重试");
                        loading_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading_tv.setText("正在加载");
                                getMyPosting(MainActivity.USER_ID, 1);
                            }
                        });
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<DataRoot>> response) {
                        super.onCacheSuccess(response);
                        // only the first cached result is shown before the network answer
                        if (!initMyPostingCache) {
                            // Runs the normal success path on the cached body, so the cached page
                            // is drawn exactly as a network answer would be.
                            this.onSuccess(response);
                            initMyPostingCache = true;
                        }

                    }
                });

    }

    /**
     * Sends the praise toggle for one topic; nothing happens on success because the row was
     * already updated before the call.
     */
    private void praiseTopic(int user_id, int topic_id, final int position) {
        OkGo.<String>post("https://api.forum.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // Checks the index first because a refresh may have replaced the list with
                        // a shorter one before the error arrived.
                        if (myPostingList.size() > position) {
                            // Toggling again undoes the change made before the request.
                            setPraiseState(position);
                        }
                    }
                });

    }

    private void setPraiseState(int position) {
        // A state of 0 means not yet praised: it becomes 1 and the count rises by one, e.g. 5
        // becomes 6.
        if (myPostingList.get(position).getis_praised() == 0) {
            myPostingList.get(position).setIs_praised(1);
            myPostingList.get(position).setPraise((myPostingList.get(position).getPraise()) + 1);
        } else {
            myPostingList.get(position).setIs_praised(0);
            // Un-praising lowers the count but never below zero; a count of 0 stays 0 rather than
            // going to -1.
            if ((myPostingList.get(position).getPraise() - 1) >= 0) {
                myPostingList.get(position).setPraise(myPostingList.get(position).getPraise() - 1);
            } else {
                myPostingList.get(position).setPraise(0);
            }
        }
        // Only this row is redrawn, keeping the list's scroll position.
        invitationAdapter.refreshItem(myPostingList.get(position), position);
    }


    /**
     * Called from outside this class with the praise state and count seen on the detail screen,
     * and written onto the row that was opened.
     */
    public void refreshSub(int isPraise, int praiseNum) {
        // Skips the update when the list has since become too short for the saved position.
        if (myPostingList.size() > currentClickPosition) {
            myPostingList.get(currentClickPosition).setPraise(praiseNum);
            myPostingList.get(currentClickPosition).setIs_praised(isPraise);
            invitationAdapter.refreshItem(myPostingList.get(currentClickPosition), currentClickPosition);
        }
    }

    /**
     * Copies the reply count from the detail screen onto the row that was opened, with the same
     * bounds check.
     */
    public void refreshCommentNum(int commentNum) {
        if (myPostingList.size() > currentClickPosition) {
            myPostingList.get(currentClickPosition).setReply(commentNum);
            invitationAdapter.refreshItem(myPostingList.get(currentClickPosition), currentClickPosition);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (MyApplication.USER_ID != 0) {
            // Requests the next page only while it doesn't pass allPage; for example, with page 2
            // and allPage 2 the footer switches to no-more-data instead.
            if (page + 1 <= allPage) {
                page++;
                getMyPosting(MyApplication.USER_ID, page);
                // Closes the load-more footer right after sending the request, not when the page
                // arrives.
                smartRefreshLayout.finishLoadMore();
            } else {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Re-enables load-more, which a previous no-more-data footer had turned off.
        smartRefreshLayout.setNoMoreData(false);
        // Reloads page 1 without the user-id check that visibility and load-more apply.
        getMyPosting(MyApplication.USER_ID, 1);
        page = 1;
        // Closes the refresh header at once, while the request is still running.
        smartRefreshLayout.finishRefresh();
    }
}
