/*
 * Shows one article or one 7x24 flash item with its comments, and lets the reader follow the
 * author, favorite the item, reply, praise comments, play voice replies and share. onCreateView
 * picks the endpoint suffixes from the flash flag. onEnterAnimationEnd then binds every view,
 * starts the banner ad, requests the detail (cache first, then network) and the first comment
 * page, and builds the share popups. The detail callback stores newsDetailsBean, and
 * setWebContentData fills the header and renders the HTML body once into a CacheWebView, where
 * image taps come back through JavascriptInterface. Comment state lives in commit_list and
 * currentCommentPage, which the two loaders and the adapter callbacks share; onDestroyView
 * releases the player, web view and banner and cancels the tagged requests.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.Manifest;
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
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlImageLoader;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlText;
import com.brinevex.luncha_android.WholeUtils.htmltext.OnTagClickListener;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.sina.SinaUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.superCache.NewsCallbackOtherCode;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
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
import com.brinevex.luncha_android.ui.view.MyWebView;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import id.zelory.compressor.Compressor;

import java.io.BufferedReader;
import java.io.File;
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
import ren.yale.android.cachewebviewlib.WebViewCache;

/**
 * @desc  资讯详情文章页帖子详情
 */
public class NewsDetailsFragmentForWebView extends BaseBackFragment implements View.OnClickListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Source codes that an opener stores with setNewsFromTyp. refreshCommentNum switches on them
     * to choose which list screen gets the new comment count. For example FROM_SEARCH_RESULT (6)
     * sends it to SearchResultFragment, and FROM_FAVARITE (4) sends it to the MyFavoriteNews child
     * of MyFavoriteFragment.
     */
    public final static int FROM_HOME = 1;
    public final static int FROM_MARKET = 2;
    public final static int FROM_HOME_NOHEAD = 3;
    public final static int FROM_FAVARITE = 4;
    public final static int FROM_NEWS = 5;
    public final static int FROM_SEARCH_RESULT = 6;//从搜索结果进入
    /**
     * Bundle keys that NewInstance writes and onCreateView reads back, so the id and the flash
     * flag survive when the system recreates the fragment from its arguments.
     */
    private static final String NEWS_ID = "NEWS_ID";
    /**
     * verifyStoragePermissions requests both storage permissions together and passes
     * REQUEST_EXTERNAL_STORAGE as the request code; only the write permission is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Each instance keeps its own: onCreateView sets it from isFromSeven.
     */
    public String COMMIT_URL = "news/comment_list";
    /**
     * Endpoint path appended to the API base by shareCallBack after a WeChat or QQ link share
     * reports completion.
     */
    private static final String SHARE_CALLBACK = "Share/callback";
    private static final String IS_SEVEN = "IS_SEVEN";
    /**
     * fromType is static and shared by all instances. setNewsFromTyp must be called before this
     * screen is opened; closing the screen sets it back to FROM_HOME.
     */
    private static int fromType = FROM_HOME;
    /**
     * Endpoint suffixes start as the news kind. onCreateView sets the first four and COMMIT_URL to
     * either the news or the flash path, so every request issued after it targets the kind that
     * was opened. MORE_REPLY_END keeps its value in both branches.
     */
    private String NEWS_URL_END = "news/detail";
    private String FAVORITE_POST_END = "news/favorite";
    private String SUB_POST_END = "news/praise_comment";
    private String COM_REPLY_END = "news/comment";
    private String MORE_REPLY_END = "news/get_child_comments";
    private View parent_view;
    /**
     * Stays null until the first detail response with code 0 arrives, from cache or from the
     * network. onError shows the failure text only while this is null, so if the network fails
     * after a cached copy was shown, the cached copy stays.
     */
    private NewsDetailsData newsDetailsBean;
    private ImageView share_bt_iv;
    private ImageView collection_iv;
    private ImageView share_iv;
    private TextView commit_tv;
    private TextView news_title_tv;
    /**
     * Record id from the arguments; it is sent with every request and is part of the detail cache
     * key.
     */
    private int news_id;
    /**
     * share_bitmap is filled only by the chart-card share button. share_bitmap_style2 holds the
     * compressed capture of the screenshot card: the first share builds it, and later WeChat,
     * Moments, QQ or Weibo shares reuse it instead of capturing and compressing again.
     */
    private Bitmap share_bitmap;
    private Bitmap share_bitmap_style2;
    /**
     * Set true only when a detail response with code 0 is handled. Until then the toolbar share
     * buttons do nothing, so the link sheet cannot open before newsDetailsBean is set.
     */
    private boolean is_share = false;
    /**
     * Local copy of the favorite flag. setWebContentData copies it from is_favorite, and a tap on
     * the collection icon flips it before the request is sent, so the icon and count change at
     * once.
     */
    private boolean is_collection = false;
    /**
     * Read from IS_SEVEN in onCreateView. When true, the screen uses the flash endpoints, sends
     * type "fast" with the detail request, hides the favorite control, formats create_time as the
     * date, and uses "flash" as the model in report and share links.
     */
    private boolean isFromSeven = false;
    private LinearLayout share_to_wechat;
    private LinearLayout share_to_frindes;
    private LinearLayout share_to_qq;
    private LinearLayout share_to_sina;
    private LinearLayout share_save;
    private TextView share_cancel;
    private CacheWebView content_wb;
    private TextView shoot_date;
    private TextView shoot_title;
    private ImageView shoot_code_iv;
    private ImageView shoot_code_img_iv;
    private MyWebView shoot_post_content;
    private SpringScrollView shoot_content;
    private FrameLayout loading_fl;
    private SpinKitView loading_sk;
    private ImageView back_iv;
    private SpringScrollView scrollView;
    private ImageView iv_headTop;
    private ImageView iv_head;
    private TextView tv_atentionTop;
    private TextView tv_TopDynamic;
    private TextView tv_atention;
    private TextView tv_dynamic;
    private PfmTextView tv_name;
    private TextView tv_level;
    private TextView tv_from;
    private TextView tv_fromPath;
    /**
     * Model codes compared with the model argument of FirstChildAdapter item clicks: 1 is the
     * avatar and does nothing, 2 opens a reply to that comment, and 4 praises it. Code 3 is not
     * matched there; voice taps arrive through setOnPlayVoice instead.
     */
    private int HEAD_MODEL = 1;
    private int HEAD_CONTENT = 2;
    private int HEAD_VOICE = 3;
    private int HEAD_SUB = 4;
    /**
     * Top of the divider above the comments, used by scrollToNewComm. Zero means it has not been
     * measured yet. Each onPageFinished measures it only while it is still zero, one second after
     * the page finishes, so the layout has settled around the new content height.
     */
    private int commentTopY = 0;

    //拦截默认占位图请求
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This is not a WebViewClient override; openImage calls it directly. For any URL
        // containing the placeholder file name, it opens that file from assets and wraps the
        // stream in an image response. Any other URL, or an IOException while opening, returns
        // null. The caller owns the returned stream and must close it.
        WebResourceResponse response = null;

        if (url.contains("load_default_banner.png")) {
            try {
                InputStream open = _mActivity.getAssets().open("load_default_banner.png");
                response = new WebResourceResponse("image/jpeg", "UTF-8", open);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Creates the fragment with its empty constructor and puts both values into its arguments,
     * which is where onCreateView reads them back.
     */
    public static NewsDetailsFragmentForWebView NewInstance(int news_id, boolean isFromSeven) {
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_ID, news_id);
        bundle.putBoolean(IS_SEVEN, isFromSeven);
        NewsDetailsFragmentForWebView newsDetailsFragment = new NewsDetailsFragmentForWebView();
        newsDetailsFragment.setArguments(bundle);
        return newsDetailsFragment;
    }

    private TextView tv_noComment;
    private ImageView iv_star;
    private TextView tv_favoriteNum;

    /**
     * Only inflates the layout, reads the arguments and chooses endpoints. Views are bound later,
     * in onEnterAnimationEnd, so every view field stays null until the enter animation has
     * finished; callbacks that may run earlier, such as onSupportVisible, check for null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_news_details_webview, container, false);
        news_id = getArguments().getInt(NEWS_ID);
        isFromSeven = getArguments().getBoolean(IS_SEVEN, false);
        Log.i(TAG, "isFromSeven=" + isFromSeven);
        // Both branches assign all five suffixes, so the choice depends only on this instance's
        // flag. For example, a flash item with id 9 requests flash/detail and reads its comments
        // from flash/comment_list.
        if (isFromSeven) {
            NEWS_URL_END = "flash/detail";
            FAVORITE_POST_END = "flash/favorite";
            SUB_POST_END = "flash/praise_comment";
            COM_REPLY_END = "flash/comment";
            COMMIT_URL = "flash/comment_list";
        } else {
            NEWS_URL_END = "news/detail";
            FAVORITE_POST_END = "news/favorite";
            SUB_POST_END = "news/praise_comment";
            COM_REPLY_END = "news/comment";
            COMMIT_URL = "news/comment_list";
        }

        return attachToSwipeBack(parent_view);

    }

    /**
     * pull activity animation
     *
     * @param savedInstanceState last save state
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Order matters here. initView binds the views that every later step writes to, and the
        // banner needs bannerContainer. For a flash item the web view stays hidden until
        // setWebContentData makes it visible with the loaded content.
        initView(parent_view);
        getBanner().loadAD();
        if (isFromSeven) {
            getNewsDetailsFragment(news_id, MainActivity.USER_ID, "fast");
            content_wb.setVisibility(View.GONE);
        } else {
            content_wb.setVisibility(View.VISIBLE);
            getNewsDetailsFragment(news_id, MainActivity.USER_ID, "");

        }
        // setCommitListData requests the first comment page only after the adapter is attached,
        // because the response callback writes into firstChildAdapter.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCommitListData();
            }
        });
        initShootStyle2();
        initSharePop(_mActivity);
    }

    /**
     * Runs each time the screen becomes visible again, for example after returning from the login,
     * reply or share screens. tv_fiveComment and tv_noComment are bound together in initView, so
     * one null check covers both.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        hideSoftInput();
        if (null != tv_fiveComment) {
            // The empty-list prompt depends on login state: a guest is asked to log in to see
            // replies, and a signed-in user is invited to post the first reply.
            if (tv_noComment.getVisibility() == View.VISIBLE) {
                if (MainActivity.USER_ID == 0) {
                    tv_noComment.setText("快速登录后查看精彩回复");
                } else {
                    tv_noComment.setText("暂无回帖，点击抢沙发");
                }
            }
        }
        // A guest sees at most five replies, with tv_fiveComment shown. Once the user has logged
        // in and comes back, the hint is hidden and page 1 is fetched again with the full list.
        if (null != tv_fiveComment && tv_fiveComment.getVisibility() == View.VISIBLE && MainActivity.USER_ID != 0) {
            tv_fiveComment.setVisibility(View.GONE);
            if (commit_list == null) {
                commit_list = new ArrayList<>();
            }
            // The list is cleared first because getCommitListForFirst appends; otherwise the full
            // page would follow the five guest replies and repeat them.
            commit_list.clear();
            getCommitListForFirst(news_id, MainActivity.USER_ID, 1);
        }
        // Hides the share progress overlay, which can still be showing when the user comes back
        // from an external share app.
        if (null != loading_share_fl) {
            loading_share_fl.setVisibility(View.GONE);
        }
    }

    /**
     * Natural width of the lower follow button, set by toggleContent. refreshAtentionState slides
     * the follow row back by this amount and skips the slide while it is still zero.
     */
    private int measuredWidth;
    private TextView tv_fiveComment;
    private LinearLayout ll_atention;
    private LinearLayout ll_from;
    private RecyclerView commit_rv;
    private RecyclerView more_reply_rv;
    /**
     * The list handed to the adapter. Adapter positions index into it, so reply clicks read the
     * nickname and content from the same element the row shows. Both loaders only append, so
     * callers clear it before reloading page 1.
     */
    private List<PostDetailsReplyBean> commit_list = new ArrayList<>();
    private List<NewsDetailsComBean> more_reply_list = new ArrayList<>();
    private NewsCommitAdapter more_reply_rv_adapter;
    private TextView tv_time;
    private SmartRefreshLayout refresh_commit_list;
    private FirstChildAdapter firstChildAdapter;
    private PfmTextView shoot_topic_time;
    private PfrTextView shoot_kline_name_pf;
    private PfrTextView shoot_kline_share_pt;
    private PopupWindow shoot_kline_popup;
    private RelativeLayout shoot_kline_share_view;
    private ImageView shoot_kline_img_iv;
    private ImageView shoot_kline_cancel_share;
    private View shoot_kline_popup_view;
    private TextView loading_share_tv;
    private FrameLayout loading_share_fl;
    private PopupWindow shoot_style2_popup;
    /**
     * Last comment page requested. Load-more increments it before the request, and getCommitList
     * decrements it on an empty page or an error, so the next pull asks for the same page again.
     * For example, if page 3 comes back empty, the counter returns to 2.
     */
    private int currentCommentPage = 1;
    private String share_title;
    private View lineView;
    private ImageButton ib_playVoice;
    /**
     * At most one player exists. It is null whenever nothing is playing, and every stop path
     * releases it and sets it to null, so isPlaying is never called on a released player.
     */
    private MediaPlayer play_voice_mp;
    private long start_time;
    private long start_http_time;
    private final String TAG = "NewsDetailsFragment";
    private final String HTTP_TAG = "NewsDetailsFragment_https_tag";
    private final String FOLLOW_USER_URL = "users/follow";
    private TextView tv_load;
    /**
     * last_page from the most recent non-empty comment response; it starts at 1 and is only
     * written in getCommitList.
     */
    private int totalCommentSize = 1;
    /**
     * Set by refreshCommitList when 15 or more comments were loaded. getCommitList then puts the
     * reply just posted at position 0 of the reloaded list and scrolls to the comment area.
     */
    private boolean isAddNewestComment = false;
    /**
     * True after refreshCommitList, so the reload jumps to the bottom of the page; opening the
     * reply screen resets it to false.
     */
    private boolean isScroll = false;
    /**
     * The reply most recently handed to refreshCommitList; it is inserted at the top of the list
     * when isAddNewestComment is set.
     */
    private PostDetailsReplyBean postDetailsReplyBean;
    /**
     * Banner state used by getBanner: the container view, the current BannerView, and the
     * placement id it was created with.
     */
    ViewGroup bannerContainer;
    BannerView bv;
    String posId;
    /**
     * True until the body has been loaded once. Under FIRST_CACHE_THEN_REQUEST, onSuccess can run
     * twice, first for the cached copy and then for the network copy. This flag makes the second
     * pass refresh the header fields without reloading the web view.
     */
    private boolean web_content_add_cache = true;
    private LinearLayout ll_comment;
    private LinearLayout ll_collection;

    /**
     * Binds views and installs listeners. Handlers that need an account return early when
     * WholeUtils.NoLogin(this) reports true, as their inline comments state. The header handlers
     * read newsDetailsBean, which the detail callback fills.
     */
    private void initView(View view) {
        tv_fiveComment = view.findViewById(R.id.tv_fivecomment_news_details);
        ll_atention = view.findViewById(R.id.ll_atention_news_detail);
        tv_dynamic = view.findViewById(R.id.tv_dynamic_news_detail);
        tv_TopDynamic = view.findViewById(R.id.tv_dynamic_top_news_details);
        report_tv = view.findViewById(R.id.tv_report_first_tab_child);
        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        // Only runs the login check; after a successful login, onSupportVisible hides this hint
        // and loads the full first page.
        tv_fiveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
            }
        });
        ll_from = view.findViewById(R.id.ll_from_news_detail);
        // Opens the list this item came from: the flash tab for flash items, otherwise the news
        // category by name after popping back to the MainFragment child; either way this screen is
        // then popped. For news items the category jump needs newsDetailsBean, so before the
        // detail arrives the tap only pops.
        ll_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromSeven) {
                    findFragment(MainFragment.class).selectFourthFragment(1, "7x24");
                } else if (null != newsDetailsBean) {
                    popToChild(MainFragment.class, false);
                    findFragment(MainFragment.class).selectFourthFragment(1, newsDetailsBean.getCategory().getName());
                }
                pop();
            }
        });
        ll_collection = view.findViewById(R.id.ll_collection_news_details);
        // Favorites are offered only for news items; setWebContentData hides the control again for
        // flash items.
        if (isFromSeven) {
            ll_collection.setVisibility(View.GONE);
        }
        lineView = view.findViewById(R.id.line_fragment_news_details);
        refresh_commit_list = view.findViewById(R.id.srl_fragment_news_detail);
        // Pull-to-refresh and automatic load-more are both off, so only an explicit pull-up at the
        // end of the list triggers onLoadMore.
        refresh_commit_list.setEnableAutoLoadMore(false);
        refresh_commit_list.setEnableRefresh(false);
        content_wb = view.findViewById(R.id.news_details_content_wb);
        back_iv = view.findViewById(R.id.news_details_back_iv);
        share_iv = view.findViewById(R.id.news_details_share_iv);
        share_bt_iv = view.findViewById(R.id.share_iv);
        news_title_tv = view.findViewById(R.id.news_details_title_tv);
        commit_rv = view.findViewById(R.id.news_details_com_rv);
        collection_iv = view.findViewById(R.id.news_details_collection_iv);
        commit_tv = view.findViewById(R.id.news_details_commit_et);
        DensityUtil.setPingFangRegular(commit_tv, getContext());
        loading_fl = view.findViewById(R.id.spin_kit_loading_fl);
        loading_sk = view.findViewById(R.id.spin_kit_loading);
        tv_time = view.findViewById(R.id.news_details_time_tv);
        scrollView = view.findViewById(R.id.sv_news_detail);
        scrollView.setOnScrollChangeListener(this);
        iv_headTop = view.findViewById(R.id.iv_head_top_news_details);
        iv_head = view.findViewById(R.id.iv_head_news_detail);
        tv_atentionTop = view.findViewById(R.id.tv_atention_top_news_details);
        tv_atention = view.findViewById(R.id.tv_atentiontv_news_detail);
        tv_name = view.findViewById(R.id.tv_name_news_detail);
        tv_level = view.findViewById(R.id.tv_level_news_detail);
        tv_from = view.findViewById(R.id.tv_from_news_detail);
        tv_fromPath = view.findViewById(R.id.tv_frompath_news_detail);
        tv_favoriteNum = view.findViewById(R.id.tv_collection_num_first_tab_child);
        tv_newestTalk = view.findViewById(R.id.tv_talk_newest_news_detail);
        tv_load = view.findViewById(R.id.tv_load);
        ll_comment = view.findViewById(R.id.ll_topcomment_news_details);
        tv_noComment = view.findViewById(R.id.news_details_nocoms_tv);
        iv_star = view.findViewById(R.id.iv_star_news_detail);
        DensityUtil.setPingFangRegular(tv_noComment, _mActivity);
        // First stops any playing voice reply and resets the remembered play button. Guests never
        // load pages past the first response. finishLoadMore is called right away, so the footer
        // does not wait for the request to finish.
        refresh_commit_list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (null != play_voice_mp && play_voice_mp.isPlaying()) {//停止语音播放
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    if (null != ib_playVoice) {
                        ib_playVoice.setImageResource(R.mipmap.play_voice);
                    }
                    Log.i(TAG, ">>>>停止语音");
                }
                if (MainActivity.USER_ID != 0) {//没有登录不加载更多
                    getCommitList(news_id, MainActivity.USER_ID, ++currentCommentPage);
                }
                refresh_commit_list.finishLoadMore();
            }
        });
        // Opens the reply screen for a top-level reply (parent id 0), with type 3 for flash items
        // and 2 for news. The comment bar and replies to comments use the same type codes.
        tv_noComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    if (isFromSeven) {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 3));
                    } else {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 2));
                    }
                    isScroll = false;
                }
            }
        });
        // Retrying after a failed load sends the same request as onEnterAnimationEnd, so a cached
        // copy, if one exists, is shown first.
        tv_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        tv_TopDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
                start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
            }
        });
        // Top-bar follow button. It needs an author, refuses to follow oneself, marks the bean as
        // followed before sending the request (so onScrollChange shows the dynamic button), and
        // animates with showTopAnimal.
        tv_atentionTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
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
        });
        tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
                start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
            }
        });
        // Lower follow button. It makes the same checks as the top one, except that a missing
        // author returns silently, and it animates with toggleContent.
        tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
                if (newsDetailsBean.getUser_info() == null) {
                    return;
                }
                if (newsDetailsBean.getUser_info().getId() != MainActivity.USER_ID) {
                    toggleContent();//添加关注动画
                    setFocus(MainActivity.USER_ID, newsDetailsBean.getUser_info().getId());
                    newsDetailsBean.setIs_follow(1);
                } else {
                    Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The report screen receives the kind ("flash" or "news") and the record id.
        report_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
                start(ReportFragment.newInstance(isFromSeven ? "flash" : "news", news_id));
            }
        });
        back_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        share_bt_iv.setOnClickListener(this);
        collection_iv.setOnClickListener(this);
        commit_tv.setOnClickListener(this);
        DensityUtil.setPingFangMedium(news_title_tv, getContext());
    }


    /**
     * Requests the detail; type is "fast" for flash items and empty for news. Code 410 stops the
     * spinner and shows that the item was permanently deleted. Code 0 stores the bean and renders
     * it. Any other code leaves the loading state as it is. onCacheSuccess forwards to onSuccess,
     * so a cached copy takes the same path as the network copy.
     */
    private void getNewsDetailsFragment(int news_id, int user_id, String type) {
        // The cache key is per kind (news or flash) and id, and the mode is
        // FIRST_CACHE_THEN_REQUEST. A previously opened article renders from disk at once and is
        // then refreshed by the network result.
        // Only this request and the comment-list requests carry HTTP_TAG, so only they are
        // cancelled in onDestroyView.
        OkGo.<GankResponse<NewsDetailsData>>get("https://api.newsapp.example/" + NEWS_URL_END)
                .cacheKey("news_details_cache" + (isFromSeven ? "flash" : "") + String.valueOf(news_id))
                .tag(HTTP_TAG)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("news_id", news_id)
                .params("user_id", user_id)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackOtherCode<GankResponse<NewsDetailsData>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NewsDetailsData>> response) {
                        Log.i(TAG, ">onSuccess>>News_detail:" + String.valueOf(response.body()));
                        if (response.body().code == 410) {
                            loading_sk.getIndeterminateDrawable().stop();
                            tv_load.setText("资源已经不存在,被永久删除了");
                        } else if (response.body().code == 0) {
                            is_share = true;
                            newsDetailsBean = response.body().data;
                            share_title = newsDetailsBean.getTitle();
                            // Start mark for the render-time log in onPageFinished; network time
                            // is measured from the mark set in onStart.
                            start_time = System.currentTimeMillis();
                            Log.i(TAG, ">>>>网络请求耗时:" + (System.currentTimeMillis() - start_http_time));
                            setWebContentData();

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
                        onSuccess(response);
                    }


                    @Override
                    public void onError(Response<GankResponse<NewsDetailsData>> response) {
                        super.onError(response);
                        if (null != response.body()) {
                            Log.i(TAG, ">onError>>News_detail:" + response.body().code + ">msg" + response.body().msg);
                        }
                        // The failure text and retry prompt appear only while nothing has been
                        // rendered; after a cached copy was shown, a network error is only logged.
                        if (newsDetailsBean == null) {
                            loading_sk.getIndeterminateDrawable().stop();
                            tv_load.setText("加载失败，点击重试");
                        }
                    }
                });
    }

    private TextView tv_newestTalk;
    private TextView report_tv;

    /**
     * Wires the comment list. Nested scrolling is off, so the RecyclerView lays its rows out
     * inside the page's scroll view and moves with it instead of scrolling on its own. It requests
     * currentCommentPage, which is 1 on first entry.
     */
    private void setCommitListData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        commit_rv.setNestedScrollingEnabled(false);
        commit_rv.setLayoutManager(layoutManager);
        firstChildAdapter = new FirstChildAdapter(_mActivity);
        commit_rv.setAdapter(firstChildAdapter);
        getCommitListForFirst(news_id, MainActivity.USER_ID, currentCommentPage);
        firstChildAdapter.setOnItemClickInterface(new FirstChildAdapter.OnItemClickInterface() {

            @Override
            public void setOnItemClickListener(int parent_id, int position, int model) {
                // A reply quotes the tapped comment: its author's nickname and content are read
                // from commit_list at the adapter position, and parent_id is that comment's id.
                if (model == HEAD_MODEL) {//点击头像
                } else if (model == HEAD_CONTENT) {//点击回复评论
                    if (!WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                        if (isFromSeven) {
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, news_id,
                                    commit_list.get(position).getUser_info().getNickname(),
                                    commit_list.get(position).getContent(), 3));
                        } else {
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, news_id,
                                    commit_list.get(position).getUser_info().getNickname(),
                                    commit_list.get(position).getContent(), 2));
                        }
                        isScroll = false;
                    }
                } else if (model == HEAD_SUB) {//评论点赞
                    if (!WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                        // Marks the row as praised in the adapter before the request, so the row
                        // updates without waiting for the server.
                        firstChildAdapter.setSub(position);
                        SubCommit(MainActivity.USER_ID, news_id, parent_id);
                    }
                }
            }

            @Override
            public void setOnPlayVoice(String voice_url, int position, ImageButton ib_voice) {
                // Works as a toggle. If any voice is playing, it is stopped and released and the
                // tapped row is redrawn with the play icon; otherwise playback starts for the
                // tapped URL. The button is remembered so load-more and onDestroyView can reset
                // its icon.
                ib_playVoice = ib_voice;
                if (null != play_voice_mp && play_voice_mp.isPlaying()) {//停止语音播放
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    firstChildAdapter.notifyItemChanged(position);
                    Log.i(TAG, ">>>>停止语音");
                } else {//播放语音
                    playVoice(voice_url, position);
                    Log.i(TAG, ">>>>播放语音");
                }
            }

            @Override
            public void setOnCommentPraiseClick(int commentId) {
                // Opens the list of users who praised the comment with this id.
                if (WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    return;
                }
                start(PraiseListFragment.newInstance(commentId, true));
            }

            @Override
            public void setOnPicClick(String imgUrl, int position) {
                // Opens only the tapped picture in the viewer, starting at index 0 of a
                // one-element list.
                if (!WholeUtils.NoLogin(NewsDetailsFragmentForWebView.this)) {//判断是否登录
                    ArrayList<SeeBigPicBean> seeBigPicFragmentArrayList = new ArrayList<>();
                    seeBigPicFragmentArrayList.add(new SeeBigPicBean(imgUrl, position));
                    start(SeeBigPicFragment.newInstance(seeBigPicFragmentArrayList, 0));
                }
            }

            @Override
            public void setOnHeadViewClick(int id, int position) {
                start(FriendsFragment.newInstance(id));
            }

            @Override
            public void setOnFootViewClick() {
            }
        });
    }

    /**
     * Fills the screen from newsDetailsBean: avatars, follow state, favorite count and flag,
     * source label, author name and level, and time. The body is loaded into content_wb only on
     * the first call, guarded by web_content_add_cache, with one path for flash items and another
     * for news.
     */
    private void setWebContentData() {
        //头像
        if (newsDetailsBean.getUser_info() != null) {
            // Both avatars use a circle crop and show the default head while loading and on error.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
            Glide.with(_mActivity).load(newsDetailsBean.getUser_info().getAvatar()).apply(options).into(iv_headTop);
            Glide.with(_mActivity).load(newsDetailsBean.getUser_info().getAvatar()).apply(options).into(iv_head);
        }
        //是否关注了,未关注显示,已关注隐藏
        if (newsDetailsBean.getIs_follow() == 1) {//已关注
            // For a followed author the dynamic buttons are fully visible and the follow buttons
            // hidden. For an unfollowed author the dynamic buttons are made transparent and
            // unclickable rather than gone, so they keep their space and the follow animations can
            // fade them in. The top bar's visibility is left to onScrollChange.
            tv_dynamic.setAlpha(1f);
            tv_dynamic.setClickable(true);
            tv_atention.setVisibility(View.GONE);
            tv_TopDynamic.setAlpha(1f);
            tv_TopDynamic.setClickable(true);
            tv_atentionTop.setVisibility(View.GONE);
        } else {//未关注
            tv_TopDynamic.setAlpha(0f);
            tv_TopDynamic.setClickable(false);
            tv_dynamic.setAlpha(0f);
            tv_dynamic.setClickable(false);
            tv_atention.setVisibility(View.VISIBLE);
        }
        //收藏数设置
        if (newsDetailsBean.getFavorite() > 0) {
            // The count shows only when it is positive: 3 favorites show "3", and 0 hides the
            // label.
            tv_favoriteNum.setVisibility(View.VISIBLE);
            tv_favoriteNum.setText("" + newsDetailsBean.getFavorite());
        } else {
            tv_favoriteNum.setVisibility(View.GONE);
        }
        //是否收藏了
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
            if (null != newsDetailsBean.getCategory()) {
                tv_fromPath.setText("有料·" + newsDetailsBean.getCategory().getName());
            }
        }
        if (isFromSeven) {
            // Flash items have no separate title, so the title view is hidden and the body HTML is
            // shown as it is. This client only hides the loading overlay and measures commentTopY
            // with no added offset.
            if (web_content_add_cache) {
                web_content_add_cache = false;
                DensityUtil.setPingFangRegular(news_title_tv, _mActivity);
                news_title_tv.setVisibility(View.GONE);
                content_wb.setVisibility(View.VISIBLE);
                content_wb.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);
                content_wb.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);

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
        } else {//普通帖子
            news_title_tv.setText(newsDetailsBean.getTitle());
        }
        if (!isFromSeven) {
            if (web_content_add_cache) {
                web_content_add_cache = false;
                String url = "http://data.sharehost.example/index/share/index?model=news&id=" + news_id;
                // News items load with JavaScript on and automatic image loading off, so the text
                // lays out first; onPageFinished turns images back on.
                content_wb.getSettings().setJavaScriptEnabled(true);
                content_wb.getSettings().setLoadsImagesAutomatically(false);
                content_wb.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);
                content_wb.setCacheStrategy(WebViewCache.CacheStrategy.FORCE);
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The interface is registered as "imagelistner". The script that
                        // addImageClickListner injects calls window.imagelistner.openImage with
                        // the tapped image's src and an array of every img src on the page.
                        content_wb.addJavascriptInterface(new NewsDetailsFragmentForWebView.JavascriptInterface(_mActivity), "imagelistner");
                        content_wb.setWebViewClient(new WebViewClient() {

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
                                AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                                // isAdded guards against the delayed runnable firing after the
                                // fragment has left its activity, when getResources would throw.
                                // News items add the y600 dimension to the divider position.
                                if (commentTopY == 0 && isAdded()) {
                                    lineView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                commentTopY = lineView.getTop() + getResources().getDimensionPixelOffset(R.dimen.y600);
                                                Log.i(TAG, "scrollY==>" + commentTopY);
                                            }
                                        }
                                    }, 1000);
                                }
                                // Images are turned back on 40 ms after the page finishes, and
                                // network images are unblocked at the same moment. content_wb is
                                // checked again inside the runnable because onDestroyView may
                                // destroy and clear it during that delay.
                                if (content_wb != null) {
                                    //页面加载完成后再加载图片
                                    content_wb.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (content_wb != null && content_wb.getSettings() != null) {
                                                content_wb.getSettings().setLoadsImagesAutomatically(true);
                                                content_wb.setBlockNetworkImage(false);
                                            }
                                        }
                                    }, 40);

                                    Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
                                    // The click script is injected only now, when the document and
                                    // all its img elements exist.
                                    addImageClickListner();
                                }
                            }
                        });

                    }
                });

            }
        }
        if (newsDetailsBean.getUser_info() != null) {
            UserInfo userInf = newsDetailsBean.getUser_info();
            //用户名
            String nameStr = "";
            // Names longer than 8 characters are cut to their first 8 plus "...": a 10-character
            // name shows 8 characters and the ellipsis, and shorter names are shown whole.
            if (userInf.getNickname().length() > 8) {
                nameStr = userInf.getNickname().substring(0, 8) + "...";
            } else {
                nameStr = userInf.getNickname();
            }
            tv_name.setText(nameStr);
            //星星与等级
            WholeUtils.setUserLever(tv_level, userInf.getLevel(), iv_star);
        }
        //时间
        if (isFromSeven) {
            // Flash items carry create_time in seconds, multiplied by 1000 for Date, so 1500
            // becomes 1,500,000 ms before formatting as yyyy-MM-dd. News items show post_time as
            // sent, and the label keeps its old text when post_time is null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String hms = simpleDateFormat.format(new Date(Long.parseLong("" + newsDetailsBean.getCreate_time()) * 1000));
            tv_time.setText(hms);
        } else {
            if (null != newsDetailsBean.getPost_time()) {
                tv_time.setText(newsDetailsBean.getPost_time());
            }
        }
        if (isFromSeven) {
            ll_collection.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the body with JavaScript on and images loading normally, registers the image
     * interface, and on finish hides the loading overlay. It measures commentTopY without the y600
     * offset that setWebContentData adds.
     */
    private void loadingWebView() {
        content_wb.getSettings().setJavaScriptEnabled(true);
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                content_wb.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);
                content_wb.addJavascriptInterface(new NewsDetailsFragmentForWebView.JavascriptInterface(_mActivity), "imagelistner");
                content_wb.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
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
                        addImageClickListner();
                    }
                });
            }
        });
        Log.i(TAG, ">>>>加载耗时:" + (System.currentTimeMillis() - start_time));
    }

    /*
     * 图片宽度自适应
     */
    private String getNewContent(String htmltext) {

        // Parses the HTML with Jsoup and sets width="100%" and height="auto" on every img, so each
        // image scales to the page width and keeps its aspect ratio. The returned string is the
        // whole document, including the html, head and body elements that Jsoup adds around a
        // fragment.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");

        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * @desc 解析文章详情数据
     */
    private NewsDetailsBean getNewsDetailsContent(String json) {
        // Parses the JSON with Gson into NewsDetailsRootBean, logs the content, and returns its
        // data member.
        Gson gson = new Gson();
        NewsDetailsRootBean detailsRootBean = gson.fromJson(json, NewsDetailsRootBean.class);
        NewsDetailsBean newsDetailsBean = detailsRootBean.getData();
        Log.i(TAG, ">>>News_detail:" + newsDetailsBean.getContent());
        return newsDetailsBean;
    }

    /**
     * Handles the toolbar, avatars, comment bar and favorite icon. Share opens the link sheet only
     * after the detail has loaded and dims the window to alpha 0.3; the sheet's dismiss listener
     * sets it back to 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_iv:
            case R.id.news_details_share_iv:
                if (is_share) {
                    type_share = NORMAL_TYPE_SHARE;
                    WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                    lp.alpha = 0.3f;
                    _mActivity.getWindow().setAttributes(lp);
                    pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.news_details_back_iv:
                pop();
                break;
            case R.id.iv_head_top_news_details:
            case R.id.iv_head_news_detail:
                // Either avatar opens the author's profile; if there is no author, only a toast
                // appears.
                if (null == newsDetailsBean.getUser_info()) {
                    Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_LONG).show();
                    return;
                }
                start(FriendsFragment.newInstance(newsDetailsBean.getUser_info().getId()));
                break;
            case R.id.news_details_commit_et:
                if (!WholeUtils.NoLogin(this)) {//判断是否登录
                    if (isFromSeven) {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 3));
                    } else {
                        start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, news_id, 2));
                    }
                    isScroll = false;
                }
                break;
            case R.id.news_details_collection_iv:
                // The favorite toggles locally first, then CollectionNews is called with the same
                // arguments in both directions: type 3 for flash and 1 for news. The request
                // itself does not say whether this is an add or a remove.
                if (!WholeUtils.NoLogin(this) && null != newsDetailsBean) {//判断是否登录
                    if (is_collection) {
                        is_collection = false;
                        // The count never drops below zero: 1 becomes 0 and the label is hidden,
                        // and 0 stays 0.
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
        }
    }

    /**
     * @desc 解析更多回复
     */
    private NewsMoreReplyRootBean getMoreReply(String json) {
        // Parses the JSON with Gson into NewsMoreReplyRootBean and returns it as is.
        Gson gson = new Gson();
        NewsMoreReplyRootBean newsMoreReplyRootBean = gson.fromJson(json, NewsMoreReplyRootBean.class);
        return newsMoreReplyRootBean;
    }


    /**
     * @desc 收藏或取消收藏
     */
    private void CollectionNews(int user_id, int news_id, int type) {
        // Posts the favorite change. The toast depends on whether the response body contains the
        // Chinese word for success; any other body gets the removal toast.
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
     * @desc 评论点赞
     */
    private void SubCommit(int user_id, int news_id, int comment_id) {
        // Posts a praise for one comment. The response is only logged, since the adapter already
        // shows the change.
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
     * Stores the opener's source code in the static field that refreshCommentNum reads.
     */
    public static void setNewsFromTyp(int fromTyp) {
        fromType = fromTyp;
    }

    /**
     * Sends the loaded reply count plus one to the list screen the user came from, as chosen by
     * fromType. For example, a detail with 7 replies opened from the home feed gives
     * FirstTabFragment the value 8. Each branch first checks that the target fragment can be
     * found.
     */
    private void refreshCommentNum() {
        //按进入来源刷新对应界面的评论数
        if (fromType == FROM_HOME) {//主页评论
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_MARKET) {//行情评论
            if (findFragment(SecondTabFragmentChild.class) != null) {
            }
        } else if (fromType == FROM_HOME_NOHEAD) {//主页评论
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_FAVARITE) {//收藏评论
            if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class) != null)
                findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoriteNews.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_NEWS) {//资讯评论
            if (findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class) != null)
                findFragment(MainFragment.class).findChildFragment(FourthTabFragment.class).refreshChildCommenNum(newsDetailsBean.getReply() + 1);
        } else if (fromType == FROM_SEARCH_RESULT) {//搜索结果评论
            if (findFragment(SearchResultFragment.class) != null)
                findFragment(SearchResultFragment.class).refreshCommentNum(newsDetailsBean.getReply() + 1);
        }
    }

    /**
     * @desc 回复评论
     */
    private void ReplyCommit(int user_id, int news_id, int parent_id, String content) {
        // Posts a reply with the given parent id and shows a success or failure toast; on success
        // it also updates the comment count on the origin list.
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


    /**
     * While the banner container is at least partly on screen, each scroll event reloads the
     * banner ad; the compact author header is then toggled on the main thread through a posted
     * runnable.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (checkIsVisible(_mActivity, bannerContainer)) {
            Log.i(TAG, "AD_DEMO>onScrolled>>>bannerContainer可见");
            getBanner().loadAD();
        }
        iv_head.post(new Runnable() {
            @Override
            public void run() {
                // ratio = max((316 - scrollY) / 316, 0), and the compact header shows when 1 -
                // ratio is at least 0.801199, that is from a scrollY of about 253 px. For example,
                // scrollY 200 gives 0.63 and hides it, while 260 gives 0.82 and shows it.
                float headerBarOffsetY = 316.0f;
                float ratio = Math.max((headerBarOffsetY - scrollY) / headerBarOffsetY, 0);
                if (1 - ratio >= 0.801199) {
                    iv_headTop.setVisibility(View.VISIBLE);
                    if (null != newsDetailsBean) {
                        // In the compact header, a followed author gets the dynamic button; an
                        // unfollowed author gets the follow button, with the dynamic button
                        // transparent and unclickable.
                        if (newsDetailsBean.getIs_follow() == 1) {
                            tv_TopDynamic.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(1);
                            tv_TopDynamic.setClickable(true);
                        } else {
                            tv_atentionTop.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(0f);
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

    //关注作者
    private void setFocus(int user_id, int target_uid) {
        // Posts a follow of target_uid; on success the main screen refreshes the logged-in user's
        // info. Errors are not handled here, so the local follow state set by the caller stays.
        OkGo.<String>post("https://api.newsapp.example/" + FOLLOW_USER_URL)
                .params("user_id", user_id)
                .params("target_uid", target_uid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setFocus:" + response.body());
                        if (findFragment(MainFragment.class) != null) {//刷新用户信息
                            findFragment(MainFragment.class).refreshLoginInfo();
                        }
                    }
                });
    }

    /**
     * 判断应用是否已安装
     *
     * @param context
     * @param packageName 包名
     */
    public boolean isAvilible(Context context, String packageName) {
        // Scans every installed package and compares names ignoring case, returning true on the
        // first match and false if none matches.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 分享文本到指定应用
     *
     * @param packgeName
     * @param content
     */
    public void share(String packgeName, String content) {
        // Sends plain text to one app by package name; if that app is not found, only a toast
        // appears.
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
     * Releases any previous player before creating a new one, so only one exists. Preparation runs
     * asynchronously and playback starts in onPrepared. On completion the player is released and
     * the row redrawn to restore its icon. Any exception, such as a bad URL passed to
     * setDataSource, shows a failure toast.
     */
    private void playVoice(String voice_url, final int position) {
        try {
            if (null != play_voice_mp) {
                play_voice_mp.release();
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//异步prepare完成监听
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成监听
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (null != play_voice_mp) {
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
     * Loads one comment page without caching. An empty or missing page means there are no more
     * comments, so the page counter steps back. Otherwise the page is appended and handed to the
     * adapter, the list is shown and the empty prompt hidden, and the view scrolls to the bottom
     * after a new reply, or to the comment area when the newest reply was inserted.
     */
    private void getCommitList(int news_id, int user_id, final int page) {
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + COMMIT_URL)
                .tag(HTTP_TAG)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {

                        Log.i(TAG, ">>>>>>onSuccess:" + response.body().data.getLast_page() + ">>current_page:" + currentCommentPage);
                        if (response.body().data.getData() == null || response.body().data.getData().size() == 0) {
                            currentCommentPage--;

                        } else {
                            totalCommentSize = response.body().data.getLast_page();
                            // The newest reply is inserted only when the list is empty, which is
                            // the reload that refreshCommitList starts after clearing. So it is
                            // added once and stays at position 0, ahead of page 1.
                            List<PostDetailsReplyBean> newcommit_list = response.body().data.getData();
                            //添加最新发布的数据
                            if (isAddNewestComment && commit_list.size() == 0) {//添加最新数据
                                if (null != postDetailsReplyBean) {//添加回复后拿到的最新回复
                                    commit_list.add(0, postDetailsReplyBean);
                                }

                            }
                            commit_list.addAll(newcommit_list);
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                            //滑动到最底部
                            if (isScroll) {
                                scrollToBottom();
                            } else {
                                if (isAddNewestComment) {//评论顶上来
                                    scrollToNewComm();
                                }
                            }
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        // A failed request also steps the page back, so the next pull retries the
                        // same page.
                        currentCommentPage--;
                    }
                });
    }

    /**
     * Loads the first comment page without caching. Guests see at most the first five replies plus
     * the five-reply hint: 12 results show 5, and 3 results show all 3. Signed-in users get the
     * whole page. An empty page shows the prompt text for the current login state.
     */
    private void getCommitListForFirst(int news_id, int user_id, final int page) {
        //未登录只显示5条精彩回复
        Log.i(TAG, "COMMIT_URL=" + COMMIT_URL);
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.newsapp.example/" + COMMIT_URL)
                .tag(HTTP_TAG)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("news_id", news_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                        Log.i(TAG, ">>getCommitListForFirst>>>>onSuccess:" + response.body().data.getLast_page() + ">>current_page:" + currentCommentPage + ">>" + web_content_add_cache);
                        if (response.body().data.getData() == null || response.body().data.getData().size() == 0) {
                            tv_noComment.setVisibility(View.VISIBLE);
                            if (MainActivity.USER_ID == 0) {
                                tv_noComment.setText("快速登录后查看精彩回复");
                            } else {
                                tv_noComment.setText("暂无回帖，点击抢沙发");
                            }
                        } else {
                            ll_comment.setVisibility(View.VISIBLE);
                            tv_noComment.setVisibility(View.GONE);
                            if (MainActivity.USER_ID == 0) {//未登录
                                tv_fiveComment.setVisibility(View.VISIBLE);
                                //精彩回复
                                if (response.body().data.getData().size() > 5) {//选择前5条
                                    for (int i = 0; i < 5; i++) {
                                        commit_list.add(response.body().data.getData().get(i));
                                    }
                                } else {
                                    commit_list.addAll(response.body().data.getData());
                                }
                            } else {//已登录
                                tv_fiveComment.setVisibility(View.GONE);
                                //设置所有数据
                                commit_list.addAll(response.body().data.getData());
                            }
                            //设置适配器
                            firstChildAdapter.setPostDetailsReplyBeen(commit_list, isAddNewestComment);
                        }
                    }

                });

    }

    /**
     * 发表评论后刷新评论列表
     *
     * @param postDetailsReplyBean 评论
     */
    public void refreshCommitList(PostDetailsReplyBean postDetailsReplyBean) {
        // Called with the reply just posted. It turns on the scroll to the bottom, stores the
        // reply and updates the origin count; if 15 or more comments were already loaded, the
        // reply is also inserted at the top of the reloaded list. The list is then cleared and
        // page 1 requested again, and currentCommentPage is reset so load-more continues from page
        // 2.
        isScroll = true;
        this.postDetailsReplyBean = postDetailsReplyBean;
        refreshCommentNum();
        //加载远程数据
        if (commit_list.size() >= 15) {
            isAddNewestComment = true;
        }
        commit_list.clear();
        getCommitList(news_id, MainActivity.USER_ID, 1);
        currentCommentPage = 1;

    }

    /**
     * fullScroll with FOCUS_DOWN moves to the end of the page, below the last loaded comment.
     */
    public void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Scrolls to commentTopY plus the y800 dimension; while commentTopY is unmeasured, the target
     * is the dimension alone.
     */
    public void scrollToNewComm() {
        scrollView.scrollTo(0, commentTopY + getResources().getDimensionPixelOffset(R.dimen.y800));
    }

    /**
     * Stops and releases the player and resets its button. It destroys and clears the web view, so
     * delayed runnables that check content_wb skip their work. It destroys the banner and cancels
     * every HTTP_TAG request, so their callbacks do not write to the views of a destroyed screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        // The source type holds while this screen is open; an opener that sets none gets the home.
        fromType = FROM_HOME;
        if (null != play_voice_mp) {//停止语音播放
            if (play_voice_mp.isPlaying()) {
                play_voice_mp.stop();
            }
            play_voice_mp.release();
            play_voice_mp = null;
            if (null != ib_playVoice) {
                ib_playVoice.setImageResource(R.mipmap.play_voice);
            }
            Log.i(TAG, ">>>>停止语音");
        }
        if (null != content_wb) {
            content_wb.destroy();
            content_wb = null;
        }

        getBanner().destroy();
        OkGo.getInstance().cancelTag(HTTP_TAG);
        Log.i(TAG, "生命周期+onDestroy" + getClass().getName());
    }

    //注入js函数监听
    private void addImageClickListner() {
        // 遍历所有的img节点，添加onclick函数，点击图片时调用本地java接口并传递图片url和全部图片地址
        content_wb.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");  " +
                "var array=new Array();  " +
                "for(var j=0;j<objs.length;j++){ " +
                "array[j]=objs[j].src; " +
                "}" +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()" +
                "      {" +
                "          window.imagelistner.openImage(this.src,array);" +
                "      }" +
                "  }" +
                "})()");
    }


    /**
     * The script text saves each image's real source in href, replaces src with the bundled
     * placeholder (the same file shouldInterceptRequest serves from assets), and restores the real
     * source when the image is tapped.
     */
    private void addLazy() {
        String lazy_img = "\"<script type=\\\"text/javascript\\\">\" +\n" +
                "                          \"(function (){\"+\n" +
                "                              \"var imageList = document.getElementsByTagName(\\\"img\\\");\"+\n" +
                "                             \"for(var i=0; i<imageList.length; i++){\"+\n" +
                "                                  \"var image = imageList[i];\"+\n" +
                "                                  \"image.href = image.src;\"+\n" +
                "                                  \"image.src = \\\"content://com.brinevex.luncha_android/res/load_default_banner.png\\\";\"+\n" +
                "                                  \"image.alt = \\\"点击加载图片\\\";\"+\n" +
                "                                 \"image.onclick = function(){\"+\n" +
                "                                     \"this.src = this.href;\" +\n" +
                "                                     \"return false;\"+\n" +
                "                                 \"}\"+\n" +
                "                             \"}\"+\n" +
                "                         \"}());\"+\n" +
                "                     \"</script>\"";


        content_wb.loadUrl(lazy_img);

    }

    /**
     * Renders HTML into a TextView through HtmlText, with clickable links. Images load through
     * Glide: a failed load reports failure and is retried once, and a successful retry then
     * delivers the bitmap. Image width is capped at getTextWidth, and an image tap opens the
     * viewer over every image in the text.
     */
    private void LoadingWebView(TextView textView, String sample) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText
                .from(sample)
                .setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(final String url, final Callback callback) {
                        //加载图片
                        Glide.with(_mActivity).asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {//加载图片成功

                                        callback.onLoadComplete(resource);
                                        Log.i(TAG, ">img>>onResourceReady:" + url);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {//加载图片失败后重试一次
                                        super.onLoadFailed(errorDrawable);
                                        callback.onLoadFailed();
                                        Glide.with(_mActivity).asBitmap()
                                                .load(url)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {//加载图片成功

                                                        callback.onLoadComplete(resource);
                                                        Log.i(TAG, ">img>>onResourceReady:" + url);
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {//加载图片失败
                                                        super.onLoadFailed(errorDrawable);
                                                        callback.onLoadFailed();
                                                        Log.i(TAG, ">img>>onLoadFailed:" + url);
                                                    }
                                                });

                                        Log.i(TAG, ">img>>onLoadFailed:" + url);
                                    }
                                })
                        ;
                    }

                    @Override
                    public Drawable getDefaultDrawable() {//默认
                        return ContextCompat.getDrawable(_mActivity, R.drawable.load_default_banner);
                    }

                    @Override
                    public Drawable getErrorDrawable() {//加载失败

                        Log.i(TAG, ">>img>getErrorDrawable:");
                        return ContextCompat.getDrawable(_mActivity, R.drawable.load_default_banner);
                    }

                    @Override
                    public int getMaxWidth() {
                        return getTextWidth(textView);
                    }

                    @Override
                    public boolean fitWidth() {

                        return true;
                    }
                })
                .setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onImageClick(Context context, List<String> imageUrlList, int position) {
                        //图片点击回调,跳转大图浏览
                        ArrayList<SeeBigPicBean> seeBigPicBeanArrayList = new ArrayList<>();
                        //数据整理
                        for (int i = 0; i < imageUrlList.size(); i++) {
                            seeBigPicBeanArrayList.add(new SeeBigPicBean(imageUrlList.get(i), i));
                        }
                        start(SeeBigPicFragment.newInstance(seeBigPicBeanArrayList, position));
                    }

                    @Override
                    public void onLinkClick(Context context, String url) {
                        // A link tap shows the URL in a toast and then opens it with ACTION_VIEW;
                        // an exception, such as no app to handle the link, is only printed.
                        Toast.makeText(context, "url click: " + url, Toast.LENGTH_SHORT).show();
                        //打开链接
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .into(textView, getTextWidth(textView));
    }

    /**
     * Reads the raw resource line by line and appends a newline after each line, so a non-empty
     * result always ends with one; returns null on an IOException.
     */
    private String getSample() {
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

    /**
     * Screen width minus the view's horizontal padding: 1080 px with 24 px on each side gives
     * 1032. Returns -1 when the fragment is not attached, since getResources would fail then.
     */
    private int getTextWidth(TextView textView) {
        if (!isAdded()) {
            return -1;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - textView.getPaddingLeft() - textView.getPaddingRight();
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the follow button reports its natural width even
     * before layout. The whole follow row then slides right by that width over 300 ms, pushing the
     * follow button out, while the dynamic button fades in. The follow button is disabled during
     * the slide, and the dynamic buttons become clickable when it ends.
     */
    private void toggleContent() {
        tv_atention.measure(0, 0);
        measuredWidth = tv_atention.getMeasuredWidth();
        Log.i(TAG, "measuredWidth=" + measuredWidth);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(ll_atention, "translationX", 0, (float) measuredWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i(TAG, "translationXAnimator,onAnimationStart");
                tv_atention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i(TAG, "translationXAnimator,onAnimationEnd");
                tv_atention.setClickable(true);
                tv_dynamic.setClickable(true);
                tv_TopDynamic.setAlpha(1f);
                tv_TopDynamic.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tv_dynamic, "alpha", 0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i(TAG, "alphaAnimator,onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i(TAG, "alphaAnimator,onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }

    /**
     * Natural width of the top follow button, set by showTopAnimal and used by
     * refreshAtentionState to slide it back; zero means it was never measured.
     */
    private int measuredTopWidth = 0;

    /**
     * Top-bar version of toggleContent: slides the top follow button right by its own width while
     * fading the top dynamic button in. When the slide ends, both follow buttons are hidden and
     * the lower dynamic button becomes visible and clickable, so the two headers agree.
     */
    private void showTopAnimal() {
        tv_atentionTop.measure(0, 0);
        measuredTopWidth = tv_atentionTop.getMeasuredWidth();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(tv_atentionTop, "translationX", 0, (float) measuredTopWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i(TAG, "translationXAnimator,onAnimationStart");
                tv_atentionTop.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i(TAG, "translationXAnimator,onAnimationEnd");
                tv_TopDynamic.setClickable(true);
                tv_dynamic.setAlpha(1f);
                tv_dynamic.setClickable(true);
                tv_atentionTop.setVisibility(View.GONE);
                tv_atention.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tv_TopDynamic, "alpha", 0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i(TAG, "alphaAnimator,onAnimationStart");
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i(TAG, "alphaAnimator,onAnimationEnd");
                tv_TopDynamic.setAlpha(1f);
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }

    //关注或者取消关注状态改变
    public void refreshAtentionState(int isAtention) {
        // Applies a follow state decided elsewhere, 1 meaning followed. Followed hides both follow
        // buttons and shows the dynamic ones. Not followed shows the lower follow button and makes
        // the lower dynamic button transparent. It switches the top bar back only if its dynamic
        // button is currently showing, and slides each row in from the left by its measured width,
        // skipping a row whose width is still zero.
        if (newsDetailsBean != null) {
            newsDetailsBean.setIs_follow(isAtention);
        }
        Log.i(TAG, "isAtention=" + isAtention + ";measuredWidth=" + measuredWidth + ";measuredTopWidth=" + measuredTopWidth);
        if (isAtention == 1) {//关注了,可以点击动态
            if (tv_atentionTop.getVisibility() == View.VISIBLE) {
                tv_atentionTop.setVisibility(View.GONE);
                tv_TopDynamic.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(1f);
            }
            tv_dynamic.setAlpha(1f);
            tv_atention.setVisibility(View.GONE);


        } else {//未关注
            tv_atention.setVisibility(View.VISIBLE);
            tv_dynamic.setAlpha(0f);
            if (tv_TopDynamic.getVisibility() == View.VISIBLE && tv_TopDynamic.getAlpha() == 1) {//如果这个可见
                tv_atentionTop.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(0f);
            }
            if (measuredWidth != 0) {
                ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(ll_atention, "translationX", -(float) measuredWidth, 0);
                translationXAnimator.setDuration(300);
                translationXAnimator.start();
            }
            if (measuredTopWidth != 0) {
                ObjectAnimator translationTopXAnimator = ObjectAnimator.ofFloat(tv_atentionTop, "translationX", -(float) measuredTopWidth, 0);
                translationTopXAnimator.setDuration(300);
                translationTopXAnimator.start();
            }
        }
    }

    /**
     * 生成预览图片
     */
    public String getBitmapUrl(Bitmap bitmap) {

        // Writes the bitmap as PNG into the app's external "shoot" folder, under a name that
        // starts with the current milliseconds, and returns the path, or null if writing fails.
        // PNG is lossless, so the quality value 100 does not change the result.
        String path = _mActivity.getExternalFilesDir("shoot").getPath() + "/"
                + System.currentTimeMillis() + "kline_preview.png";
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
     * 调用以获取bitmap
     *
     * @param v
     * @return
     */
    public Bitmap createViewBitmap(View v) {
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        // Draws the view into a new ARGB_8888 bitmap of the view's current laid-out size, so the
        // view must already have a non-zero width and height.
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * @param scrollView
     * @return 生成bitmap
     */
    public Bitmap getBitmapByView(SpringScrollView scrollView) {
        // The height is the sum of the direct children's heights, which covers the whole
        // scrollable content rather than only the visible part. RGB_565 uses 2 bytes per pixel
        // instead of 4 and drops alpha, so a 1080 by 3000 px capture takes about 6.5 MB.
        int h = 0;
        Bitmap bitmap = null;
        long start_time = System.currentTimeMillis();
        // 获取scrollview实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Log.i(TAG, ">>>截屏高度：" + h);
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        Log.i(TAG, ">>>截屏生成耗时：" + (System.currentTimeMillis() - start_time));
        return bitmap;
    }

    /**
     * 加载本地图片并压缩
     *
     * @param file 文件地址
     */
    private Bitmap sendCompressPicture(File file) {
        // Compresses the file to at most 640 by 480 px as JPEG at quality 50, writes the result
        // into the app's external "compress" folder, and returns the decoded bitmap, or null on an
        // IOException. The public pictures path is built only for the log line.
        Bitmap compressedImage = null;
        try {
            // 获取文件夹路径
            String path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            compressedImage = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(50)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)//压缩生成本地文件,并获取bitmap （文件路径为本地文件）
                    .setDestinationDirectoryPath(path)
                    .compressToBitmap(file);
            Log.i(TAG, ">>>path:" + Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + "\n"
                    + path);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImage;
    }

    /*
     * save bitmap
     */
    public String saveToPhone(Bitmap bitmap) {
        // Creates the ShootImage folder at the root of external storage if it is missing (one
        // level only) and writes a PNG named by the current milliseconds. It then recycles the
        // bitmap, so callers must not use it afterwards, and asks the media scanner to index the
        // file. Returns the path, or null if writing fails.
        File newDir = new File(Environment.getExternalStorageDirectory(), "ShootImage");
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        String path = newDir.getPath() + "/" + System.currentTimeMillis() + "shoot.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "生成预览图片成功：" + path);
            Log.i(TAG, ">>截屏保存生成耗时2：" + (System.currentTimeMillis() - start_time));
            bitmap.recycle();
            updatePhotoMedia(new File(path), _mActivity);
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


    //更新媒体库
    private void updatePhotoMedia(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }


    /**
     * isRead_story records whether write permission was granted at the last check, and
     * isChange_reade_story records that a permission request was shown.
     */
    private boolean save_image_toLocal = true;
    private boolean isRead_story;
    private boolean isChange_reade_story;

    /**
     * Refreshes isRead_story from the current write-permission state without asking the user.
     */
    public void verifyStoragePermissionsResult(Activity activity) {
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {//已允许
                isRead_story = true;
            } else {//未允许
                isRead_story = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When write permission is missing, it starts the system request, which answers
     * asynchronously. isRead_story therefore stays false for the tap that asked, and the user must
     * tap save again after granting.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {//允许
                isRead_story = true;
            } else {
                isRead_story = false;
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                isChange_reade_story = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screenshot-card popup once per screen: a card with title, date, body web view and
     * QR code, plus buttons to save or share the captured card. Dismissing it restores the window
     * alpha that showShootStyle2Pop lowered.
     */
    private void initShootStyle2() {
        View view = _mActivity.getLayoutInflater().inflate(R.layout.pop_shoot_new_style2, null, false);
        shoot_style2_popup = new PopupWindow(view);

        shoot_style2_popup.setWidth(ListPopupWindow.MATCH_PARENT);
        shoot_style2_popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        shoot_style2_popup.setFocusable(true);
        shoot_style2_popup.setTouchable(true);
        shoot_style2_popup.setOutsideTouchable(false);
        shoot_style2_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_style2_popup.setContentView(view);
        // With clipping off, the card may extend past the screen edges instead of being pushed
        // back inside them.
        shoot_style2_popup.setClippingEnabled(false);
        shoot_style2_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        shoot_date = view.findViewById(R.id.shoot_date_pf);
        // The date is stamped when the popup is built, which is when the screen opens, not when
        // the card is shared.
        shoot_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        shoot_title = view.findViewById(R.id.shoot_title_pf);
        shoot_post_content = view.findViewById(R.id.shoot_content_pf);
        // The body web view is capped at 800 dp, which bounds the card's height and with it the
        // height of the captured image.
        shoot_post_content.setMaxHeight(DensityUtil.dip2px(_mActivity, 800));
        shoot_content = view.findViewById(R.id.shoot_content_sp);
        shoot_code_iv = view.findViewById(R.id.shoot_code_img);
        loading_share_fl = view.findViewById(R.id.loading_fl);
        loading_share_tv = view.findViewById(R.id.loading_tv);
        //分享到微信
        share_to_wechat = view.findViewById(R.id.ll_weixin_pop_share);
        //分享到微信朋友圈
        share_to_frindes = view.findViewById(R.id.ll_weixin_friends_pop_share);
        //分享到qq
        share_to_qq = view.findViewById(R.id.ll_qq_pop_share);
        //分享到微博
        share_to_sina = view.findViewById(R.id.ll_weibo_pop_share);
        //保存到本地
        share_save = view.findViewById(R.id.ll_save_pop_share);
        //取消
        share_cancel = view.findViewById(R.id.tv_cancle_pop_share);
        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot_style2_popup.dismiss();
            }
        });
        //保存到本地
        share_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs only when permission is already granted. The capture and write
                // happen in SaveShootTask on the serial executor, so repeated taps queue one after
                // another instead of running in parallel.
                verifyStoragePermissions(_mActivity);
                if (isRead_story) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在保存");
                    SaveShootTask saveShootTask = new SaveShootTask();
                    saveShootTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, shoot_content);
                    save_image_toLocal = false;
                }
            }
        });

        //微信点击
        share_to_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//判断是否有微信客户端
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (wechat.isClientValid()) {//如果确定已经安装了微信客户端,
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    // The first WeChat share captures and compresses in the background through
                    // ShareToWeChatTask; later shares send the cached bitmap directly.
                    if (null == share_bitmap_style2) {
                        ShareToWeChatTask shareToWeChatTask = new ShareToWeChatTask();//截图压缩后分享
                        shareToWeChatTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, shoot_content);
                    } else {
                        sharePhotoToWX(share_bitmap_style2, share_title, false);
                    }

                } else {//没有微信客户端
                    Toast.makeText(_mActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //微信朋友圈
        share_to_frindes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (wechat.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    // Moments, QQ and Weibo capture, write and compress synchronously on first
                    // use, then cache the result in share_bitmap_style2 for later shares.
                    if (null == share_bitmap_style2) {
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    sharePhotoToWX(share_bitmap_style2, share_title, true);
                } else {
                    Toast.makeText(_mActivity, "你未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //qq点击
        share_to_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (null == share_bitmap_style2) {
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    shareToQQ(share_bitmap_style2, share_title);
                } else {
                    Toast.makeText(_mActivity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long start_time = System.currentTimeMillis();
                loading_share_fl.setVisibility(View.VISIBLE);
                loading_share_tv.setText("正在分享");
                if (null == share_bitmap_style2) {
                    share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                }
                shareToWeibo(share_bitmap_style2, share_title);
                Log.i(TAG, ">sina>>分享耗时:" + (System.currentTimeMillis() - start_time));
            }
        });

    }

    /**
     * Builds the full-screen chart-card popup: its share button captures the card into
     * share_bitmap and opens the link sheet, its cancel button closes it, and dismissing restores
     * the window alpha.
     */
    private void initShootKlinePopup() {
        // 引入窗口配置文件
        shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_topic_shoot,
                null, false);
        // 创建PopupWindow对象
        shoot_kline_popup = new PopupWindow(_mActivity);
        shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setFocusable(true);
        //设置点击窗口外边窗口消失
        shoot_kline_popup.setOutsideTouchable(true);
        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_kline_popup.setContentView(shoot_kline_popup_view);

        shoot_kline_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_name_pf = shoot_kline_popup_view.findViewById(R.id.shoot_kline_name_pt);
        shoot_kline_share_view = shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);
        shoot_topic_time = shoot_kline_popup_view.findViewById(R.id.shoot_topic_time);
        SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        shoot_topic_time.setText(longTimeFormat.format(System.currentTimeMillis()));
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        shoot_kline_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        shoot_kline_share_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start_time = System.currentTimeMillis();
                share_bitmap = createViewBitmap(shoot_kline_share_view);
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
        shoot_kline_cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot_kline_popup.dismiss();
            }
        });
    }

    private PopupWindow pop_share;

    /**
     * Builds the bottom share sheet. WeChat, Moments, QQ and Weibo send the title, the cover and a
     * link built from WholeUtils.rootUrl, the model, the id and the user id; copy link puts the
     * same link on the clipboard; the last item opens the screenshot card. For model news, id 42
     * and user 7, the link is rootUrl followed by "news&id=42&user_id=7".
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
            public void onClick(View v) {
                // WeChat is detected by package name. If it is missing, this button does nothing,
                // and any exception from the share is swallowed.
                boolean avilible = isAvilible(activity, "com.tencent.mm");

                try {
                    if (avilible) {
                        if (newsDetailsBean != null) {
                            String s = isFromSeven ? "flash" : "news";
                            sharePhotoToWX(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s, false);
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }


                    }
                } catch (Exception e) {
                }
            }
        });
        //微信朋友圈
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mm")) {
                    try {
                        if (newsDetailsBean != null) {
                            String s = isFromSeven ? "flash" : "news";
                            sharePhotoToWX(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s, true);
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
        //qq点击
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mobileqq")) {
                    if (newsDetailsBean != null) {
                        String s = isFromSeven ? "flash" : "news";
                        shareToQQ(newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s);
                    }
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //微博点击
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsDetailsBean != null) {
                    String s = isFromSeven ? "flash" : "news";
                    shareToWeibo(_mActivity, newsDetailsBean.getCover(), newsDetailsBean.getTitle(), newsDetailsBean.getId(), s);
                }
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        ll_copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String s = isFromSeven ? "flash" : "news";
                // Copy link reads newsDetailsBean directly; the toolbar opens this sheet only once
                // is_share is true, and by then newsDetailsBean has been set.
                ClipData clipData = ClipData.newPlainText("Label", WholeUtils.rootUrl + s + "&id=" + newsDetailsBean.getId() + "&user_id=" + MainActivity.USER_ID);
                cm.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                pop_share.dismiss();
            }
        });
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_share.dismiss();
                // Switches to the card share: records SHOOT_TYPE_SHARE, fills the card's title and
                // body from the loaded detail, and shows the card popup.
                type_share = SHOOT_TYPE_SHARE;
                createViewBitmap(_mActivity.getWindow().getDecorView());
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));
                shoot_title.setText(newsDetailsBean.getTitle());
                if (null != newsDetailsBean.getTitle()) {
                    shoot_title.setText(newsDetailsBean.getTitle());
                }
                shoot_post_content.loadDataWithBaseURL(null, newsDetailsBean.getContent(), "text/html", "utf-8", null);
                showShootStyle2Pop();
            }
        });


        //取消分享
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the sheet also closes the chart-card popup if it is open, and restores full
        // window opacity.
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shoot_kline_popup != null && shoot_kline_popup.isShowing()) {
                    shoot_kline_popup.dismiss();
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;//0.0-1.0
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Shares a bitmap as an image to a WeChat chat or, when isCicle is true, to Moments. The
     * progress overlay is hidden on completion, error and cancel alike.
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
        wechat.setPlatformActionListener(new PlatformActionListener() {//分享结果监听
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }
        });
        wechat.share(params);

    }

    /**
     * QQ image sharing takes a file path, so the bitmap is first written as PNG by getBitmapUrl;
     * the overlay is hidden on every outcome.
     */
    public void shareToQQ(Bitmap bitmapStr, String title) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {//分享结果监听
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (null != loading_share_fl) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }
        });
        qq.share(sp);
    }

    /**
     * Hands the title and bitmap to SinaUtils for a Weibo image-and-text post.
     */
    public void shareToWeibo(Bitmap bitmapStr, String title) {
        SinaUtils.getInstance(_mActivity).sendImageText(title, bitmapStr);
    }


    /**
     * Shares a link card to a WeChat chat or to Moments. A null or empty cover falls back to the
     * site's default icon, and the cover is fetched with Glide and set as image data in its ready
     * callback. Model "fast" is rewritten to "flash" before the link is built, and a completed
     * share is reported through shareCallBack with platform "wechat".
     */
    public void sharePhotoToWX(Context context, String bitmapStr, String title, final int topicId, String model, boolean isCicle) {
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        if (bitmapStr == null || "".equals(bitmapStr)) {//没有封面时使用默认图标
            bitmapStr = "https://www.newsapp.example/favicon.png";
        }

        //网络加载封面图
        Glide.with(context).asBitmap().load(bitmapStr)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {//加载图片成功
                        params.setImageData(resource);
                    }
                });


        if (model.equals("fast")) {//快讯对应flash
            model = "flash";
        }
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
        final String finalModel = model;
        wechat.setPlatformActionListener(new PlatformActionListener() {//分享结果监听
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
     * Shares a link to QQ with the title, a cover image URL (the default icon when empty) and the
     * title link; a completed share is reported through shareCallBack with platform "qq".
     */
    public void shareToQQ(String bitmapStr, String title, final int topicId, final String model) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (null == bitmapStr || "".equals(bitmapStr)) {//没有封面时使用默认图标
            bitmapStr = "https://www.newsapp.example/favicon.png";
        }
        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);

        String urlStr = WholeUtils.rootUrl + model + "&id=" + topicId + "&user_id=" + MainActivity.USER_ID;
        sp.setTitleUrl(urlStr);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        final String finalModel = model;
        qq.setPlatformActionListener(new PlatformActionListener() {//分享结果监听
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


    /**
     * Delegates the Weibo link share to WholeUtils.shareToWeibo, passing the activity rather than
     * the given context.
     */
    public void shareToWeibo(final Context context, final String bitmapStr, final String title, final int topicId, final String model) {
        WholeUtils.shareToWeibo(_mActivity, bitmapStr, title, topicId, model);
    }

    /**
     * Dims the window to alpha 0.3, puts a 200 by 200 QR code for the download page into the card,
     * and shows the card popup centred; the popup's dismiss listener restores the alpha.
     */
    private void showShootStyle2Pop() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        //下载页二维码
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.newsapp.example/downloads.html", 200, 200);
        shoot_code_iv.setImageBitmap(bitmap);
        shoot_style2_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_style2_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Same as showShootStyle2Pop, but for the chart card, and it also places the chart bitmap
     * passed in.
     */
    private void showShootKlinePop(String name, String shoot_img_path, Bitmap bmp_kline) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        shoot_kline_img_iv.setImageBitmap(bmp_kline);
        //下载页二维码
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.newsapp.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);
        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * doInBackground captures the card, writes it as PNG and compresses it. onPostExecute runs on
     * the main thread: it caches the result for later shares, starts the WeChat image share, and
     * hides the overlay.
     */
    class ShareToWeChatTask extends AsyncTask<SpringScrollView, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(SpringScrollView... params) {
            return sendCompressPicture(new File(getBitmapUrl(getBitmapByView(params[0]))));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            share_bitmap_style2 = bitmap;
            sharePhotoToWX(bitmap, share_title, false);
            loading_share_fl.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the screenshot card, writes it to public storage, then hides the progress overlay
     * and shows the saved toast, or a failure toast if writing fails.
     */
    class SaveShootTask extends AsyncTask<SpringScrollView, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SpringScrollView... params) {
            // Returns "ok" when saveToPhone produced a path and null otherwise, which
            // onPostExecute turns into the success or failure toast. It captures the shoot_content
            // field, the same view the save button passes in.
            return saveToPhone(getBitmapByView(shoot_content)) != null ? "ok" : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading_share_fl.setVisibility(View.GONE);
            if (null != s) {
                Toast.makeText(_mActivity, "图片保存成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_mActivity, "图片保存失败", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Reports a completed link share to the server with the user id, model, record id and platform
     * name; the response is ignored.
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

    /**
     * Creates the banner lazily and reuses it while the placement id is unchanged; the id is
     * fixed, so every call after the first returns the same view. The null check on bv comes
     * first, so this.posId, which is null before the first banner, is never dereferenced. If the
     * id ever differed, the old banner would be removed and destroyed before the new one is added.
     * The listener callbacks only log.
     */
    private BannerView getBanner() {
        String posId = "YOUR_BANNER_POS_ID";
        //初始化banner条
        if (bv != null && this.posId.equals(posId)) {
            return bv;
        }
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.posId = posId;
        bv = new BannerView(_mActivity, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                        error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        bannerContainer.addView(bv);
        return bv;

    }

    /**
     * The result comes from getLocalVisibleRect alone, which is true when some part of the view is
     * on screen; it overwrites rect with the visible part.
     */
    public Boolean checkIsVisible(Context context, View view) {
        int screenWidth = getScreenMetrics(context).x;       // 屏幕宽度（像素）
        int screenHeight = getScreenMetrics(context).y;      // 屏幕高度（像素）
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);

        int[] location = new int[2];
        view.getLocationInWindow(location);                  //获取在当前窗口内的绝对坐标，包括状态栏

        return view.getLocalVisibleRect(rect);// 如果该View在屏幕中可见，则返回 true
    }

    /**
     * 获取屏幕宽高
     *
     * @param context
     * @return
     */
    public Point getScreenMetrics(Context context) {
        // Returns the display width and height in pixels, taken from the resources'
        // DisplayMetrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);

    }

    /**
     * Removes the banner from its container and destroys it, so the next getBanner call creates a
     * new one.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (null != bv) {
            bv.destroy();
            bv = null;
        }
    }

    /**
     * NORMAL_TYPE_SHARE is set when the toolbar opens the link sheet, and SHOOT_TYPE_SHARE when
     * the card popup is opened from it.
     */
    private int type_share = 0;
    private final int SHOOT_TYPE_SHARE = 1;
    private final int NORMAL_TYPE_SHARE = 0;

    public class JavascriptInterface {

        private Context context;
        /**
         * Rebuilt on every tap from the array the script passes in; index is the position of the
         * tapped image in that array.
         */
        private ArrayList<SeeBigPicBean> list_imgs = new ArrayList<>();
        private int index = 0;//图片顺序索引

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击监听每个图片触发相关事件
         *
         * @param img
         * @param imgs
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img, String[] imgs) {
            // Fills list_imgs with every image URL from the page, in order, and opens the viewer
            // at the tapped image's index. The placeholder lookup returns a stream only when the
            // tapped URL is the placeholder image, and that stream is closed at once.
            WebResourceResponse placeholder = shouldInterceptRequest(content_wb, img);
            if (null != placeholder && null != placeholder.getData()) {
                try {
                    placeholder.getData().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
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

}
