/*
 * Shows one of two paged server lists, system notices or received praise, chosen by the isNotice
 * flag that newInstance stores in the arguments and initView reads back. onSupportVisible and
 * onRefresh reset page to 1 and onLoadMore advances it. Each then calls getNotice or getPraise,
 * which fetch that page through OkGo under TAG so onDestroy can cancel them. Both callbacks merge
 * the rows into noticeBeanList, hand that list to NewNoticeAdapter, and step page back by one when
 * a later page comes back empty or fails. Clicks on a row read the same list by adapter position
 * to open a detail or friend screen.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.msg.adapter.NewNoticeAdapter;
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeBean;
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeRootBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the back button's click listener and as smartRefreshLayout's refresh and load-more
 * listener, both registered in initView.
 */
public class NewNoticeFragment extends BaseBackFragment implements View.OnClickListener, OnRefreshLoadMoreListener {

    private final String TAG = "NewNoticeFragment";
    /**
     * True selects the notice endpoint and title, false the praise ones; it must be read from the
     * arguments before any request is made.
     */
    private boolean isNotice;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView rv_content;
    private ImageView ib_back;
    private TextView tv_title;
    private final String NOTICE_URI = "Message/sys_notice";
    private final String PRAISE_URI = "Message/praise_list";
    /**
     * Holds the payload of the latest successful or cached response; each new one overwrites it.
     */
    private NoticeRootBean noticeRootBean;
    /**
     * Rows currently shown; the click handlers index it by adapter position, so it must stay in
     * step with the adapter's data.
     */
    private List<NoticeBean> noticeBeanList;
    private NewNoticeAdapter newNoticeAdapter;
    /**
     * Once set, later cache hits are ignored; getNotice and getPraise share it, so at most one
     * cached response is ever shown by this fragment.
     */
    private boolean initNewNoticeCache = false;

    /**
     * One-based number of the last page requested; onLoadMore raises it before sending, and the
     * callbacks lower it again on an empty or failed later page.
     */
    private int page = 1;

    public NewNoticeFragment() {
        // Required empty public constructor
        noticeBeanList = new ArrayList<NoticeBean>();
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is kept when the system
     * recreates the fragment.
     */
    public static NewNoticeFragment newInstance(boolean isNotice) {
        NewNoticeFragment fragment = new NewNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNotice", isNotice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newnotice_fragment, container, false);
        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        // Needs a fragment built by newInstance; with the plain constructor getArguments() returns
        // null here.
        isNotice = getArguments().getBoolean("isNotice");
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_fragment_newnotice);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content_fragment_newnotice);
        ib_back = (ImageView) view.findViewById(R.id.ib_back_fragment_newnotice);
        tv_title = (TextView) view.findViewById(R.id.tv_title_fragment_newnotice);

        DensityUtil.setPingFangMedium(tv_title, getContext());

        if (!isNotice) {
            tv_title.setText("收到的赞");
        } else {
            tv_title.setText("新通知");
        }

        ib_back.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(layoutManager);

