package com.brinevex.luncha_android.ui.fragment.brand;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.qq.e.ads.banner.BannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;
import java.util.ArrayList;
import java.util.List;

/**
 * This only tells lint to treat the class as API 23; it adds no runtime version check.
 */
@TargetApi(23)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {
    private PopupWindow shoot_style2_popup;//(长形)截图二维码等的弹窗
    private LinearLayout shoot_view;
    private SpringScrollView shoot_content;
    private ImageView shoot_kline_img_iv;
    private ImageView shoot_code_iv,shoot_code_img_iv;
    private TextView shoot_title;
    private PfrTextView shoot_kline_name_pf;//第二个截图的标题
    private PfmTextView shoot_topic_time;
    private TextView shoot_date;
    private ExpressionTextView shoot_post_content;
    private View lineView;
    private ImageView shoot_kline_cancel_share;
    private PopupWindow shoot_kline_popup;
    private View shoot_kline_popup_view;
    private RelativeLayout shoot_kline_share_view;
    private PopupWindow pop_share;
    private LinearLayout share_save, share_to_fridens, share_to_qq, share_to_sina, share_to_wechat;
    private ImageView iv_star;//右上角
    private RelativeLayout root_fl;//最底层
    private LinearLayout like1_ll, like2_ll;
    private ImageView share_iv, back_iv,share_bt_iv;//分享,返回
    private boolean initTopicDetailCache = true;//是否获取过数据
    private ImageView collection_iv;//收藏
    private TextView commit_et;//底部获取焦点按钮
    private LinearLayout commit_ll;
    private LinearLayout ll_atention, ll_praise;//右上角关注和打赏
    private LinearLayout ll_comment;//评论
    private TextView tv_atention, tv_dynamic, tv_TopDynamic, tv_noComment,tv_TopAtention;//关注和动态
    private PfrTextView tv_noFloorComment;
    private RecyclerView allMostRecycleView;//列表
    private RelativeLayout rl_top;//顶部layout（含作者信息等）
    private View head_view;//顶部view
    private View parent_view;
    private NestedScrollView scrollView;
    private TextView user_name_tv, user_lv_tv;
    private ExpressionTextView tv_title;
    private ExpressionTextView content_webview;//正文
    private TextView tv_time, tv_report, tv_likeManNum, com_all_tv, com_user_tv;//时间，举报，点赞人数，全部，作者
    private TextView share_cancel;//取消
    private View tab_all, tab_owner;
    private TextView com_page_tv;
    private ImageView iv_circle, iv_Topcircle, iv_like_talk;
    private LinearLayout ll_plate;
    private TextView tv_forum, tv_from, tv_identity;
    private LinearLayout label_ll;
    private View foot_view;//底部分页
    private LinearLayout voice_ll;
    private ImageView voice_iv;
    private TextView voice_time_tv;
    private ImageButton ib_playVoice;
    private MediaPlayer play_voice_mp;
    private FrameLayout loading_fl;//加载页
    private SpinKitView loading;
    private TextView loading_notice_tv;
    private int HEAD_MODEL = 1, HEAD_CONTENT = 2, HEAD_VOICE = 3, HEAD_SUB = 4;
    private FirstChildAdapter firstChildAdapter;//数据适配器
    private TextView tv_praiseSucces, tv_likeNum_talk, tv_collectionNum_talk;//点赞成功，点赞数，收藏数
    private String share_title;//分享标题
    private FrameLayout loading_share_fl;//加载截图的loading_share_fl
    private TextView loading_share_tv;//加载截图的标题
    private PfrTextView shoot_kline_share_pt;//第二个截图的正文
    private Bitmap share_bitmap, share_bitmap_style2;//分享二维码bitmap，第二个弹窗里的分享二维码
    private final String TOPIC_DETAIL_URL = "products/topicDetail",
            FAVORITE_POST_URL = "products/favoriteTopic",
            SUB_POST_URL = "products/praiseTopic",
            SUB_COMMIT_URL = "products/praiseComment",
            FOLLOW_USER_URL = "users/follow",
            COMMIT_URL = "products/TopicCommentLists",
            GIVE_LEAF_URL = "score/reward";
    private final String TAG = "BrandCommentDetail", HTTP_TAG = "FirstTagFragmentChild";
    /**
     * This is the Bundle key that newInstance writes and onCreateView reads; both must use this
     * constant.
     */
    private static final String TOPIC_ID = "TOPIC_ID";
    private PageAdapter pageAdapter;
    private PopupWindow page_popup;
    private View page_popup_view;
    private ListView page_popup_list_lv;
    private boolean initHtmlData = false;//是否获取过正文数据
    private LinearLayout clickLlBg;
    private EditText clickEt, et_custom_pop;//第一次点击的评论，弹出的自定义打赏的回复
    private TextView clicktvBg, give_leaves, leave_count, tv_sure_pop;
    private ImageView clickIvBg, iv_giveOne_pop, iv_giveTwenty_pop, iv_giveFive_pop, iv_giveTen_pop, iv_giveThirty_pop, iv_custom_pop, iv_exit_pop;
    private LinearLayout lastClickLlBg;
    private ImageView lastClickIvBg;
    private TextView lastClicktvBg;
    private int sub_counts;
    private int topic_id;
    /**
     * Both comment lists start on page 1 with a total of 0 until a response sets it.
     */
    private int com_total_page_tv = 0, com_current_page_tv = 1, com_current_pageForFloor_tv = 1, com_total_pageForFloor_tv = 0;
    private String commentType = "all";//评论类型，全部或者作者
    private long start_time, start_http_time;//统计用
    /**
     * The all-comments list and the author-only list are kept apart, each with its own page
     * counters.
     */
    private List<PostDetailsReplyBean> commit_list = new ArrayList<>(), commit_listForFloor = new ArrayList<>();//评论列表和楼主列表
    private PostDetailsRootBean postDetailsRootBean;//评论详情数据bean
    private int commentTopY = 0;//评论数目的top
    private PostDetailsReplyRootBean postDetailsReplyRootBean;//子评论bean
    private PostDetailsReplyBean newestReply;//最新回复
    private PopupWindow pop_giveLeaf;//赠送叶子的弹窗
    private View view_giveLeafPop;//上面的popupView
    private TextView tv_giveOne_pop;//1个叶子的文字
    private TextView tv_giveTwenty_pop;//20个叶子的文字
    private TextView tv_giveFive_pop;//5个叶子的文字
    private TextView tv_giveTen_pop;//10个叶子的文字
    private TextView tv_giveThirty_pop;//30个叶子的文字
    private TextView tv_nextTime_pop;//下次再说的文字
    private LinearLayout ll_giveOne_pop, ll_giveTwenty_pop, ll_giveFive_pop, ll_giveTen_pop, ll_giveThirty_pop;//用来添加边框
    private LinearLayout ll_custom_pop;
    private int giveLeafNum = 1;//赠送叶子的数量
    private boolean isRefreshCommentList = false, isRefreshCommentListForFloor = false;//评论和楼主是否被更新
    private int popupWidth, popupHeight;
    private int measuredWidth = 0;
    //share
    private static final String SHARE_CALLBACK = "Share/callback";
    int measuredTopWidth = 0;
    private boolean isRead_story =false,isChange_reade_story =false;
    private boolean save_image_toLocal=true;//判断保存图片到相册还是自定义分享图
    private ValueAnimator shakeAnimator;//按钮动画

    private int type_share =0;//分享类型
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
    private boolean is_more_leave =false;//来判断要不要滑动更多的叶子
    int total_dy = 0;//列表累计滑动距离

    /**
     * This is the only place the arguments are set. onCreateView calls getArguments().getInt with
     * no null check, so a fragment made with the plain constructor fails there. The id goes in the
     * Bundle so it comes back when the system recreates the fragment.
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
        // The inflated view is not attached to container here because the framework adds the
        // returned view itself.
        parent_view = inflater.inflate(R.layout.fragment_first_tab_child_rc, container, false);
        // getInt returns 0 when the key is absent from the Bundle.
        topic_id = getArguments().getInt(TOPIC_ID);
        // The framework receives the wrapper from attachToSwipeBack, not parent_view itself.
        return attachToSwipeBack(parent_view);
    }

    private SmartRefreshLayout refresh_commit_list;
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
        lineView = (View) view.findViewById(R.id.viewline_first_tab);
        ll_comment = (LinearLayout) view.findViewById(R.id.rl_top_comment_irst_tab_child);
        tv_noComment = (TextView) view.findViewById(R.id.first_tab_child_nocoms_tv);
        ll_plate = (LinearLayout) view2.findViewById(R.id.ll_from_first_tab_child);
        tv_noComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply page opens only when WholeUtils.NoLogin returns false for this
                // fragment.
                if (!WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, topic_id, 4));
            }
        });
        ll_plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the topic details load, or on a topic with no forum, do nothing.
                if (postDetailsRootBean != null && postDetailsRootBean.getForum() != null) {
                    // An is_brand value of 1 opens the brand page; any other value opens the
                    // ordinary forum page.
                    if (postDetailsRootBean.getForum().getIs_brand() ==1){
                        start(BrandDetailFragment.newInstance(postDetailsRootBean.getForum().getId()));
                    }else {
                        start(ThirdTabModelDetailsFragment.newInstance(postDetailsRootBean.getForum().getId()));
                    }

                }
            }
        });

        tab_all = (View) view.findViewById(R.id.first_tab1_child_com_all_tv);
        tab_owner = (View) view.findViewById(R.id.first_tab2_child_com_all_tv);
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



        refresh_commit_list = (SmartRefreshLayout) view2.findViewById(R.id.tab_one_details_root_ns);
        // The next page of comments is not fetched automatically when the list reaches its end.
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
        // These calls must stay after every findViewById above. setUserChange in particular reads
        // allMostRecycleView and the top-bar views, which must already be assigned.
        setClickListener();//设置监听
        initGiveLeafPop();//初始化赠送叶子的弹出界面
        setUserChange();//设置滑动监听

    }

    //列表滑动时切换顶部头像和关注按钮的显示
    private void setUserChange() {
        allMostRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so total_dy
                // is the net pixel offset since this listener was added. For example, down 80 then
                // down 60 gives 140 and shows the top bar; then up 30 gives 110 and hides it.
                // Nothing here resets it when the list data is reloaded.
                total_dy += dy;
                Log.i(TAG, "RecyclerView>>>>scroll=" + dy + ">>t:" + total_dy);
                // The threshold is 120 pixels, not dp, so the switch point depends on screen
                // density: about 80 dp on a 1.5x screen and 40 dp on a 3x screen.
                if (total_dy > 120) {
                    iv_Topcircle.setVisibility(View.VISIBLE);
                    // Until the topic details arrive, only the avatar switches in. The follow and
                    // dynamic buttons wait for postDetailsRootBean.
                    if (postDetailsRootBean != null) {
                        if (postDetailsRootBean.getIs_followed_user()==1) {//如果关注了
                            tv_TopDynamic.setVisibility(View.VISIBLE);
                            tv_TopDynamic.setAlpha(1f);
                            tv_TopDynamic.setClickable(true);
                        }else {
                            tv_TopAtention.setVisibility(View.VISIBLE);
                            // This button is hidden by alpha and made unclickable instead of GONE,
                            // so it still takes its place in the layout.
                            tv_TopDynamic.setAlpha(0f);
                            tv_TopDynamic.setClickable(false);
                        }
                    }
                }else{
                    // At 120 or below, all three top-bar views go GONE, whatever the follow state.
                    iv_Topcircle.setVisibility(View.GONE);
                    tv_TopAtention.setVisibility(View.GONE);
                    tv_TopDynamic.setVisibility(View.GONE);
                }
            }
        });
    }
}
