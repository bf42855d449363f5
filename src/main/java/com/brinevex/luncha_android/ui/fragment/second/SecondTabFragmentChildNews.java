/*
 * Shows one coin symbol's community posts or news items in a paged list, chosen by the type
 * argument. The first load happens when the fragment becomes visible and the list is still empty,
 * and further pages come from the pull-up load-more gesture, tracked by currentPage and totalPage.
 * Item clicks open detail, profile, tag and share screens through the parent fragment, which the
 * code casts to SecondTabFragmentChild. A like is toggled locally before its request and toggled
 * back on error. Once a detail screen has been opened, refreshPraise and refreshCommentNum let
 * outside code push its like and reply counts back into the item at clickPosition.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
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
import com.brinevex.luncha_android.ui.fragment.third.adapter.PostListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ListPostBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ListPostRootBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SecondTabFragmentChildNews extends SupportFragment {

    private String TAG = "SecondTabFragmentChildNews";
    /**
     * Path appended to the API base for the paged post list of a symbol.
     */
    private String COMMUNITY_URL = "market/forum";

    /**
     * Path appended to the API base for the paged news search; the symbol is sent as the keyword.
     */
    private String NEWS_URL = "search/search";

    private static final String SYMBOL = "symbol";
    private static final String TYPE = "type";
    private String symbol;

    /**
     * Replaced in onCreateView by the argument value; only an exact "POST" selects the post list,
     * and any other string selects news.
     */
    private String type = " ";  //POST 为币圈动态，其余为资讯

    private RecyclerView content_rv;

    private SmartRefreshLayout smartRefreshLayout;

    private FirstTabARvAdapter firstTabARvAdapter;
    private List<Data> data_news = new ArrayList<>();

    private PostListRvAdapter postListRvAdapter;
    private List<ListPostBean> data_post = new ArrayList<>();

    /**
     * Index of the item whose detail screen was last opened (mode 2 clicks), read later by
     * refreshPraise and refreshCommentNum.
     */
    private int clickPosition = 0;
    /**
     * Raised before a load-more request and lowered again in onError, so it holds the last page
     * asked for.
     */
    private int currentPage = 1;
    /**
     * Set from last_page of each post response and checked only on the post branch; news paging
     * stops on an empty page instead.
     */
    private int totalPage = 1;


    private final String PRAISE_TOPIC = "forum/praise_topic";


    /**
     * Symbol and type go into the argument Bundle and are read back in onCreateView, so a fragment
     * built without this factory has no arguments to read.
     */
    public static SecondTabFragmentChildNews newInstance(String symbol, String type) {
        Bundle args = new Bundle();
        args.putString(SYMBOL, symbol);
        args.putString(TYPE, type);
        SecondTabFragmentChildNews secondTabFragmentChildTwo = new SecondTabFragmentChildNews();
        secondTabFragmentChildTwo.setArguments(args);
        return secondTabFragmentChildTwo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_tab_child_two, container, false);

        symbol = getArguments().getString(SYMBOL);
        type = getArguments().getString(TYPE);

        initView(view);

        return view;
    }

    /**
     * Builds the adapter and asks for page 1 only while the chosen list is empty, so showing the
     * tab again does not reload. If page 1 comes back empty, the list stays empty and the next
     * visibility repeats the setup with a new adapter. The click listener is attached after the
     * request starts; the response arrives later, through a callback.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        if (type.equals("POST")) {
            if (data_post.size() == 0) {

                postListRvAdapter = new PostListRvAdapter(getContext());
                postListRvAdapter.setFromKLine(true);
                content_rv.setAdapter(postListRvAdapter);

                getCommuityData(symbol, 1);

                setPostListRvAdapter();
            }
        } else {
            if (data_news.size() == 0) {

                firstTabARvAdapter = new FirstTabARvAdapter(getContext());
                content_rv.setAdapter(firstTabARvAdapter);

                getNewsData(symbol, MainActivity.USER_ID, "topic", 1);

                setFirstTabARvAdapter();
            }
        }

    }

    /**
     * Auto load-more and the pull-to-refresh gesture are turned off, so new pages come only from a
     * manual pull-up on the footer.
     */
    private void initView(View view) {
        content_rv = view.findViewById(R.id.kline_bbs_rc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        content_rv.setLayoutManager(layoutManager);

        smartRefreshLayout = view.findViewById(R.id.kline_bbs_sl);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);

        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if(type.equals("POST")){
                    // Example: with currentPage 2 and totalPage 3, page 3 is requested and
                    // currentPage becomes 3; the next pull finds 4 > 3 and shows the no-more-data
                    // footer.
                    if (currentPage + 1 <= totalPage) {
                        getCommuityData(symbol, ++currentPage);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else{
                    // No bound is checked here; getNewsData ends paging when a page comes back
                    // empty.
                    getNewsData(symbol, MainActivity.USER_ID, "topic", ++currentPage);
                }

            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the no-more-data state so that load-more works again after page 1 is
                // fetched again.
                smartRefreshLayout.setNoMoreData(false);
                if(type.equals("POST")){
                    currentPage = 1;
                    getCommuityData( symbol, 1);
                }else{
                    getNewsData(symbol, MainActivity.USER_ID, "topic", 1);
                }

            }
        });

    }



    /**
     * 币圈动态  type为post
     */
    private void getCommuityData( String coin_symbol, final int page) {

        // GET with the access token, symbol and page; NewsCallback parses the body into
        // GankResponse<ListPostRootBean>.
        OkGo.<GankResponse<ListPostRootBean>>get("https://api.coinforum.example/" + COMMUNITY_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("symbol", coin_symbol)
                .params("page", page)
                .execute(new NewsCallback<GankResponse<ListPostRootBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<ListPostRootBean>> response) {
                        Log.i(TAG, type + ">>>getPostList:" + response.body());


                        // The footer is settled before the body is read, so page > 1 is compared
                        // with the totalPage of the previous response. Example: page 2 with
                        // totalPage 2 shows no more data, and page 2 with totalPage 3 just ends
                        // the load.
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh();
                        } else {
                            if (page >= totalPage) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                smartRefreshLayout.finishLoadMore();
                            }
                        }


                        if (response.body().data != null) {
                            // This response's last_page becomes the bound for the next onLoadMore.
                            totalPage = response.body().data.getLast_page();


                            if (page == 1) {
                                // Page 1 replaces the list with the response's list, or with a new
                                // empty one if that is null; later pages append, and a null page
                                // adds nothing.
                                data_post = response.body().data.getData() != null ? response.body().data.getData() : new ArrayList<ListPostBean>();

                            } else if (page > 1) {
                                List<ListPostBean> dataPostUse = response.body().data.getData();
                                if (dataPostUse != null) data_post.addAll(dataPostUse);
                            }

                            // The adapter is always given the whole accumulated list, not just the
                            // new page.
                            postListRvAdapter.setData(data_post);
                            // The first post's forum id is written into the parent fragment's
                            // forum_id field whenever the list is not empty.
                            if (data_post.size() > 0) {
                                ((SecondTabFragmentChild) SecondTabFragmentChildNews.this.getParentFragment()).forum_id = data_post.get(0).getForum_id();
                                Log.i(TAG, "forum_id=" + data_post.get(0).getForum_id());
                            }
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<ListPostRootBean>> response) {
                        super.onError(response);
                        // A failed further page ends the footer and is asked for again on the
                        // next pull.
                        if (page > 1) {
                            currentPage--;
                            smartRefreshLayout.finishLoadMore();
                        }
                    }

                    // A cached response goes through the same onSuccess, so it sets the footer,
                    // totalPage and the list just like a network response.
                    @Override
                    public void onCacheSuccess(Response<GankResponse<ListPostRootBean>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }
                });
    }


    /**
     * GET search with the token, the symbol as keyword, the user id, the type (always "topic" from
     * this class) and the page.
     */
    private void getNewsData(String KeyWord, int user_id, String Type, final int page) {
        OkGo.<GankResponse<DataRoot>>get("https://api.coinforum.example/" + NEWS_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("keyword", KeyWord)
                .params("user_id", user_id)
                .params("type", Type)
                .params("page", page)
                .execute(new NewsCallback<GankResponse<DataRoot>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DataRoot>> response) {

                        // A null or empty page, page 1 included, ends paging with
                        // no-more-data and leaves the list as it is.
                        List<Data> pageNews = response.body().data == null ? null : response.body().data.getData();
                        if (pageNews != null && pageNews.size() != 0) {
                            if (page == 1) {
                                // Page 1 takes the response list object itself, and later pages
                                // append to that same object.
                                data_news = pageNews;
                                smartRefreshLayout.finishRefresh();
                            } else if (page > 1) {
                                List<Data> dataNew = pageNews;
                                data_news.addAll(dataNew);
                                smartRefreshLayout.finishLoadMore();
                            }
                            // The adapter receives the full accumulated list after every non-empty
                            // page.
                            firstTabARvAdapter.setData(data_news);
                        } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<DataRoot>> response) {
                        super.onError(response);
                        // A failed further page ends the footer and is asked for again on the
                        // next pull.
                        if (page > 1) {
                            currentPage--;
                            smartRefreshLayout.finishLoadMore();
                        }
                    }

                });
    }

    /**
     * 点赞请求
     */
    private void praiseTopic(int user_id, int topic_id, int position) {
        // The caller has already toggled the item locally before this request. A success body is
        // not read, and an error shows a toast and toggles the item of the shown list back.
        OkGo.<String>post("https://api.coinforum.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The toast uses the hosting activity as its context.
                        Toast.makeText(SecondTabFragmentChildNews.this._mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // The list is picked by the current type, and the size check skips the
                        // rollback if the list no longer reaches the position.
                        if (type.equals("POST")) {
                            if (data_post.size() > position) {
                                setPraiseState(position);
                            }
                        } else if (data_news.size() > position) {
                            setNewsPraiseState(position);
                        }
                    }
                });
    }

    /**
     * Toggles is_praised between 0 and 1 and moves the count with it, never below zero. Example:
     * count 5 with a like gives 6 after liking, and unliking at count 0 keeps 0. The same call
     * does the local change before the request and undoes it on error.
     */
    private void setPraiseState(int position) {
        if (data_post.get(position).getis_praised() == 0) {
            data_post.get(position).is_praised(1);
            data_post.get(position).setPraise(data_post.get(position).getPraise() + 1);
        } else {
            data_post.get(position).is_praised(0);

            if (data_post.get(position).getPraise() - 1 >= 0) {
                data_post.get(position).setPraise(data_post.get(position).getPraise() - 1);
            } else {
                data_post.get(position).setPraise(0);
            }
        }
        // Only the changed row is redrawn, through the adapter's refreshItem.
        postListRvAdapter.refreshItem(data_post.get(position), position);
    }


    /**
     * Same toggle as setPraiseState, applied to the news list through setis_praised.
     */
    private void setNewsPraiseState(int position) {
        if (data_news.get(position).getis_praised() == 0) {
            data_news.get(position).setis_praised(1);
            data_news.get(position).setPraise(data_news.get(position).getPraise() + 1);
        } else {
            data_news.get(position).setis_praised(0);
            if (data_news.get(position).getPraise() - 1 >= 0) {

                data_news.get(position).setPraise(data_news.get(position).getPraise() - 1);
            } else {
                data_news.get(position).setPraise(0);
            }
        }
        firstTabARvAdapter.refreshItem(data_news.get(position), position);
    }

    /**
     * 刷新点击项的点赞状态
     */
    public void refreshPraise(int isPraise, int praise) {
        // Updates only while the fragment is visible, and always in the post list, using the like
        // state and count passed in by the caller. The size check skips an index the list no
        // longer has.
        if (isVisible()) {
            Log.i(TAG, "clickPosition=" + clickPosition + ";data_post.size=" + data_post.size() + ";data_post=" + data_post.toString());
            if (data_post.size() > clickPosition) {
                data_post.get(clickPosition).is_praised(isPraise);
                data_post.get(clickPosition).setPraise(praise);
                postListRvAdapter.refreshItem(data_post.get(clickPosition), clickPosition);
            }
        }

    }

    /**
     * 更新点击项的评论数量
     */
    public void refreshCommentNum(int commentNum) {
        // Sets the reply count of the post at clickPosition, with no visibility check; an index
        // past the list is ignored.
        if (data_post.size() > clickPosition) {
            data_post.get(clickPosition).setReply(commentNum);
            postListRvAdapter.refreshItem(data_post.get(clickPosition), clickPosition);
        }
    }



    /**
     * Post click modes: 2 records clickPosition and opens the detail screen; 1 opens the author's
     * profile by uid; 4 likes when WholeUtils.NoLogin returns false; 3 and 5 do nothing; 6 opens
     * the share popup with kind "topic". A tag click opens SameTabFragment for its keyword.
     */
    private void setPostListRvAdapter() {
        postListRvAdapter.setRvItemOnClickInterface(new PostListRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                if (mode == 2) {
                    clickPosition = position;
                    MainFragment.setFromTyp(2);
                    ((SecondTabFragmentChild) getParentFragment()).start(BrandCommentDetailFragment.newInstance(data_post.get(position).getId()));

                    Log.i(TAG, "clickPosition>>>=" + clickPosition + ";data_post.size=" + data_post.size() + ";data_post=" + data_post.toString());
                } else if (mode == 1) {

                    ((SecondTabFragmentChild) getParentFragment()).start(FriendsFragment.newInstance(data_post.get(position).getUid()));
                } else if (mode == 4) {
                    if (!WholeUtils.NoLogin(((SecondTabFragmentChild) getParentFragment()))) {
                        //更新点赞状态、点赞数量；发送请求
                        setPraiseState(position);
                        // The request carries the post id, and the position is passed so that
                        // onError can toggle back the same row.
                        praiseTopic(MainActivity.USER_ID, data_post.get(position).getId(), position);
                    }

                } else if (mode == 5 || mode == 3) {


                } else if (mode == 6) {
                    // The first picture is shared when there is one; otherwise an empty string is
                    // passed.
                    if (data_post.get(position).getPicture_lists() != null && data_post.get(position).getPicture_lists().size() > 0) {
                        WholeUtils.showSharePopup(_mActivity, data_post.get(position).getPicture_lists().get(0), data_post.get(position).getTitle(), data_post.get(position).getId(), "topic",((SecondTabFragmentChild) getParentFragment()));
                    } else {
                        WholeUtils.showSharePopup(_mActivity, "", data_post.get(position).getTitle(), data_post.get(position).getId(), "topic",((SecondTabFragmentChild) getParentFragment()));
                    }
                }
            }

            @Override
            public void onTabClickListener(String keyWord) {
                ((SecondTabFragmentChild) getParentFragment()).start(SameTabFragment.newInstance(keyWord));
            }
        });
    }

    /**
     * News click modes match the post modes, except that the share kind comes from the item's own
     * type and mode 9 makes MainFragment open its fourth tab on the item's category name. A tag
     * click ignores its mode and opens SameTabFragment for the keyword.
     */
    private void setFirstTabARvAdapter() {
        firstTabARvAdapter.setRvItemOnClickInterface(new FirstTabARvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {

                if (mode == 2) {
                    clickPosition = position;
                    MainFragment.setFromTyp(2);
                    ((SecondTabFragmentChild) getParentFragment()).start(BrandCommentDetailFragment.newInstance(data_news.get(position).getId()));
                }
                else if (mode == 1) {
                    ((SecondTabFragmentChild) getParentFragment()).start(FriendsFragment.newInstance(data_news.get(position).getUid()));
                } else if (mode == 4) {

                    if (!WholeUtils.NoLogin(((SecondTabFragmentChild) getParentFragment()))) {
                        //更新点赞状态、点赞数量；发送请求
                        setNewsPraiseState(position);
                        // The news item's id is sent as topic_id, and onError toggles back the
                        // news row at this position.
                        praiseTopic(MainActivity.USER_ID, data_news.get(position).getId(), position);
                    }

                } else if (mode == 5 || mode == 3) {


                } else if (mode == 6) {
                    // Shares the first picture when the item has one, otherwise an empty string.
                    if (data_news.get(position).getPicture_lists() != null && data_news.get(position).getPicture_lists().size() > 0) {
                        WholeUtils.showSharePopup(_mActivity, data_news.get(position).getPicture_lists().get(0), data_news.get(position).getTitle(), data_news.get(position).getId(), data_news.get(position).getType(),((SecondTabFragmentChild) getParentFragment()));
                    } else {
                        WholeUtils.showSharePopup(_mActivity, "", data_news.get(position).getTitle(), data_news.get(position).getId(), data_news.get(position).getType(),((SecondTabFragmentChild) getParentFragment()));
                    }
                } else if (mode == 9) {

                    ((SecondTabFragmentChild) getParentFragment()).findFragment(MainFragment.class).selectFourthFragment(1, data_news.get(position).getCategory().getName());
                }
            }


            @Override
            public void RvTabOnClickListener(int mode, String keyWord) {

                ((SecondTabFragmentChild) getParentFragment()).start(SameTabFragment.newInstance(keyWord));
            }
        });
    }

    /**
     * Only logs; the lists, adapters and paging counters remain in their fields after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "clickPosition=>" + clickPosition);

    }


}