        // The adapter is only attached to rv_content once a non-empty page arrives, so the list
        // stays blank until then.
        newNoticeAdapter = new NewNoticeAdapter(getContext());
        newNoticeAdapter.setOnItemClickLitener(new NewNoticeAdapter.OnItemClickLitener() {
            // Plain taps and long presses do nothing; only content and head-view clicks navigate.
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            // Matches substrings of the event type in the order topic, news, flash, so the first
            // match wins and a type with none opens nothing. The sid string is parsed with
            // Integer.parseInt, which throws on non-numeric text. Example: type "news" with sid
            // "42" opens the web-view detail for 42 with false, while "flash" passes true.
            @Override
            public void onContentClick(View view, int position) {
                if (noticeBeanList.get(position).getExtra().getEvent().getType().contains("topic")) {
                    start(BrandCommentDetailFragment.newInstance(Integer.parseInt(noticeBeanList.get(position).getExtra().getEvent().getSid())));

                } else if (noticeBeanList.get(position).getExtra().getEvent().getType().contains("news")) {
                    start(NewsDetailsFragmentForWebView.NewInstance(Integer.parseInt(noticeBeanList.get(position).getExtra().getEvent().getSid()),false));

                } else if (noticeBeanList.get(position).getExtra().getEvent().getType().contains("flash")) {
                    start(NewsDetailsFragmentForWebView.NewInstance(Integer.parseInt(noticeBeanList.get(position).getExtra().getEvent().getSid()),true));
                }

            }

            @Override
            public void onHeadViewClick(View view, int position) {
                // Opens the friend screen for the uid of the row whose head view was tapped.
                start(FriendsFragment.newInstance(noticeBeanList.get(position).getUid()));
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still on their way find no screen to show them on.
        OkGo.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The back button is the only view routed here, and it pops this fragment.
            case R.id.ib_back_fragment_newnotice:
                pop();
                break;
        }
    }

    /**
     * Whenever this callback fires, page 1 is reloaded, and the pages == 1 clear in the callbacks
     * replaces the rows rather than appending. A USER_ID of 0 sends no request.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (MyApplication.USER_ID != 0) {
            page = 1;
            if (isNotice) {
                getNotice(MyApplication.USER_ID, page, false);
            } else {
                getPraise(MyApplication.USER_ID, page, false);
            }

        }
    }

    /**
     * isRefresh chooses between replacing the whole list with this page (pull to refresh) and
     * appending it (first show or load more).
     */
    private void getNotice(int user_id, int pages, boolean isRefresh) {
        // Notice and praise use separate cache keys, and the key includes the page, so each
        // page of one list has its own cache entry. With REQUEST_FAILED_READ_CACHE, the cache
        // is read only after the network request fails.
        OkGo.<GankResponse<NoticeRootBean>>get("https://api.app.example/" + NOTICE_URI).tag(TAG).cacheKey("NewNoticeFragment" + NOTICE_URI + "_" + pages).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params("user_id", user_id).params("page", pages).params("access_token", HttpsUtils.ACCESS_TOKEN).execute(new NewsCallback<GankResponse<NoticeRootBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<NoticeRootBean>> response) {

                noticeRootBean = response.body().data;
                List<NoticeBean> getNoticeBeanList = noticeRootBean.getData();


                // An empty page leaves the list untouched. Example: a load more that asked for
                // page 3 gets nothing, so page drops back to 2 and the next load more asks for 3
                // again.
                if (getNoticeBeanList.size() != 0) {
                    if (isRefresh) {
                        noticeBeanList.clear();
                        // The list field now points at the response's own list, so later appends
                        // go into that list.
                        noticeBeanList = getNoticeBeanList;
                        Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // page 1 again (the screen shown again) replaces the rows instead of repeating them
                        if (pages == 1) noticeBeanList.clear();
                        noticeBeanList.addAll(getNoticeBeanList);
                        // This tests the field page, which onLoadMore has already raised, not the
                        // pages argument, so the toast with the new total size shows only beyond
                        // page 1.
                        if (page > 1) {
                            Toast.makeText(getContext(), "下拉更多成功，" + noticeBeanList.size(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (noticeBeanList != null) {
                        rv_content.setAdapter(newNoticeAdapter);
                    }

                    // Passes the current list on every non-empty response, including after the
                    // refresh branch swaps the list reference.
                    newNoticeAdapter.setmData(noticeBeanList);
                } else {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }
                }

            }

            // Rolls page back so a failed load more can be retried with the same number. Example:
            // page 2 shown, page 3 fails, page returns to 2. The context check covers a fragment
            // that is no longer attached.
            @Override
            public void onError(Response<GankResponse<NoticeRootBean>> response) {
                super.onError(response);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                if (page > 1) {
                    page--;
                }
            }

            // Reuses onSuccess with the pages and isRefresh captured by this request, but only for
            // the first cached response of the fragment's lifetime.
            @Override
            public void onCacheSuccess(Response<GankResponse<NoticeRootBean>> response) {
                super.onCacheSuccess(response);
                if (!initNewNoticeCache) {
                    onSuccess(response);
                    initNewNoticeCache = true;
                }
            }
        });
    }


    /**
     * Works the same way as getNotice against the praise endpoint, with its own cache keys, and
     * shares page, noticeBeanList and initNewNoticeCache with it.
     */
    private void getPraise(int user_id, int pages, boolean isRefresh) {
        OkGo.<GankResponse<NoticeRootBean>>get("https://api.app.example/" + PRAISE_URI).tag(TAG).cacheKey("NewNoticeFragment" + PRAISE_URI + "_" + pages).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params("user_id", user_id).params("page", pages).params("access_token", HttpsUtils.ACCESS_TOKEN).execute(new NewsCallback<GankResponse<NoticeRootBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<NoticeRootBean>> response) {

                noticeRootBean = response.body().data;
                List<NoticeBean> getNoticeBeanList = noticeRootBean.getData();


                if (getNoticeBeanList.size() != 0) {
                    if (isRefresh) {
                        noticeBeanList.clear();
                        noticeBeanList = getNoticeBeanList;
                        Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Page 1 clears the list first, so showing the screen again replaces the
                        // rows instead of duplicating them.
                        if (pages == 1) noticeBeanList.clear();
                        noticeBeanList.addAll(getNoticeBeanList);
                        if (page > 1) {
                            Toast.makeText(getContext(), "下拉更多成功，" + noticeBeanList.size(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (noticeBeanList != null) {
                        rv_content.setAdapter(newNoticeAdapter);
                    }

                    newNoticeAdapter.setmData(noticeBeanList);
                } else {
                    Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }
                }

            }

            @Override
            public void onError(Response<GankResponse<NoticeRootBean>> response) {
                super.onError(response);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCacheSuccess(Response<GankResponse<NoticeRootBean>> response) {
                super.onCacheSuccess(response);
                // The flag may already have been set by getNotice's callback, in which case this
                // cached praise page is not shown.
                if (!initNewNoticeCache) {
                    onSuccess(response);
                    initNewNoticeCache = true;
                }
            }
        });

    }

    /**
     * The page number is raised before the call, so the request asks for the next page.
     * finishLoadMore runs right away rather than when the response arrives, so the footer closes
     * while the request is still pending. With USER_ID 0, page is left unchanged.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (MyApplication.USER_ID != 0) {
            if (isNotice) {
                getNotice(MyApplication.USER_ID, ++page, false);
            } else {
                getPraise(MyApplication.USER_ID, ++page, false);
            }
        }
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * Resets page to 1 and passes isRefresh true, so a non-empty answer replaces the list and
     * shows the refresh toast. finishRefresh runs immediately, without waiting for the request to
     * finish.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (MyApplication.USER_ID != 0) {
            page = 1;
            if (isNotice) {
                getNotice(MyApplication.USER_ID, page, true);
            } else {
                getPraise(MyApplication.USER_ID, page, true);
            }
        }
        smartRefreshLayout.finishRefresh();
    }
}
