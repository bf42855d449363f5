/*
 * Lists the topics posted by the user whose id is in MyApplication.USER_ID, page by page, with
 * pull-to-refresh, load-more, an empty view and a praise toggle on each row. The first page is
 * requested when the enter animation ends. After that, onRefresh asks for page 1 again and
 * onLoadMore asks for the next page, and both go through getUserPosting. That method applies the
 * first cached response and then the network response, replacing the list on page 1 and appending
 * on later pages. The page counter, the page total and the row list are shared by these callbacks,
 * and currentClickPosition ties refreshSub and refreshCommentNum to the row last opened.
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
import android.widget.LinearLayout;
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
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.InvitationAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPosting;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPostingInf;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.third.PostingFragment;
import com.brinevex.luncha_android.ui.view.PfmTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发帖界面
 */
public class MyPostFragment extends BaseBackFragment implements OnRefreshLoadMoreListener {
    /**
     * Bundle key under which newInstance stores the UserInfBean that initView reads back; the bean
     * is passed to the adapter with every list update.
     */
    public static final String KEY_USERINF = "userInfBean";
    /**
     * TAG is also the first part of every cache key built in getUserPosting.
     */
    private final String TAG = "MyPostFragment";

    /**
     * Path appended to the base URL for the list request; it is also part of the cache key.
     */
    private final String POSTING_USER = "users/post_topic";
    // 缓存数据只在首次加载时显示
    private boolean initUserPostingCache = false;

    private UserInfBean userInfBean;
    private TextView tv_myPost;
    private ImageView ib_back;
    private RecyclerView recyclerView;
    private InvitationAdapter invitationAdapter;

    private LinearLayout ll_noTopic;
    private PfmTextView tv_seeTopic;
    private PfmTextView tv_sendTopic;
    /**
     * Index of the row last opened through onItemClick. refreshSub and refreshCommentNum patch
     * this row, but only while the index is still inside the list.
     */
    private int currentClickPosition = 0;

