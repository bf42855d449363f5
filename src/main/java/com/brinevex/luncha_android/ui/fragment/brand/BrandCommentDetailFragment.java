/*
 * Shows one topic with its comments: onEnterAnimationEnd binds the recycler header and the
 * fragment root, loads the ad banner, requests the topic detail (cached copy first, then network)
 * and the first comment page, and builds the share popups. The detail lands in
 * postDetailsRootBean. setUserInfo renders it, and the like, favorite, follow and leaf-gift
 * handlers change it locally before posting to the server. Comments go into commit_list or
 * commit_listForFloor, chosen by commentType as each response arrives, and each list keeps its own
 * page counters. Tab switches, load-more, refreshCommitList and onSupportVisible reload through
 * the same request methods, and like and comment changes are pushed to the list screen chosen by
 * MainFragment.fromType. Sharing either sends the topic as a web page through ShareSDK, or renders
 * a scroll view into a bitmap that is saved or compressed and shared as an image.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import id.zelory.compressor.Compressor;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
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
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsPostFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GiveLeafRootBean;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoritePost;
import com.brinevex.luncha_android.ui.fragment.five.MyPostFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChildNews;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示回帖详情
 *
 * Shows a brand post: a header filled from PostDetailsRootBean, a comment list through
 * FirstChildAdapter, and voice playback for the post and its comments.
 *
 * Shows the comments of one topic in two modes chosen by commentType: "all", or any other value
 * for the floor list. Each mode keeps its own list and its own current and total page, and after
 * praising or commenting it updates the list fragment the user came from, picked by
 * MainFragment.fromType.
 *
 * Topic detail screen with a share sheet and two popups that show a shareable image card. Each
 * popup dims the window to 0.3 alpha when shown, and its dismiss listener sets the alpha back to
 * 1.
 *
 * This only tells lint to treat the class as API 23; it adds no runtime version check.
 * The annotation only tells lint that calls needing API 23 are intended here; it adds no runtime
 * version check.
 * Marks this class for API level 23 (M) so lint accepts the calls it makes for that level.
 * Marks the class as targeting API 23, where storage permissions are granted at runtime.
 */
