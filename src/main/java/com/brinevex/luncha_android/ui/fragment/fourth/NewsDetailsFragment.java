/*
 * Shows one news or flash item with its comments. The detail request is served from cache first
 * and then from the network. Its result fills the author header, follow and favourite state, the
 * title, the time and an HTML body rendered into a text view. A separate paged request fills a
 * comment list whose rows can open a reply screen, mark a comment, or play a voice clip through
 * one shared MediaPlayer. The IS_SEVEN argument switches every endpoint from the "news/" family to
 * the "flash/" family, and it also hides the body and the favourite row. Views are bound only
 * after the enter animation ends, and all the requests and click handlers depend on that.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlImageLoader;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlText;
import com.brinevex.luncha_android.WholeUtils.htmltext.OnTagClickListener;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteNews;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoritePost;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.adapter.NewsCommitAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsComBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsMoreReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as its own click listener for the back, share, favourite, comment-entry and avatar views.
 * It also listens to the scroll view so it can show the compact author header once the page has
 * scrolled far enough.
 */
public class NewsDetailsFragment extends BaseBackFragment implements View.OnClickListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Argument keys written by NewInstance and read back in onCreateView. Both must stay in step
     * with the keys used for putInt and putBoolean.
     */
    private static final String NEWS_ID = "NEWS_ID";
    private static final String IS_SEVEN = "IS_SEVEN";
    /**
     * Origin codes stored through setNewsFromTyp. refreshCommentNum compares against them to
     * decide which list screen gets the new comment count. FROM_OTHER matches no branch there, so
     * a count change from that origin updates nothing.
     */
    public static final int FROM_OTHER = -1;
    public static final int FROM_HOME = 1;
    public static final int FROM_MARKET = 2;
    public static final int FROM_HOME_NOHEAD = 3;
    public static final int FROM_FAVARITE = 4;
    public static final int FROM_NEWS = 5;
    public static final int FROM_SEARCH_RESULT = 6;

    private LinearLayout ll_from;
    private TextView tv_newestTalk;
    private TextView tv_load;
    private SpringScrollView scrollView;
    private View lineView;
    private TextView tv_favoriteNum;
    /**
     * Endpoint suffixes appended to the API base. onCreateView overwrites all of them with the
     * flash or news variants, so these initial values matter only before that call.
     */
    private String NEWS_URL_END="news/detail";
    private String FAVORITE_POST_END="news/favorite";
    private String SUB_POST_END="news/praise_comment";
    private String COM_REPLY_END="news/comment";
    private String MORE_REPLY_END="news/get_child_comments";
    /**
     * This is static, so it holds whichever endpoint the most recently created fragment chose in
     * onCreateView. The comment-list requests choose theirs from isFromSeven; only logs read this.
     */
    public static String COMMIT_URL="news/comment_list";
    private View parent_view;
    private int news_id;
    private ImageView back_iv;
    private ImageView share_iv;
    private TextView news_title_tv;
    private RecyclerView commit_rv;
    /**
     * Detail payload from the last successful detail response, whether cached or from the network.
     * It stays null until the first callback, and several click handlers read it without a null
     * check.
     */
    private NewsDetailsData newsDetailsBean;
    private RecyclerView more_reply_rv;
    /**
     * Every comment loaded so far, across all pages, in display order. It is handed whole to the
     * adapter after each page, and refreshCommitList clears it.
     */
    private List<PostDetailsReplyBean> commit_list=new ArrayList<>();
    private List<NewsDetailsComBean> more_reply_list=new ArrayList<>();
    private NewsCommitAdapter more_reply_rv_adapter;
    private ImageView collection_iv;
    private SmartRefreshLayout refresh_commit_list;
    /**
     * Last comment page asked for. Load-more increments it before the request, and the callback
     * decrements it again when the page comes back empty or fails. For example, with page 2 shown,
     * a pull asks for 3; an empty reply brings the counter back to 2, so the next pull asks for 3
     * again.
     */
    private int currentCommentPage = 1;
    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private TextView tv_time;
    /**
     * Mirrors whether the current user has favourited the item. setWebContentData sets it from
     * is_favorite, and each tap on the favourite icon flips it before the request is sent.
     */
    private boolean is_collection = false;
    /**
     * True when the item is a flash entry. It selects the flash endpoints, hides the HTML body and
     * favourite row, passes type 3 instead of 1 or 2 to favourite and reply calls, and adds
     * "flash" to the detail cache key.
     */
    private boolean isFromSeven=false;
    /**
     * Comment passed to refreshCommitList. The next comment page puts it at the head of the list,
     * but only while isAddNewestComment is set and the list is still empty.
     */
    private PostDetailsReplyBean postDetailsReplyBean;
    private TextView tv_atention;
    private ImageView iv_star;
    private TextView tv_noComment;

    public NewsDetailsFragment() {

    }
    private FirstChildAdapter firstChildAdapter;
    private LinearLayout ll_comment;

    /**
     * Builds the fragment with the item id and the flash flag in its arguments, which is what
     * onCreateView reads. Creating the fragment with the no-argument constructor alone leaves
     * getArguments() null, and onCreateView would then throw.
     */
    public static NewsDetailsFragment NewInstance(int news_id, boolean isSeven) {
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_ID, news_id);
        bundle.putBoolean(IS_SEVEN, isSeven);
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private LinearLayout ll_collection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_news_details, container, false);
        news_id = getArguments().getInt(NEWS_ID);
        isFromSeven = getArguments().getBoolean(IS_SEVEN, false);
        Log.i(TAG, "isFromSeven=" + isFromSeven);
        if (isFromSeven) {
            NEWS_URL_END="flash/detail";
            FAVORITE_POST_END="flash/favorite";
            SUB_POST_END="flash/praise_comment";
            COM_REPLY_END="flash/comment";
            COMMIT_URL ="flash/comment_list";
        } else {
            NEWS_URL_END="news/detail";
            FAVORITE_POST_END="news/favorite";
            SUB_POST_END="news/praise_comment";
            COM_REPLY_END="news/comment";
            COMMIT_URL ="news/comment_list";
        }
        // Wraps the layout so the fragment can be closed by a swipe gesture. The wrapper, not the
        // bare layout, becomes the fragment's view.
        return attachToSwipeBack(parent_view);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        initView(parent_view);
        if (isFromSeven) {
            getNewsDetailsFragment(news_id, MainActivity.USER_ID, "fast");
            content_wb.setVisibility(View.GONE);
        } else {
            content_wb.setVisibility(View.VISIBLE);
            getNewsDetailsFragment(news_id, MainActivity.USER_ID, "");
        }
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCommitListData();
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    private PfrTextView content_wb;
    private ImageView iv_headTop;
    private ImageView iv_head;
    private PfmTextView tv_name;
    private TextView tv_level;
    private TextView tv_from;
    private TextView tv_fromPath;
    /**
     * One-shot guard for rendering the HTML body. The cache-then-network mode can deliver the
     * detail twice, so without it the body would be parsed and its images loaded a second time.
     */
    private boolean web_content_add_cache = true;
    private final String TAG = "NewsDetailsFragment";
    private final String FOLLOW_USER_URL="users/follow";
    private ImageButton ib_playVoice;
    private long start_time;
    private long start_http_time;
    /**
     * Y offset of the divider above the comments, measured once after the body is laid out.
     * scrollToCommentTop scrolls to it. While it is 0 that scroll goes to the top of the page.
     */
    private int commentTopY = 0;

    /**
     * Finds every view and attaches the listeners. It must run before any request callback, since
     * those callbacks write into these fields without null checks.
     */
    private void initView(View view) {
        ll_from = (LinearLayout) view.findViewById(R.id.ll_from_news_detail);
        ll_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source row switches the main screen to tab 1 with a channel label: "7x24"
                // for flash items, or the item's category name for news. The category branch is
                // skipped while the detail has not arrived, and the fragment is popped in every
                // case.
                if (isFromSeven) {
                    ((MainFragment) findFragment(MainFragment.class)).selectFourthFragment(1, "7x24");
                } else {
                    if (newsDetailsBean != null) {
                        ((MainFragment) findFragment(MainFragment.class)).selectFourthFragment(1, newsDetailsBean.getCategory().getName());
                    }
                }
                pop();
            }
        });
        ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection_news_details);
        if (isFromSeven)
            ll_collection.setVisibility(View.GONE);
        lineView = view.findViewById(R.id.line_fragment_news_details);
        refresh_commit_list = (SmartRefreshLayout) view.findViewById(R.id.srl_fragment_news_detail);
        // Load-more fires only when the user pulls the footer, and pull-to-refresh is off, so
        // comment paging is driven entirely by onLoadMore below.
        refresh_commit_list.setEnableAutoLoadMore(false);
        refresh_commit_list.setEnableRefresh(false);
        content_wb = view.findViewById(R.id.news_details_content_wb);
        back_iv = view.findViewById(R.id.news_details_back_iv);
        share_iv = view.findViewById(R.id.news_details_share_iv);
        news_title_tv = view.findViewById(R.id.news_details_title_tv);
        commit_rv = view.findViewById(R.id.news_details_com_rv);
        collection_iv = view.findViewById(R.id.news_details_collection_iv);
        commit_tv = view.findViewById(R.id.news_details_commit_et);
        DensityUtil.setPingFangRegular(commit_tv, getContext());
        loading_fl = (FrameLayout) view.findViewById(R.id.spin_kit_loading_fl);
        loading_sk = (SpinKitView) view.findViewById(R.id.spin_kit_loading);
        tv_time = view.findViewById(R.id.news_details_time_tv);
        scrollView = view.findViewById(R.id.sv_news_detail);
        scrollView.setOnScrollChangeListener(this);
        //发布人
        iv_headTop = view.findViewById(R.id.iv_head_top_news_details);
        iv_head = (ImageView) view.findViewById(R.id.iv_head_news_detail);
        tv_atentionTop = (TextView) view.findViewById(R.id.tv_atention_top_news_details);
        tv_atention = view.findViewById(R.id.tv_atentiontv_news_detail);
        tv_name = (PfmTextView) view.findViewById(R.id.tv_name_news_detail);
        tv_level = (TextView) view.findViewById(R.id.tv_level_news_detail);
        tv_from = (TextView) view.findViewById(R.id.tv_from_news_detail);
        tv_fromPath = (TextView) view.findViewById(R.id.tv_frompath_news_detail);
        tv_favoriteNum = (TextView) view.findViewById(R.id.tv_collection_num_first_tab_child);
        tv_newestTalk = (TextView) view.findViewById(R.id.tv_talk_newest_news_detail);
        tv_load = (TextView) view.findViewById(R.id.tv_load);
        ll_comment = (LinearLayout) view.findViewById(R.id.ll_topcomment_news_details);
        tv_noComment = (TextView) view.findViewById(R.id.news_details_nocoms_tv);
        iv_star = (ImageView) view.findViewById(R.id.iv_star_news_detail);
        DensityUtil.setPingFangRegular(tv_noComment, _mActivity);
        //更多评论内容
        refresh_commit_list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Any clip still playing is stopped and released, and its button goes back to the
                // play icon, before the next page is requested.
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    if (ib_playVoice != null) {
                        ib_playVoice.setImageResource(R.mipmap.play_voice);
                    }
                    Log.i(TAG, ">>>>停止语音");
                }
                // The page number is incremented before the call. The request's callbacks undo
                // this on an empty page or an error.
                getCommitList(news_id, MainActivity.USER_ID, ++currentCommentPage);
                // The footer is closed at once, not when the response arrives, so the spinner
                // never waits on the network.
                refresh_commit_list.finishLoadMore();
            }
        });

        tv_noComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no comments" text also opens the reply screen for a top-level comment
                // (parent 0). NoLogin returning true means the reply screen is not opened. The
                // last argument is 3 for flash items and 2 for news items.
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                    if (isFromSeven) {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 3));
                    } else {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 2));
                    }
                }
            }
        });
        tv_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path after a failed detail load. It restarts the spinner and repeats the
                // same request that onEnterAnimationEnd made.
                tv_load.setText("正在加载");
                loading_sk.getIndeterminateDrawable().start();
                if (isFromSeven) {
                    getNewsDetailsFragment(news_id, MainActivity.USER_ID, "fast");
                    content_wb.setVisibility(View.GONE);
                } else {
                    content_wb.setVisibility(View.VISIBLE);
                    getNewsDetailsFragment(news_id, MainActivity.USER_ID, "");
                }
            }
        });

        iv_headTop.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        //更多评论内容end
        tv_atentionTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                    // A second tap after following opens the author's profile list. The first tap
                    // follows, unless the author is the current user, in which case a toast is
                    // shown instead.
                    if (newsDetailsBean.getIs_follow() == 1) {
                        start(FriendsFragment.newInstance(newsDetailsBean.getUid()));
                    } else {
                        if (newsDetailsBean.getUser_info().getId() != MainActivity.USER_ID) {
                            // Both follow buttons are switched to the followed style before the
                            // request is sent. The two always show the same state, and is_follow
                            // is set to 1 so the next tap takes the profile branch.
                            tv_atentionTop.setText("动态");
                            tv_atentionTop.setTextColor(_mActivity.getResources().getColor(R.color.orange));
                            tv_atentionTop.setBackgroundResource(R.drawable.bg_atention);
                            tv_atention.setText("动态");
                            tv_atention.setTextColor(_mActivity.getResources().getColor(R.color.orange));
                            tv_atention.setBackgroundResource(R.drawable.bg_atention);
                            newsDetailsBean.setIs_follow(1);
                            setFocus(MainActivity.USER_ID, newsDetailsBean.getUser_info().getId());
                        } else {
                            Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Same behaviour as the top follow button, with the two views updated in the opposite
        // order.
        tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                    if (newsDetailsBean.getIs_follow() == 1) {
                        start(FriendsFragment.newInstance(newsDetailsBean.getUid()));
                    } else {
                        if (newsDetailsBean.getUser_info().getId() != MainActivity.USER_ID) {
                            tv_atention.setText("动态");
                            tv_atention.setTextColor(_mActivity.getResources().getColor(R.color.orange));
                            tv_atention.setBackgroundResource(R.drawable.bg_atention);
                            tv_atentionTop.setText("动态");
                            tv_atentionTop.setTextColor(_mActivity.getResources().getColor(R.color.orange));
                            tv_atentionTop.setBackgroundResource(R.drawable.bg_atention);
                            newsDetailsBean.setIs_follow(1);
                            setFocus(MainActivity.USER_ID, newsDetailsBean.getUser_info().getId());
                        } else {
                            Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        back_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        collection_iv.setOnClickListener(this);
        commit_tv.setOnClickListener(this);
        DensityUtil.setPingFangMedium(news_title_tv, getContext());
    }

    /**
     * Loads the item detail. With FIRST_CACHE_THEN_REQUEST, a cached copy is delivered through
     * onCacheSuccess, which forwards to onSuccess, and the network reply arrives later through
     * onSuccess again. The handler is therefore written to run more than once.
     */
    private void getNewsDetailsFragment(int news_id, int user_id, String type) {
        // The cache key combines a fixed prefix, "flash" for flash items, and the id. For id 42
        // this gives "news_details_cache42" for news and "news_details_cacheflash42" for flash, so
        // the two kinds never share an entry.
        OkGo.<GankResponse<NewsDetailsData>>get("https://api.newsapp.example/" + NEWS_URL_END).cacheKey("news_details_cache" + (isFromSeven ? "flash" : "") + String.valueOf(news_id))
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("news_id", news_id)
                .params("user_id", user_id)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NewsDetailsData>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NewsDetailsData>> response) {
                        Log.i(TAG, ">onSuccess>>News_detail:" + response.body());
                        // The detail field is replaced on each delivery, so after the network
                        // reply every later click reads the fresh copy rather than the cached one.
                        newsDetailsBean = response.body().data;
                        start_time = System.currentTimeMillis();
                        Log.i(TAG, ">>>>网络请求耗时:" + (System.currentTimeMillis() - start_http_time));
                        // The response can arrive after the fragment has left its activity.
                        // setWebContentData needs _mActivity and the views, so it is skipped in
                        // that case, although the detail field is still updated.
                        if (isAdded()) {
                            setWebContentData();
                            if (isFromSeven) {
                                loading_fl.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onStart(Request<GankResponse<NewsDetailsData>, ? extends Request> request) {
                        super.onStart(request);
                        start_http_time = System.currentTimeMillis();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<NewsDetailsData>> response) {
                        super.onCacheSuccess(response);
                        // The cached copy is handled exactly like a network reply.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<NewsDetailsData>> response) {
                        super.onError(response);
                        if (response.body() != null) {
                            Log.i(TAG, ">onError>>News_detail:" + response.body().code + ">msg" + response.body().msg);
                        }
                        // On failure the spinner stops and the loading text becomes a retry
                        // prompt. The tap handler on that text starts the request again.
                        loading_sk.getIndeterminateDrawable().stop();
                        tv_load.setText("加载失败，点击重试");
                    }
                });

    }

    /**
     * Creates the adapter before asking for page one, because the request callback writes into
     * firstChildAdapter. It then wires the row callbacks that open replies, mark comments and play
     * voice clips.
     */
    private void setCommitListData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        commit_rv.setNestedScrollingEnabled(false);
        commit_rv.setLayoutManager(layoutManager);
        firstChildAdapter = new FirstChildAdapter(_mActivity);
        commit_rv.setAdapter(firstChildAdapter);
        // The first page uses currentCommentPage, which is 1 for a fresh fragment.
        getCommitListForFirst(news_id, MainActivity.USER_ID, currentCommentPage);
        firstChildAdapter.setOnItemClickInterface(new FirstChildAdapter.OnItemClickInterface() {
            @Override
            public void setOnItemClickListener(int parent_id, int position, int model) {
                // Row events carry a model code. HEAD_MODEL events are ignored, HEAD_CONTENT opens
                // a reply to that comment with its author's nickname and text, and HEAD_SUB marks
                // the comment. Any other code does nothing.
                if (model != HEAD_MODEL) {
                    if (model == HEAD_CONTENT) {
                        if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                            if (isFromSeven) {
                                start(ReplyPostFragment.newInstance(MainActivity.USER_ID,
                                        parent_id,
                                        news_id,
                                        commit_list.get(position).getUser_info().getNickname(),
                                        commit_list.get(position).getContent(),
                                        3));
                            } else {
                                start(ReplyPostFragment.newInstance(MainActivity.USER_ID,
                                        parent_id,
                                        news_id,
                                        commit_list.get(position).getUser_info().getNickname(),
                                        commit_list.get(position).getContent(),
                                        2));
                            }
                        }
                    } else if (model == HEAD_SUB) {
                        if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                            // The adapter is updated before the request is sent, so the mark
                            // appears at once whatever the server answers.
                            firstChildAdapter.setSub(position);
                            SubCommit(MainActivity.USER_ID, news_id, parent_id);
                        }
                    }
                }
            }

            @Override
            public void setOnPlayVoice(String voice_url, int position, ImageButton ib_voice) {
                // The tapped button is remembered so that load-more and onDestroyView can reset it
                // to the play icon.
                ib_playVoice = ib_voice;
                // A tap while any clip is playing only stops that clip, even when it belongs to
                // another row. Starting the newly tapped clip takes a second tap.
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    firstChildAdapter.notifyItemChanged(position);
                    Log.i(TAG, ">>>>停止语音");
                } else {
                    playVoice(voice_url, position);
                    Log.i(TAG, ">>>>播放语音");
                }

            }

            @Override
            public void setOnCommentPraiseClick(int commentId) {
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                    start(PraiseListFragment.newInstance(commentId, true));
                }
            }

            @Override
            public void setOnPicClick(String imgUrl, int position) {

            }

            @Override
            public void setOnHeadViewClick(int id, int position) {

            }

            @Override
            public void setOnFootViewClick() {

            }
        });
    }

    /**
     * Fills the screen from newsDetailsBean. It covers both avatars, the follow and favourite
     * state, the source label, the title, the HTML body (news only, once), the author name and
     * level, and the time. It can run twice per load, once for the cache and once for the network,
     * and every step except the body is safe to repeat.
     */
    private void setWebContentData() {
        // Avatars are cropped to a circle and show the default head image while loading and on
        // error.
        RequestOptions options = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default).placeholder(R.drawable.head_default);
        Glide.with(_mActivity)
                .load(newsDetailsBean.getUser_info().getAvatar())
                .apply(options)
                .into(iv_headTop);
        Glide.with(_mActivity)
                .load(newsDetailsBean.getUser_info().getAvatar())
                .apply(options)
                .into(iv_head);
        // Only is_follow == 1 counts as followed. Any other value shows the white "关注" style on
        // both buttons.
        if (newsDetailsBean.getIs_follow() == 1) {
            tv_atentionTop.setText("动态");
            tv_atentionTop.setTextColor(_mActivity.getResources().getColor(R.color.orange));
            tv_atentionTop.setBackgroundResource(R.drawable.bg_atention);
            tv_atention.setText("动态");
            tv_atention.setTextColor(_mActivity.getResources().getColor(R.color.orange));
            tv_atention.setBackgroundResource(R.drawable.bg_atention);
        } else {
            tv_atentionTop.setText("关注");
            tv_atentionTop.setTextColor(Color.WHITE);
            tv_atentionTop.setBackgroundResource(R.drawable.bg_foucs_bbs);
            tv_atention.setText("关注");
            tv_atention.setTextColor(Color.WHITE);
            tv_atention.setBackgroundResource(R.drawable.bg_foucs_bbs);
        }
        // A favourite count of 0 or below hides the counter rather than showing "0".
        if (newsDetailsBean.getFavorite() > 0) {
            tv_favoriteNum.setVisibility(View.VISIBLE);
            tv_favoriteNum.setText(newsDetailsBean.getFavorite() + "");
        } else {
            tv_favoriteNum.setVisibility(View.GONE);
        }
        if (newsDetailsBean.getIs_favorite() == 1) {
            is_collection = true;
            collection_iv.setImageResource(R.drawable.collection_icon_click);
        } else {
            is_collection = false;
            collection_iv.setImageResource(R.drawable.collection_icon);

        }
        if (isFromSeven) {
            tv_fromPath.setText("7x24");
        } else {
            // News items show a fixed prefix plus the category name. Flash items show "7x24" and
            // use the item content as their title, since they have no body view.
            tv_fromPath.setText("有料·" + newsDetailsBean.getCategory().getName());
        }
        if (isFromSeven) {
            DensityUtil.setPingFangRegular(news_title_tv, _mActivity);
            news_title_tv.setText(newsDetailsBean.getContent());
        } else {
            news_title_tv.setText(newsDetailsBean.getTitle());
        }
        if (!isFromSeven) {
            if (web_content_add_cache) {
                web_content_add_cache = false;
                LoadingWebView(content_wb,newsDetailsBean.getContent());
                // The divider position is read one second later, so the body and its layout have
                // had time to settle. A reading taken straight after setting the text would not
                // include the body's height.
                if (commentTopY == 0) {
                    lineView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentTopY = lineView.getTop();
                            Log.i(TAG, "scrollY==>" + commentTopY);
                        }
                    }, 1000);
                }
                // For news items the loading overlay is removed here, after the body is set. For
                // flash items it is removed in the detail onSuccess.
                loading_fl.setVisibility(View.GONE);
                Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
            }
        }
        //头像，姓名，等级
        if (newsDetailsBean.getUser_info() != null) {
            UserInfo userInf = newsDetailsBean.getUser_info();
            String nameStr;
            // Names longer than 8 characters are cut to their first 8 plus "...". A 10-character
            // name shows 8 characters and "...", while an 8-character name is shown whole.
            if (userInf.getNickname().length() > 8) {
                nameStr = userInf.getNickname().substring(0, 8) + "...";
            } else {
                nameStr = userInf.getNickname();
            }
            tv_name.setText(nameStr);
            WholeUtils.setUserLever(tv_level, userInf.getLevel(), iv_star);
        }
        if (isFromSeven) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // create_time is taken as seconds since the epoch and multiplied by 1000 for Date. It
            // goes through its string form, so a value that is not numeric throws
            // NumberFormatException. The date is formatted in the device's default time zone.
            String date = formatter.format(new Date(Long.parseLong(newsDetailsBean.getCreate_time() + "") * 1000L));
            tv_time.setText(date);
        } else {
            // News items show post_time as the server sent it. When it is null, the time text
            // keeps whatever it had before.
            if (newsDetailsBean.getPost_time() != null) {
                tv_time.setText(newsDetailsBean.getPost_time());
            }
        }
        if (isFromSeven) {
            ll_collection.setVisibility(View.GONE);
        }
    }

    private String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }

        return doc.toString();
    }

    private NewsDetailsBean getNewsDetailsContent(String json) {
        Gson gson = new Gson();
        NewsDetailsRootBean detailsRootBean = gson.fromJson(json, NewsDetailsRootBean.class);
        NewsDetailsBean newsDetailsBean = detailsRootBean.getData();
        Log.i(TAG, ">>>News_detail:" + newsDetailsBean.getContent());
        return newsDetailsBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_details_back_iv:
                pop();
                break;
            case R.id.iv_head_top_news_details:
            case R.id.iv_head_news_detail:
                start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
                break;
            case R.id.news_details_share_iv:
                if (newsDetailsBean == null) break;
                if (isFromSeven) {
                    // The share popup gets a kind label of "flash" or "news", together with the
                    // cover, title and id of the item.
                    WholeUtils.showSharePopup(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), "flash", (MainFragment) findFragment(MainFragment.class));
                } else {
                    WholeUtils.showSharePopup(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), "news", (MainFragment) findFragment(MainFragment.class));
                }
                break;
            case R.id.news_details_commit_et:
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this)) {
                    if (isFromSeven) {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 3));
                    } else {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 2));
                    }
                }
                break;
            case R.id.news_details_collection_iv:
                if (!WholeUtils.NoLogin(NewsDetailsFragment.this) && newsDetailsBean != null) {
                    // The favourite toggle updates the count and icon before the request, and both
                    // directions post to the same endpoint. Removing a favourite clamps the count
                    // at 0: a count of 5 becomes 4, while 1 or 0 becomes 0, and the counter is
                    // hidden.
                    if (is_collection) {
                        is_collection = false;
                        if ((newsDetailsBean.getFavorite() - 1) > 0) {
                            newsDetailsBean.setFavorite(newsDetailsBean.getFavorite() - 1);
                        } else {
                            newsDetailsBean.setFavorite(0);
                        }
                        if (newsDetailsBean.getFavorite() <= 0)
                            tv_favoriteNum.setVisibility(View.GONE);
                        tv_favoriteNum.setText(newsDetailsBean.getFavorite() + "");
                        collection_iv.setImageResource(R.drawable.collection_icon);
                        if (isFromSeven) {
                            CollectionNews(MainActivity.USER_ID, news_id, 3);
                        } else {
                            CollectionNews(MainActivity.USER_ID, news_id, 1);
                        }
                    } else {
                        is_collection = true;
                        // Adding a favourite always shows the counter, because the count is at
                        // least 1 after the increment.
                        newsDetailsBean.setFavorite(newsDetailsBean.getFavorite() + 1);
                        tv_favoriteNum.setVisibility(View.VISIBLE);
                        tv_favoriteNum.setText(newsDetailsBean.getFavorite() + "");
                        collection_iv.setImageResource(R.drawable.collection_icon_click);
                        if (isFromSeven) {
                            CollectionNews(MainActivity.USER_ID, news_id, 3);
                        } else {
                            CollectionNews(MainActivity.USER_ID, news_id, 1);
                        }

                    }
                }
                break;
        }
    }

    private NewsMoreReplyRootBean getMoreReply(String json) {
        Gson gson = new Gson();
        NewsMoreReplyRootBean newsMoreReplyRootBean = gson.fromJson(json, NewsMoreReplyRootBean.class);
        return newsMoreReplyRootBean;
    }

    /**
     * Posts a favourite change for the item. from is 3 for flash items and 1 for news items.
     * Errors are not handled, so a failed request leaves the optimistic UI state unchanged.
     */
    private void CollectionNews(int user_id, int news_id, int from) {
        OkGo.<String>post("https://api.newsapp.example/" + FAVORITE_POST_END)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("type", from)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>collection:" + response.body());
                        // The toast is chosen by whether the reply body contains "成功". Any other
                        // body, including an error message, shows the removal toast.
                        if (response.body().contains("成功")) {
                            Toast.makeText(_mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, "取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private MediaPlayer play_voice_mp;

    /**
     * Posts the mark for one comment. The reply is only logged.
     */
    private void SubCommit(int user_id, int news_id, int comment_id) {
        OkGo.<String>post("https://api.newsapp.example/" + SUB_POST_END)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("comment_id", comment_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>SubCommit:" + response.body());
                    }
                });
    }

    /**
     * Shared by every instance, so the last value passed to setNewsFromTyp applies to whichever
     * detail screen opens next, until it is changed. It starts as FROM_HOME.
     */
    private static int fromType = FROM_HOME;

    /**
     * Callers set this before opening a detail screen, so refreshCommentNum can find the list that
     * screen was opened from.
     */
    public static void setNewsFromTyp(int fromTyp) {
        NewsDetailsFragment.fromType = fromTyp;
    }

    /**
     * Pushes the item's reply count plus one into the list screen that fromType names. Each branch
     * looks the target fragment up first and skips the update when that fragment is not in the
     * stack. The value is computed from the detail's reply field each time, not accumulated here.
     */
    private void refreshCommentNum() {
        if (fromType == FROM_HOME) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);

        } else if (fromType == FROM_MARKET) {
            if (findFragment(SecondTabFragmentChild.class) != null)
                ;

        } else if (fromType == FROM_HOME_NOHEAD) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_FAVARITE) {
            if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class) != null)
                findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class).refreshCommentNum(newsDetailsBean.getReply() + 1);

        } else if (fromType == FROM_NEWS) {
            if (findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_SEARCH_RESULT) {
            if (findFragment(SearchResultFragment.class) != null)
                findFragment(SearchResultFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
        }
    }

    private void ReplyCommit(int user_id, int news_id, int parent_id, String content) {
        OkGo.<String>post("https://api.newsapp.example/" + COM_REPLY_END)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("content", content)
                .params("parent_id", parent_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>ReplyCommit:" + response.body());
                        Toast.makeText(_mActivity, "评论成功", Toast.LENGTH_SHORT).show();
                        refreshCommentNum();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private TextView commit_tv;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The header fades in over the first 316 pixels of scroll: alpha = 1 - max((316 - scrollY)
        // / 316, 0). At scrollY 253, alpha is 1 - 63/316 ≈ 0.8006, so the header stays hidden. At
        // 254, alpha is 1 - 62/316 ≈ 0.8038, so it shows. Any scroll past 316 clamps the fraction
        // to 0 and gives alpha 1.
        int headerBarOffsetY = 316;
        float alpha = 1 - Math.max((float) (headerBarOffsetY - scrollY) / headerBarOffsetY, 0.0f);
        if (alpha >= 0.801199) {
            iv_headTop.setVisibility(View.VISIBLE);
            tv_atentionTop.setVisibility(View.VISIBLE);
        } else {
            iv_headTop.setVisibility(View.GONE);
            tv_atentionTop.setVisibility(View.GONE);
        }
    }

    private TextView tv_atentionTop;

    /**
     * Sends the follow request. Both buttons were already switched to the followed style before
     * this call, and the reply is only logged.
     */
    private void setFocus(int user_id, int target_uid) {
        OkGo.<String>post("https://api.newsapp.example/" + FOLLOW_USER_URL)
                .params("user_id", user_id)
                .params("target_uid", target_uid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setFocus:" + response.body());
                    }
                });
    }

    /**
     * Scans all installed packages and compares names ignoring case. It returns false when none
     * match.
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends plain text to one named app through ACTION_SEND when that app is installed. Otherwise
     * it shows a toast.
     */
    public void share(String packgeName, String content) {
        if (isAvilible(getContext(), packgeName)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(packgeName);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            getActivity().startActivity(shareIntent);
        } else {
            Toast.makeText(getContext(), "你未安装该应用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Plays a clip from a URL. Any previous player is released first, and a fresh one prepares
     * asynchronously and starts once prepared. Errors thrown while setting up, such as a bad data
     * source, are caught and shown as a playback-failure toast.
     */
    private void playVoice(String voice_url, int position) {
        try {
            if (play_voice_mp != null) {
                play_voice_mp.release();
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                }
            });
            // When the clip ends, the player is released and the field cleared, so the next tap
            // starts playback again. The row is then redrawn to show its idle button.
            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    firstChildAdapter.notifyItemChanged(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private int HEAD_MODEL = 1;
    private int HEAD_CONTENT = 2;
    private int HEAD_VOICE = 3;
    private int HEAD_SUB = 4;


    /**
     * Fetches one page of comments for load-more and for refreshCommitList. The path is chosen
     * from isFromSeven, and caching is off so every page is live.
     */
    private void getCommitList(int news_id, int user_id, int page) {
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + (isFromSeven ? "flash/comment_list" : "news/comment_list"))
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        Log.i(TAG, ">>>>>>onSuccess:" + response.body().data.getLast_page()+">>current_page:"+currentCommentPage);
                        // A non-empty page is appended and the whole list is handed back to the
                        // adapter. The list container is shown and the empty-state text hidden.
                        if (response.body().data.getData() != null && (response.body().data).getData().size() > 0) {
                            List<PostDetailsReplyBean> newcommit_list = response.body().data.getData();
                            // After refreshCommitList has cleared the list, the comment passed to
                            // it goes first, ahead of the first page of results.
                            if (isAddNewestComment && (commit_list.size() == 0) && (postDetailsReplyBean != null))
                                commit_list.add(0, postDetailsReplyBean);
                            commit_list.addAll(newcommit_list);
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                        } else {
                            // An empty page undoes the increment made by load-more, so a later
                            // pull asks for the same page again.
                            currentCommentPage--;
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        currentCommentPage--;
                    }
                });
    }

    /**
     * Fetches the first page when the comment list is created. Unlike getCommitList, an empty page
     * or an error leaves currentCommentPage alone and keeps the empty-state text visible.
     */
    private void getCommitListForFirst(int news_id, int user_id, int page) {
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + (isFromSeven ? "flash/comment_list" : "news/comment_list"))
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        Log.i(TAG, ">>getCommitListForFirst>>>>onSuccess:" + response.body().data.getLast_page() + ">>current_page:" + currentCommentPage + ">>" + web_content_add_cache);
                        if (response.body().data.getData() != null && (response.body().data).getData().size() > 0) {
                            commit_list.addAll(response.body().data.getData());
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Set by refreshCommitList and passed to the adapter with each page. It also allows the newest
     * comment to be placed first when the list is empty.
     */
    private boolean isAddNewestComment = false;

    /**
     * Reloads comments from page 1 with the given comment placed first. It also updates the origin
     * list's count. The page counter is reset after the request is sent; the reply comes back
     * asynchronously, so the callback sees 1, and an empty first page leaves the counter at 0 so
     * the next pull asks for page 1.
     */
    public void refreshCommitList(PostDetailsReplyBean firstCommbean) {

        Log.i(TAG, "refreshCommitList,isNullPostDetailsReplyBean=" + (firstCommbean == null));
        this.postDetailsReplyBean = firstCommbean;
        isAddNewestComment = true;
        refreshCommentNum();
        commit_list.clear();
        getCommitList(news_id, MainActivity.USER_ID, 1);
        currentCommentPage = 1;
    }

    /**
     * Uses the divider offset measured in setWebContentData. Before that measurement it scrolls to
     * the top.
     */
    public void scrollToCommentTop() {
        scrollView.smoothScrollTo(0, commentTopY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        if (play_voice_mp != null) {
            if (play_voice_mp.isPlaying()) play_voice_mp.stop();
            play_voice_mp.release();
            play_voice_mp = null;
            if (ib_playVoice != null) {
                ib_playVoice.setImageResource(R.mipmap.play_voice);
            }
            Log.i(TAG, ">>>>停止语音");
        }
    }

    private void addImageClickListner() {
    }

    /**
     * Renders HTML into the text view. Images are loaded through Glide as bitmaps scaled to the
     * view's usable width. Image taps open a full-size viewer and link taps open an ACTION_VIEW
     * intent. Setting LinkMovementMethod first is what lets the link spans receive touches.
     */
    private void LoadingWebView(TextView textView,String content) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(content)      //this is htmlText string
                .setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(final String url, final Callback callback) {
                        // Each image request reports back through the loader callback: the bitmap
                        // on success, or a failure call so the error drawable is used.
                        Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                            @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onLoadComplete(resource);
                            }
                            @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                callback.onLoadFailed();
                            }
                        });
                    }

                    @Override public Drawable getDefaultDrawable() {
                        return ContextCompat.getDrawable(_mActivity, R.mipmap.app_icon);
                    }
                    @Override public Drawable getErrorDrawable() {
                        return ContextCompat.getDrawable(_mActivity, R.mipmap.app_icon);
                    }
                    // The maximum width is recomputed on each request. It is -1 once the fragment
                    // has been detached.
                    @Override public int getMaxWidth() {
                        return getTextWidth(textView);
                    }
                    @Override public boolean fitWidth() {
                        return true;
                    }
                })
                .setOnTagClickListener(new OnTagClickListener() {
                    // The tapped image's URL is taken from the list by position and opened in the
                    // picture viewer, and a toast shows the position and URL.
                    @Override public void onImageClick(Context context, List<String> imageUrlList, int position) {
                        start(SeeBigPicFragment.newInstance(imageUrlList.get(position)));
                        Toast.makeText(context, "image click, position: " + position + ", url: " + imageUrlList.get(position), Toast.LENGTH_SHORT).show();
                    }
                    @Override public void onLinkClick(Context context, String url) {
                        Toast.makeText(context, "url click: " + url, Toast.LENGTH_SHORT).show();
                        // The link is opened with ACTION_VIEW. Exceptions, such as no app being
                        // able to handle the URL, are caught and only printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .into(textView,getTextWidth(textView));         //this is TextView instance
    }

    private String getSample() {
        String sample = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.smile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            sample = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sample;
    }

    /**
     * Usable width is the full screen width minus the view's horizontal padding. For example, a
     * 1080-pixel screen with 32 pixels of padding on each side gives 1016.
     */
    private int getTextWidth(TextView textView) {
        // When the fragment is detached, -1 is returned instead of reading resources from a
        // missing context.
        if (!isAdded()) return -1;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - textView.getPaddingLeft() - textView.getPaddingRight();
    }

    /**
     * Holds a context and exposes one annotated method that a WebView can call from JavaScript
     * once this object is registered with it.
     */
    public class JavascriptInterface {
        //获取上下文
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation makes openImage callable from page script. It opens the given image URL
         * in the full-size picture viewer.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Log.i("LOG", "image=" + img);
            start(SeeBigPicFragment.newInstance(img));
        }
    }
}