    private MyPostingInf myPostingInf;
    /**
     * last_page from the latest response. It stays 0 until a response arrives, so a load-more
     * before that reports no more data.
     */
    private int allPage;
    /**
     * Highest page requested so far. onLoadMore raises it before its request, onError lowers it
     * again when that page fails, and onRefresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter. Page 1 replaces this reference with the list from the response,
     * so the adapter must be given it again after each update, as onSuccess does.
     */
    List<MyPosting> myPostingList = new ArrayList<>();

    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Packs the user bean into the fragment arguments, where initView casts it back.
     */
    public static MyPostFragment newInstance(UserInfBean userInfBean) {

        Bundle args = new Bundle();
        MyPostFragment fragment = new MyPostFragment();
        args.putSerializable(KEY_USERINF, userInfBean);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mypost_fragment, container, false);
        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view) {

        userInfBean = (UserInfBean) getArguments().getSerializable(KEY_USERINF);

        ib_back = view.findViewById(R.id.ib_back_fragment_mypost);
        tv_myPost = view.findViewById(R.id.tv_mypost_fragment_mypost);

        DensityUtil.setPingFangRegular(tv_myPost,getContext());

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        recyclerView= view.findViewById(R.id.rcv_fragment_mypost);
        smartRefreshLayout = view.findViewById(R.id.sml_fragment_mypost);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty list; rows appear once getUserPosting calls setmData.
        invitationAdapter = new InvitationAdapter(getContext(), false);
        invitationAdapter.setmData(myPostingList, userInfBean);
        recyclerView.setAdapter(invitationAdapter);


        ll_noTopic = view.findViewById(R.id.ll_notopic_fragment_mypost);
        tv_seeTopic = view.findViewById(R.id.tv_seetopic_fragment_mypost);
        tv_sendTopic = view.findViewById(R.id.tv_sendtopic_fragment_mypost);

        tv_seeTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the main screen to its third tab and closes this page; when no
                // MainFragment is found it only logs.
                if ((MainFragment) findFragment(MainFragment.class)!=null) {
                    ((MainFragment) findFragment(MainFragment.class)).selectThirdFragment();
                    pop();
                }else {
                    Log.i(TAG, "mainFragment==null");
                }

            }
        });

        tv_sendTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(PostingFragment.newInstance(-1, null));

            }
        });

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * The first load waits until the enter animation has finished, and it is skipped when USER_ID
     * is 0.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        if (MyApplication.USER_ID != 0) {
            getUserPosting(MyApplication.USER_ID, 1);
        }

    }

    /**
     * Fetches one page with FIRST_CACHE_THEN_REQUEST, so a cached copy can arrive through
     * onCacheSuccess before the network copy arrives through onSuccess. The key holds the user id
     * and the page, so each page is cached separately: user 42, page 2 gives
     * "MyPostFragmentusers/post_topic42_2". The page parameter is final because the callbacks
     * compare it with the field of the same name.
     */
    private void getUserPosting(int user_id, final int page) {
        OkGo.<GankResponse<MyPostingInf>>get("https://api.forum.example/" + POSTING_USER)
                .cacheKey(TAG + POSTING_USER + user_id + "_" + page)//key值
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)//缓存模式
                .params("user_id", user_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<MyPostingInf>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<MyPostingInf>> response) {
                        // Every applied response, cached or not, updates the page total that
                        // onLoadMore checks.
                        myPostingInf = response.body().data;
                        allPage = myPostingInf.getLast_page();

                        // The empty view follows page 1: it is shown when its data is null or
                        // empty. Later pages append to a list that page 1 already judged.
                        if (page == 1) {
                            if (myPostingInf.getData() == null) {
                                ll_noTopic.setVisibility(View.VISIBLE);
                            } else if (myPostingInf.getData().size() == 0) {
                                ll_noTopic.setVisibility(View.VISIBLE);
                            } else {
                                ll_noTopic.setVisibility(View.GONE);
                            }
                        }

                        if (page == 1) {
                            // Clearing empties the old list object, which the adapter still holds.
                            // When the new data is null, that cleared list stays in place and the
                            // screen shows no rows.
                            myPostingList.clear();
                            if (myPostingInf.getData() != null) {
                                myPostingList = myPostingInf.getData();
                            }
                        } else if (myPostingInf.getData() != null) {
                            // Pages after 1 append to whatever list page 1 left behind.
                            myPostingList.addAll(myPostingInf.getData());
                        }
                        Log.i(TAG, "page,"+page+",size="+myPostingList.size());
                        // The adapter is given the list again because page 1 may have swapped the
                        // reference.
                        invitationAdapter.setmData(myPostingList, userInfBean);
                        // The listener is replaced on every response. Each callback reads
                        // myPostingList at click time, so it indexes the rows currently shown.
                        invitationAdapter.setOnItemClickLitener(new InvitationAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Remembered so that refreshSub and refreshCommentNum can later
                                // patch this row.
                                currentClickPosition = position;
                                MainFragment.setFromTyp(6);
                                start(BrandCommentDetailFragment.newInstance(myPostingList.get(position).getId()));

                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }

                            @Override
                            public void onShareClick(View view, int position) {
                                WholeUtils.showSharePopup(_mActivity, myPostingList.get(position).getCover(), myPostingList.get(position).getTitle(), myPostingList.get(position).getId(), "topic", findFragment(MainFragment.class));
                            }

                            @Override
                            public void onSubClick(View view, int position) {
                                // Toggles the praise in the list and on screen before the request
                                // is sent; praiseTopic's onError toggles it back if the call
                                // fails.
                                setPraiseState(position);
                                praiseTopic(MainActivity.USER_ID, myPostingList.get(position).getId(), position);
                            }

                            @Override
                            public void onHeadViewClick(View view, int position) {
                                // Opens the friends page for MainActivity.USER_ID; the clicked
                                // position is not used.
                                start(FriendsFragment.newInstance(MainActivity.USER_ID));
                            }

                            @Override
                            public void onTabClick(String keyWords, int position) {
                                start(SameTabFragment.newInstance(keyWords));
                            }
                        });

                    }

                    @Override
                    public void onError(Response<GankResponse<MyPostingInf>> response) {
                        super.onError(response);
                        // Steps the counter back only if nothing has moved it since this request.
                        // Example: load-more raised page to 3 and page 3 fails, so page returns to
                        // 2 and the next load-more asks for 3 again. If a refresh has already set
                        // page to 1, a late failure of page 3 changes nothing.
                        if (page > 1 && MyPostFragment.this.page == page) {
                            MyPostFragment.this.page = page - 1;
                        }
                        // getContext() is null once the fragment is detached, and the toast is
                        // then skipped.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<MyPostingInf>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, "onCacheSuccess>advert:" + response.body());
                        // Only the first cached response in the fragment's life is applied. Later
                        // cache hits, such as those on a refresh, are dropped and the screen waits
                        // for the network response.
                        if (!initUserPostingCache) {
                            onSuccess(response);
                            initUserPostingCache = true;
                        }

                    }
                });

    }

    private void praiseTopic(int user_id, int topic_id, final int position) {
        // Sends the praise request for one topic; setPraiseState has already toggled the row
        // before this call.
        OkGo.<String>post("https://api.forum.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    // Nothing to do here, because the local state already shows the new praise.
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // Reverts the optimistic toggle. The size check skips the revert when the
                        // list now has no row at that position, for example after a refresh.
                        if (myPostingList.size() > position) {
                            setPraiseState(position);
                        }
                    }
                });
    }

    /**
     * Flips is_praised between 0 and 1 and moves the count with it, never below 0. Any non-zero
     * flag counts as praised. Example: praise 5 with flag 0 becomes 6 with flag 1, and praise 0
     * with flag 1 becomes 0 with flag 0.
     */
    private void setPraiseState(int position) {
        if (myPostingList.get(position).getis_praised() == 0) {
            myPostingList.get(position).is_praised(1);
            myPostingList.get(position).setPraise(myPostingList.get(position).getPraise() + 1);

        } else {
            myPostingList.get(position).is_praised(0);
            if (myPostingList.get(position).getPraise() - 1 >= 0) {
                myPostingList.get(position).setPraise(myPostingList.get(position).getPraise() - 1);
            } else {
                myPostingList.get(position).setPraise(0);
            }
        }
        invitationAdapter.refreshItem(myPostingList.get(position), position);

    }

    /**
     * Copies a praise flag and count onto the row at currentClickPosition and redraws only that
     * row; it does nothing when the index is past the end of the list.
     */
    public void refreshSub(int isPraise, int praiseNum) {
        if (myPostingList.size() > currentClickPosition) {
            myPostingList.get(currentClickPosition).setPraise(praiseNum);
            myPostingList.get(currentClickPosition).is_praised(isPraise);
            invitationAdapter.refreshItem(myPostingList.get(currentClickPosition), currentClickPosition);
        }
    }

    /**
     * Same pattern as refreshSub, but for the reply count of the row last opened.
     */
    public void refreshCommentNum(int commentNum) {
        if (myPostingList.size() > currentClickPosition) {
            myPostingList.get(currentClickPosition).setReply(commentNum);
            invitationAdapter.refreshItem(myPostingList.get(currentClickPosition), currentClickPosition);
        }

    }

    /**
     * Path for praise requests. As an instance field it is set at construction, before any
     * praiseTopic call, even though it is declared after that method.
     */
    private final String PRAISE_TOPIC = "forum/praise_topic";

    /**
     * Requests the next page only while page+1 is within allPage: with allPage 3, pages 2 and 3
     * load and the next pull ends with no more data. page is raised before the request is sent,
     * and the footer is finished at once instead of when the response arrives.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (page+1 <= allPage) {
            getUserPosting(MyApplication.USER_ID, ++page);
            smartRefreshLayout.finishLoadMore();
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * With a user id set, clears the no-more-data state so load-more works again, reloads page 1
     * and resets the counter. The header is finished immediately, whether or not a request was
     * sent.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (MyApplication.USER_ID != 0) {
            smartRefreshLayout.setNoMoreData(false);
            getUserPosting(MyApplication.USER_ID, 1);
            page=1;

        }
        smartRefreshLayout.finishRefresh();
    }
}