@TargetApi(23)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {
    //topic_share_style2
    private PopupWindow shoot_style2_popup;//(长形)截图二维码等的弹窗
    private LinearLayout shoot_view;
    /**
     * Scroll view inside the long image card of the style-2 popup. getBitmapByView renders its
     * whole content for SaveShootTask and for the WeChat, Moments, QQ and Weibo image shares, so
     * any view added to it ends up in the saved or shared picture.
     */
    private SpringScrollView shoot_content;
    private ImageView shoot_kline_img_iv;
    /**
     * Both receive a 200 by 200 QR bitmap when their popup is shown: shoot_code_iv in the style-2
     * card from showShootStyle2Pop, and shoot_code_img_iv in the topic card from
     * showShootKlinePop.
     */
    private ImageView shoot_code_iv,shoot_code_img_iv;
    private TextView shoot_title;
    private PfrTextView shoot_kline_name_pf;//第二个截图的标题
    private PfmTextView shoot_topic_time;
    private TextView shoot_date;
    /**
     * Receives the same HTML body as the main text through LoadingWebView when the image card is
     * opened from the share sheet. initShootStyle2 caps its height at 800 dp, so a very long post
     * cannot stretch the card without limit.
     */
    private ExpressionTextView shoot_post_content;
    private View lineView;
    //topic_share_style1
    private ImageView shoot_kline_cancel_share;
    /**
     * Created only by initShootKlinePopup and null until then. pop_share's dismiss listener checks
     * it for null before closing it, so the two popups go away together.
     */
    private PopupWindow shoot_kline_popup;
    private View shoot_kline_popup_view;
    private RelativeLayout shoot_kline_share_view;
    //分享pop
    private PopupWindow pop_share;
    /**
     * These are the share buttons of the style-2 image popup, bound in initShootStyle2, even
     * though they sit next to pop_share. The share sheet's own buttons are locals inside
     * initSharePop.
     */
    private LinearLayout share_save, share_to_fridens, share_to_qq, share_to_sina, share_to_wechat;
    private ImageView iv_star;//右上角
    private RelativeLayout root_fl;//最底层
    //bbs
    private LinearLayout like1_ll, like2_ll;
    /**
     * share_iv and share_bt_iv both set type_share to 0 and open the same share sheet; back_iv
     * pops this fragment.
     */
    private ImageView share_iv, back_iv,share_bt_iv;//分享,返回
    /**
     * Starts true so onCacheSuccess renders the cached topic once, then is set false. Later cache
     * callbacks are ignored, while network successes still go through onSuccess every time.
     */
    private boolean initTopicDetailCache = true;//是否获取过数据
    private ImageView collection_iv;//收藏
    /**
     * Tapping it opens ReplyPostFragment with post type 4 unless WholeUtils.NoLogin returns true.
     * It is a TextView used as a button, so no text is typed into it here.
     */
    private TextView commit_et;//底部获取焦点按钮
    private LinearLayout commit_ll;
    /**
     * ll_atention slides right when the user follows from the header in toggleContent, and slides
     * back in refreshAtentionState. ll_praise opens the praise list.
     */
    private LinearLayout ll_atention, ll_praise;//右上角关注和打赏
    private LinearLayout ll_comment;//评论
    /**
     * These are the follow buttons (tv_atention, tv_TopAtention) and the dynamic buttons
     * (tv_dynamic, tv_TopDynamic) of the header and the top bar. setUserInfo hides the dynamic
     * buttons with alpha 0 and setClickable(false) instead of visibility, so they keep their
     * layout space while invisible.
     */
    private TextView tv_atention, tv_dynamic, tv_TopDynamic, tv_noComment,tv_TopAtention;//关注和动态
    private PfrTextView tv_noFloorComment;
    /**
     * One RecyclerView holds the header view, set through setHeadView, followed by the comment
     * rows. Scrolling it drives the top-bar avatar through total_dy.
     */
    private RecyclerView allMostRecycleView;//列表
    private RelativeLayout rl_top;//顶部layout（含作者信息等）
    /**
     * Inflated in onEnterAnimationEnd and passed to initView as the first root, so every view
     * found through it lives in the recycler header and scrolls with the list.
     */
    private View head_view;//顶部view
    /**
     * Fragment root from onCreateView. initView uses it as the second root for the fixed top bar,
     * bottom bar, loading overlay and recycler.
     */
    private View parent_view;
    private NestedScrollView scrollView;
    private TextView user_name_tv, user_lv_tv;
    private ExpressionTextView tv_title;
    /**
     * An ExpressionTextView, not a WebView: LoadingWebView renders the post's HTML into it with
     * HtmlText and images loaded by Glide.
     */
    private ExpressionTextView content_webview;//正文
    private TextView tv_time, tv_report, tv_likeManNum, com_all_tv, com_user_tv;//时间，举报，点赞人数，全部，作者
    private TextView share_cancel;//取消
    private View tab_all, tab_owner;
    /**
     * Shows the current and total page of the active list, such as 2/5. Tapping it opens
     * page_popup unless the total is exactly 1.
     */
    private TextView com_page_tv;
    private ImageView iv_circle, iv_Topcircle, iv_like_talk;
    private LinearLayout ll_plate;
    private TextView tv_forum, tv_from, tv_identity;
    private LinearLayout label_ll;
    /**
     * Set under the list through setFootView only when a comment response arrives while USER_ID is
     * 0. onSupportVisible treats a non-null foot view as a sign that the list was loaded while
     * logged out, and reloads it.
     */
    private View foot_view;//底部分页
    /**
     * Voice bar for the post itself. voice_ll is shown only when voice_time parses above 1, and
     * voice_iv swaps between the playing and bars images as playVoice(String) starts and finishes.
     */
    private LinearLayout voice_ll;
    private ImageView voice_iv;
    private TextView voice_time_tv;
    // 音频
    private ImageButton ib_playVoice;
    // 语音播放器
    private MediaPlayer play_voice_mp;
    /**
     * Covers the page until the first setUserInfo fades it out. On a failed first load,
     * loading_notice_tv becomes a retry button.
     */
    private FrameLayout loading_fl;//加载页
    // 加载中控件
    private SpinKitView loading;
    private TextView loading_notice_tv;
    /**
     * Values of the model argument in the adapter's item click callback. 1 is ignored, 2 opens a
     * reply to that comment, and 4 marks the row with setSub and posts a comment praise.
     */
    private int HEAD_MODEL = 1, HEAD_CONTENT = 2, HEAD_VOICE = 3, HEAD_SUB = 4;
    /**
     * Created in setCommitList and null until onEnterAnimationEnd has run; onSupportVisible checks
     * for that before reloading.
     */
    private FirstChildAdapter firstChildAdapter;//数据适配器
    //点赞、分享、收藏
    private TextView tv_praiseSucces, tv_likeNum_talk, tv_collectionNum_talk;//点赞成功，点赞数，收藏数
    /**
     * Title of the loaded topic, copied in getPostDetail's onSuccess and passed as the title of
     * image shares. It stays null until the first detail arrives.
     */
    private String share_title;//分享标题
    /**
     * Loading overlay inside the style-2 popup. It is shown before each save or share, and hidden
     * by a task's onPostExecute or by a ShareSDK listener's complete, error or cancel callback.
     */
    private FrameLayout loading_share_fl;//加载截图的loading_share_fl
    private TextView loading_share_tv;//加载截图的标题
    private PfrTextView shoot_kline_share_pt;//第二个截图的正文
    /**
     * share_bitmap is drawn from the topic card when its share text is tapped in
     * initShootKlinePopup. share_bitmap_style2 is the compressed style-2 image and is filled on
     * the first style-2 share.
     */
    private Bitmap share_bitmap, share_bitmap_style2;//分享二维码bitmap，第二个弹窗里的分享二维码
    private final String TOPIC_DETAIL_URL = "products/topicDetail",
            FAVORITE_POST_URL = "products/favoriteTopic",
            SUB_POST_URL = "products/praiseTopic",
            SUB_COMMIT_URL = "products/praiseComment",
            FOLLOW_USER_URL = "users/follow",
            COMMIT_URL = "products/TopicCommentLists",
            GIVE_LEAF_URL = "score/reward";
    /**
     * HTTP_TAG has the same value as the literal tag on the detail and comment-list requests,
     * which onDestroyView cancels by that string.
     */
    private final String TAG = "BrandCommentDetail", HTTP_TAG = "FirstTagFragmentChild";
    /**
     * Argument key under which newInstance stores the topic id and onCreateView reads it back.
     */
    private static final String TOPIC_ID = "TOPIC_ID";
    private PageAdapter pageAdapter;
    /**
     * Built once in initPopup and shown above commit_ll when com_page_tv is tapped. Its list shows
     * pages 1 to 29 through PageAdapter.
     */
    private PopupWindow page_popup;
    private View page_popup_view;
    private ListView page_popup_list_lv;
    /**
     * Guards the body render. Cache and network both call setUserInfo, but only the first call
     * loads the HTML and hides loading_fl, so a later network response neither re-renders the
     * content nor replays the fade.
     */
    private boolean initHtmlData = false;//是否获取过正文数据
    // 背景引用
    private LinearLayout clickLlBg;
    // 自定义的叶子数目view
    private EditText clickEt, et_custom_pop;//第一次点击的评论，弹出的自定义打赏的回复
    private TextView clicktvBg, give_leaves, leave_count, tv_sure_pop;
    private ImageView clickIvBg, iv_giveOne_pop, iv_giveTwenty_pop, iv_giveFive_pop, iv_giveTen_pop, iv_giveThirty_pop, iv_custom_pop, iv_exit_pop;
    /**
     * The preset that was highlighted before the current tap. setPopLlBg resets its look, and the
     * exit and next-time buttons clear it directly.
     */
    private LinearLayout lastClickLlBg;
    private ImageView lastClickIvBg;
    private TextView lastClicktvBg;
    private int sub_counts;
    /**
     * Read from the arguments in onCreateView. The detail, comment, praise, favorite and share
     * requests send it as topic_id or record_id.
     */
    private int topic_id;
    /**
     * Both comment lists start on page 1 with a total of 0 until a response sets it.
     * Current and last page numbers for the "all" comment list. The ForFloor pair below holds the
     * same for the other list type.
     * A value of 1 disables the page-picker popup.
     */
    private int com_total_page_tv = 0, com_current_page_tv = 1, com_current_pageForFloor_tv = 1, com_total_pageForFloor_tv = 0;
    // 评论类型
    /**
     * Holds "all" or "floor", as set by the two tab handlers.
     * Selects which list and which page counters the responses fill. "all" is the only value
     * tested directly.
     */
    private String commentType = "all";//评论类型，全部或者作者
    /**
     * start_http_time is stamped in the detail request's onStart and logged as network time in
     * onSuccess. start_time is stamped in onSuccess and logged as render time at the end of
     * setUserInfo.
     */
    private long start_time, start_http_time;//统计用
    // 评论列表：全部 / 楼主
    /**
     * The all-comments list and the author-only list are kept apart, each with its own page
     * counters.
     * Comments for the "all" tab, cached so switching back does not reload them.
     * Comments for the "floor" tab, cached in the same way.
     */
    private List<PostDetailsReplyBean> commit_list = new ArrayList<>(), commit_listForFloor = new ArrayList<>();//评论列表和楼主列表
    // 帖子详情数据bean
    private PostDetailsRootBean postDetailsRootBean;//评论详情数据bean
    /**
     * Set once, a second after the first setUserInfo, from lineView.getTop(). The value 0 means
     * not measured yet, which is what the check before postDelayed tests.
     */
    private int commentTopY = 0;//评论数目的top
    private PostDetailsReplyRootBean postDetailsReplyRootBean;//子评论bean
    /**
     * The reply passed to refreshCommitList. getCommitList puts it at index 0 of an emptied list
     * when that list's refresh flag is set and the reloaded list has more than one page.
     */
    private PostDetailsReplyBean newestReply;//最新回复
    // 送叶子弹窗
    //送叶子
    // 赠送叶子的页面
    private PopupWindow pop_giveLeaf;//赠送叶子的弹窗
    private View view_giveLeafPop;//上面的popupView
    // 其他的控件引用
    private TextView tv_giveOne_pop;//1个叶子的文字
    private TextView tv_giveTwenty_pop;//20个叶子的文字
    private TextView tv_giveFive_pop;//5个叶子的文字
    private TextView tv_giveTen_pop;//10个叶子的文字
    private TextView tv_giveThirty_pop;//30个叶子的文字
    private TextView tv_nextTime_pop;//下次再说的文字
    /**
     * Preset boxes whose background setPopLlBg swaps between the selected and unselected
     * drawables.
     */
    private LinearLayout ll_giveOne_pop, ll_giveTwenty_pop, ll_giveFive_pop, ll_giveTen_pop, ll_giveThirty_pop;//用来添加边框
    private LinearLayout ll_custom_pop;
    // 赠送的叶子数目
    private int giveLeafNum = 1;//赠送叶子的数量
    /**
     * Set true by refreshCommitList when the matching list held 15 or more comments. It is passed
     * to the adapter with that list, and it must be true before newestReply is pinned on reload.
     */
    private boolean isRefreshCommentList = false, isRefreshCommentListForFloor = false;//评论和楼主是否被更新
    /**
     * Natural size of the page-popup content, measured in initPopup. com_page_tv's click uses it
     * to place the popup above the bottom bar.
     */
    private int popupWidth, popupHeight;
    /**
     * Width of tv_atention recorded by toggleContent. refreshAtentionState slides ll_atention back
     * from minus this width only when it is non-zero, that is after a follow from the header.
     */
    private int measuredWidth = 0;
    //share
    private static final String SHARE_CALLBACK = "Share/callback";
    /**
     * Plays the same role for the top-bar follow button: recorded by showTopAnimal and used by
     * refreshAtentionState.
     */
    int measuredTopWidth = 0;
    /**
     * isRead_story holds the result of the last storage permission check, and share_save starts
     * saving only when it is true. isChange_reade_story is set when a permission request goes out.
     */
    private boolean isRead_story =false,isChange_reade_story =false;
    /**
     * Set false once a save task has been queued from share_save.
     */
    private boolean save_image_toLocal=true;//判断保存图片到相册还是自定义分享图
    /**
     * Each doShareAnim call replaces this field with a new animator, so it refers only to the
     * latest one.
     */
    private ValueAnimator shakeAnimator;//按钮动画

    /**
     * Set to 0 when the share sheet is opened from the top-bar or bottom share icons, and to 1
     * after the sheet's image-card button is pressed.
     */
    private int type_share =0;//分享类型
    /**
     * Row holding the leaf total; giveLeaf makes it visible after a successful gift.
     */
    private LinearLayout leave_ll;
    //保存到相册之前请求一遍权限
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    //ad
    BannerView bv;
    ViewGroup bannerContainer;
    String posId;
    // 标志是否选择了“更多”
    private boolean is_more_leave =false;//来判断要不要滑动更多的叶子
    /**
     * Running sum of the recycler's dy values. Scrolling down 80 then 50 gives 130, which passes
     * the 120 threshold in setUserChange; scrolling back up 20 gives 110 and hides the top-bar
     * views again.
     */
    int total_dy = 0;//列表累计滑动距离

    /**
     * Stores topic_id in the arguments so onCreateView can read it. A fragment made with the
     * no-argument constructor has no arguments, and getArguments() returns null there.
     */
    public static BrandCommentDetailFragment newInstance(int topic_id) {
        Bundle args = new Bundle();
        args.putInt(TOPIC_ID, topic_id);
        BrandCommentDetailFragment fragment = new BrandCommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the layout is inflated and the topic id read here. Views are bound in
        // onEnterAnimationEnd after the enter animation; onSupportVisible checks tv_noComment and
        // firstChildAdapter for null to cover a call made before that.
        parent_view = inflater.inflate(R.layout.fragment_first_tab_child_rc, container, false);
        topic_id = getArguments().getInt(TOPIC_ID);
        return attachToSwipeBack(parent_view);
    }

    private SmartRefreshLayout refresh_commit_list;
    /**
     * Binds views from two roots. view is the recycler header (head_view); view2 is the fragment
     * root with the top bar, bottom bar, loading overlay and list. Each id must be looked up in
     * the root that holds it, since findViewById only searches below the view it is called on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView(View view, View view2) {


        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);

        ll_atention = (LinearLayout) view.findViewById(R.id.ll_atention_first_tab_child);
        ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise_first_tab_child);
        ll_praise.setOnClickListener(this);
        iv_star = (ImageView) view.findViewById(R.id.iv_star_fragment_first_tab_child);
        tv_noFloorComment = (PfrTextView) view.findViewById(R.id.first_tab_child_nofloorcoms_tv);
        user_name_tv = (TextView) view.findViewById(R.id.tv_name_first_tab_child);
        user_lv_tv = (TextView) view.findViewById(R.id.tv_level_first_tab_child);
        back_iv = (ImageView) view2.findViewById(R.id.first_tab_child_back_iv);
        share_iv = (ImageView) view2.findViewById(R.id.first_tab_child_share_iv);
        share_bt_iv = (ImageView) view2.findViewById(R.id.share_iv);

        tv_atention = (TextView) view.findViewById(R.id.tv_atention_first_tab_child);
        tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic_first_tab_child);
        tv_title = (ExpressionTextView) view.findViewById(R.id.tv_title_first_tab_child);
        DensityUtil.setPingFangRegular(tv_title,_mActivity);
        tv_time = (TextView) view.findViewById(R.id.tv_time_first_tab_child);
        tv_report = (TextView) view.findViewById(R.id.tv_report_first_tab_child);
        tv_report.setOnClickListener(this);
        tv_likeManNum = (TextView) view.findViewById(R.id.tv_num_like_first_tab_child);
        com_all_tv = (TextView) view.findViewById(R.id.first_tab_child_com_all_tv);
        com_user_tv = (TextView) view.findViewById(R.id.first_tab_child_com_user_tv);
        com_page_tv = (TextView) view2.findViewById(R.id.first_tab_child_page_tv);

        iv_circle = (ImageView) view.findViewById(R.id.iv_head_first_tab_child);
        iv_circle.setOnClickListener(this);
        iv_Topcircle = (ImageView) view2.findViewById(R.id.iv_head_top_first_tab_child);
        iv_Topcircle.setOnClickListener(this);
        tv_TopAtention = (TextView) view2.findViewById(R.id.tv_atention_top_first_tab_child);
        tv_TopDynamic = (TextView) view2.findViewById(R.id.tv_dynamic_top_first_tab_child);


        tv_forum = (TextView) view2.findViewById(R.id.tv_frompath_first_tab_child);
        tv_from = (TextView) view2.findViewById(R.id.tv_from_first_tab_child);
        tv_identity = (TextView) view.findViewById(R.id.tv_identity_first_tab_child);
        iv_like_talk = (ImageView) view2.findViewById(R.id.iv_like_first_tab_child);
        leave_ll = (LinearLayout) view.findViewById(R.id.post_detail_leaves_ll);//叶子的父布局
        leave_count = (TextView) view.findViewById(R.id.post_detail_leaves_pt);
        give_leaves = (TextView) view.findViewById(R.id.post_detail_give_leave_pt);
        tv_praiseSucces = (TextView) view2.findViewById(R.id.tv_suceese_praise);
        tv_likeNum_talk = (TextView) view2.findViewById(R.id.tv_likenum_first_tab_child);
        tv_collectionNum_talk = (TextView) view2.findViewById(R.id.tv_collection_num_first_tab_child);
        lineView = view.findViewById(R.id.viewline_first_tab);
        ll_comment = (LinearLayout) view.findViewById(R.id.rl_top_comment_irst_tab_child);
        tv_noComment = (TextView) view.findViewById(R.id.first_tab_child_nocoms_tv);
        ll_plate = (LinearLayout) view2.findViewById(R.id.ll_from_first_tab_child);
        // Tapping the empty-list hint opens the reply screen with post type 4, the same as the
        // bottom comment bar, unless WholeUtils.NoLogin returns true.
        tv_noComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, topic_id, 4));
            }
        });
        // Does nothing until a detail with a forum has loaded. A forum with is_brand 1 opens
        // BrandDetailFragment; any other value opens ThirdTabModelDetailsFragment with the same
        // forum id.
        ll_plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailsRootBean != null && postDetailsRootBean.getForum() != null) {
                    if (postDetailsRootBean.getForum().getIs_brand() ==1){
                        start(BrandDetailFragment.newInstance(postDetailsRootBean.getForum().getId()));
                    }else {
                        start(ThirdTabModelDetailsFragment.newInstance(postDetailsRootBean.getForum().getId()));
                    }

                }
            }
        });

        tab_all = view.findViewById(R.id.first_tab1_child_com_all_tv);
        tab_owner = view.findViewById(R.id.first_tab2_child_com_all_tv);
        commit_et = (TextView) view2.findViewById(R.id.first_tab_child_commit_et);
        DensityUtil.setPingFangRegular(commit_et,_mActivity);
        collection_iv = (ImageView) view2.findViewById(R.id.first_tab_child_collection_iv);
        commit_ll = (LinearLayout) view2.findViewById(R.id.first_tab_child_commit_ll);
        content_webview = (ExpressionTextView) view.findViewById(R.id.webview_content_first_tab_child);
        voice_ll = (LinearLayout) view.findViewById(R.id.first_tab_child_voice_ll);
        voice_iv = (ImageView) view.findViewById(R.id.first_tab_child_voice_iv);
        voice_time_tv = (TextView) view.findViewById(R.id.first_tab_child_voice_time_tv);
        label_ll = (LinearLayout) view.findViewById(R.id.ll_lable_first_tab_child);
        root_fl = (RelativeLayout) view2.findViewById(R.id.first_tab_child_root_fl);
        like1_ll = (LinearLayout) view.findViewById(R.id.ll_man_like1_first_tab_child);
        like2_ll = (LinearLayout) view.findViewById(R.id.ll_man_like2_first_tab_child);



        // Refresh is enabled here, but initEvent runs right after initView and turns it off again,
        // so only load-more stays active on this layout.
        refresh_commit_list = (SmartRefreshLayout) view2.findViewById(R.id.tab_one_details_root_ns);
        refresh_commit_list.setEnableAutoLoadMore(false);
        refresh_commit_list.setEnableRefresh(true);
        refresh_commit_list.setEnableOverScrollBounce(true);//下拉回弹
        rl_top = (RelativeLayout) view2.findViewById(R.id.rl_top_first_tab_child);
        //init recycler
        allMostRecycleView = (RecyclerView) view2.findViewById(R.id.first_tab_child_coms_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        allMostRecycleView.setLayoutManager(layoutManager);

        loading = (SpinKitView) view2.findViewById(R.id.loading_sk);
        loading_fl = (FrameLayout) view2.findViewById(R.id.loading_fl);
        loading_notice_tv = (TextView) view2.findViewById(R.id.loading_tv);
        // These calls use views bound above. initGiveLeafPop also sets the lastClick fields that
        // setPopLlBg and the exit button read later.
        setClickListener();//设置监听
        initGiveLeafPop();//初始化赠送叶子的弹出界面
        initPopup(LayoutInflater.from(_mActivity).inflate(R.layout.popup_comment_page, null, false));
        setUserChange();//设置滑动监听

    }

    //列表滑动时切换顶部头像和关注按钮的显示
    private void setUserChange() {
        // Uses the accumulated total_dy rather than the scroll position. The 120-pixel threshold
        // decides whether the top bar shows the avatar plus either the dynamic button (author
        // already followed) or the follow button.
        allMostRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                total_dy += dy;
                Log.i(TAG, "RecyclerView>>>>scroll=" + dy + ">>t:" + total_dy);
                if (total_dy > 120) {
                    iv_Topcircle.setVisibility(View.VISIBLE);
                    if (postDetailsRootBean != null) {
                        // A followed author gets a visible, clickable dynamic button. Otherwise
                        // the follow button shows, and the dynamic button is made transparent and
                        // unclickable while keeping its current visibility.
                        if (postDetailsRootBean.getIs_followed_user()==1) {//如果关注了
                            tv_TopDynamic.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(1f);
                            tv_TopDynamic.setClickable(true);
                        }else {
                            tv_TopAtention.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(0f);
                            tv_TopDynamic.setClickable(false);
                        }
                    }
                }else{
                    iv_Topcircle.setVisibility(View.GONE);
                    tv_TopAtention.setVisibility(View.GONE);
                    tv_TopDynamic.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initGiveLeafPop() {
        // Full-screen and focusable, so it takes input while open. Outside touches do not close
        // it, which leaves closing to the exit, next-time and confirm paths.
        pop_giveLeaf = new PopupWindow(_mActivity);
        view_giveLeafPop = LayoutInflater.from(_mActivity).inflate(R.layout.popup_giveleaf, null);
        pop_giveLeaf.setContentView(view_giveLeafPop);
        pop_giveLeaf.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_giveLeaf.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_giveLeaf.setFocusable(true);
        pop_giveLeaf.setTouchable(true);
        pop_giveLeaf.setBackgroundDrawable(new BitmapDrawable());
        pop_giveLeaf.setOutsideTouchable(false);
        pop_giveLeaf.setAnimationStyle(R.style.popupwindowannimo_bootom); //设置动画

        // 弹窗消失时恢复本activity背景亮度
        pop_giveLeaf.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every path that opens this popup first dims the window to 0.3 alpha. Restoring 1
                // here covers every way it closes, including the dismiss calls in giveLeaf and in
                // the buttons.
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                _mActivity.getWindow().setAttributes(lp);
            }
        });

        iv_exit_pop = (ImageView) view_giveLeafPop.findViewById(R.id.iv_exit_pop_giveleaf);

        ll_giveOne_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_one_pop_giveleaf);
        ll_giveFive_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_five_pop_giveleaf);
        ll_giveTen_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_ten_pop_giveleaf);
        ll_giveTwenty_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_twenty_pop_giveleaf);
        ll_giveThirty_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_thirty_pop_giveleaf);
        ll_custom_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_custom_pop_giveleaf);
        tv_giveOne_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_one_pop_giveleaf);
        tv_giveFive_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_five_pop_giveleaf);
        tv_giveTen_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_ten_pop_giveleaf);
        tv_giveTwenty_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_twenty_pop_giveleaf);
        tv_giveThirty_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_thirty_pop_giveleaf);
        iv_giveOne_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_one_pop_giveleaf);
        iv_giveFive_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_five_pop_giveleaf);
        iv_giveTen_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_ten_pop_giveleaf);
        iv_giveTwenty_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_twenty_pop_giveleaf);
        iv_giveThirty_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_thirty_pop_giveleaf);
        et_custom_pop = (EditText) view_giveLeafPop.findViewById(R.id.et_give_custom_pop_giveleaf);
        tv_sure_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_sure_pop_giveleaf);
        tv_nextTime_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_nexttime_pop_giveleaf);

        // 默认设置  记录上次点击的view  LinearLayout TextView ImageView

        // 记录最后点击的view
        clickLlBg = ll_giveOne_pop;
        clicktvBg = tv_giveOne_pop;
        clickIvBg = iv_giveOne_pop;
        lastClickLlBg = ll_giveOne_pop;
        lastClicktvBg = tv_giveOne_pop;
        lastClickIvBg = iv_giveOne_pop;

        iv_exit_pop.setOnClickListener(this);
        ll_giveOne_pop.setOnClickListener(this);
        ll_giveFive_pop.setOnClickListener(this);
        ll_giveTen_pop.setOnClickListener(this);
        ll_giveTwenty_pop.setOnClickListener(this);
        ll_giveThirty_pop.setOnClickListener(this);
        ll_custom_pop.setOnClickListener(this);
        tv_sure_pop.setOnClickListener(this);
        tv_nextTime_pop.setOnClickListener(this);

        // The custom field gets the same listener as its box, so tapping straight into the text
        // also switches to custom mode.
        et_custom_pop.setOnClickListener(this);
    }

    // 变换背景色
    private void setPopLlBg(boolean isCustom){

        // For a preset, the previous preset and the custom box are reset, and the clicked preset
        // is highlighted and recorded as last. For custom, only the last preset is reset and the
        // custom box is highlighted, and last keeps that preset. Picking five, then custom, then
        // ten therefore resets five twice and ends with ten highlighted.
        if (!isCustom){
            if (lastClickLlBg!=null)  lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
            if (lastClicktvBg!=null)  lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
            if (lastClickIvBg!=null)  lastClickIvBg.setImageResource(R.drawable.leaf);
            if (ll_custom_pop!=null) ll_custom_pop.setBackgroundResource(R.drawable.bg_nogiveleaf);
            if (et_custom_pop!=null) et_custom_pop.setTextColor(_mActivity.getResources().getColor(R.color.color_nogive_leaf));

            clickLlBg.setBackgroundResource(R.drawable.bg_giveleaf);
            clicktvBg.setTextColor(getResources().getColor(R.color.color_give_leaf));
            clickIvBg.setImageResource(R.drawable.leaf_click);

            lastClickLlBg = clickLlBg;
            lastClicktvBg = clicktvBg;
            lastClickIvBg = clickIvBg;

        } else {
            lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
            lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
            lastClickIvBg.setImageResource(R.drawable.leaf);
            ll_custom_pop.setBackgroundResource(R.drawable.bg_giveleaf);

        }


    }

    /**
     * Posts a gift of leafNum leaves for record_id under the given model. On code 0 the popup
     * closes and the shown total grows. Any other code shows the server's message, and a null
     * parse result or a network error shows a failure toast.
     */
    private void giveLeaf(final int user_id, final int leafNum, String model, int record_id) {

        PostRequest<String> request = OkGo.<String>post("https://api.tea-app.example/score/reward")
                .params("user_id", user_id)
                .params("model", model)
                .params("record_id", record_id)
                .params("score", leafNum)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setCollectionPost:" + response.body());
                Gson gson = new Gson();
                GiveLeafRootBean giveLeafRootBean = gson.fromJson(response.body(), GiveLeafRootBean.class);
                if (giveLeafRootBean != null) {
                    if (giveLeafRootBean.getCode() == 0) {
                        // 取消popwindow
                        if (pop_giveLeaf!=null && pop_giveLeaf.isShowing())  pop_giveLeaf.dismiss();

                        leave_ll.setVisibility(View.VISIBLE);
                        // Adds this gift to the total already shown, e.g. 10 + 5 shows 15.
                        // total_reward itself is not updated here.
                        leave_count.setText(String.valueOf(Integer.parseInt(leave_count.getText().toString())+leafNum));



                    } else {
                        Toast.makeText(_mActivity,giveLeafRootBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(_mActivity, "赠送叶子失败", Toast.LENGTH_SHORT).show();
                }


                // 点赞中....更新
                if (giveLeafRootBean != null && giveLeafRootBean.getCode() == 0 && postDetailsRootBean.getis_praised() == 0) {

                    doShareAnim(iv_like_talk);

                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()+1);
                    tv_likeNum_talk.setVisibility(View.VISIBLE);
                    tv_likeNum_talk.setText(""+postDetailsRootBean.getPraise());
                    iv_like_talk.setImageResource(R.drawable.like2_icon_click);
                    postDetailsRootBean.setis_praised(1);

                    // The current user is added at the front of favorite_list, so
                    // createSubPeoplesContent draws their avatar first. A null list is replaced by
                    // a new list holding just this entry.
                    UserInfoBean userInfBean = new UserInfoBean();
                    userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
                    userInfBean.setId(MainActivity.USER_ID);

                    if (postDetailsRootBean.getFavorite_list()!=null)   postDetailsRootBean.getFavorite_list().add(0,userInfBean);
                    else {

                        List<UserInfoBean> favorite_list = new ArrayList<>();
                        favorite_list.add(userInfBean);
                        postDetailsRootBean.setFavorite_list(favorite_list);

                    }

                    createSubPeoplesContent();

                    tv_likeManNum.setText(postDetailsRootBean.getFavorite_list().size()+"\f人赞了楼主");

                    setSubPost(MainActivity.USER_ID,topic_id);


                }

            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(_mActivity, "赠送叶子失败", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void initEvent() {


        refresh_commit_list.setEnableRefresh(false);
        // Each load-more first stops a playing comment voice, then asks for the next page of the
        // active list. At page 2 of 3 the counter is pre-incremented to 3 and page 3 is requested.
        // At page 3 of 3, or while the total is still 0, nothing is requested. finishLoadMore is
        // called at once either way, not when the response arrives.
        refresh_commit_list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // 自动把音频停了

                if (play_voice_mp !=null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    // The saved row button gets its play icon back after the stop.
                    if (ib_playVoice!=null) ib_playVoice.setImageResource(R.mipmap.play_voice);
                    Log.i("BrandCommentDetail",">>>>停止语音");
                }

                if(commentType.equals("all")) {

                    // 全部的评论
                    if (com_current_page_tv + 1 > com_total_page_tv) {
                        refreshLayout.finishLoadMore();
                    } else {

                        getMoreCommitList(topic_id, MainActivity.USER_ID,++com_current_page_tv, commentType);
                        refreshLayout.finishLoadMore();

                    }
                } else {

                    // 指定某个楼层的评论
                    if (com_current_pageForFloor_tv + 1 > com_total_pageForFloor_tv) {

                        refreshLayout.finishLoadMore();
                    } else {

                        getMoreCommitList(topic_id,MainActivity.USER_ID,++com_current_pageForFloor_tv,commentType);

                        refreshLayout.finishLoadMore();
                    }


                }


            }
        });

    }

    private void setClickListener() {

        commit_et.setOnClickListener(this);

    }

    /**
     * measure(0,0) passes unspecified specs and gives the content's natural size, which
     * com_page_tv's click needs before the popup has ever been shown. The list is filled with the
     * strings 1 to 29, since the loop stops before 30. The first, last, previous and next controls
     * only show a toast.
     */
    private void initPopup(View view) {

        //计算view的宽高
        view.measure(0,0);
        popupHeight =view.getMeasuredHeight();
        popupWidth =view.getMeasuredWidth();

        // The popup's content is set after its controls are wired, and the adapter is attached
        // last.
        page_popup = new PopupWindow(_mActivity);
        page_popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        page_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        page_popup.setOutsideTouchable(true);
        page_popup.setTouchable(true);
        page_popup.setBackgroundDrawable(new BitmapDrawable());
        page_popup.setFocusable(true);

        page_popup_list_lv = (ListView) view.findViewById(R.id.bbs_content_popup_page_lv);
        TextView page_up_tv = (TextView) view.findViewById(R.id.bbs_content_popup_page_up_tv);
        TextView page_down_tv = (TextView) view.findViewById(R.id.bbs_content_popup_down_tv);
        DensityUtil.setPingFangRegular(page_up_tv,_mActivity);
        DensityUtil.setPingFangRegular(page_down_tv,_mActivity);
        ImageView page_up_iv = (ImageView) view.findViewById(R.id.bbs_content_popup_page_up_iv);
        ImageView page_down_iv = (ImageView) view.findViewById(R.id.bbs_content_popup_down_iv);


        page_up_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"上一页",Toast.LENGTH_SHORT).show();
            }
        });

        page_down_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"下一页",Toast.LENGTH_SHORT).show();
            }
        });

        page_up_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"首页",Toast.LENGTH_SHORT).show();
            }
        });

        page_down_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"尾页",Toast.LENGTH_SHORT).show();
            }
        });


        page_popup.setContentView(view);

        // 设置adapter
        List<String> data = new ArrayList<>();
        for (int i = 1; i <30 ; i++) {

            data.add(String.valueOf(i));

        }


        pageAdapter = new PageAdapter(_mActivity);
        pageAdapter.setData(data);
        page_popup_list_lv.setAdapter(pageAdapter);
    }

    /**
     * Wires the handlers that need the detail data or the popups; it runs after initView, so the
     * views exist. The like, favorite and follow handlers update postDetailsRootBean and the views
     * first, then post to the server without waiting for its answer.
     */
    private void setOnClickEvent() {

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

       share_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_share =0;
                // The window is dimmed before the sheet shows; pop_share's dismiss listener sets
                // alpha back to 1.
                WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                params.alpha=0.3f;
                _mActivity.getWindow().setAttributes(params);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
            }
        });
        share_bt_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_share =0;
                WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                params.alpha=0.3f;
                _mActivity.getWindow().setAttributes(params);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
            }
        });

        // Flips the favorite state locally, then posts it. Unfavoriting at a count of 1 takes the
        // else branch: 1 - 1 is not above 0, so the count becomes 0 and its label is hidden. At a
        // count of 3 it becomes 2 and stays visible.
        collection_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if (postDetailsRootBean.getIs_favorited() == 1) {
                    collection_iv.setImageResource(R.drawable.collection_icon);
                    postDetailsRootBean.setIs_favorited(0);
                    if(postDetailsRootBean.getFavorite()-1>0)
                        postDetailsRootBean.setFavorite(postDetailsRootBean.getFavorite()-1);
                    else {
                        postDetailsRootBean.setFavorite(0);
                        tv_collectionNum_talk.setVisibility(View.INVISIBLE);
                    }
                    tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite()+"");
                } else {
                    //爱心动效应
                    doShareAnim(v);
                    collection_iv.setImageResource(R.drawable.collection_icon_click);
                    postDetailsRootBean.setIs_favorited(1);
                    postDetailsRootBean.setFavorite(postDetailsRootBean.getFavorite()+1);
                    tv_collectionNum_talk.setVisibility(View.VISIBLE);
                    tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite()+"");

                }
                setCollectionPost(MainActivity.USER_ID, topic_id);
            }
        });

        // Opens the gift popup only when it is not already showing, so the window is dimmed only
        // for a popup that is about to appear.
        give_leaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(pop_giveLeaf != null){
                    if(!pop_giveLeaf.isShowing()){
                        WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                        params.alpha=0.3f;
                        _mActivity.getWindow().setAttributes(params);
                        pop_giveLeaf.showAtLocation(_mActivity.getWindow().getDecorView(),
                                Gravity.CENTER,0,0);
                    }
                }
            }
        });
        // Toggles the like locally before setSubPost sends it. Unliking lowers the count, clamps
        // it at 0 and hides the label there, and removes the first favorite_list entry whose id
        // equals USER_ID. Liking raises the count, shows the success text, puts the user at the
        // front of favorite_list and also opens the gift popup.
        iv_like_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean==null)
                    return;
                if(postDetailsRootBean.getis_praised()==1){
                    iv_like_talk.setImageResource(R.drawable.like2_icon);
                    postDetailsRootBean.setis_praised(0);
                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()-1);
                    if(postDetailsRootBean.getPraise()<=0){
                        tv_likeNum_talk.setVisibility(View.GONE);
                        postDetailsRootBean.setPraise(0);
                    }
                    tv_likeNum_talk.setText(postDetailsRootBean.getPraise()+"");
                    /**取消点赞*/
                    for (int i=0;i<postDetailsRootBean.getFavorite_list().size();i++){
                        Log.i("BrandCommentDetail","favorite id="+postDetailsRootBean.getFavorite_list().get(i).getId());
                        if( postDetailsRootBean.getFavorite_list().get(i).getId()==MainActivity.USER_ID){
                            postDetailsRootBean.getFavorite_list().remove(i);
                            break;
                        }
                    }

                }else {
                    //爱心动效应
                    doShareAnim(view);
                    if(pop_giveLeaf != null){
                        if(!pop_giveLeaf.isShowing()){
                            WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                            params.alpha=0.3f;
                            _mActivity.getWindow().setAttributes(params);
                            pop_giveLeaf.showAtLocation(_mActivity.getWindow().getDecorView(),
                                    Gravity.CENTER,0,0);
                        }
                    }
                    tv_praiseSucces.setVisibility(View.VISIBLE);
                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()+1);

                    tv_likeNum_talk.setVisibility(View.VISIBLE);
                    tv_likeNum_talk.setText(postDetailsRootBean.getPraise()+"");
                    iv_like_talk.setImageResource(R.drawable.like2_icon_click);
                    postDetailsRootBean.setis_praised(1);
                    UserInfoBean userInfBean =new UserInfoBean();
                    userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
                    userInfBean.setId(MainActivity.USER_ID);
                    if (postDetailsRootBean.getFavorite_list() != null)
                        postDetailsRootBean.getFavorite_list().add(0,userInfBean);
                    else {
                        List<UserInfoBean> favorite_list=new ArrayList<>();
                        favorite_list.add(userInfBean);
                        postDetailsRootBean.setFavorite_list(favorite_list);
                    }
                }
                // Both branches end here, so the avatar rows and the liker count are rebuilt from
                // favorite_list after it changed.
                createSubPeoplesContent();
                tv_likeManNum.setText(postDetailsRootBean.getFavorite_list().size()+"\f人赞了楼主");
                setSubPost(MainActivity.USER_ID, topic_id);
            }
        });


        tv_TopDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
                }
            }
        });
        // Follow from the top bar. The slide animation runs and is_followed_user is set to 1
        // before setFocus posts the follow. An author id equal to USER_ID is refused with a toast.
        tv_TopAtention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    if (postDetailsRootBean.getUser_info().getId() != MainActivity.USER_ID) {
                        showTopAnimal();
                        postDetailsRootBean.setIs_followed_user(1);
                        setFocus(MainActivity.USER_ID, postDetailsRootBean.getUser_info().getId());
                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
            }
        });
        // Header follow button. toggleContent slides the button away and fades in the dynamic
        // button, then setFocus posts the follow and the local flag is set to 1.
        tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    if (postDetailsRootBean.getUser_info().getId() != MainActivity.USER_ID) {

                        toggleContent();

                        setFocus(MainActivity.USER_ID, postDetailsRootBean.getUser_info().getId());
                        postDetailsRootBean.setIs_followed_user(1);

                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Does nothing when the total is exactly 1. The popup's left edge is commit_ll's right
        // edge minus half the popup width, and its top is popupHeight above commit_ll. With
        // commit_ll at x 0 and y 1800, width 1080, and a 200 by 600 popup, it opens at 980, 1200.
        com_page_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(com_total_page_tv ==1)
                    return ;
                int []position=new int[2];
                commit_ll.getLocationOnScreen(position);
                page_popup.showAtLocation(commit_ll,
                        Gravity.NO_GRAVITY,
                        position[0]+commit_ll.getWidth()-popupWidth/2,
                        position[1] - popupHeight);
            }
        });
        // Switching to all clears the no-more-data state and shows the cached all list if it has
        // items; otherwise page 1 is fetched. commentType is set before the fetch because the
        // response handler reads it to pick the list it fills.
        com_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_commit_list.setNoMoreData(false);
                commentType="all";
                if(commit_list!=null&&commit_list.size()>0){
                    tv_noFloorComment.setVisibility(View.GONE);
                    allMostRecycleView.setVisibility(View.VISIBLE);
                    firstChildAdapter.setPostDetailsReplyBeen(commit_list,isRefreshCommentList);
                }
                else getCommitList(topic_id, MainActivity.USER_ID,1,commentType);
                // The two underline views mark the active tab, and the text colors swap to match.
                tab_all.setVisibility(View.VISIBLE);
                tab_owner.setVisibility(View.GONE);

                com_all_tv.setTextColor(_mActivity.getResources().getColor(R.color.all_commit));
                com_user_tv.setTextColor(_mActivity.getResources().getColor(R.color.home_commit));
            }
        });
        // Same switch for the floor list. onSupportVisible and refreshCommitList can empty the
        // floor list, after which this tab fetches page 1 again.
        com_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_commit_list.setNoMoreData(false);
                commentType="floor";
                if(commit_listForFloor!=null&&commit_listForFloor.size()>0)
                    firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor,isRefreshCommentListForFloor);
                else {
                    getCommitList(topic_id, MainActivity.USER_ID,1,commentType);
                    if(isRefreshCommentListForFloor){}
                }
                tab_all.setVisibility(View.GONE);
                tab_owner.setVisibility(View.VISIBLE);


                com_all_tv.setTextColor(_mActivity.getResources().getColor(R.color.home_commit));
                com_user_tv.setTextColor(_mActivity.getResources().getColor(R.color.all_commit));
            }
        });
    }



    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // head_view and foot_view must exist before initView and setCommitList: initView reads
        // views from head_view, and the adapter receives both.
        head_view= LayoutInflater.from(_mActivity)
                .inflate(R.layout.item_bbs_detail_head_view,null,false);
        foot_view=LayoutInflater.from(_mActivity)
                .inflate(R.layout.item_bbs_detail_foot_view,null,false);
        // initView must run first. getBanner needs bannerContainer, initEvent needs
        // refresh_commit_list, setOnClickEvent needs the bound buttons, and setCommitList needs
        // the recycler. getPostDetail and the first comment load only start network calls here,
        // and their results arrive later.
        initView(head_view,parent_view);
        getBanner().loadAD();//广告位
        initEvent();
        setOnClickEvent();
        getPostDetail(topic_id, MainActivity.USER_ID);
        setCommitList();
        // initShootStyle2 binds shoot_title and shoot_post_content, which the share sheet's
        // image-card button from initSharePop writes into when tapped.
        initShootStyle2();

        initSharePop(_mActivity);
    }

    /**
     * Rebuilds both avatar rows from favorite_list, up to 16 entries. Indices 0 to 7 go to
     * like2_ll and 8 to 15 go to like1_ll, and the loop returns at index 16. Null entries are
     * skipped but still use up an index. A liker with reward 0 shows no leaf icon or count; any
     * other reward shows as +n, for example +5.
     */
    private void createSubPeoplesContent() {// 点赞人数
        like1_ll.removeAllViews();
        like2_ll.removeAllViews();
        RequestOptions requestOptions= RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if ( postDetailsRootBean.getFavorite_list() != null&&  postDetailsRootBean.getFavorite_list().size()>0) {

            for (int j = 0; j < postDetailsRootBean.getFavorite_list().size(); j++) {
                if (postDetailsRootBean.getFavorite_list().get(j) != null) {
                    if (j > 15)//点赞群
                        return;
                    //点赞的头像，前8个放在like2_ll，其余放在like1_ll
                    UserInfoBean userInfoBean = postDetailsRootBean.getFavorite_list().get(j);
                    View mView = LayoutInflater.from(_mActivity).inflate(R.layout.item_post_favorite, null, false);
                    ImageView head_img = mView.findViewById(R.id.favorite_head_icon);
                    ImageView leave_img = mView.findViewById(R.id.leaves_img);
                    TextView leave_count= mView.findViewById(R.id.favorite_leave_count);
                    Glide.with(_mActivity).load(userInfoBean.getAvatar())
                            .apply(requestOptions)
                            .into(head_img);
                    if(userInfoBean.getReward() == 0) {
                        leave_img.setVisibility(View.GONE);
                        leave_count.setVisibility(View.GONE);
                    }else
                        leave_count.setText("+"+userInfoBean.getReward());
                    if(j<8)
                        like2_ll.addView(mView);
                    else {
                        like1_ll.setVisibility(View.VISIBLE);
                        like1_ll.addView(mView);
                    }
                }
            }
        }

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets fromType to 1 as the screen goes, so a later detail screen starts from 1 unless
        // fromType is set again.
        MainFragment.fromType = 1;
        // Restores adjust-pan soft input mode and hides the keyboard as the view goes.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
        // 防止播放，点击退出时崩溃
        if (play_voice_mp != null && play_voice_mp.isPlaying()) {
            play_voice_mp.stop(); // 停止播放
            play_voice_mp.release(); // 释放资源
            play_voice_mp = null;
            if (ib_playVoice != null) {
                ib_playVoice.setImageResource(R.mipmap.play_voice);
            }
            Log.i("BrandCommentDetail", ">>>>停止语音");
        }
        // Cancels the requests tagged FirstTagFragmentChild: the detail call and the three
        // comment-list calls. The gift, favorite, praise, follow and share callback posts carry no
        // tag and can still complete.
        OkGo.getInstance().cancelTag("FirstTagFragmentChild");
        // 防止视频点击返回导致后台播放
        getBanner().destroy();
        Log.i("BrandCommentDetail",">>生命周期+onDestroy:"+getClass().getSimpleName());
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 沉浸式状态栏，深色状态栏图标
            _mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 刷新登录状态
        if (tv_noComment != null && MainActivity.USER_ID == 0) {
            tv_noComment.setText("快速登录后查看精彩回复");
        } else if (tv_noComment != null) {
            tv_noComment.setText("暂无回帖，点击抢沙发");
        }

        // A foot view is set only by responses that arrived while USER_ID was 0. A non-null foot
        // view together with a non-zero USER_ID therefore means the user logged in after the list
        // loaded. Only the active list is cleared and reloaded from page 1; the other list stays
        // as it was.
        if (firstChildAdapter != null) {// 已加载过视图
            if (firstChildAdapter.getFootView() != null) {
                if (MainActivity.USER_ID != 0) {
                    // 刷新回复帖界面
                    if (commentType.equals("all")) {
                        if (commit_list != null) {
                            commit_list.clear();
                        }
                    } else {// 楼主
                        if (commit_listForFloor != null) {
                            commit_listForFloor.clear();
                        }
                    }
                    getCommitList(topic_id, MainActivity.USER_ID, 1, commentType);
                }

            }
        }
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 评论按钮
            case R.id.first_tab_child_commit_et:
                if (!WholeUtils.NoLogin(this)) {
                    // 传入发帖type = 4
                    start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, topic_id, 4));
                }
                break;
            // 头像点击，进入个人详情页 ，不用验证是否登录状态
            case R.id.iv_head_top_first_tab_child:
            case R.id.iv_head_first_tab_child:
                // Opening the author page skips the login check but reads postDetailsRootBean,
                // which is set once the detail has loaded.
                if (postDetailsRootBean.getUser_info() == null) {
                    Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_SHORT).show();
                } else {
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
                }
                break;
            case R.id.tv_report_first_tab_child:// 举报
                if (!WholeUtils.NoLogin(this)) {
                    start(ReportFragment.newInstance("topic", topic_id));
                }
                break;
            case R.id.ll_praise_first_tab_child:// 来赞列表
                // 判断点赞列表存在
                if (!WholeUtils.NoLogin(this)) {
                    if (postDetailsRootBean != null) {
                        if (postDetailsRootBean.getFavorite_list() != null && postDetailsRootBean.getFavorite_list().size() != 0) {
                            start(PraiseListFragment.newInstance(topic_id, false));
                        }
                    }
                }
                break;
            // 赠送叶子的pop
            case R.id.iv_exit_pop_giveleaf:
                // Closing the popup resets the count and clears the chosen preset, so a later
                // confirm does not reuse an old choice that no longer shows.
                giveLeafNum = 0;// 不赠送
                lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
                lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
                lastClickIvBg.setImageResource(R.drawable.leaf);
                pop_giveLeaf.dismiss();
                break;
            // Each preset stores its count, points the click fields at its box, text and icon,
            // lets setPopLlBg move the highlight, and leaves custom mode.
            case R.id.ll_give_one_pop_giveleaf:
                giveLeafNum = 1;
                clickLlBg = ll_giveOne_pop;
                clicktvBg = tv_giveOne_pop;
                clickIvBg = iv_giveOne_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_five_pop_giveleaf:
                giveLeafNum = 5;
                clickLlBg = ll_giveFive_pop;
                clicktvBg = tv_giveFive_pop;
                clickIvBg = iv_giveFive_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;

            case R.id.ll_give_ten_pop_giveleaf:
                giveLeafNum = 10;
                clickLlBg = ll_giveTen_pop;
                clicktvBg = tv_giveTen_pop;
                clickIvBg = iv_giveTen_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_twenty_pop_giveleaf:
                giveLeafNum = 20;
                clickLlBg = ll_giveTwenty_pop;
                clicktvBg = tv_giveTwenty_pop;
                clickIvBg = iv_giveTwenty_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_thirty_pop_giveleaf:
                giveLeafNum = 30;
                clickLlBg = ll_giveThirty_pop;
                clicktvBg = tv_giveThirty_pop;
                clickIvBg = iv_giveThirty_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_custom_pop_giveleaf:// 更多
            case R.id.et_give_custom_pop_giveleaf:// 自定义数量
                setPopLlBg(true);
                et_custom_pop.setTextColor(_mActivity.getResources().getColor(R.color.color_give_leaf));
                is_more_leave = true;
                break;
            case R.id.tv_sure_pop_giveleaf:// 确定赠送
                // In custom mode, an empty field or the placeholder text is rejected with a toast.
                // Other text is parsed, and text that is not a number shows the toast with the
                // previous giveLeafNum. Outside custom mode the preset count is sent.
                if (is_more_leave) {
                    try {
                        if (et_custom_pop.getText().toString().equals("自定义")||et_custom_pop.getText().toString().equals("")) {
                            Toast.makeText(_mActivity, "请正确设置叶子数：", Toast.LENGTH_SHORT).show();
                        } else {
                            giveLeafNum = Integer.parseInt(et_custom_pop.getText().toString());
                            // 接口请求
                            giveLeaf(MainActivity.USER_ID, giveLeafNum, "topic", postDetailsRootBean.getId());
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(_mActivity, "请正确设置叶子数：" + giveLeafNum, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 接口请求
                    giveLeaf(MainActivity.USER_ID, giveLeafNum, "topic", postDetailsRootBean.getId());
                }
                break;
            // Like the exit button, it resets the count and the highlighted preset, and it shows a
            // toast before closing.
            case R.id.tv_nexttime_pop_giveleaf:// 下次赠送
                giveLeafNum = 0;
                lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
                lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
                lastClickIvBg.setImageResource(R.drawable.leaf);
                Toast.makeText(_mActivity, "下次赠送", Toast.LENGTH_SHORT).show();
                pop_giveLeaf.dismiss();
                break;

        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Maps scrollY to a value from 0 to 1 over the first 316 pixels: offset = 1 - max((316 -
        // scrollY) / 316, 0). At scrollY 253 it is about 0.8006, below the 0.801199 threshold, so
        // the top-bar views hide. At 254 it is about 0.8038 and they show. Past 316 it stays at 1.
        float scroll = v.getScrollY();
        Log.i("BrandCommentDetail", "scroll=" + scroll);
        int headerBarOffsetY = 316;// 偏移量可以自己适当修改设置，效果会有变化
        float offset = 1 - Math.max((headerBarOffsetY - scrollY) / (float) headerBarOffsetY, 0f);
        if (offset >= 0.801199) {// 颜色消失和出现的比例不要一样，会闪屏，也不要多次设置，会闪屏
            iv_Topcircle.setVisibility(View.VISIBLE);
            if (postDetailsRootBean != null) {
                if (postDetailsRootBean.getIs_followed_user() == 1) {
                    tv_TopDynamic.setVisibility(View.VISIBLE);
                    tv_TopDynamic.setAlpha(1);
                    // 可点击
                    tv_TopDynamic.setClickable(true);
                } else {
                    tv_TopAtention.setVisibility(View.VISIBLE);
                    tv_TopDynamic.setAlpha(0);
                    // 不可点击
                    tv_TopDynamic.setClickable(false);
                }
            }

        } else {
            iv_Topcircle.setVisibility(View.GONE);
            tv_TopAtention.setVisibility(View.GONE);
            tv_TopDynamic.setVisibility(View.GONE);

        }
    }

    /**
     * 获取帖子详情
     *
     * @param record_id 话题的id
     * @param user_id   用户id
     */
    public void getPostDetail(int record_id, int user_id) {
        // Uses FIRST_CACHE_THEN_REQUEST with a per-topic cache key, so a cached copy of this topic
        // arrives through onCacheSuccess before the network call returns. Both paths end in
        // onSuccess and setUserInfo, so setUserInfo can run twice for one screen.
        OkGo.<GankResponse<PostDetailsRootBean>>get("https://api.app-server.example/products/topicDetail")
                .tag("FirstTagFragmentChild")
                .cacheKey("cache_comment_detail_" + String.valueOf(record_id))// 缓存的key，默认使用url
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST) // 先使用缓存数据，再从网络请求数据
                .params("topic_id", record_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsRootBean>> response) {
                        start_time = System.currentTimeMillis();
                        Log.i("BrandCommentDetail", ">>>>加载网络耗时：" + (System.currentTimeMillis() - start_http_time));
                        // 获得帖子详情数据，设置代入数据的详情界面
                        postDetailsRootBean = response.body().data;
                        share_title = postDetailsRootBean.getTitle();
                        setUserInfo(postDetailsRootBean);
                    }

                    @Override
                    public void onStart(Request<GankResponse<PostDetailsRootBean>, ? extends Request> request) {
                        super.onStart(request);
                        start_http_time = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(Response<GankResponse<PostDetailsRootBean>> response) {
                        super.onError(response);
                        // 如果有缓存则不显示
                        if (postDetailsRootBean == null) {// 在这里设置页面状态,页面状态恢复初始
                            // The retry click restarts the spinner and calls getPostDetail again
                            // for the same topic. This UI is set up only while no cache hit or
                            // earlier response has filled postDetailsRootBean.
                            loading.getIndeterminateDrawable().stop();
                            loading_notice_tv.setText("加载失败，点击重试");
                            loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 重新加载数据
                                    loading.getIndeterminateDrawable().start();
                                    loading_notice_tv.setText("正在加载");
                                    getPostDetail(topic_id, MainActivity.USER_ID);
                                }
                            });
                        }

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PostDetailsRootBean>> response) {
                        super.onCacheSuccess(response);
                        // 缓存数据仅在首次进入时使用一次
                        if (initTopicDetailCache) {
                            // onSuccess is called directly, so the cached topic goes through the
                            // same render path as a network one, including the timing stamps.
                            onSuccess(response);
                            initTopicDetailCache = false;
                        }
                    }
                });
    }



    /**
     * 为头部赋值
     *
     * @param postDetailsRootBean
     */
    private void setUserInfo(final PostDetailsRootBean postDetailsRootBean) {
        // Fills the header from the topic. A nickname longer than 8 characters is cut to its first
        // 8 plus three dots, so a 10-character name loses its last two characters; an 8-character
        // name is kept whole.
        UserInfoBean userInfoBean = postDetailsRootBean.getUser_info();
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfoBean != null) {
            Glide.with(_mActivity).load(userInfoBean.getAvatar()).apply(requestOptions).into(iv_circle);
            Glide.with(_mActivity).load(userInfoBean.getAvatar()).apply(requestOptions).into(iv_Topcircle);
            String nameStr;
            if (userInfoBean.getNickname().length() > 8) {
                nameStr = userInfoBean.getNickname().substring(0, 8) + "...";
            } else {
                nameStr = userInfoBean.getNickname();
            }
            user_name_tv.setText(nameStr);
            // WholeUtils.setUserLever sets the level text and the star icon from the level value.
            WholeUtils.setUserLever(user_lv_tv, userInfoBean.getLevel(), iv_star);
            if (userInfoBean.getTitle() != null && !userInfoBean.getTitle().equals("")) {
                tv_identity.setVisibility(View.VISIBLE);
                tv_identity.setText(userInfoBean.getTitle());
            } else {
                tv_identity.setVisibility(View.GONE);
            }
        }
        sub_counts = postDetailsRootBean.getFavorite();
        // The liker count comes from favorite_list's size, not from the praise or favorite
        // counters. A null list shows 0.
        if (postDetailsRootBean.getFavorite_list() != null) {
            tv_likeManNum.setText(String.valueOf(postDetailsRootBean.getFavorite_list().size()) + "\f人赞了楼主");
        } else {
            tv_likeManNum.setText(String.valueOf("0\f人赞了楼主"));
        }
        if (postDetailsRootBean.getForum() != null && !postDetailsRootBean.getForum().getName().equals("")) {
            tv_forum.setVisibility(View.VISIBLE);
            tv_forum.setText(postDetailsRootBean.getForum().getName());
        } else {
            tv_forum.setVisibility(View.GONE);
        }
