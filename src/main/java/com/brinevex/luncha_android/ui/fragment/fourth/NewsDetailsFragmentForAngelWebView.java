/*
 * Shows one news article or one flash item: an author header with follow controls, the HTML body,
 * a favorite count and a paged comment list, plus reply, voice playback and sharing. NewInstance
 * stores the item id and the flash flag. onCreateView picks the endpoint paths.
 * onEnterAnimationEnd binds the views, requests the details and the first comment page, and builds
 * both share popups. The details object, comment list, page counter and share mode are fields read
 * by click handlers, network callbacks and popups alike. Sharing either posts a link built from
 * the details or an image rendered from a screenshot preview card.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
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
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteNews;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoritePost;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.adapter.NewsCommitAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsComBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsMoreReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class NewsDetailsFragmentForAngelWebView extends BaseBackFragment implements View.OnClickListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Bundle keys written by NewInstance and read back in onCreateView; both sides use these
     * constants, so the keys cannot drift apart.
     */
    private static final String NEWS_ID = "NEWS_ID";
    private static final String IS_SEVEN = "IS_SEVEN";
    /**
     * Relative path for the share report, appended to the API base by shareCallBack; being static
     * final, it can be read from that static method.
     */
    private static final String SHARE_CALLBACK = "Share/callback";
    private ImageView back_iv;
    private ImageView share_iv;
    private TextView news_title_tv;
    private CacheWebView content_wb;
    private RecyclerView commit_rv;
    private ImageView collection_iv;
    private TextView commit_tv;
    /**
     * Item id taken from the arguments; it goes into the details cache key and into every details,
     * comment, favorite, praise and reply request.
     */
    private int news_id;
    /**
     * Holds the details from the latest cached or network delivery and stays null until the first
     * one arrives. Several click handlers, such as the avatar, dynamic and follow buttons, read it
     * without a null check, so they depend on the details having loaded first.
     */
    private NewsDetailsData newsDetailsBean;
    /**
     * Single voice player for comment clips. playVoice releases any earlier instance before
     * creating a new one, and each stop path releases it and resets the field to null, so at most
     * one player is held at a time.
     */
    private MediaPlayer play_voice_mp;
    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private PopupWindow pop_share;
    /**
     * Endpoint paths appended to the API base. onCreateView overwrites all five with either the
     * news or the flash variant, so these initial values only matter to code that runs before it.
     */
    private String NEWS_URL_END = "news/detail";
    private String FAVORITE_POST_END = "news/favorite";
    private String SUB_POST_END = "news/praise_comment";
    private String COM_REPLY_END = "news/comment";
    public String COMMIT_URL = "news/comment_list";
    private RecyclerView more_reply_rv;
    private NewsCommitAdapter more_reply_rv_adapter;
    private SpringScrollView scrollView;
    private ImageView iv_headTop;
    private ImageView iv_head;
    private TextView tv_atentionTop;
    private TextView tv_atention;
    private PfmTextView tv_name;
    private TextView tv_level;
    private ImageView iv_star;
    private TextView tv_from;
    private PfrTextView shoot_kline_share_pt;
    private PfrTextView shoot_kline_name_pf;
    private TextView tv_favoriteNum;
    private TextView tv_newestTalk;
    private TextView tv_load;
    private LinearLayout ll_comment;
    private TextView tv_noComment;
    private RelativeLayout shoot_kline_share_view;
    private LinearLayout ll_atention;
    private TextView tv_dynamic;
    private TextView tv_TopDynamic;
    private TextView tv_fiveComment;
    private LinearLayout ll_collection;
    private SmartRefreshLayout refresh_commit_list;
    /**
     * Adapter of commit_rv, created in setCommitListData; the comment callbacks hand it
     * commit_list after each page, and the voice callbacks ask it to redraw single rows.
     */
    private FirstChildAdapter firstChildAdapter;
    private LinearLayout web_ll;
    private AgentWeb mAgentWeb;
    private String share_title;
    private View parent_view;
    private LinearLayout ll_from;
    private TextView tv_time;
    private ImageButton ib_playVoice;
    /**
     * Latest comment passed to refreshCommitList. getCommitList places it at the head of the
     * freshly cleared list when isAddNewestComment is set, ahead of the reloaded first page.
     */
    private PostDetailsReplyBean postDetailsReplyBean;
    /**
     * Time the details arrived, read by the page-finished callbacks to log render time;
     * start_http_time below is set when the details request starts and read for the network-time
     * log.
     */
    private long start_time;
    private long start_http_time;
    private PopupWindow shoot_kline_popup;
    private ImageView shoot_kline_img_iv;
    private ImageView shoot_code_img_iv;
    private View shoot_kline_popup_view;
    private ImageView shoot_kline_cancel_share;
    private PfmTextView shoot_topic_time;
    private int commit_id;
    private TextView tv_fromPath;
    /**
     * Comments in display order, and the same list handed to the adapter, so adapter positions
     * index into it. Each full reload clears it first so that a page is not appended twice.
     */
    private List<PostDetailsReplyBean> commit_list = new ArrayList<>();
    /**
     * Mirrors the favorite state shown by collection_iv; setWebContentData sets it from the server
     * flag and the favorite click flips it before the request is sent.
     */
    private boolean is_collection = false;
    /**
     * Values for fromType that tell refreshCommentNum which list screen receives the new comment
     * count.
     */
    public static final int FROM_HOME = 1;
    public static final int FROM_MARKET = 2;
    public static final int FROM_HOME_NOHEAD = 3;
    public static final int FROM_FAVARITE = 4;
    public static final int FROM_NEWS = 5;
    public static final int FROM_SEARCH_RESULT = 6;
    /**
     * Static, so one value is shared by every instance of this fragment. Callers set it through
     * setNewsFromTyp before opening the details; the last value set decides which list
     * refreshCommentNum updates.
     */
    private static int fromType = FROM_HOME;
    private boolean isFromSeven = false;
    /**
     * Click models reported by FirstChildAdapter's item callback. setCommitListData opens a reply
     * on HEAD_CONTENT and sends a praise on HEAD_SUB; HEAD_MODEL and HEAD_VOICE reach empty
     * branches.
     */
    private int HEAD_MODEL = 1;
    private int HEAD_CONTENT = 2;
    private int HEAD_VOICE = 3;
    private int HEAD_SUB = 4;
    /**
     * Y position of lineView inside the scroll content. It is measured one second after a body
     * finishes loading, and only while it is still 0. Until then, scrollToCommentTop scrolls to 0,
     * the top of the page.
     */
    private int commentTopY = 0;
    private View lineView;
    /**
     * Starts true and is cleared the first time setWebContentData loads a body. The details
     * request can deliver twice, cache first and then network, so this flag stops the second
     * delivery from loading the page again while it still redraws the header.
     */
    private boolean web_content_add_cache = true;
    private final String FOLLOW_USER_URL = "users/follow";
    /**
     * Last page number reported by the comment list endpoint, updated whenever a non-empty page
     * arrives.
     */
    private int totalCommentSize = 1;
    /**
     * Page most recently asked for by load-more. onLoadMore increments it before the request, and
     * getCommitList decrements it when that page comes back empty or fails, so the next pull asks
     * for the same page. With pages 1 to 3 shown, a pull asks for page 4; if page 4 is empty, the
     * counter returns to 3.
     */
    private int currentCommentPage = 1;
    /**
     * Set by refreshCommitList once at least 15 comments were loaded. It makes getCommitList put
     * the newest comment first, and it is passed on to the adapter with the list.
     */
    private boolean isAddNewestComment = false;
    /**
     * Natural width of tv_atention, captured by toggleContent. refreshAtentionState slides the
     * header row back from minus this width to 0, and skips that slide while the width is still 0.
     */
    private int measuredWidth = 0;
    private List<NewsDetailsComBean> more_reply_list = new ArrayList<>();
    private final String TAG = "NewsDetailsFragment";
    private final String HTTP_TAG = "NewsDetailsFragment_https_tag";

    int measuredTopWidth = 0;//隐藏的top

    /**
     * Packs the item id and the flash flag into the arguments bundle. Creating the fragment any
     * other way leaves getArguments returning null, and onCreateView dereferences it.
     */
    public static NewsDetailsFragmentForAngelWebView NewInstance(int news_id, boolean isFromSeven) {
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_ID, news_id);
        bundle.putBoolean(IS_SEVEN, isFromSeven);
        NewsDetailsFragmentForAngelWebView newsDetailsFragment = new NewsDetailsFragmentForAngelWebView();
        newsDetailsFragment.setArguments(bundle);
        return newsDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the layout is inflated here. Views are looked up later in onEnterAnimationEnd, so
        // parent_view keeps the inflated tree until then.
        parent_view = inflater.inflate(R.layout.fragment_news_details_angel_webview, container, false);
        news_id = getArguments().getInt(NEWS_ID);
        isFromSeven = getArguments().getBoolean(IS_SEVEN,false);
        Log.i(TAG, "isFromSeven=" + isFromSeven);
        // The flag chooses between the flash (7x24) endpoints and the news endpoints.
        if (isFromSeven){
            NEWS_URL_END = "flash/detail";
            FAVORITE_POST_END = "flash/favorite";
            SUB_POST_END = "flash/praise_comment";
            COM_REPLY_END = "flash/comment";
            COMMIT_URL = "flash/comment_list";
        }else {
            NEWS_URL_END = "news/detail";
            FAVORITE_POST_END = "news/favorite";
            SUB_POST_END = "news/praise_comment";
            COM_REPLY_END = "news/comment";
            COMMIT_URL = "news/comment_list";
        }

        return attachToSwipeBack(parent_view);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // initView has to run first, because everything below uses the views it binds, including
        // the branch that toggles content_wb and the popup builders.
        initView(parent_view);

        web_ll = (LinearLayout) parent_view.findViewById(R.id.news_details_content_wb_ll);
        // The AgentWeb view is built into web_ll and opened on a fixed start address; for news
        // items, setWebContentData later replaces that page with the article HTML through
        // loadData.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .go("https://github.com/Justson/AgentWebX5");


        // Type "fast" asks the detail endpoint for the 7x24 variant. The flash body is rendered in
        // content_wb, which stays hidden until setWebContentData shows it, and the AgentWeb view,
        // which never gets it, is hidden. The news body goes to the AgentWeb view.
        if (isFromSeven) {
            getNewsDetailsFragment(news_id, MainActivity.USER_ID,"fast");
            content_wb.setVisibility(View.GONE);
            web_ll.setVisibility(View.GONE);
        } else {
            content_wb.setVisibility(View.VISIBLE);
            getNewsDetailsFragment(news_id, MainActivity.USER_ID,"");
        }

        //获取评论列表
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCommitListData();
            }
        });

        // Both popups are built once per view. The share icon, the screenshot flow and every share
        // button use pop_share and shoot_kline_popup, so these calls have to stay after initView
        // and run before the user can tap anything.
        initShootKlinePopup();
        //设置分享弹窗
        initSharePop(_mActivity);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        hideSoftInput();

        if (tv_fiveComment != null && tv_noComment.getVisibility() == View.VISIBLE) {
            if (MainActivity.USER_ID == 0) {
                tv_noComment.setText("快速登录后查看精彩回复");
            } else {
                tv_noComment.setText("暂无回帖，点击抢沙发");
            }
        }

        // A visible tv_fiveComment means getCommitListForFirst cut the first page to five rows for
        // a logged-out user.
        if (tv_fiveComment != null && tv_fiveComment.getVisibility() == View.VISIBLE) {
            if (MainActivity.USER_ID != 0) {
                tv_fiveComment.setVisibility(View.GONE);
                if (commit_list == null) {
                    commit_list = new ArrayList<>();
                }
                commit_list.clear();
                getCommitListForFirst(news_id, MainActivity.USER_ID, 1);
            }
        }
    }

    /**
     * Binds the layout's views and attaches the click, scroll and load-more listeners. It runs
     * once per view, from onEnterAnimationEnd, before any details or comment callback can touch
     * these fields.
     */
    private void initView(View view) {
        tv_fiveComment = (TextView) view.findViewById(R.id.tv_fivecomment_news_details);
        ll_atention = (LinearLayout) view.findViewById(R.id.ll_atention_news_detail);
        tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic_news_detail);
        tv_TopDynamic = (TextView) view.findViewById(R.id.tv_dynamic_top_news_details);
        // This handler only calls WholeUtils.NoLogin; whatever that returns, nothing further
        // happens here.
        tv_fiveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                }
            }
        });
        ll_from = (LinearLayout) view.findViewById(R.id.ll_from_news_detail);
        // Jumps to the matching channel in MainFragment's fourth tab: "7x24" for a flash item, or
        // the article's category name after popping back to MainFragment. When a news item's
        // details have not loaded, only pop runs.
        ll_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromSeven) {
                    findFragment(MainFragment.class).selectFourthFragment(1, "7x24");
                } else {
                    if (newsDetailsBean != null) {
                        popToChild(MainFragment.class, false);
                        findFragment(MainFragment.class).selectFourthFragment(1, newsDetailsBean.getCategory().getName());
                    }
                }
                pop();
            }
        });
        ll_collection = (LinearLayout) view.findViewById(R.id.ll_collection_news_details);
        // Flash items have no favorites, so the favorite block is hidden here, and again at the
        // end of setWebContentData.
        if (isFromSeven) {
            ll_collection.setVisibility(View.GONE);
        }
        lineView = view.findViewById(R.id.line_fragment_news_details);
        refresh_commit_list = (SmartRefreshLayout) view.findViewById(R.id.srl_fragment_news_detail);
        // Pull-to-refresh and automatic load-more are both off, so further comment pages are
        // requested only by an explicit pull-up.
        refresh_commit_list.setEnableAutoLoadMore(false);
        refresh_commit_list.setEnableRefresh(false);
        content_wb = (CacheWebView) view.findViewById(R.id.news_details_content_wb);
        back_iv = (ImageView) view.findViewById(R.id.news_details_back_iv);
        share_iv = (ImageView) view.findViewById(R.id.news_details_share_iv);
        news_title_tv = (TextView) view.findViewById(R.id.news_details_title_tv);
        commit_rv = (RecyclerView) view.findViewById(R.id.news_details_com_rv);
        collection_iv = (ImageView) view.findViewById(R.id.news_details_collection_iv);
        commit_tv = (TextView) view.findViewById(R.id.news_details_commit_et);
        DensityUtil.setPingFangRegular(commit_tv, getContext());
        loading_fl = (FrameLayout) view.findViewById(R.id.spin_kit_loading_fl);
        loading_sk = (SpinKitView) view.findViewById(R.id.spin_kit_loading);
        tv_time = (TextView) view.findViewById(R.id.news_details_time_tv);
        scrollView = (SpringScrollView) view.findViewById(R.id.sv_news_detail);
        scrollView.setOnScrollChangeListener(NewsDetailsFragmentForAngelWebView.this);
        iv_headTop = (ImageView) view.findViewById(R.id.iv_head_top_news_details);
        iv_head = (ImageView) view.findViewById(R.id.iv_head_news_detail);
        tv_atentionTop = (TextView) view.findViewById(R.id.tv_atention_top_news_details);
        tv_atention = (TextView) view.findViewById(R.id.tv_atentiontv_news_detail);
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

        //刷新评论
        refresh_commit_list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Any playing clip is stopped and released, and its row button is reset to the
                // play icon, before more rows are requested.
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    if (ib_playVoice != null) {
                        ib_playVoice.setImageResource(R.mipmap.play_voice);
                    }
                    Log.i(TAG, ">>>>停止语音");
                }
                // Logged-out users never go beyond the first page. The counter is pre-incremented,
                // so after page 1 this asks for page 2; getCommitList rolls the counter back when
                // that page is empty or fails.
                if (MainActivity.USER_ID != 0) {

                    getCommitList(news_id, MainActivity.USER_ID, ++currentCommentPage);
                }
                // The load-more indicator closes right away, not when the page arrives, so it can
                // close before the new rows appear.
                refresh_commit_list.finishLoadMore();
            }
        });

        tv_noComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    // Starts a top-level comment with parent id 0; the last argument is 3 for
                    // flash items and 2 for news, as in the other reply entry points.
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
            public void onClick(View view) {
                // Retry after a failed details load: it restarts the spinner and repeats the same
                // request and visibility setup as onEnterAnimationEnd, except that web_ll is not
                // hidden again.
                tv_load.setText("正在加载");
                loading_sk.getIndeterminateDrawable().start();
                if (isFromSeven) {
                    getNewsDetailsFragment(news_id, MainActivity.USER_ID,"fast");
                    content_wb.setVisibility(View.GONE);
                } else {
                    content_wb.setVisibility(View.VISIBLE);
                    getNewsDetailsFragment(news_id, MainActivity.USER_ID,"");
                }
            }
        });
        iv_headTop.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        tv_TopDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
                }
            }
        });
        tv_atentionTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    // Follow from the collapsed header bar. After the null check and the self
                    // check, it animates, marks the held details as followed before the server
                    // answers, and then sends the request.
                    if (newsDetailsBean.getUser_info() == null) {
                        Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newsDetailsBean.getUser_info().getId() != MainActivity.USER_ID) {
                        showTopAnimal();
                        newsDetailsBean.setIs_follow(1);
                        setFocus(MainActivity.USER_ID, newsDetailsBean.getUser_info().getId());
                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
                }
            }
        });
        tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    if (newsDetailsBean.getUser_info() == null) {
                        return;
                    }
                    // Same follow flow as the header button, but for the in-body row:
                    // toggleContent slides that row and fades in tv_dynamic. Here the follow flag
                    // is set after the request is queued, still before any response arrives.
                    if (newsDetailsBean.getUser_info().getId() != MainActivity.USER_ID) {
                        toggleContent();
                        setFocus(MainActivity.USER_ID, newsDetailsBean.getUser_info().getId());
                        newsDetailsBean.setIs_follow(1);
                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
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
     * Fetches the details for one item and redraws the page from them; type is "fast" for flash
     * items and empty for news, and user_id and access_token go along as request parameters.
     */
    private void getNewsDetailsFragment(final int news_id, int user_id, String type) {
        // FIRST_CACHE_THEN_REQUEST delivers a cached copy under news_details_cache<id> (or
        // flash_details_cache<id> for flash items) through onCacheSuccess first, then the network
        // result through onSuccess. One request can
        // therefore run setWebContentData twice. The per-id key keeps different articles from
        // sharing a cached body.
        OkGo.<GankResponse<NewsDetailsData>>get("https://api.newsapp.example/" + NEWS_URL_END)
                .cacheKey((isFromSeven ? "flash_details_cache" : "news_details_cache") + String.valueOf(news_id))
                .tag(HTTP_TAG)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("news_id", news_id)
                .params("user_id", user_id)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<NewsDetailsData>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<NewsDetailsData>> response) {
                        Log.i(TAG, ">onSuccess>>News_detail:" + response.body());
                        // Each delivery replaces the held details, so the network copy supersedes
                        // the cached one, and setWebContentData redraws from whichever arrived
                        // last.
                        newsDetailsBean = response.body().data;
                        start_time = System.currentTimeMillis();
                        Log.i(TAG, ">>>>网络请求耗时:" + (System.currentTimeMillis() - start_http_time));
                        setWebContentData();
                    }

                    @Override
                    public void onStart(Request<GankResponse<NewsDetailsData>, ? extends Request> request) {
                        super.onStart(request);
                        start_http_time = System.currentTimeMillis();

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<NewsDetailsData>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<NewsDetailsData>> response) {
                        super.onError(response);
                        if (response.body() != null) {
                            Log.i(TAG, ">onError>>News_detail:" + response.body().code + ">msg" + response.body().msg);
                        }
                        // The failure text and retry prompt appear only when nothing has been
                        // shown yet. If a cached copy already filled the page, a network error
                        // leaves it as it is.
                        if (newsDetailsBean == null) {
                            loading_sk.getIndeterminateDrawable().stop();
                            tv_load.setText("加载失败，点击重试");
                        }
                    }
                });
    }

    private void setCommitListData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Nested scrolling is turned off so the list does not scroll on its own inside the page's
        // scroll view, which moves it together with the body.
        commit_rv.setNestedScrollingEnabled(false);
        commit_rv.setLayoutManager(layoutManager);
        firstChildAdapter = new FirstChildAdapter(_mActivity);
        commit_rv.setAdapter(firstChildAdapter);

        // currentCommentPage is still 1 here, so this fetches the first page through the variant
        // that trims the list for logged-out users.
        getCommitListForFirst(news_id, MainActivity.USER_ID, currentCommentPage);


        firstChildAdapter.setOnItemClickInterface(new FirstChildAdapter.OnItemClickInterface() {
            @Override
            public void setOnItemClickListener(int parent_id, int position, int model) {
                if (model == HEAD_MODEL) {
                } else if (model == HEAD_CONTENT) {
                    if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                        return;
                    } else {
                        // position indexes commit_list. The reply screen receives the parent
                        // comment id, the commenter's nickname and the comment text, plus 3 for
                        // flash items or 2 for news.
                        if (isFromSeven){
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, news_id,
                                    commit_list.get(position).getUser_info().getNickname(), commit_list.get(position).getContent(), 3));
                        }else {
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, news_id,
                                    commit_list.get(position).getUser_info().getNickname(), commit_list.get(position).getContent(), 2));
                        }
                    }
                } else if (model == HEAD_VOICE) {

                } else if (model == HEAD_SUB) {
                    if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                        return;
                    } else {
                        // firstChildAdapter.setSub is called before the praise request is sent.
                        // SubCommit passes parent_id as the comment id and only logs the response.
                        firstChildAdapter.setSub(position);
                        SubCommit(MainActivity.USER_ID, news_id, parent_id);
                    }
                }
            }

            @Override
            public void setOnPlayVoice(String voice_url, int position, ImageButton ib_voice) {
                // The tapped row's button is kept so that onLoadMore and onDestroyView can reset
                // its icon. A playing clip is stopped, released and its row redrawn. Otherwise
                // playVoice starts the tapped clip and releases any earlier player; this also
                // covers a clip that is still preparing.
                ib_playVoice = ib_voice;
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
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    start(PraiseListFragment.newInstance(commentId, true));
                }
            }

            @Override
            public void setOnPicClick(String imgUrl, int position) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                } else {
                    // The viewer receives a one-item list holding just the tapped image, opened at
                    // index 0.
                    ArrayList<SeeBigPicBean> seeBigPicFragmentArrayList = new ArrayList<>();
                    seeBigPicFragmentArrayList.add(new SeeBigPicBean(imgUrl, position));
                    start(SeeBigPicFragment.newInstance(seeBigPicFragmentArrayList, 0));
                }
            }

            @Override
            public void setOnHeadViewClick(int id, int position) {
                // Unlike the other comment actions, opening a commenter's profile has no login
                // check.
                start(FriendsFragment.newInstance(id));
            }

            @Override
            public void setOnFootViewClick() {

            }
        });
    }

    /**
     * Redraws the page from newsDetailsBean. It can run twice per request, once for the cached
     * copy and once for the network copy. The avatar, follow state, favorite count, channel label,
     * name and time are redrawn both times; the body loads only on the first run, because of
     * web_content_add_cache.
     */
    private void setWebContentData() {

        if (newsDetailsBean.getUser_info() != null) {
            // Both header avatars use a circular crop, with the default head image as placeholder
            // and as error image.
            RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default);
            Glide.with(_mActivity).load(newsDetailsBean.getUser_info().getAvatar()).apply(requestOptions).into(iv_headTop);
            Glide.with(_mActivity).load(newsDetailsBean.getUser_info().getAvatar()).apply(requestOptions).into(iv_head);
        }
        // Followed: the dynamic links are shown and the follow buttons hidden. Not followed: the
        // dynamic links get alpha 0 and are made unclickable rather than hidden, so they keep
        // their layout space while invisible. Showing tv_atentionTop is left to onScrollChange.
        if (newsDetailsBean.getIs_follow() == 1) {
            tv_dynamic.setAlpha(1);
            tv_dynamic.setClickable(true);
            tv_atention.setVisibility(View.GONE);
            tv_TopDynamic.setAlpha(1);
            tv_TopDynamic.setClickable(true);
            tv_atentionTop.setVisibility(View.GONE);
        } else {

            tv_TopDynamic.setAlpha(0);
            tv_TopDynamic.setClickable(false);
            tv_dynamic.setAlpha(0);
            tv_dynamic.setClickable(false);
            tv_atention.setVisibility(View.VISIBLE);
        }
        // The count label is shown only for a positive count; 0 hides it.
        if (newsDetailsBean.getFavorite() > 0) {
            tv_favoriteNum.setVisibility(View.VISIBLE);
            tv_favoriteNum.setText("" + newsDetailsBean.getFavorite());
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
            if (newsDetailsBean.getCategory() != null) {
                tv_fromPath.setText("有料·" + newsDetailsBean.getCategory().getName());
            }
        }


        if (isFromSeven) {
            // Flash body: it goes into content_wb with a null base URL, and the title view is
            // hidden. The page-finished client only hides the spinner and schedules the
            // commentTopY measurement.
            if (web_content_add_cache) {
                web_content_add_cache = false;
                DensityUtil.setPingFangRegular(news_title_tv, _mActivity);
                news_title_tv.setVisibility(View.GONE);
                content_wb.setVisibility(View.VISIBLE);
                content_wb.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);

                content_wb.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loading_fl.setVisibility(View.GONE);
                        if (commentTopY == 0) {
                            lineView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    commentTopY = lineView.getTop();

                                }
                            }, 1000);
                        }
                    }
                });
            }

        } else {
            news_title_tv.setText(newsDetailsBean.getTitle());
        }


        // News body: loads only on the first run and only for news. JavaScript is enabled for the
        // image click script, and images are held back until one second after the page finishes.
        if (isFromSeven || !web_content_add_cache) {
        } else {
            web_content_add_cache = false;

            String shareUrl = "http://data.sharehost.example/index/share/index?model=news&id=" + news_id;
            mAgentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
            mAgentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(false);

            mAgentWeb.getUrlLoader().loadData(newsDetailsBean.getContent(), "text/html", "utf-8");

            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The bridge name imagelistner has to match window.imagelistner in the script
                    // that addImageClickListner injects; renaming only one side stops image taps
                    // from reaching openImage.
                    mAgentWeb.getWebCreator().getWebView().addJavascriptInterface(new JavascriptInterface(_mActivity), "imagelistner");

                    mAgentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            Log.d(TAG, ">>>耗时>加载资源--" + url);
                            super.onLoadResource(view, url);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            loading_fl.setVisibility(View.GONE);
                            if (commentTopY == 0) {
                                lineView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        commentTopY = lineView.getTop();
                                        Log.i(TAG, "scrollY==>" + commentTopY);
                                    }
                                }, 1000);
                            }
                            // Image loading is switched back on one second after the page
                            // finishes. The runnable checks the web view and its settings first,
                            // since it runs later than the callback that posted it.
                            mAgentWeb.getWebCreator().getWebView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAgentWeb.getWebCreator().getWebView() != null && mAgentWeb.getWebCreator().getWebView().getSettings() != null) {
                                        mAgentWeb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
                                    }
                                }
                            }, 1000);
                            Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
                            // Runs after every page finish, so images in the finished document get
                            // click handlers.
                            addImageClickListner();
                        }
                    });
                }
            });
        }


        if (newsDetailsBean.getUser_info() != null) {
            UserInfo userInf = newsDetailsBean.getUser_info();
            String nameStr;
            // Names longer than eight characters are cut to eight plus an ellipsis. A
            // ten-character name keeps its first eight characters and gains "...", while an
            // eight-character name is shown whole.
            if (userInf.getNickname().length() > 8) {
                nameStr = userInf.getNickname().substring(0, 8) + "...";
            } else {
                nameStr = userInf.getNickname();
            }
            tv_name.setText(nameStr);

            WholeUtils.setUserLever(tv_level, userInf.getLevel(), iv_star);

        }

        if (isFromSeven) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Flash items carry create_time in seconds. It is multiplied by 1000 to get
            // milliseconds and formatted as a date in the device's default time zone; 1000 seconds
            // becomes 1,000,000 milliseconds. News items show the server's post_time string as it
            // is, when present.
            String hms = simpleDateFormat.format(new Date(Long.parseLong(newsDetailsBean.getCreate_time() + "") * 1000));
            tv_time.setText(hms);
        } else {
            if (newsDetailsBean.getPost_time() != null) {
                tv_time.setText(newsDetailsBean.getPost_time());
            }
        }

        if (isFromSeven) {
            ll_collection.setVisibility(View.GONE);
        }
    }

    /**
     * For any URL containing def.jpg, it returns the bundled load_default_banner.png stream
     * labelled image/jpeg; for other URLs, or when the asset cannot be opened, it returns null.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response= null;
        if (url.contains("def.jpg")){
            try {
                InputStream image = _mActivity.getAssets().open("load_default_banner.png");
                response= new WebResourceResponse("image/jpeg", "UTF-8", image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 加载富文本数据到webview
     */
    private void loadingWebView() {
        //设置支持JS交互
        content_wb.getSettings().setJavaScriptEnabled(true);
        // Loads the body into content_wb with a null base URL and registers the imagelistner
        // bridge. It also sets a client whose page-finished handler hides the spinner, measures
        // commentTopY once after one second and calls addImageClickListner.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content_wb.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);
                content_wb.addJavascriptInterface(new JavascriptInterface(_mActivity), "imagelistner");
                content_wb.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loading_fl.setVisibility(View.GONE);
                        if (commentTopY == 0) {
                            lineView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    commentTopY = lineView.getTop();
                                    Log.i(TAG, "scrollY==>" + commentTopY);
                                }
                            }, 1000);
                        }
                        Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
                        //获取加载的图片url数组
                        addImageClickListner();
                    }
                });
            }
        });
        // This log runs once the load has been started, not finished, so its figure excludes
        // rendering; the one in onPageFinished covers the render.
        Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
    }

    /**
     * @param htmltext
     * @return 返回html字符串
     */

    private String getNewContent(String htmltext) {
        // Jsoup wraps the input in a full html, head and body document. Every img then gets width
        // 100% and height auto, and the whole document is returned as text: a lone img tag comes
        // back inside body with those two attributes added.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * Parses the JSON envelope with Gson and returns its data member; the log reads that member's
     * content, so a response without data throws at that line.
     */
    private NewsDetailsBean getNewsDetailsContent(String json) {
        Gson gson = new Gson();
        NewsDetailsRootBean detailsRootBean = gson.fromJson(json, NewsDetailsRootBean.class);
        NewsDetailsBean newsDetailsBean = detailsRootBean.getData();
        Log.i(TAG, ">>>News_detail:" + newsDetailsBean.getContent());
        return newsDetailsBean;
    }

    @Override
    public void onClick(View view) {
        // Click dispatch for the views that initView registers with this fragment: back, both
        // avatars, share icon, comment box and favorite icon.
        switch (view.getId()) {
            case R.id.news_details_back_iv:
                pop();
                break;
            case R.id.iv_head_top_news_details:
            case R.id.iv_head_news_detail:
                // Both avatars open the author's profile; without author info, a toast is shown
                // instead.
                if (newsDetailsBean.getUser_info() == null) {
                    Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_LONG).show();
                    return;
                }
                start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
                break;
            case R.id.news_details_share_iv:
                // The share icon always starts a link share, resetting type_share after any
                // earlier screenshot flow. It dims the window to 30 percent opacity until the
                // popup's dismiss listener restores it.
                type_share = NORMAL_TYPE_SHARE;
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 0.3f;
                _mActivity.getWindow().setAttributes(lp);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.news_details_commit_et:
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this)) {
                    return;
                } else {
                    if (isFromSeven) {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 3));
                    } else {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 2));
                    }
                }
                break;
            case R.id.news_details_collection_iv:
                // Favorite toggle, only for a logged-in user with loaded details. The icon, flag
                // and count change at once. The request then carries the same parameters for both
                // directions, with type 3 for flash items and 1 for news.
                if (WholeUtils.NoLogin(NewsDetailsFragmentForAngelWebView.this) || newsDetailsBean == null) {
                    return;
                } else {
                    //收藏
                    if (is_collection) {
                        is_collection = false;

                        // The count never goes below 0: 3 becomes 2, while 1 or 0 becomes 0, which
                        // hides the label.
                        if (newsDetailsBean.getFavorite() - 1 > 0) {
                            newsDetailsBean.setFavorite(newsDetailsBean.getFavorite() - 1);
                        } else {
                            newsDetailsBean.setFavorite(0);
                        }

                        if (newsDetailsBean.getFavorite() <= 0) {
                            tv_favoriteNum.setVisibility(View.GONE);
                        }
                        tv_favoriteNum.setText("" + newsDetailsBean.getFavorite());
                        collection_iv.setImageResource(R.drawable.collection_icon);
                        if (isFromSeven) {
                            CollectionNews(MainActivity.USER_ID, news_id, 3);
                        } else {
                            CollectionNews(MainActivity.USER_ID, news_id, 1);
                        }
                    } else {
                        is_collection = true;

                        newsDetailsBean.setFavorite(newsDetailsBean.getFavorite() + 1);
                        tv_favoriteNum.setVisibility(View.VISIBLE);
                        tv_favoriteNum.setText("" + newsDetailsBean.getFavorite());

                        collection_iv.setImageResource(R.drawable.collection_icon_click);
                        if (isFromSeven) {
                            CollectionNews(MainActivity.USER_ID, news_id, 3);
                        } else {
                            CollectionNews(MainActivity.USER_ID, news_id, 1);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }


    /**
     * Parses a more-replies JSON string into NewsMoreReplyRootBean with a new Gson instance.
     */
    private NewsMoreReplyRootBean getMoreReply(String content) {
        Gson gson = new Gson();
        NewsMoreReplyRootBean newsMoreReplyRootBean = gson.fromJson(content, NewsMoreReplyRootBean.class);
        return newsMoreReplyRootBean;
    }


    /**
     * Posts the favorite change without a request tag, so onDestroyView does not cancel it. The
     * toast is chosen from the raw body: text containing 成功 shows the added message, anything else
     * the removed message.
     */
    private void CollectionNews(int user_id, int news_id, int type) {
        OkGo.<String>post("https://api.newsapp.example/" + FAVORITE_POST_END)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>collection:" + response.body());
                        if (response.body().contains("成功")) {
                            Toast.makeText(_mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, "取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts a praise for one comment; it carries no tag and its body is only logged.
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
     * Records which list screen opened the details so refreshCommentNum can update it; it writes
     * the static field shared by all instances.
     */
    public static void setNewsFromTyp(int fromTyp) {
        fromType = fromTyp;
    }

    /**
     * Pushes the reply count plus one to the list screen named by fromType, reading it from the
     * loaded details. The +1 covers the comment just added: a reply count of 4 reaches the list as
     * 5. Each branch first checks that its target fragment is present.
     */
    private void refreshCommentNum() {
        if (fromType == FROM_HOME) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);
            }
        } else if (fromType == FROM_MARKET) {
            if (findFragment(SecondTabFragmentChild.class) != null) {
            }
        } else if (fromType == FROM_HOME_NOHEAD) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
            }
        } else if (fromType == FROM_FAVARITE) {

            if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class) != null) {
                findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
            }
        } else if (fromType == FROM_NEWS) {
            if (findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);
            }
        } else if (fromType == FROM_SEARCH_RESULT) {
            if (findFragment(SearchResultFragment.class) != null) {
                findFragment(SearchResultFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
            }
        }
    }

    /**
     * Posts a comment or reply with its parent id and text, without a tag. On success it toasts
     * and calls refreshCommentNum; on error it only toasts.
     */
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

    //设置标题在滑动时现实
    @Override
    public void onScrollChange(NestedScrollView v, final int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {

        // Shows the collapsed header items once the page is scrolled far enough. The progress
        // value is 1 - max((316 - scrollY) / 316, 0): at scrollY 100 it is about 0.32, so they
        // stay hidden; at 400 it is 1, so they appear. The 0.801199 threshold is crossed near
        // scrollY 253. The follow state then picks tv_TopDynamic or tv_atentionTop.
        iv_head.post(new Runnable() {
            @Override
            public void run() {
                float headerBarOffsetY = 316.0F;

                float i = 1 - Math.max((headerBarOffsetY - scrollY) / headerBarOffsetY, 0f);
                if (i >= 0.801199) {
                    iv_headTop.setVisibility(View.VISIBLE);
                    if (newsDetailsBean != null) {
                        if (newsDetailsBean.getIs_follow() == 1) {
                            tv_TopDynamic.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(1);
                            tv_TopDynamic.setClickable(true);
                        } else {
                            tv_atentionTop.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(0);
                            tv_TopDynamic.setClickable(false);
                        }
                    }
                } else {
                    iv_headTop.setVisibility(View.GONE);
                    tv_atentionTop.setVisibility(View.GONE);
                    tv_TopDynamic.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * @param user_id    用户id
     * @param target_uid 关注的人的id
     */
    private void setFocus(int user_id, int target_uid) {
        // Follows target_uid on behalf of user_id. The request carries no tag, so it still
        // completes after this view is gone. On success, MainFragment, if found, reloads the login
        // info.
        OkGo.<String>post("https://api.newsapp.example/" + FOLLOW_USER_URL)
                .params("user_id", user_id)
                .params("target_uid", target_uid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setFocus:" + response.body());
                        if (findFragment(MainFragment.class) != null) {
                            findFragment(MainFragment.class).refreshLoginInfo();
                        }
                    }
                });
    }

    /**
     * Fetches the full list of installed packages on each call and compares names
     * case-insensitively; it returns true on the first match and false when none matches.
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String packName = pinfo.get(i).packageName;
            if (packName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 分享文字到指定应用
     */
    public void share(String pkgName, String extraText) {
        // When the package is not installed, it shows a toast and returns, so the intent only goes
        // to an installed app.
        if (!isAvilible(getContext(), pkgName)) {//判断是否安装了该应用
            Toast.makeText(getContext(), "你未安装该应用", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);//Intent.ACTION_SEND为分享
        shareIntent.setPackage(pkgName);// Intent.setPackage设置分享的包名，必须要安装了该app，否则会报错。如果这里不设置，则会调起android本身的分享
        shareIntent.setType("text/plain");// MIME type
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);// 分享内容
        getActivity().startActivity(shareIntent);
    }

    /**
     * Creates a fresh player for the clip, streaming it from voice_url, and starts it once
     * asynchronous preparation completes. Any earlier player is released first. When the clip
     * ends, the player is stopped, released and cleared, and the row at position is redrawn. A
     * failure during setup shows a toast.
     */
    private void playVoice(String voice_url, final int position) {
        try {
            if (play_voice_mp != null) {
                play_voice_mp.release();
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once and playback begins in onPrepared, so a tap during
            // preparation finds isPlaying false and starts the clip over.
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    play_voice_mp.start();
                }
            });

            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The null check covers a stop path that already released and cleared the
                    // field before completion fired.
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

    /**
     * Fetches one further comment page with caching off and the HTTP tag, so onDestroyView cancels
     * it.
     */
    private void getCommitList(int news_id, int user_id, int page) {
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + COMMIT_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .tag(HTTP_TAG)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        Log.i(TAG, ">>>>>>onSuccess:" + response.body().data.getLast_page() + ">>current_page:" + currentCommentPage);
                        // An empty page undoes the counter increment from onLoadMore; a non-empty
                        // page is appended after the rows already shown.
                        if (response.body().data.getData() == null || response.body().data.getData().size() <= 0) {
                            currentCommentPage--;
                            return;
                        } else {
                            totalCommentSize = response.body().data.getLast_page();
                            List<PostDetailsReplyBean> newcommit_list = response.body().data.getData();
                            // With isAddNewestComment set and the list just cleared, the saved
                            // newest comment goes first, so the list reads newest comment, then
                            // page 1.
                            if (isAddNewestComment && commit_list.size() == 0 && postDetailsReplyBean != null) {
                                commit_list.add(0, postDetailsReplyBean);
                            }
                            commit_list.addAll(newcommit_list);
                            // The adapter receives the whole list each time, not only the new
                            // rows.
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        // A failed page also returns the counter to the last page that loaded.
                        currentCommentPage--;
                    }

                });
    }

    /**
     * Loads the first page. With no comments, it shows the empty prompt for the current login
     * state. Otherwise logged-out users get at most five rows plus the five-comment prompt, and
     * logged-in users get the whole page: a page of 12 comments shows rows 0 to 4 when logged out
     * and all 12 when logged in.
     */
    private void getCommitListForFirst(int news_id, int user_id, int page) {
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + COMMIT_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .tag(HTTP_TAG)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        Log.i(TAG, ">>getCommitListForFirst>>>>onSuccess:" + response.body().data.getLast_page() + ">>current_page:" + currentCommentPage + ">>" + web_content_add_cache);
                        if (response.body().data.getData() == null || response.body().data.getData().size() <= 0) {
                            tv_noComment.setVisibility(View.VISIBLE);
                            if (MainActivity.USER_ID == 0) {
                                tv_noComment.setText("快速登录后查看精彩回复");
                            } else {
                                tv_noComment.setText("暂无回帖，点击抢沙发");
                            }
                            return;
                        } else {
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                            if (MainActivity.USER_ID == 0) {
                                tv_fiveComment.setVisibility(View.VISIBLE);

                                if (response.body().data.getData().size() > 5) {
                                    for (int i = 0; i < 5; i++) {
                                        commit_list.add(response.body().data.getData().get(i));
                                    }
                                } else {
                                    commit_list.addAll(response.body().data.getData());
                                }
                            } else {
                                tv_fiveComment.setVisibility(View.GONE);
                                commit_list.addAll(response.body().data.getData());
                            }
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                        }
                    }

                });
    }

    /**
     * Keeps the given comment and updates the list screen's count. It sets isAddNewestComment once
     * 15 or more rows were loaded, then clears the list and reloads page 1. The counter is reset
     * after the request is queued but before its callback runs. With 20 rows shown, the reload
     * lists the given comment followed by page 1.
     */
    public void refreshCommitList(PostDetailsReplyBean postDetailsReplyBean) {
        this.postDetailsReplyBean = postDetailsReplyBean;
        refreshCommentNum();
        if (commit_list.size() >= 15) {
            isAddNewestComment = true;
        }
        commit_list.clear();
        getCommitList(news_id, MainActivity.USER_ID, 1);
        currentCommentPage = 1;
    }

    /**
     * Smooth-scrolls to commentTopY, or to the top while that value has not been measured.
     */
    public void scrollToCommentTop() {
        scrollView.smoothScrollTo(0, commentTopY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        // Any clip, playing or still preparing, is released here. content_wb is destroyed and set
        // to null, and the AgentWeb view is destroyed. Every request tagged HTTP_TAG (the details
        // request and the comment pages) is
        // cancelled, so none of their callbacks touch the destroyed views. Favorite, praise,
        // follow and share requests carry no tag and still complete.
        if (play_voice_mp != null) {
            if (play_voice_mp.isPlaying()) {
                play_voice_mp.stop();
            }
            play_voice_mp.release();
            play_voice_mp = null;
            if (ib_playVoice != null) {
                ib_playVoice.setImageResource(R.mipmap.play_voice);
            }
            Log.i(TAG, ">>>>停止语音");
        }
        if (content_wb != null) {
            content_wb.destroy();
            content_wb = null;
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().destroy();
        }

        OkGo.getInstance().cancelTag(HTTP_TAG);
        Log.i(TAG, "生命周期+onDestroy" + getClass().getName());
    }

    /**
     * Bridge object exposed to page scripts under the name imagelistner; its method is called from
     * script in the web view, not from Java.
     */
    public class JavascriptInterface {

        private ArrayList<SeeBigPicBean> list_imgs = new ArrayList<>();
        private int index = 0;
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation can be reached from page script on Android 4.2 and
         * later. openImage rebuilds the image list from every source the script passed and opens
         * the viewer at the index whose source equals the clicked one. Clicking the second of
         * three images opens the viewer at index 1.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img, String[] imgs) {
            list_imgs.clear();
            for (int i = 0; i < imgs.length; i++) {
                list_imgs.add(new SeeBigPicBean(imgs[i], i));
                if (imgs[i].equals(img)) {
                    index = i;
                    start(SeeBigPicFragment.newInstance(list_imgs, index));
                }
            }
        }
    }

    /**
     * The script runs in the AgentWeb view as a javascript: URL. It first collects every img src
     * into an array, then gives each image an onclick that passes its own src and that array to
     * window.imagelistner.openImage, so the list keeps document order.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        //点击图片。查看大图

        mAgentWeb.getWebCreator().getWebView().loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");  var array=new Array();  for(var j=0;j<objs.length;j++){ array[j]=objs[j].src; }for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src,array);      }  }})()");
    }


    /**
     * 加载富文本数据到TextView
     *
     * @param textView
     */
    private void LoadingWebView(TextView textView, String sample) {

        // LinkMovementMethod makes the link spans in the rendered text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Renders HTML into the TextView with HtmlText. Images load through Glide as bitmaps and
        // are fitted to getTextWidth, with the app icon as default and error image. Image taps
        // open the big-picture viewer, link taps open an ACTION_VIEW intent, and an intent that
        // fails is only logged.
        HtmlText.from(sample).setImageLoader(new HtmlImageLoader() {

            @Override
            public void loadImage(String url, final Callback callback) {
                Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onLoadComplete(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);

                        callback.onLoadFailed();
                    }
                });
            }

            @Override
            public Drawable getDefaultDrawable() {
                return ContextCompat.getDrawable(_mActivity, R.mipmap.app_icon);
            }

            @Override
            public Drawable getErrorDrawable() {
                return ContextCompat.getDrawable(_mActivity, R.mipmap.app_icon);
            }

            @Override
            public int getMaxWidth() {
                return getTextWidth(textView);
            }

            @Override
            public boolean fitWidth() {
                return true;
            }

        }).setOnTagClickListener(new OnTagClickListener() {

            @Override
            public void onImageClick(Context context, List<String> imageUrlList, int position) {
                start(SeeBigPicFragment.newInstance(imageUrlList.get(position)));
                Toast.makeText(context, "image click, position: " + position + ", url: " + imageUrlList.get(position), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLinkClick(Context context, String url) {
                Toast.makeText(context, "url click: " + url, Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).into(textView, getTextWidth(textView));
    }

    // get string sample
    private String getSample() {
        // Reads the raw smile resource line by line and returns it with each line ending in a
        // newline; on an IOException it returns null.
        try {
            InputStream is = getResources().openRawResource(R.raw.smile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 得到文本区域推荐宽度
    private int getTextWidth(TextView textView) {
        // Returns -1 when the fragment is detached, since its resources cannot be read then.
        // Otherwise the result is the screen width minus the text view's horizontal padding: 1080
        // pixels with 16 on each side gives 1048.
        if (!isAdded()) {
            return -1;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - textView.getPaddingLeft() - textView.getPaddingRight();
    }

    /**
     * Animates the in-body follow over 300 ms. ll_atention slides right by the natural width of
     * tv_atention, measured with unspecified specs, while tv_dynamic fades from 0 to 1. The width
     * is kept in measuredWidth so refreshAtentionState can slide the row back later.
     */
    private void toggleContent() {
        tv_atention.measure(0, 0);
        measuredWidth = tv_atention.getMeasuredWidth();
        Log.i(TAG, "measuredWidth=" + measuredWidth);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(ll_atention, "translationX", 0f, measuredWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "translationXAnimator,onAnimationStart");
                tv_atention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "translationXAnimator,onAnimationEnd");
                tv_atention.setClickable(true);
                tv_dynamic.setClickable(true);
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setClickable(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tv_dynamic, "alpha", 0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "alphaAnimator,onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "alphaAnimator,onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Header-bar version of the follow animation. tv_atentionTop slides right by measuredTopWidth
     * while tv_TopDynamic fades in over the same 300 ms. When the slide ends, both follow buttons
     * are hidden and the dynamic links are made usable.
     */
    private void showTopAnimal() {
        tv_atention.measure(0, 0);
        measuredTopWidth = tv_atentionTop.getMeasuredWidth();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(tv_atentionTop, "translationX", 0f, measuredTopWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "translationXAnimator,onAnimationStart");
                tv_atentionTop.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "translationXAnimator,onAnimationEnd");
                tv_TopDynamic.setClickable(true);
                tv_dynamic.setAlpha(1);
                tv_dynamic.setClickable(true);
                tv_atentionTop.setVisibility(View.GONE);
                tv_atention.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tv_TopDynamic, "alpha", 0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "alphaAnimator,onAnimationStart");
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "alphaAnimator,onAnimationEnd");
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Applies a follow state set from outside. A value of 1 hides the follow buttons and shows the
     * dynamic links, swapping the header pair only if the header follow button was on screen. Any
     * other value brings the follow buttons back, fades the dynamic links out and slides the rows
     * back from their earlier offsets when a width was measured.
     */
    public void refreshAtentionState(int isAtention) {
        if (newsDetailsBean != null) {
            newsDetailsBean.setIs_follow(isAtention);
        }
        Log.i(TAG, "isAtention=" + isAtention + ";measuredWidth=" + measuredWidth + ";measuredTopWidth=" + measuredTopWidth);
        if (isAtention == 1) {

            if (tv_atentionTop.getVisibility() == View.VISIBLE) {
                tv_atentionTop.setVisibility(View.GONE);
                tv_TopDynamic.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(1);
            }
            tv_dynamic.setAlpha(1);
            tv_atention.setVisibility(View.GONE);
        } else {
            tv_atention.setVisibility(View.VISIBLE);
            tv_dynamic.setAlpha(0);

            if (tv_TopDynamic.getVisibility() == View.VISIBLE && tv_TopDynamic.getAlpha() == 1) {
                tv_atentionTop.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(0);
            }

            if (measuredWidth != 0) {
                ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(ll_atention, "translationX", -measuredWidth, 0f);
                translationXAnimator.setDuration(300);
                translationXAnimator.start();
            }

            if (measuredTopWidth != 0) {
                ObjectAnimator translationTopXAnimator = ObjectAnimator.ofFloat(tv_atentionTop, "translationX", -measuredTopWidth, 0f);
                translationTopXAnimator.setDuration(300);
                translationTopXAnimator.start();
            }
        }
    }

    /**
     * Share modes: SHOOT_TYPE_SHARE sends share_bitmap as an image, NORMAL_TYPE_SHARE sends a link
     * built from the details.
     */
    private final int SHOOT_TYPE_SHARE = 1;//截屏分享
    private final int NORMAL_TYPE_SHARE = 0;//普通分享

    /**
     * Read by the share buttons. The share icon sets it to normal and the screenshot entry sets it
     * to shoot, so it holds whichever flow was started last.
     */
    private int type_share = NORMAL_TYPE_SHARE;

    /**
     * Writes the bitmap as a full-quality PNG into the app's external files folder named shoot.
     * The current milliseconds prefix the file name, so repeated shares do not overwrite each
     * other. It returns the path, or null when the file cannot be written.
     */
    public String getBitmapUrl(Bitmap bitmap) {
        String path = _mActivity.getExternalFilesDir("shoot").getPath() + "/" + System.currentTimeMillis() + "kline_preview.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "生成预览图片成功：" + path);
            Log.i(TAG, ">>截屏生成耗时2" + (System.currentTimeMillis() - start_time));
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "生成预览图片失败：" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "生成预览图片失败：" + e);
        }
        return null;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view has to be laid
     * out with nonzero width and height. Each pixel takes four bytes: a 1080 by 5000 capture needs
     * about 21.6 MB.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the full-screen preview popup once. It is focusable and outside-touchable, with a
     * background drawable, and holds the screenshot, a QR image and a date stamp.
     */
    private void initShootKlinePopup() {
        //创建popuWindowd窗口
        shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_topic_shoot, null, false);
        shoot_kline_popup = new PopupWindow(_mActivity);
        //设置高度和宽度
        shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置触摸外部区域，使其他区域不可触摸
        shoot_kline_popup.setFocusable(true);
        shoot_kline_popup.setOutsideTouchable(true);
        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        //设置布局
        shoot_kline_popup.setContentView(shoot_kline_popup_view);
        shoot_kline_img_iv = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_name_pf = (PfrTextView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_name_pt);
        shoot_kline_share_view = (RelativeLayout) shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = (PfrTextView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);
        shoot_topic_time = (PfmTextView) shoot_kline_popup_view.findViewById(R.id.shoot_topic_time);

        SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date stamp uses the time the popup was built, not the time it is shown.
        shoot_topic_time.setText(longTimeFormat.format(System.currentTimeMillis()));

        shoot_kline_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing restores full window opacity after showShootKlinePop dimmed it.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        shoot_kline_share_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long start_time = System.currentTimeMillis();
                // The share button renders the whole preview card, with screenshot, QR image and
                // date, into share_bitmap and then opens the share sheet. type_share is already
                // set to shoot at this point.
                share_bitmap = createViewBitmap(shoot_kline_share_view);
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));

                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
        shoot_kline_cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shoot_kline_popup.dismiss();
            }
        });
    }

    /**
     * Image sent by the share buttons in shoot mode; only the preview card's share button fills
     * it.
     */
    private Bitmap share_bitmap;

    /**
     * Builds the bottom share sheet once. Each platform button checks that an app is installed,
     * then shares share_bitmap in shoot mode or a link from the details in normal mode, and
     * dismisses the sheet. The copy button puts the share link on the clipboard, and the report
     * button starts the screenshot flow.
     */
    private void initSharePop(final Activity activity) {
        View shareView = LayoutInflater.from(activity).inflate(R.layout.popup_shoot_share, null);
        pop_share = new PopupWindow(activity);
        LinearLayout ll_weixin = (LinearLayout) shareView.findViewById(R.id.ll_weixin_pop_share);
        LinearLayout ll_wxfriends = (LinearLayout) shareView.findViewById(R.id.ll_weixin_friends_pop_share);
        LinearLayout ll_qq = (LinearLayout) shareView.findViewById(R.id.ll_qq_pop_share);
        LinearLayout ll_weibo = (LinearLayout) shareView.findViewById(R.id.ll_weibo_pop_share);
        LinearLayout ll_copylink = (LinearLayout) shareView.findViewById(R.id.ll_copy_pop_share);
        LinearLayout ll_report = (LinearLayout) shareView.findViewById(R.id.ll_report_pop_share);
        PfrTextView tv_cancle = (PfrTextView) shareView.findViewById(R.id.tv_cancle_pop_share);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean avilible = isAvilible(activity, "com.tencent.mm");
                try {
                    if (avilible) {
                        if (type_share == SHOOT_TYPE_SHARE) {
                            sharePhotoToWX(share_bitmap, share_title, false);
                        } else {
                            if (newsDetailsBean != null) {
                                // The model string, flash or news, selects the page type inside
                                // the share link.
                                String s = isFromSeven ? "flash" : "news";
                                sharePhotoToWX(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s, false);
                            }
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean avilible = isAvilible(activity, "com.tencent.mm");
                if (avilible) {
                    try {
                        if (type_share == SHOOT_TYPE_SHARE) {
                            sharePhotoToWX(share_bitmap, share_title, true);
                        } else {
                            if (newsDetailsBean != null) {
                                String s = isFromSeven ? "flash" : "news";
                                sharePhotoToWX(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s, true);
                            }
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean avilible = isAvilible(activity, "com.tencent.mobileqq");
                if (avilible) {
                    if (type_share == SHOOT_TYPE_SHARE) {
                        shareToQQ(share_bitmap, share_title);
                    } else {
                        if (newsDetailsBean != null) {
                            String s = isFromSeven ? "flash" : "news";
                            shareToQQ(newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s);
                        }
                    }
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean avilible = isAvilible(activity, "com.tencent.mobileqq");
                if (avilible) {
                    if (type_share == SHOOT_TYPE_SHARE) {
                        shareToWeibo(share_bitmap, share_title);
                    } else {
                        if (newsDetailsBean != null) {
                            String s = isFromSeven ? "flash" : "news";
                            shareToWeibo(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s);
                        }
                    }
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsDetailsBean == null) {
                    return;
                }
                //获取剪贴版
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String s = isFromSeven ? "flash" : "news";
                // Same link format as the link shares, built from the loaded details' id and the
                // current user id.
                ClipData clipData = ClipData.newPlainText("Label", WholeUtils.rootUrl + s + "&id=" + newsDetailsBean.getId() + "&user_id=" + MainActivity.USER_ID);
                //复制链接到剪贴板
                cm.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                pop_share.dismiss();
            }
        });
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_share.dismiss();
                // Screenshot flow: the sheet closes, the mode switches to shoot, and the whole
                // scroll view is captured and shown in the preview popup. Its share button then
                // reopens this sheet, whose buttons now send the rendered card.
                type_share = SHOOT_TYPE_SHARE;
                Bitmap b = createViewBitmap(scrollView);
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));
                showShootKlinePop("", "", b);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        pop_share.setContentView(shareView);
        pop_share.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_share.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_share.setFocusable(true);
        pop_share.setTouchable(true);
        // A background drawable together with outside touch lets a tap outside the sheet dismiss
        // it.
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the sheet also closes the preview popup and restores full window opacity, so
        // both popups go away together.
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shoot_kline_popup != null && shoot_kline_popup.isShowing()) {
                    shoot_kline_popup.dismiss();
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Image share of an already rendered bitmap to Wechat, or to WechatMoments when isCicle is
     * true; the results are only logged and no share report is sent.
     */
    public void sharePhotoToWX(Bitmap bitmapStr, String title, boolean isCicle) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setImageData(bitmapStr);
        params.setTitle(title);
        params.setShareType(Platform.SHARE_IMAGE);

        Platform wechat;
        if (isCicle) {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        }

        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "share to wechat onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "share to wechat onError" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "share to wechat onCancel");
            }
        });
        wechat.share(params);
    }

    /**
     * Image share to QQ. The bitmap is first written to a file through getBitmapUrl, because the
     * image is passed as a path; the results are only logged.
     */
    public void shareToQQ(Bitmap bitmapStr, String title) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "share to QQ onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "share to QQ onError" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "share to QQ onCancel");
            }
        });
        qq.share(sp);
    }

    public void shareToWeibo(Bitmap bitmapStr, String title) {
    }

    /**
     * Link share to Wechat or WechatMoments with the item title and link. A null or empty cover
     * falls back to the site icon. Glide loads the cover and attaches it to the params in
     * onResourceReady, when the load finishes. A completed share is reported through
     * shareCallBack.
     */
    public void sharePhotoToWX(Context context, String bitmapStr, String title, int topicId, String model, boolean isCicle) {
        Platform.ShareParams params = new Platform.ShareParams();

        params.setShareType(Platform.SHARE_WEBPAGE);

        if (bitmapStr == null || "".equals(bitmapStr)) {
            bitmapStr = "https://www.newsapp.example/favicon.png";
        }

        Glide.with(context)
                .asBitmap()
                .load(bitmapStr)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        params.setImageData(resource);
                    }
                });

        // A model of fast is renamed flash before it goes into the link and the report.
        if (model.equals("fast")) {
            model = "flash";
        }

        // Link format is rootUrl + model + "&id=" + id + "&user_id=" + current user, so news item
        // 42 shared by user 7 gives rootUrl + "news&id=42&user_id=7".
        String urlStr = WholeUtils.rootUrl + model + "&id=" + topicId + "&user_id=" + MainActivity.USER_ID;
        params.setTitle(title);
        params.setUrl(urlStr);

        Log.i("LOG", "bitmapStr=" + bitmapStr + ";urlStr=" + urlStr);

        Platform wechat;
        if (isCicle) {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        }

        // model is reassigned above, so a final copy is taken for the listener.
        String finalModel = model;
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG", "share to wechat onComplete");
                shareCallBack(finalModel, topicId, "wechat");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to wechat onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to wechat onCancel");
            }
        });
        wechat.share(params);
    }

    /**
     * Link share to QQ with the title, the cover URL (or the site icon when the cover is empty)
     * and a title link in the same format as the Wechat link. A completed share is reported
     * through shareCallBack with platform qq.
     */
    public void shareToQQ(String bitmapStr, String title, int topicId, String model) {
        Platform.ShareParams sp = new Platform.ShareParams();

        if (bitmapStr == null || "".equals(bitmapStr)) {
            bitmapStr = "https://www.newsapp.example/favicon.png";
        }

        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);

        String urlStr = WholeUtils.rootUrl + model + "&id=" + topicId + "&user_id=" + MainActivity.USER_ID;
        sp.setTitleUrl(urlStr); //网友点进链接后，可以看到分享的详情

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        String finalModel = model;
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG", "share to QQ onComplete");
                shareCallBack(finalModel, topicId, "qq");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to QQ onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to QQ onCancel");
            }
        });
        qq.share(sp);
    }

    public void shareToWeibo(Context context, String bitmapStr, String title, int topicId, String model) {
    }

    /**
     * Dims the window to 30 percent opacity and shows the captured bitmap with a 200 by 200 QR
     * image for the download page. It then opens the preview centred on screen; the name and path
     * arguments are not read.
     */
    private void showShootKlinePop(String name, String shoot_img_path, Bitmap bmp_kline) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        shoot_kline_img_iv.setImageBitmap(bmp_kline);
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.newsapp.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);
        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Reports a completed link share by sending the model, record id and platform to the share
     * endpoint along with the current user. It is static and untagged, so it does not depend on
     * this fragment's view, and its result is ignored.
     */
    private static void shareCallBack(String moodel, int id, String platform) {
        OkGo.<GankResponse<GoldBean>>post("https://api.newsapp.example/" + SHARE_CALLBACK)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", MainActivity.USER_ID)
                .params("model", moodel)
                .params("record_id", id)
                .params("platform", platform)
                .execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<GoldBean>> response) {

                    }

                    @Override
                    public void onError(Response<GankResponse<GoldBean>> response) {
                        super.onError(response);
                    }
                });
    }
}