//        是否关注，是 关注隐藏，否 露出
        if (postDetailsRootBean.getIs_followed_user() == 1) {
            tv_dynamic.setAlpha(1f);
            tv_dynamic.setClickable(true);
            tv_atention.setVisibility(View.GONE);
            tv_TopDynamic.setAlpha(1f);
            tv_TopDynamic.setClickable(true);
            tv_TopAtention.setVisibility(View.GONE);
        } else {
            tv_TopDynamic.setAlpha(0f);
            tv_TopDynamic.setClickable(false);
            tv_dynamic.setAlpha(0f);
            tv_dynamic.setClickable(false);
            tv_atention.setVisibility(View.VISIBLE);
        }

        if (postDetailsRootBean.getIs_favorited() == 1) {
            collection_iv.setImageResource(R.drawable.collection_icon_click);
        } else {
            collection_iv.setImageResource(R.drawable.collection_icon);
        }
        // giveLeaf later parses this text and adds the gift to it.
        leave_count.setText(String.valueOf(postDetailsRootBean.getTotal_reward()));

        if (postDetailsRootBean.getis_praised() == 1) {
            iv_like_talk.setImageResource(R.drawable.like2_icon_click);
        } else {
            iv_like_talk.setImageResource(R.drawable.like2_icon);
        }
        if (postDetailsRootBean.getFavorite() > 0) {
            tv_collectionNum_talk.setVisibility(View.VISIBLE);
            tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite() + "");
        } else {
            tv_collectionNum_talk.setVisibility(View.INVISIBLE);
        }
        if (postDetailsRootBean.getPraise() > 0) {
            tv_likeNum_talk.setVisibility(View.VISIBLE);
            tv_likeNum_talk.setText(postDetailsRootBean.getPraise() + "");
        } else {
            tv_likeNum_talk.setVisibility(View.GONE);
        }

        tv_title.setText(postDetailsRootBean.getTitle());
        tv_time.setText(postDetailsRootBean.getUpdate_time());

        if (!initHtmlData) {
            initHtmlData = true;
            content_webview.setTypeface(MyApplication.Typeface_Ping_fang_regular);
            LoadingWebView(content_webview, postDetailsRootBean.getContent());
            // The loading overlay fades out over 400 ms, and only on this first render.
            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
        }
        Log.i("BrandCommentDetail", ">>>加载耗时" + (System.currentTimeMillis() - start_time));
        // The one-second delay leaves time for layout before getTop is read. isAdded keeps the
        // read from running after the fragment has been removed.
        if (commentTopY == 0) {
            lineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        commentTopY = lineView.getTop();
                        Log.i("BrandCommentDetail", "scrollY==>" + commentTopY);
                    }
                }
            }, 1000);
        }

        // voice_time is a string parsed as an integer: "5" shows the voice bar, while "1", "0" or
        // null hide it. The duration label below is still set from any non-null value, even when
        // the bar is hidden.
        if (postDetailsRootBean.getVoice_time() != null && Integer.valueOf(postDetailsRootBean.getVoice_time()) > 1) {
            voice_ll.setVisibility(View.VISIBLE);
            voice_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(postDetailsRootBean.getVoice());
                }
            });
        } else {
            voice_ll.setVisibility(View.GONE);
        }
        if (postDetailsRootBean.getVoice_time() != null) {
            voice_time_tv.setText(postDetailsRootBean.getVoice_time() + "″");
        }

        // Called here so the avatar rows match the loaded favorite_list.
        createSubPeoplesContent();

        if (postDetailsRootBean.getKeywords() != null && postDetailsRootBean.getKeywords().size() > 0) {
            // An empty first keyword hides the whole label row.
            if (postDetailsRootBean.getKeywords().get(0).equals("")) {
                label_ll.setVisibility(View.GONE);
            } else {
                label_ll.setVisibility(View.VISIBLE);
                label_ll.removeAllViews();
                // Tag colors start from the last decimal digit of the topic id and advance with
                // the label index. Id 123 gives 3, so labels 0, 1 and 2 use color slots 3, 4 and
                // 5; ids from 0 to 9 are used as they are.
                int topicIdLastNum = postDetailsRootBean.getId();
                if (topicIdLastNum > 9) {
                    topicIdLastNum = topicIdLastNum % 10;
                }
//                适配标签颜色
                for (int i = 0; i < postDetailsRootBean.getKeywords().size(); i++) {
                    // The first empty keyword ends the loop, so keywords after a blank one are not
                    // shown.
                    if (postDetailsRootBean.getKeywords().get(i).length() == 0) {
                        break;
                    }
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    label_lp.gravity = Gravity.CENTER_VERTICAL;
                    TextView label = new TextView(_mActivity);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(_mActivity.getResources().getDimensionPixelSize(R.dimen.x8),
                            0, _mActivity.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setLayoutParams(label_lp);
                    label.setText(postDetailsRootBean.getKeywords().get(i));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelOffset(R.dimen.x28));
                    DensityUtil.setPingFangRegular(label, _mActivity);
                    label_lp.setMargins(0, 0, _mActivity.getResources().getDimensionPixelOffset(R.dimen.y22), 0);
                    label.setTextColor(_mActivity.getResources().getColor(DensityUtil.getTabColor(topicIdLastNum + i)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + i));
                    label_ll.addView(label);
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tag opens SameTabFragment with its own text.
                            start(SameTabFragment.newInstance(label.getText().toString()));
                        }
                    });
                }
            }
        } else {
            label_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 获取表情的字符串
     *
     * @param data
     * @return
     */
    private String getEmoji(String data) {
        // Runs the expression engine over a SpannableStringBuilder with sizes 10 and returns
        // builder.toString(), which is the plain character content, since a String carries no
        // spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(data);
        ExpressionTransformEngine.transformExoression(getContext(), builder, 10, 10, 10);
        return builder.toString();
    }

    /**
     * 加载图片等适配内容
     *
     * @param htmltext
     * @return
     */
    private String getNewContent(String htmltext) {
        // Parses the HTML with Jsoup and sets width 100% and height auto on every img, so images
        // scale to the text width. The result is the whole parsed document, which Jsoup wraps in
        // html, head and body elements.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");

        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * 评论列表加载
     */
    private void setCommitList() {
        // Creates the adapter, routes its callbacks, attaches head_view and starts the first
        // all-comments load. For a reply, the list read follows commentType at the time of the
        // click.
        firstChildAdapter = new FirstChildAdapter(_mActivity);
        firstChildAdapter.setOnItemClickInterface(new FirstChildAdapter.OnItemClickInterface() {

            @Override
            public void setOnItemClickListener(int parent_id, int position, int model) {
                // Model 1 is ignored. Model 2 opens a reply to the tapped comment. Model 4 marks
                // the row with setSub and posts parent_id as the comment to praise.
                if (model == HEAD_MODEL) {

                } else {
                    if (model == HEAD_CONTENT) {
//                        回复评论
                        if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                        } else {
                            // position must be a valid index into the list shown, commit_list on
                            // the "all" tab and commit_listForFloor otherwise, or get throws.
                            List<PostDetailsReplyBean> shown = commentType.equals("all") ? commit_list : commit_listForFloor;
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, topic_id, shown.get(position).getUser_info().getNickname(), shown.get(position).getContent(), 4));
                        }
                    } else if (model == HEAD_SUB) {
//                        查看楼中楼
                        if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                        } else {
                            // The row is marked before the request, and setSubCommit only logs the
                            // answer.
                            firstChildAdapter.setSub(position);
                            setSubCommit(MainActivity.USER_ID, topic_id, parent_id);
                        }
                    }
                }

            }

            @Override
            public void setOnCommentPraiseClick(int commentId) {
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                } else {
                    start(PraiseListFragment.newInstance(commentId, true));
                }
            }

            // Opens the image viewer with just the tapped picture at index 0. position is stored
            // in the bean and is not used to pick the start page.
            @Override
            public void setOnPicClick(final String imgUrl, int position) {
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                } else {
//                    查看大图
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
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                }
            }

            // Keeps the row's button for later icon resets. A tap while any voice is playing only
            // stops it and refreshes the tapped row; a tap while nothing plays starts this row's
            // clip.
            @Override
            public void setOnPlayVoice(final String voice_url, final int position, ImageButton ib_voice) {
                ib_playVoice = ib_voice;
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    firstChildAdapter.notifyItemChanged(position);
                    Log.i("BrandCommentDetail", ">>>>停止语音");
                } else {
                    playVoice(voice_url, position);
                    Log.i("BrandCommentDetail", ">>>>播放语音");
                }
            }
        });

        firstChildAdapter.setHeadView(head_view);
        allMostRecycleView.setAdapter(firstChildAdapter);

        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first load always asks for the all list, matching commentType's initial
                // value.
                getCommitListForFirst(topic_id, MainActivity.USER_ID, 1, "all");
            }
        });
    }

    /**
     * 播放语音
     *
     * @param voice_url
     * @param position
     */
    private void playVoice(final String voice_url, final int position) {
        // Releases any existing player, then prepares the clip asynchronously and starts it in
        // onPrepared. On completion the player is stopped, released and nulled, and the row at
        // position is refreshed. A bad url or a setDataSource failure is caught and shown as a
        // toast.
        if (play_voice_mp != null) {
            play_voice_mp.release();
            play_voice_mp = null;
        }
        try {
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

    /**
     * Counterpart for the post's own voice: the same release, prepare and start sequence,
     * switching voice_iv to the playing image when playback starts and to the bars image when it
     * ends. Tapping again restarts the clip from the beginning, since the old player is always
     * released first.
     */
    private void playVoice(final String voice_url) {
        if (play_voice_mp != null) {
            play_voice_mp.release();
            play_voice_mp = null;
        }
        try {
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                    voice_iv.setImageResource(R.mipmap.playing_voice);
                }
            });

            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    voice_iv.setImageResource(R.drawable.voicebars4);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 收藏帖子
     *
     * @param user_id
     * @param topic_id
     */
    private void setCollectionPost(int user_id, int topic_id) {
        // Sends the favorite toggle after the click handler has already changed the local state.
        // The toast is chosen only by whether the raw body contains the substring 成功, with no JSON
        // parsing, and a network error shows nothing.
        OkGo.<String>post("https://api.teashop.example/products/favoriteTopic")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("BrandCommentDetail", ">>>>setCollectionPost:" + response.body());
                        if (response.body().contains("成功")) {
                            Toast.makeText(_mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, "取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    //点赞
    private void setSubPost(int user_id, int topic_id) {
        // Sends the like or unlike after the local is_praised and praise values have been updated.
        // On any non-null response those values are pushed to the list screen picked by
        // MainFragment.fromType (values 1 to 9); any other value pushes nothing, and an error
        // shows a toast.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/products/praiseTopic")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    Log.i("BrandCommentDetail", ">>>>setSubPost:" + response.body());
                    //1:论坛首页tab
                    if (MainFragment.fromType == 1) {
                        if (findFragment(MainFragment.class) != null) {
                            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildPraise(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                            }
                        }
                    }
                    //2:资讯首页tab
                    else if (MainFragment.fromType == 2) {
                        // fromType 2 writes back to the bottom page shown, the one whose row opened this.
                        if (findFragment(SecondTabFragmentChild.class) != null) {
                            ((SecondTabFragmentChildNews) findFragment(SecondTabFragmentChild.class).fragments.get(findFragment(SecondTabFragmentChild.class).content_vp.getCurrentItem())).refreshPraise(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //3:论坛模块详情列表
                    else if (MainFragment.fromType == 3) {
                        if (findFragment(ThirdTabModelDetailsFragment.class) != null) {
                            findFragment(ThirdTabModelDetailsFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //4:首页论坛列表  不带订阅模块的
                    else if (MainFragment.fromType == 4) {
                        if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                            findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshSubNoHead(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //5:关注动态
                    else if (MainFragment.fromType == 5) {
                        if (findFragment(FriendsFragment.class) != null && findFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class) != null) {
                            findFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //6:我的发帖
                    else if (MainFragment.fromType == 6) {
                        if (findFragment(MyPostFragment.class) != null) {
                            findFragment(MyPostFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //7:我的收藏
                    else if (MainFragment.fromType == 7) {
                        if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class) != null) {
                            findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //8:品牌
                    else if (MainFragment.fromType == 8) {
                        if (findFragment(SameTabFragment.class) != null) {
                            findFragment(SameTabFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //9:搜索结果
                    else if (MainFragment.fromType == 9) {
                        if (findFragment(SearchResultFragment.class) != null) {
                            findFragment(SearchResultFragment.class).refreshPraiseNum(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //点赞评论
    private void setSubCommit(int user_id, int topic_id, int comment_id) {
        // Posts the comment praise with the topic and comment ids. The body is only logged, and no
        // error callback is set.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/products/praiseComment")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("comment_id", comment_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setSubCommit:" + response.body());
            }
        });
    }

    //关注
    private void setFocus(int user_id, int target_uid) {
        // Posts the follow after the local state and animations have already run. On success
        // MainFragment reloads the login info; a failure is not reported.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/users/follow")
                .params("user_id", user_id)
                .params("target_uid", target_uid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setFocus:" + response.body());
                //关注列表变化的时候  重新获取用户信息
                if (findFragment(MainFragment.class) != null) {
                    findFragment(MainFragment.class).refreshLoginInfo();
                }
            }
        });
    }

    //用于评论成功后  更新评论列表
    public void refreshCommitList(PostDetailsReplyBean postDetailsReplyBean) {
        // Public entry for a new reply. It keeps the reply, bumps the source list's comment count,
        // clears both lists, sets both page counters to 1, and reloads only the active list; the
        // other tab refetches when opened. For example, an all list of 20 comments sets
        // isRefreshCommentList, and if the reload reports last_page 3, the new reply is pinned
        // first and the list scrolls to position 1.
        newestReply = postDetailsReplyBean;
        refreshCommentNum();
        //评论列表已满15条时 标记重新加载后把最新评论置顶
        if (commit_list != null && commit_list.size() >= 15) {
            isRefreshCommentList = true;
        }
        if (commit_listForFloor != null && commit_listForFloor.size() >= 15) {
            isRefreshCommentListForFloor = true;
        }
        if (commit_list != null) {
            commit_list.clear();
        }
        if (commit_listForFloor != null) {
            commit_listForFloor.clear();
        }
        com_current_page_tv = 1;
        com_current_pageForFloor_tv = 1;
        //按当前的评论类型从第一页重新加载
        if (commentType.equals("all")) {
            getCommitList(topic_id, MainActivity.USER_ID, com_current_page_tv, commentType);
        } else {
            getCommitList(topic_id, MainActivity.USER_ID, com_current_pageForFloor_tv, commentType);
        }
    }

    //评论之后 增加评论数
    private void refreshCommentNum() {
        //1:论坛首页tab
        if (MainFragment.fromType == 1) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildCommenNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //2:资讯首页tab
        else if (MainFragment.fromType == 2) {
            if (findFragment(SecondTabFragmentChild.class) != null) {
                ((SecondTabFragmentChildNews) findFragment(SecondTabFragmentChild.class).fragments.get(findFragment(SecondTabFragmentChild.class).content_vp.getCurrentItem())).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //3:论坛模块详情列表
        else if (MainFragment.fromType == 3) {
            if (findFragment(ThirdTabModelDetailsFragment.class) != null) {
                findFragment(ThirdTabModelDetailsFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //4:首页论坛列表 不带模块的列表
        else if (MainFragment.fromType == 4) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //5:关注动态
        else if (MainFragment.fromType == 5) {
            if (findFragment(FriendsFragment.class) != null && findFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class) != null) {
                findFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //6:我的发帖
        else if (MainFragment.fromType == 6) {
            if (findFragment(MyPostFragment.class) != null) {
                findFragment(MyPostFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //7:我的收藏
        else if (MainFragment.fromType == 7) {
            if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class) != null) {
                findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //8:品牌
        else if (MainFragment.fromType == 8) {
            if (findFragment(SameTabFragment.class) != null) {
                findFragment(SameTabFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //9:搜索结果
        else if (MainFragment.fromType == 9) {
            if (findFragment(SearchResultFragment.class) != null) {
                findFragment(SearchResultFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
    }

    //获取评论列表
    private void getCommitList(int topic_id, int user_id, int page, String type) {
        // Appends one page to the active list, chosen by commentType when the response arrives,
        // not when the request was sent. Page counters come from the response. While logged out, a
        // page of more than 5 clears the list and keeps only its first 5, and the foot view is
        // set. While logged in, the whole page is appended and the foot view removed.
        GetRequest<GankResponse<PostDetailsReplyRootBean>> request = OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.forum-app.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("page", page)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                Log.i("BrandCommentDetail", "k" + response.body());
                if (response.body() == null) {
                    return;
                }
                // The list is shown again for any response with a body, even an empty page.
                allMostRecycleView.setVisibility(View.VISIBLE);
                if (commentType.equals("all")) {
                    tv_noFloorComment.setVisibility(View.GONE);
                    // Only the all branch hides the floor hint, so moving from an empty floor tab
                    // to all clears it.
                    com_current_page_tv = response.body().data.getCurrent_page();
                    com_total_page_tv = response.body().data.getLast_page();
                } else {
                    com_current_pageForFloor_tv = response.body().data.getCurrent_page();
                    com_total_pageForFloor_tv = response.body().data.getLast_page();
                }
                //有评论的时候
                if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                    tv_noComment.setVisibility(View.GONE);
                    //显示全部回复
                    if (commentType.equals("all")) {
                        //如果本页数据为空 直接把咱们缓存的数据置顶
                        if (isRefreshCommentList) {
                            // newestReply goes first only when the list is still empty and the
                            // server reports more than one page.
                            if (newestReply != null) {
                                if (commit_list.size() == 0 && com_total_page_tv > 1) {
                                    commit_list.add(0, newestReply);
                                }
                                Log.i("BrandCommentDetail", "isRefreshCommentList=" + isRefreshCommentList);
                            }
                        }
                        //未登录时最多显示5条
                        if (MainActivity.USER_ID == 0) {
                            if (response.body().data.getData().size() > 5) {
                                if (commit_list == null) {
                                    commit_list = new ArrayList<>();
                                } else {
                                    commit_list.clear();
                                }
                                for (int i = 0; i < 5; i++) {
                                    commit_list.add(response.body().data.getData().get(i));
                                }
                            } else {
                                commit_list.addAll(response.body().data.getData());
                            }
                            firstChildAdapter.setFootView(foot_view);
                        } else {
                            firstChildAdapter.setFootView(null);
                            commit_list.addAll(response.body().data.getData());
                        }
                        firstChildAdapter.setPostDetailsReplyBeen(commit_list, isRefreshCommentList);
                        // With a pinned reply the list scrolls to position 1; otherwise it scrolls
                        // to commit_list.size(). The page text reads like 2/5.
                        if (isRefreshCommentList && newestReply != null && com_total_page_tv > 1) {
                            scrollToCommentTop(1);
                        } else {
                            scrollToCommentTop(commit_list.size());
                        }
                        String page = com_current_page_tv + "/" + com_total_page_tv;
                        com_page_tv.setText(page);
                    }
                    //展示楼主显示的回复
                    else {
                        if (isRefreshCommentListForFloor) {
                            if (newestReply != null) {
                                if (commit_listForFloor.size() == 0 && com_total_pageForFloor_tv > 1) {
                                    commit_listForFloor.add(0, newestReply);
                                }
                                Log.i("BrandCommentDetail", "isRefreshCommentListForFloor=" + isRefreshCommentListForFloor);
                            }
                        }
                        if (MainActivity.USER_ID == 0) {
                            if (response.body().data.getData().size() > 5) {
                                if (commit_listForFloor == null) {
                                    commit_listForFloor = new ArrayList<>();
                                } else {
                                    commit_listForFloor.clear();
                                }
                                for (int i = 0; i < 5; i++) {
                                    commit_listForFloor.add(response.body().data.getData().get(i));
                                }
                            } else {
                                commit_listForFloor.addAll(response.body().data.getData());
                            }
                            firstChildAdapter.setFootView(foot_view);
                        } else {
                            firstChildAdapter.setFootView(null);
                            commit_listForFloor.addAll(response.body().data.getData());
                            // The floor branch scrolls only when logged in; logged out, it just
                            // shows the first 5 and the foot view.
                            if (isRefreshCommentListForFloor && newestReply != null && com_total_pageForFloor_tv > 1) {
                                scrollToCommentTop(1);
                            } else {
                                scrollToCommentTop(commit_listForFloor.size());
                            }
                        }
                        firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor, isRefreshCommentListForFloor);
                        String page = com_current_pageForFloor_tv + "/" + com_total_pageForFloor_tv;
                        com_page_tv.setText(page);
                    }
                    ll_comment.setVisibility(View.VISIBLE);
                    tv_noComment.setVisibility(View.GONE);
                } else {
                    // An empty page counts as no comments only on page 1; an empty later page
                    // changes nothing on screen.
                    if (commentType.equals("all")) {
                        if (com_current_page_tv == 1) {
                            if (MainActivity.USER_ID == 0) {
                                tv_noComment.setText("快速登录后查看精彩回复");
                            } else {
                                tv_noComment.setText("暂无回帖，点击抢沙发");
                            }
                            tv_noComment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (com_current_pageForFloor_tv == 1) {
                            tv_noFloorComment.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新评论
     * */
    private void getMoreCommitList(int topic_id,int user_id,int  page,String commentListType)
    {
        // Load-more counterpart: appends every item of the page to the active list, with no 5-item
        // cut, no pinning and no foot-view change. The page text is refreshed only on the all tab,
        // and an empty page only updates the counters.
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.brandapp.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id",topic_id)
                .params("page",page)
                .params("type",commentListType)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>()
                {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response)
                    {
                        Log.i("BrandCommentDetail","k"+response.body());
                        if(response.body()!=null)
                        {
                            allMostRecycleView.setVisibility(View.VISIBLE);
                            if(commentType.equals("all"))
                            {
                                tv_noFloorComment.setVisibility(View.GONE);
                                com_current_page_tv=response.body().data.getCurrent_page();
                                com_total_page_tv=response.body().data.getLast_page();
                                com_page_tv.setText(com_current_page_tv + "/" + com_total_page_tv);
                            }else
                            {
                                com_current_pageForFloor_tv=response.body().data.getCurrent_page();
                                com_total_pageForFloor_tv=response.body().data.getLast_page();
                            }
                            if(response.body().data.getData()!=null&&response.body().data.getData().size()>0)
                            {
                                tv_noComment.setVisibility(View.GONE);
                                if(commentType.equals("all"))
                                {
                                    commit_list.addAll(response.body().data.getData());
                                    firstChildAdapter.setPostDetailsReplyBeen(commit_list,isRefreshCommentList);
                                }else
                                {
                                    commit_listForFloor.addAll(response.body().data.getData());
                                    firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor,isRefreshCommentListForFloor);
                                }


                                ll_comment.setVisibility(View.VISIBLE);
                                tv_noComment.setVisibility(View.GONE);
                            }
                        }

                    }

                });

    }
    /**
     * First all-comments load, started from setCommitList. The counters go to the pair that
     * commentType names when the answer arrives, but the items always go to commit_list. Logged
     * in, commit_list becomes the response's own list object. Logged out, a page over 5 is copied
     * as its first 5 and a shorter page is taken as it is. An empty page shows the login hint or
     * the empty hint.
     */
    private void getCommitListForFirst(int topic_id, int user_id, int  page,String commentListType)
    {
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.brandapp.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id",topic_id)
                .params("page",page)
                .params("type",commentListType)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>()
                {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response)
                    {
                        if(response.body().data.getData()!=null)
                        {
                            if(response.body().data.getData().size()>0)
                            {
                                if(commentType.equals("all"))
                                {
                                    tv_noFloorComment.setVisibility(View.GONE);
                                    com_current_page_tv=response.body().data.getCurrent_page();
                                    com_total_page_tv=response.body().data.getLast_page();
                                    com_page_tv.setText(com_current_page_tv + "/" + com_total_page_tv);
                                }else
                                {
                                    com_current_pageForFloor_tv=response.body().data.getCurrent_page();
                                    com_total_pageForFloor_tv=response.body().data.getLast_page();
                                }
                                ll_comment.setVisibility(View.VISIBLE);
                                tv_noComment.setVisibility(View.GONE);
                                if(MainActivity.USER_ID==0)
                                {
                                    if(response.body().data.getData().size()>5)
                                    {
                                        if(commit_list==null)
                                        {
                                            commit_list=new ArrayList<>();
                                        }else
                                        {
                                            commit_list.clear();
                                        }
                                        for (int i=0;i<5;i++)
                                        {
                                            commit_list.add(response.body().data.getData().get(i));
                                        }
                                    }else
                                    {
                                        commit_list=response.body().data.getData();
                                    }


                                    firstChildAdapter.setFootView(foot_view);
                                }else
                                {
                                    commit_list=response.body().data.getData();
                                    firstChildAdapter.setFootView(null);
                                }
                                firstChildAdapter.setPostDetailsReplyBeen(commit_list,false);

                            }else
                            {
                                tv_noComment.setVisibility(View.VISIBLE);
                                if(MainActivity.USER_ID==0)
                                {
                                    tv_noComment.setText("快速登录后查看精彩回复");
                                }else
                                {
                                    tv_noComment.setText("暂无回帖，点击抢沙发");
                                }
                            }

                        }
                    }
                });


    }




    /**
     * Scans every installed package returned by PackageManager and compares names ignoring case;
     * returns true on the first match and false if none matches.
     */
    public boolean isAvilible(Context context, String packageName)
    {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++)
        {
            if (pinfo.get(i).packageName
                    .equalsIgnoreCase(packageName))
                return true;

        }
        return false;
    }
    /**
     * Sends plain text through ACTION_SEND restricted to packgeName, or shows a toast when
     * isAvilible finds no such package.
     */
    public  void share(String packgeName ,String content)
    {
        if (isAvilible(_mActivity, packgeName))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packgeName);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            _mActivity.startActivity(intent);
        } else
        {
            Toast.makeText(_mActivity, "你未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Delegates to the recycler; position counts rows as the adapter lays them out, header
     * included.
     */
    public void scrollToCommentTop(int position)
    {
        allMostRecycleView.scrollToPosition(position);
    }




    private void addImageClickListner()
    {
    }


    /**
     * Renders HTML into a TextView with HtmlText, and LinkMovementMethod makes link spans
     * clickable. Glide fetches images as bitmaps, scaled to fit getTextWidth. An image tap opens
     * SeeBigPicFragment with every image url in order and the tapped index. A link tap shows a
     * toast, then opens the url with ACTION_VIEW and swallows any exception, such as no app to
     * handle it.
     */
    private void LoadingWebView(TextView tv,String person_content_)
    {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(person_content_).setImageLoader(new HtmlImageLoader() {
            @Override
            public void loadImage(final  String url, final Callback callback)
            {
                Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        callback.onLoadComplete(resource);
                        Log.i("BrandCommentDetail", ">img>>onResourceReady:" + url);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        super.onLoadFailed(errorDrawable);
                        // callback.onLoadFailed is reported before the single retry, so the same
                        // callback can receive a failure and then a completion for one url.
                        callback.onLoadFailed();
                        // retry the load once
                        Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                            {
                                callback.onLoadComplete(resource);
                                Log.i("BrandCommentDetail", ">img>>onResourceReady:" + url);
                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                super.onLoadFailed(errorDrawable);
                                callback.onLoadFailed();
                                Log.i("BrandCommentDetail", ">img>>onLoadFailed:" + url);
                            }
                        });
                        Log.i("BrandCommentDetail", ">img>>onLoadFailed:" + url);
                    }
                });
            }

            @Override
            public Drawable getDefaultDrawable() {
                return  ContextCompat.getDrawable(_mActivity,R.drawable.load_default_banner);
            }

            @Override
            public Drawable getErrorDrawable() {
                Log.i("BrandCommentDetail", ">>img>getErrorDrawable:");
                return ContextCompat.getDrawable(_mActivity,R.drawable.load_default_banner);
            }

            /**
             * 最大显示宽度
             */
            @Override
            public int getMaxWidth() {
                // getTextWidth returns -1 when the fragment is no longer added.
                return getTextWidth(tv);
            }

            @Override
            public boolean fitWidth() {
                return true;
            }
        }).setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onImageClick(Context context, List<String> imageUrlList, int position) {
                ArrayList<SeeBigPicBean> seeBigPicBeanArrayList = new ArrayList<SeeBigPicBean>();
                for (int i = 0; i < imageUrlList.size(); i++) {
                    seeBigPicBeanArrayList.add(new SeeBigPicBean(imageUrlList.get(i), i));
                }
                SeeBigPicFragment seeBigPicFragment = SeeBigPicFragment.newInstance(seeBigPicBeanArrayList, position);
                BrandCommentDetailFragment.this.start(seeBigPicFragment);
            }

            @Override
            public void onLinkClick(Context context, String url) {
                Toast.makeText(context, "url click: " + url, Toast.LENGTH_SHORT).show();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).into(tv,getTextWidth(tv));
    }


    /**
     * Reads the raw resource smile as text and appends a newline after each line, so a two-line
     * file comes back as two lines that each end in a newline. Returns null on an IOException.
     */
    private String getSample() {
        try {
            InputStream is = getResources().openRawResource(R.raw.smile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Screen width minus the view's horizontal padding, not the view's own width: 1080 pixels with
     * 16 pixels of padding on each side gives 1048. Returns -1 when the fragment is not added,
     * since getResources needs an attached fragment.
     */
    private int getTextWidth(TextView tv) {
        if (!isAdded()) {
            return -1;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - tv.getPaddingLeft() - tv.getPaddingRight();
    }




    /**
     * Scales the view through 0.4, 1.0, 0.9 and back to 1.0 with a linear interpolator after a 180
     * ms delay. The three segments split the 500 ms evenly, about 167 ms each. Both axes take the
     * same value, so the view keeps its proportions.
     */
    private void doShareAnim(final View view)
    {
        shakeAnimator = ValueAnimator.ofFloat(0.4f, 1.0f, 0.9f,1.0f);
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.setDuration(500);
        shakeAnimator.setStartDelay(180);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                view.setScaleX(((float)animation.getAnimatedValue()));
                view.setScaleY(((float)animation.getAnimatedValue()));

            }
        });
        shakeAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        shakeAnimator.start();

    }



    /**
     * Measures tv_atention with unspecified specs and stores its width. It then slides ll_atention
     * right by that width in 300 ms while fading tv_dynamic from 0 to 1. The follow button is
     * unclickable while the slide runs; at the end both dynamic buttons become clickable and the
     * top one opaque.
     */
    private void toggleContent()
    {
        tv_atention.measure(0,0);
        measuredWidth = tv_atention.getMeasuredWidth();
        Log.i("BrandCommentDetail","measuredWidth="+measuredWidth);
        ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(ll_atention,"translationX",0,measuredWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationStart");
                tv_atention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationEnd");
                tv_atention.setClickable(true);
                tv_dynamic.setClickable(true);
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(tv_dynamic, "alpha", 0.0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationEnd");

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }
    /**
     * Top-bar counterpart: slides tv_TopAtention right by measuredTopWidth and fades in
     * tv_TopDynamic over 300 ms. When the slide ends, both follow buttons are hidden and both
     * dynamic buttons become clickable and opaque, so the header and the top bar agree.
     */
    private void showTopAnimal(){
        tv_atention.measure(0,0);
        measuredTopWidth = tv_TopAtention.getMeasuredWidth();
        ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(tv_TopAtention,"translationX",0,measuredTopWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationStart");
                tv_TopAtention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationEnd");
               tv_TopDynamic.setClickable(true);
               tv_dynamic.setAlpha(1);
               tv_dynamic.setClickable(true);
                tv_TopAtention.setVisibility(View.GONE);
                tv_atention.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });



        ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(tv_TopDynamic, "alpha", 0.0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationStart");
                tv_TopDynamic.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationEnd");
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });


    }


    /**
     * Public sync of the follow state. For 1, the follow buttons give way to the dynamic buttons.
     * For any other value, the header follow button returns and the dynamic one turns transparent.
     * The top bar swaps back only if its dynamic button was fully shown. Each follow button slides
     * back from minus its recorded width, for example from -180 to 0, when that width is non-zero.
     */
    public void refreshAtentionState(int is_followed_user)
    {
        if(postDetailsRootBean!=null)
        postDetailsRootBean.setIs_followed_user( is_followed_user);
        Log.i("BrandCommentDetail","isAtention="+is_followed_user+";measuredWidth="+measuredWidth+";measuredTopWidth="+measuredTopWidth);
        if(is_followed_user==1)
        {
            if(tv_TopAtention.getVisibility()==View.VISIBLE)
            {
                tv_TopAtention.setVisibility(View.GONE);
                tv_TopDynamic.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(1);
            }
            tv_dynamic.setAlpha(1);
            tv_atention.setVisibility(View.GONE);
        }else
        {
            tv_atention.setVisibility(View.VISIBLE);
            tv_dynamic.setAlpha(0);
            if(tv_TopDynamic.getVisibility()==View.VISIBLE&&tv_TopDynamic.getAlpha()==1)
            {
                tv_TopAtention.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(0);
            }
            if (measuredWidth!=0)
            {
                ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(ll_atention,"translationX",-measuredWidth,0);
                translationXAnimator.setDuration(300);
                translationXAnimator.start();
            }
            if (measuredTopWidth!=0)
            {
                ObjectAnimator translationTopXAnimator=ObjectAnimator.ofFloat(tv_TopAtention,"translationX",-measuredTopWidth,0);
                translationTopXAnimator.setDuration(300);
                translationTopXAnimator.start();
            }
        }
    }


    /**
     * Writes the bitmap as a PNG into the app's external files folder shoot, named by the current
     * time in milliseconds, and returns the path, or null on a write failure. PNG is lossless, so
     * the quality value 100 has no effect on the output.
     */
    public String getBitmapUrl(Bitmap bitmap){
        String img_url = _mActivity.getExternalFilesDir("shoot").getPath()+"/"+System.currentTimeMillis()+"kline_preview.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(img_url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("BrandCommentDetail","生成预览图片成功："+img_url);
            Log.i("BrandCommentDetail",">>截屏生成耗时2"+(System.currentTimeMillis()-start_time));
            return img_url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        }
        return null;
    }
    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap. A view that has not
     * been laid out has width or height 0, for which Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap's height is the sum of the children's heights, so the whole scroll content fits,
     * not just the visible part. RGB_565 uses two bytes per pixel, so a 1080 by 4000 capture takes
     * 8,640,000 bytes.
     */
    public Bitmap getBitmapByView(SpringScrollView scrollView) {
        long start_time = System.currentTimeMillis();
        int h = 0;
        // 获取scrollView实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Log.i("BrandCommentDetail",">>>截屏高度："+h);
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        Log.i("BrandCommentDetail",">>>截屏生成耗时："+(System.currentTimeMillis()-start_time));
        return bitmap;
    }
    /**
     * Created only by the style-2 WeChat button when no compressed image is cached. It runs on
     * AsyncTask.SERIAL_EXECUTOR, so a second tap during a capture queues a second task behind the
     * first.
     */
    class ShareToWeChatTask extends AsyncTask<SpringScrollView,Integer,Bitmap>{
        @Override
        protected Bitmap doInBackground(SpringScrollView... springScrollViews) {
            // Runs off the UI thread: the view is drawn to a bitmap, saved to a file, and the file
            // is compressed into the bitmap that gets shared.
            //实时截屏
            Bitmap bitmap = getBitmapByView(springScrollViews[0]);
            Bitmap bitmap_1 = sendCompressPicture(new File(getBitmapUrl(bitmap)));
            return bitmap_1;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, so the share and the hiding of the loading
            // overlay happen there. The bitmap is kept in share_bitmap_style2.
            // The compressed image is cached so later WeChat, Moments, QQ and Weibo shares skip
            // capture and compression.
            share_bitmap_style2 = bitmap;
            sharePhotoToWX(share_bitmap_style2,share_title,false);
            loading_share_fl.setVisibility(View.GONE);
        }
    }
    /**
     * Started by the style-2 save button once the permission check passes, also on the serial
     * executor. onPreExecute does nothing beyond the base call.
     */
    class SaveShootTask extends AsyncTask<SpringScrollView,Integer,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SpringScrollView... voids) {
            // Captures the shoot_content field rather than params. The "ok" result signals that
            // saving succeeded; null means it failed.
            // Captures the shoot_content field and ignores the view passed to execute.
            Bitmap bitmap =getBitmapByView(shoot_content);
            return saveToPhone(bitmap) != null ? "ok" : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading_share_fl.setVisibility(View.GONE);
            if (s != null) {
                Toast.makeText(_mActivity,"图片保存成功",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_mActivity,"图片保存失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 压缩图片大小
     *
     * @param file
     */
    private Bitmap sendCompressPicture(File file) {
        // Compresses the saved file with Compressor into a JPEG of quality 50, bounded by 640 by
        // 480, written into the app's external folder compress, and returns the decoded result. An
        // IOException is printed and null is returned.
        Bitmap bitmap = null;
        try {
            String directory_path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            bitmap = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(50)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(directory_path)
                    .compressToBitmap(file);
            Log.i("BrandCommentDetail",">>>path:"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"\n"+directory_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Returns Bitmap.createBitmap over the whole source with an identity Matrix and filtering on.
     * Nothing is decoded, so options.outWidth and outHeight stay 0 and calculateInSampleSize
     * returns 1.
     */
    private Bitmap decodeSampledBitmapFromBitmap(Bitmap bmp,
                                                 int reqWidth, int reqHeight)throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先不加载图片，仅获取图片尺寸
        options.inJustDecodeBounds = true;
        // 计算inSampleSize的值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 生成新的图片
        options.inJustDecodeBounds = false;
        Bitmap newImage = bmp;
        Bitmap bitmap=null;
        Matrix m = new Matrix();
        bitmap =  Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(),
                newImage.getHeight(), m, true);
        return bitmap;
    }
    /**
     *
     * @Decription计算inSampleSize
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Doubles the sample size while both halves, divided by it, still reach the request. For
        // 4000 by 3000 requested at 1000 by 750, the halves are 2000 and 1500. Size 1 passes and
        // becomes 2; size 2 passes with 1000 and 750 and becomes 4; size 4 fails with 750 against
        // the width, so the result is 4.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 选择宽和高中最小的比率作为inSampleSize的值，因为这样保证最终图片的宽和高一定都会大于等于目标的宽和高。
            while (heightRatio / (inSampleSize) >= reqHeight&& widthRatio / (inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * 质量压缩方法
     *
     * @param image
     * @return
     */
    public Bitmap compressImage(Bitmap image) {
        long start_time = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while ( baos.toByteArray().length / 1024 >1000) { // 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        Log.i("BrandCommentDetail",">>>压缩耗时："+(System.currentTimeMillis()-start_time));
        return bitmap;
    }
    /**
     * 保存到手机
     *
     * @param bitmap
     */
    public String saveToPhone(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "ShootImage");
        if (!file.exists()) {
            file.mkdir();
        }
        String img_url = file.getPath()+"/"+System.currentTimeMillis()+"shoot.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(img_url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("BrandCommentDetail","生成预览图片成功："+img_url);
            Log.i("BrandCommentDetail",">>截屏保存生成耗时2："+(System.currentTimeMillis()-start_time));
            bitmap.recycle();
            updatePhotoMedia(new File(img_url), _mActivity);
            return img_url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        }
        return null;
    }

    // 通知图库更新
    private void updatePhotoMedia(File currentFile, Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);// 启动媒体扫描器
        intent.setData(Uri.fromFile(currentFile));
        mContext.sendBroadcast(intent);
    }
    /**
     * 获取存储权限
     */
    public  void verifyStoragePermissionsResult(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                isRead_story = true;
            } else {
                isRead_story = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for both storage permissions when write access is not granted. The answer comes later
     * in the permission result callback, so isRead_story is still false when this returns. The
     * first save tap without access only asks, and a later tap saves once access has been granted.
     */
    public  void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            isRead_story = (permission == PackageManager.PERMISSION_GRANTED);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                // Marks that a permission request was made in this session; REQUEST_EXTERNAL_STORAGE
                // identifies it in the result callback.
                isChange_reade_story = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the style-2 image-card popup once. Clipping is disabled so the popup may extend past
     * the screen edges, and the date label is fixed at build time. The WeChat button captures on
     * the serial executor. The Moments, QQ and Weibo buttons capture and compress on the main
     * thread when no cached image exists, then share.
     */
    private void initShootStyle2(){
        View view = _mActivity.getLayoutInflater().inflate(R.layout.pop_shoot_style2,null,false);
        shoot_style2_popup = new PopupWindow(view);
        shoot_style2_popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        shoot_style2_popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        shoot_style2_popup.setFocusable(true);
        shoot_style2_popup.setTouchable(true);
        shoot_style2_popup.setOutsideTouchable(false);
        shoot_style2_popup.setBackgroundDrawable(new BitmapDrawable());

        shoot_style2_popup.setContentView(view);
        shoot_style2_popup.setClippingEnabled(false);

        shoot_style2_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        shoot_date = (TextView)view.findViewById(R.id.shoot_date_pf);
        // Formatted with the device's default time zone when the popup is built, so a screen left
        // open past midnight keeps the earlier date.
        shoot_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        shoot_title = (TextView)view.findViewById(R.id.shoot_title_pf);
        shoot_post_content = (ExpressionTextView)view.findViewById(R.id.shoot_content_pf);
        shoot_post_content.setMaxHeight(DensityUtil.dip2px(_mActivity,800));
        shoot_content = (SpringScrollView) view.findViewById(R.id.shoot_content_sp);
        shoot_code_iv = (ImageView)view.findViewById(R.id.shoot_code_img);
        // These ids are looked up in the popup view, so they are the popup's own overlay, separate
        // from the page's loading_fl bound in initView.
        loading_share_fl = (FrameLayout)view.findViewById(R.id.loading_fl);
        loading_share_tv = view.findViewById(R.id.loading_tv);
        share_to_wechat =(LinearLayout )view.findViewById(R.id.ll_weixin_pop_share);
        share_to_fridens =(LinearLayout )view.findViewById(R.id.ll_weixin_friends_pop_share);
        share_to_qq =(LinearLayout )view.findViewById(R.id.ll_qq_pop_share);
        share_to_sina =(LinearLayout )view.findViewById(R.id.ll_weibo_pop_share);
        share_save =(LinearLayout )view.findViewById(R.id.ll_save_pop_share);
        share_cancel = (PfrTextView) view.findViewById(R.id.tv_cancle_pop_share);
        DensityUtil.setPingFangRegular(shoot_post_content,_mActivity);
        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shoot_style2_popup.dismiss();
            }
        });
        share_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyStoragePermissions(_mActivity);
                if (isRead_story){
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在保存");
                    SaveShootTask saveShootTask = new SaveShootTask();
                    // save_image_toLocal is set false right after the task is queued, before it
                    // finishes.
                    saveShootTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,shoot_content);
                    save_image_toLocal = false;
                }
            }
        });
        share_to_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform weiChat = ShareSDK.getPlatform(Wechat.NAME);
                // When isClientValid is false, only a toast appears and nothing is captured.
                if (weiChat.isClientValid()){
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (share_bitmap_style2 == null){
                        ShareToWeChatTask shareToWeChatTask = new ShareToWeChatTask();
                        shareToWeChatTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,shoot_content);
                    }else{
                        sharePhotoToWX(share_bitmap_style2,share_title,false);
                    }

                }else {
                    Toast.makeText(_mActivity,"未安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_fridens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform weiChart = ShareSDK.getPlatform(Wechat.NAME);
                if (weiChart.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (share_bitmap_style2 == null){
                        // Capture, file write and compression run here on the main thread before
                        // the share call; the result is kept for later taps.
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    sharePhotoToWX(share_bitmap_style2,share_title,true);
                } else {
                    Toast.makeText(_mActivity,"你未安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform qzone = ShareSDK.getPlatform(QQ.NAME);
                if (qzone.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (share_bitmap_style2 == null){
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    shareToQQ(share_bitmap_style2,share_title);
                } else {
                    Toast.makeText(_mActivity,"你未安装该应用",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The Weibo button has no client check; it always shows the overlay and shares through
        // SinaUtils.
        share_to_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long start_time = System.currentTimeMillis();
                loading_share_fl.setVisibility(View.VISIBLE);
                loading_share_tv.setText("正在分享");
                if (share_bitmap_style2 == null){
                    share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                }
                shareToWeibo(share_bitmap_style2,share_title);
                Log.i("BrandCommentDetail",">sina>>分享耗时:"+(System.currentTimeMillis()-start_time));
            }
        });
    }

    /**
     * 初始化K线图分享弹窗
     */
    private void initShootKlinePopup() {
        // Builds the topic-card popup: full screen, closable by an outside touch, dated when
        // built, with a dismiss listener that restores window alpha. Its share text draws the card
        // into share_bitmap and opens the share sheet, and its cancel button closes it.
        shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_topic_shoot, null, false);
        shoot_kline_popup = new PopupWindow(_mActivity);
        shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setFocusable(true);
        shoot_kline_popup.setOutsideTouchable(true);
        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_kline_popup.setContentView(shoot_kline_popup_view);
        shoot_kline_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_share_view = shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);

        shoot_topic_time = (PfmTextView)shoot_kline_popup_view.findViewById(R.id.shoot_topic_time);
        SimpleDateFormat longTimeFormat  =  new SimpleDateFormat("yyyy-MM-dd");
        shoot_topic_time.setText(longTimeFormat.format(System.currentTimeMillis()));

        shoot_kline_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;    //设置消失之后的背景透明度
                getActivity().getWindow().setAttributes(lp);

            }
        });
        shoot_kline_share_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start_time = System.currentTimeMillis();
                share_bitmap = createViewBitmap(shoot_kline_share_view);
                Log.i("BrandCommentDetail",">>>生成bitmap耗时>>"+(System.currentTimeMillis()-start_time));
                // The sheet opens on top of the topic card; closing the sheet closes the card as
                // well.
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

    /**
     * 初始化分享弹窗
     */
    private void initSharePop(Activity activity) {
        // Builds the bottom share sheet. The WeChat, Moments and QQ buttons check the client, send
        // the topic as a web page with its cover and close the sheet. Weibo shares without a
        // client check. Copy link puts the topic link on the clipboard, and the image-card button
        // fills the style-2 card and opens it.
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
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                if (weixin.isClientValid()) {
                    try {
                        if(postDetailsRootBean!=null){
                            sharePhotoToWX(_mActivity, postDetailsRootBean.getCover(),postDetailsRootBean.getTitle(), topic_id, "topic",false);
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(_mActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                }

            }
        });
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform wxcircle = ShareSDK.getPlatform(Wechat.NAME);
                if (wxcircle.isClientValid()) {
                    try {
                        if(postDetailsRootBean!=null){
                            sharePhotoToWX(_mActivity, postDetailsRootBean.getCover(),postDetailsRootBean.getTitle(), topic_id, "topic",true);
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(activity, "你未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq.isClientValid()) {
                    if(postDetailsRootBean!=null){
                        shareToQQ(postDetailsRootBean.getCover(), postDetailsRootBean.getTitle(),topic_id, "topic");
                    }

                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装QQ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postDetailsRootBean!=null){
                    shareToWeibo(_mActivity,postDetailsRootBean.getCover(), postDetailsRootBean.getTitle(),topic_id, "topic");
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
                // 将文本内容放到系统剪贴板里。
                ClipData clipData = ClipData.newPlainText("Label", WholeUtils.rootUrl + "topic&id=" + topic_id+"&user_id="+MainActivity.USER_ID);
                cm.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                pop_share.dismiss();

            }
        });

        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the sheet first, so its dismiss listener restores alpha;
                // showShootStyle2Pop then dims the window again for the card.
                pop_share.dismiss();
                //    type 0外部截图分享，1圆形button分享
                type_share = 1;
                createViewBitmap(_mActivity.getWindow().getDecorView());
                Log.i("BrandCommentDetail",">>>生成bitmap耗时>>"+(System.currentTimeMillis()-start_time));
                shoot_title.setText(postDetailsRootBean.getTitle());
                LoadingWebView(shoot_post_content,postDetailsRootBean.getContent());
                showShootStyle2Pop();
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
        pop_share.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        pop_share.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_share.setFocusable(true);
        pop_share.setTouchable(true);
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the sheet also closes the topic card if it is showing, so the two leave
        // together.
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shoot_kline_popup != null && shoot_kline_popup.isShowing()) {
                    shoot_kline_popup.dismiss();
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;    //设置消失之后的背景透明度
                activity.getWindow().setAttributes(lp);
            }
        });
    }
//分享截图
    public void sharePhotoToWX(Bitmap bitmapStr, String title, boolean isCicle) {
        // Shares the bitmap itself as an image. isCicle true sends it to Moments, false to a chat.
        // Complete, error and cancel all just hide the loading overlay.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setImageData(bitmapStr);
        params.setTitle(title);
        params.setShareType(Platform.SHARE_IMAGE);
        Platform plat ;
        if(isCicle){
            plat= ShareSDK.getPlatform(WechatMoments.NAME);
        }else{
            plat= ShareSDK.getPlatform(Wechat.NAME);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            if (loading_share_fl != null) {
                loading_share_fl.setVisibility(View.GONE);
            }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }

            }
        });
        plat.share(params);
    }


    /**
     * Writes the bitmap to a file with getBitmapUrl and shares that path as an image; the listener
     * hides the overlay on every outcome.
     */
    public void shareToQQ(Bitmap bitmapStr, String title) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }
        });
        qq.share(sp);
    }



    /**
     * Hands the title and bitmap to SinaUtils.sendImageText.
     */
    public void shareToWeibo(Bitmap bitmapStr, String title) {
        SinaUtils.getInstance(_mActivity).sendImageText(title, bitmapStr);
    }
    //分享网页
    public void sharePhotoToWX(Context context,String bitmapStr, String title,int id,String model, boolean isCicle) {
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        if(bitmapStr  == null || "".equals(bitmapStr)){
            bitmapStr = "https://www.shop.example/favicon.png";
        }
        // Glide loads the cover asynchronously and sets it as the share's image data in
        // onResourceReady.
        Glide.with(context)
                .asBitmap()
                .load(bitmapStr)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            params.setImageData(resource);

                    }
                });
        if(model.equals("fast")){
            model = "flash";
        }
        String urlStr = WholeUtils.rootUrl +  model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        params.setTitle(title);
        params.setUrl(urlStr);
        // model is reassigned above, so the anonymous listener needs this effectively final copy
        // to read it.
        String finalModel = model;
        Log.i("LOG","bitmapStr="+bitmapStr+";urlStr="+urlStr);
        Platform plat ;
        if(isCicle){
            plat= ShareSDK.getPlatform(WechatMoments.NAME);
        }else{
            plat= ShareSDK.getPlatform(Wechat.NAME);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG","share to wechat onComplete");
                // Only a completed share reports to the server through shareCallBack, with
                // platform wechat for both chat and Moments.
                shareCallBack(finalModel, id, "wechat");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG","share to wechat onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG","share to wechat onCancel");

            }
        });
        plat.share(params);
    }


    /**
     * Sends the title, cover url and link to QQ. The cover falls back to the same icon, the link
     * is built like the WeChat one but without the fast mapping, and a completed share reports
     * platform qq.
     */
    public void shareToQQ(String bitmapStr, String title,int id,String model) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if(bitmapStr  == null || "".equals(bitmapStr)){
            bitmapStr = "https://www.shop.example/favicon.png";
        }
        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);
        String urlStr = WholeUtils.rootUrl +model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        sp.setTitleUrl(urlStr);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG","share to QQ onComplete");
                shareCallBack(model, id, "qq");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG","share to QQ onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG","share to QQ onCancel");
            }
        });
        qq.share(sp);
    }



    /**
     * Builds the string model&id=...&user_id=... and passes it with the cover url and title to
     * SinaUtils.shareWebPageToWeibo; no share callback is posted.
     */
    public void shareToWeibo(Context context, String bitmapStr, String title,int id,String model) {
        String urlStr = model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        SinaUtils.getInstance(_mActivity).shareWebPageToWeibo(bitmapStr,urlStr,title);

    }
    ///shoot_style2
    private void showShootStyle2Pop() {
        // Dims the window to 0.3, draws a 200 by 200 QR code of the download page into the card,
        // and shows the popup centred; the popup's dismiss listener sets alpha back to 1. A new QR
        // bitmap is made on each call.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;    //设置以某种透明度显示底层
        getActivity().getWindow().setAttributes(lp);

        Bitmap bitmap = ZXingUtils.createQRImage("https://www.shop.example/downloads.html", 200, 200);
        shoot_code_iv.setImageBitmap(bitmap);
        shoot_style2_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_style2_popup.showAtLocation(_mActivity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }
    // 显示话题分享弹窗
    private void showShootKlinePop(String name, String shoot_img_path, Bitmap bmp_kline) {

        // Same sequence for the topic card, which also puts the passed bitmap into the card image.
        // shoot_kline_popup must have been built by initShootKlinePopup first.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;    //设置以某种透明度显示底层
        getActivity().getWindow().setAttributes(lp);

        shoot_kline_img_iv.setImageBitmap(bmp_kline);

        Bitmap bitmap = ZXingUtils.createQRImage("https://www.shop.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);

        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

    }




    /**
     * 分享成功回调
     */
    private static void shareCallBack(String moodel, int id, String platform) {

        // Reports a finished share with the user, model, record id and platform. Success does
        // nothing, and errors go only to the base handler.
        OkGo.<GankResponse<GoldBean>>post("https://api.app.example/Share/callback")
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

    // 复用已有的广告条，广告位变化时重新创建
    private BannerView getBanner() {
        // Reuses bv while it exists and was built for the same placement. Otherwise the old banner
        // is removed and destroyed, and a new one with refresh interval 30 and a logging listener
        // is added to bannerContainer. posId is assigned before bv, so this.posId is set whenever
        // bv is non-null.
        String posId = "YOUR_BANNER_POS_ID";
        BannerView banner;
        if (this.bv != null && this.posId.equals(posId)) {
            banner = this.bv;
        } else {
            if (this.bv != null) {
                bannerContainer.removeView(this.bv);
                this.bv.destroy();
            }
            this.posId = posId;
            this.bv = new BannerView(_mActivity, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
            this.bv.setRefresh(30);
            this.bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                            error.getErrorCode(), error.getErrorMsg()));
                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }
            });
            bannerContainer.addView(this.bv);
            banner = this.bv;
        }
        return banner;
    }

    private void doCloseBanner() {
        // Empties the container and destroys the banner; setting bv to null makes the next
        // getBanner call build a new one.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }



    // 页码选择列表
    class PageAdapter extends BaseAdapter {

        /**
         * Backs the page list in page_popup. choice_index starts at 0, so the first entry, page 1,
         * stays highlighted until another entry is tapped.
         */
        private Context context;
        private List<String> data;
        private LayoutInflater layoutInflater;
        private int choice_index;

        public PageAdapter(Context context) {
            this.data = new ArrayList<>();
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);

        }

        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        public void setChoice_index(int choice_index) {
            this.choice_index = choice_index;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(R.layout.popup_page_item, null, false);
            final TextView index = (TextView) view.findViewById(R.id.popup_page_item_index_tv);
            DensityUtil.setPingFangRegular(index, context);
            index.setText(data.get(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast shows position + 1, which matches the label because data holds 1
                    // at position 0. setChoice_index redraws the list, so only the tapped entry
                    // stays orange.
                    Toast.makeText(context, "选择" + (position + 1) + "页", Toast.LENGTH_SHORT).show();
                    index.setBackgroundResource(R.color.orange);
                    setChoice_index(position);
                }
            });

            if (choice_index == position) {
                index.setBackgroundResource(R.color.orange);
                index.setTextColor(Color.WHITE);
            } else {
                // 未选中：橙字白底
                index.setBackgroundColor(Color.WHITE);
                index.setTextColor(context.getResources().getColor(R.color.orange));
            }

            return view;
        }
    }

    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }


        //与js交互时用到的方法，在js里直接调用的
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // 打开大图页面
            Log.i("LOG", "image=" + img);
            start(SeeBigPicFragment.newInstance(img));
        }
    }


}
