/*
 * Shows one tab of the home feed: a RecyclerView of posts whose header row holds an advert banner,
 * with pull-to-refresh, paged load-more, and item clicks that open detail screens through the
 * MainFragment two parent levels up. onCreateView inflates the header, wires views in initView,
 * builds the adapter in initData, then requests adverts and page 1 of posts. Each OkGo request
 * uses FIRST_CACHE_THEN_REQUEST, and a one-shot flag feeds the first cached response into
 * onSuccess, so content shows before the network replies. The shared data list backs the adapter;
 * click positions index into it, and cilicTopicPosition remembers the last opened item so
 * refreshPraise and refreshCommentNum can patch it later.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ThirdBanner.BannerLayout;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.banner.BannerView;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabAddHeadRvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AdvertListBean;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.MainMoney;
import com.brinevex.luncha_android.ui.fragment.five.SettingInfoFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主界面的第一个子Fragment
 */

public class FirstChildFragment extends SupportFragment {
    /**
     * Also used as the prefix of every OkGo cache key below, so changing it changes which cached
     * entries are read.
     */
    private String TAG = "FirstChildFragment";
    private View ll_content;
    /**
     * Relative API paths, each appended to the base address inside the matching request method.
     */
    private final String ADVERT_URL = "index/advert";
    private final String POST_URL = "index/topic";
    private final String MAINMONEY_URL = "index/price";
    private final String PRAISE_TOPIC = "forum/praise_topic";
    private MainMoney mainMoney;
    /**
     * Market rows filled by getMainMoneyDetail; initFlipper does nothing while this is still null.
     */
    private List<MainMoney> mainMoneyList;
    private BannerLayout banner;
    private HomeTabABannerAdapter homeTabABannerAdapter;//轮播图适配器
    private RecyclerView bbs_content_rv;//rv
    /**
     * One-shot flags, one per request type: only the first onCacheSuccess of each kind is applied
     * through onSuccess, later cache hits are ignored, while network results always go through
     * onSuccess.
     */
    private boolean initCache = false;
    private boolean initPostCache = false;
    private boolean initMainMoneyCache = false;
    /**
     * The header is inflated separately and handed to the adapter, so the banner and its divider
     * live inside the list's first row rather than in the fragment layout.
     */
    private View head_group_view, lineView;//headGroup,第一个banner下面的线
    /**
     * Number of adverts asked for in each getAdvert call.
     */
    private int defaultAdvertNum = 4;
    /**
     * Replaced wholesale by each advert response; banner click positions index straight into it,
     * so it must match what the banner adapter was given.
     */
    private List<AdvertListBean> advertListBeanList = new ArrayList<>();//banner图列表请求
    private FrameLayout loading_fl;
    private TextView loading_tv;
    private SpinKitView loading_sk;
    /**
     * currentPage is the last page appended; totalPage comes from last_page of the page-1
     * response. With totalPage 3 and currentPage 3, onLoadMore sees 4 > 3 and reports no more
     * data.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * Every click handler indexes this list by adapter position. A page-1 success replaces the
     * reference, while load-more appends to it.
     */
    private List<Data> data = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;//下拉刷新
    /**
     * Tab index read from the "POSITION" argument; only 0 shows the banner and refreshes adverts.
     */
    private int postion = 0;
    private FirstTabAddHeadRvAdapter firstHomeAdapter;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * used to post adapter updates after page-1 results.
     */
    private Handler handler = new Handler();
    private boolean isloading_data = true;
    /**
     * Set when a topic, news or video item is opened, and read by refreshPraise and
     * refreshCommentNum to choose which item to patch.
     */
    private int cilicTopicPosition = 0;//点击某项的
    /**
     * When true, the next onSupportVisible reloads page 1; the page-1 onSuccess clears it back to
     * false.
     */
    public boolean isRefresh=false;
    /**
     * Guards against double taps on market rows: a click clears it and each onSupportVisible sets
     * it back to true, so at most one market screen opens per visible period.
     */
    private boolean isClickMainMoney=true;

    /**
     * Stores the tab index under "POSITION"; onAttach and initView read it back from the
     * arguments.
     */
    public static FirstChildFragment newInstance(int position) {
        FirstChildFragment fragment = new FirstChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to 0 when the argument is absent, which makes the fragment behave as the
        // banner tab.
        postion = getArguments().getInt("POSITION", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "生命周期,onCreateView,position=" + postion);
        // Order matters here: the header must exist before initView, which reads banner and
        // lineView from it, and before initData, which hands it to the adapter. The requests run
        // last because their callbacks touch the adapter and views.
        View view = inflater.inflate(R.layout.fragment_child, container, false);
        // Inflated with no parent, so it stays detached until the adapter places it as the header
        // row.
        head_group_view = LayoutInflater.from(_mActivity).inflate(R.layout.head_item_home, null, false);
        banner = (BannerLayout) head_group_view.findViewById(R.id.tab_one_banner);
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(false);
        initView(view);
        initData();
        // MainActivity.USER_ID is read at call time, so the request uses whichever user is set
        // when the view is created.
        getAdvert(defaultAdvertNum, MainActivity.USER_ID);
        // Passing false keeps currentPage as it is; it starts at 1 anyway.
        getPostIngData(false, 1);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {//根本没用的懒加载
        super.onLazyInitView(savedInstanceState);
        Log.i(TAG, ">>>>>onLazyInitView:>>position：" + postion + ">>data:" + data.size());
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, "生命周期>>>>onSupportVisible,position=" + postion + "data.size=" + data.size() + ";mainMoney=" + mainMoney + ";advertListBeanList.size=" + advertListBeanList.size());
        isClickMainMoney=true;
         // A settings change reloads page 1 once, then the static flag is cleared so other visits
         // don't reload again.
         if (SettingInfoFragment.isChangeUserInfForRefresh){
             isloading_data=true;
             getPostIngData(true,1);
             SettingInfoFragment.isChangeUserInfForRefresh=false;
         }
        Log.i(TAG, "isRefresh=" + isRefresh);
        // The field stays true until a page-1 onSuccess clears it, so a failed request means the
        // reload is retried on the next visibility.
        if (isRefresh){
            isloading_data=true;
           getPostIngData(true,1);
        }
        // An empty adapter is given the current list, which may itself still be empty. In both
        // branches the loading overlay is hidden with a 400 ms animation.
        if (firstHomeAdapter.getDataSize() == 0) {
            firstHomeAdapter.setData(data);
            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
        } else {
            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Cleared while the tab is hidden; each reload path sets it back to true before
        // requesting.
        isloading_data = false;
        Log.i(TAG, ">>>>onSupportInvisible:" + postion);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LOG", "生命周期,onDestroyView,position=" + postion);
    }

    private void initView(View view) {
        // Reads the same argument as onAttach, but without a default.
        postion = getArguments().getInt("POSITION");
        loading_fl = (FrameLayout) view.findViewById(R.id.loading_fl);
        loading_tv = (TextView) view.findViewById(R.id.loading_tv);
        loading_sk = (SpinKitView) view.findViewById(R.id.loading_sk);
        homeTabABannerAdapter = new HomeTabABannerAdapter(getContext());

        homeTabABannerAdapter.setRvItemOnClickInterface(new HomeTabABannerAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int position) {
                // The click position indexes advertListBeanList. A "topic" model opens the topic
                // detail screen and an "article" model opens the news web view with false. Any
                // other model does nothing, and equals throws if the model is null.
                String model = advertListBeanList.get(position).getUrl().getModel();

                if (model.equals("topic")) {//跳转到话题
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(advertListBeanList.get(position).getUrl().getId()));
                } else if (model.equals("article")) {//那么跳转到资讯
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(advertListBeanList.get(position).getUrl().getId(), false));
                }
            }
        });
        bbs_content_rv = (RecyclerView) view.findViewById(R.id.tab_one_bbs_content_rv);
        // Stops the list from dispatching nested-scroll events to its parents.
        bbs_content_rv.setNestedScrollingEnabled(false);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.tab_one_root_ns);
        // With auto load-more off, onLoadMore runs only when the user drags the footer.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setFocusableInTouchMode(true);
        mRefreshLayout.requestFocus();

        lineView = head_group_view.findViewById(R.id.view_line_tab_one);
        // Only tab 0 shows the auto-playing banner and its divider; other tabs use GONE so the
        // header takes no space for them.
        if (postion == 0) {
            banner.setVisibility(View.VISIBLE);
            banner.setFocusable(true);
            banner.setFocusableInTouchMode(true);
            banner.setAutoPlaying(true);
            lineView.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("LOG", "加载更多，currentPage=" + currentPage);
                if (currentPage + 1 <= totalPage) {
                    // The page counter is advanced before the request; loadMorePosting's onError
                    // steps it back if the request fails.
                    loadMorePosting(++currentPage);
                } else {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears a previous finishLoadMoreWithNoMoreData so load-more works again after
                // the refresh.
                mRefreshLayout.setNoMoreData(false);
                currentPage = 1;
                isloading_data = true;
                getPostIngData(true, 1);
                // Adverts are re-fetched only on the banner tab.
                if (postion == 0)
                    getAdvert(defaultAdvertNum, MainActivity.USER_ID);
            }
        });
    }

    //添加行情数据信息
    private void initFlipper() {
        // Builds one item view per market entry: it applies fonts, picks the colour and icon from
        // the user's kline mode and the sign of percent_change, and formats numbers to two
        // decimals.
        if (mainMoneyList != null) {
            // In mode 1 a negative change gets color_down with falling2 and anything else gets
            // color_up with rising2. In any other mode the mapping flips: negative gets color_up
            // with down_green, otherwise color_down with up_red. A change of exactly 0 counts as
            // non-negative.
            int kline_mode = WholeUtils.getNewStance().getKineMode();

            for (int i = 0; i < mainMoneyList.size(); i++) {
                ll_content = View.inflate(getContext(), R.layout.item_flipper, null);

                TextView tv_name = (TextView) ll_content.findViewById(R.id.tv_name_item_flipper);
                TextView tv_bourse = (TextView) ll_content.findViewById(R.id.tv_bourse_item_flipper);
                TextView tv_upOrDown = (TextView) ll_content.findViewById(R.id.tv_upordown_item_flipper);
                ImageView iv_upOrDown = (ImageView) ll_content.findViewById(R.id.iv_upordown_item_flipper);
                TextView tv_price = (TextView) ll_content.findViewById(R.id.tv_price_item_flipper);

                TextView tv_doller = (TextView) ll_content.findViewById(R.id.tv_doller_item_flipper);

                DensityUtil.setPingFangBold(tv_name,_mActivity);
                DensityUtil.setPingFangBold(tv_upOrDown,_mActivity);
                DensityUtil.setPingFangBold(tv_price,_mActivity);
                DensityUtil.setPingFangMedium(tv_bourse,_mActivity);
                DensityUtil.setPingFangMedium(tv_doller,_mActivity);
                MainMoney mainMoney = mainMoneyList.get(i);

                //判断涨跌的颜色、图标
                if (kline_mode == 1) {
                    if (mainMoney.getPercent_change() < 0) {
                        tv_upOrDown.setTextColor(getResources().getColor(R.color.color_down));
                        iv_upOrDown.setBackgroundResource(R.drawable.falling2);
                    } else {
                        tv_upOrDown.setTextColor(getResources().getColor(R.color.color_up));
                        iv_upOrDown.setBackgroundResource(R.drawable.rising2);
                    }

                } else {
                    if (mainMoney.getPercent_change() < 0) {
                        tv_upOrDown.setTextColor(getResources().getColor(R.color.color_up));
                        iv_upOrDown.setBackgroundResource(R.drawable.down_green);
                    } else {
                        tv_upOrDown.setTextColor(getResources().getColor(R.color.color_down));
                        iv_upOrDown.setBackgroundResource(R.drawable.up_red);
                    }
                }

                tv_name.setText(mainMoney.getSymbol());

                tv_bourse.setText("(" + mainMoney.getExchanger() + ")");
                // For example, a change of -1.234 is shown as "-1.23%".
                tv_upOrDown.setText(doubleToString(mainMoney.getPercent_change()) + "%");
                tv_price.setText("￥" + doubleToString(mainMoney.getCny_last()));
                tv_doller.setText("($" + doubleToString(mainMoney.getUsd_last()) + ")");

                // The listener captures this iteration's local mainMoney, so each row opens its
                // own exchanger, symbol and pair rather than the last one in the loop.
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//点击进入二级界面
                        // Clearing the flag before navigating blocks a second tap until
                        // onSupportVisible resets it.
                        if (isClickMainMoney){
                            isClickMainMoney=false;
                            ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(SecondTabFragmentChild.newInstance(mainMoney.getExchanger(), mainMoney.getSymbol(),mainMoney.getPair()));

                            Log.i(TAG, "mainCoinType=" + mainMoney.getSymbol());
                        }
                    }
                });

            }

        }
    }

    /**
     * The "0.00" pattern always prints two decimals and has no grouping: 5 becomes "5.00" and
     * 1234.5678 becomes "1234.57". It rounds with DecimalFormat's default HALF_EVEN and uses the
     * default locale's decimal separator, and a new formatter is built on every call.
     */
    public static String doubleToString(double num) {
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }


    /**
     * Sets up the list adapter with the header row and the activity, then routes item clicks by
     * mode: 2 topic, 8 news, 7 video, 1 avatar, 6 share, 4 praise, 9 category, 10 block popup.
     */
    private void initData() {
        firstHomeAdapter = new FirstTabAddHeadRvAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        bbs_content_rv.setLayoutManager(linearLayoutManager);
        bbs_content_rv.setAdapter(firstHomeAdapter);
        firstHomeAdapter.setHeadView(head_group_view);
        firstHomeAdapter.setMainActivity((MainActivity) getActivity());
        firstHomeAdapter.setRvItemOnClickInterface(new FirstTabAddHeadRvAdapter.RvItemOnClickInterface() {//对一些item进行的操作
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                if (mode == 2) {//条目内容的点击
                    // A null forum is treated as a non-brand item; both branches open the topic
                    // detail screen for the item id.
                    if (data.get(position).getForum() == null ? false : data.get(position).getForum().getIs_brand() == 1) {
                        ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                    } else {
                        ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(data.get(position).getId()));//进入话题详情界面
                    }
                    // Remembered so that changes reported later for this topic can be written back
                    // into the list.
                    cilicTopicPosition = position;
                } else if (mode == 8) {//资讯
                    cilicTopicPosition = position;
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(), false));
                } else if (mode == 7) {//视频
                    // The same web-view screen as news, but with true as the second argument.
                    cilicTopicPosition = position;
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(data.get(position).getId(), true));
                } else if (mode == 1) {//头像点击
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(FriendsFragment.newInstance(data.get(position).getUid()));
                } else if (mode == 6) {//分享
                    String title;
                    // The share title falls back to the description when the title is null or
                    // empty.
                    if (data.get(position).getTitle() != null && !data.get(position).getTitle().equals("")) {
                        title = data.get(position).getTitle();
                    } else {
                        title = data.get(position).getDescription();
                    }

                    // The first picture URL is shared when one exists; otherwise an empty string
                    // is passed.
                    if (data.get(position).getPicture_lists() != null && data.get(position).getPicture_lists().size() > 0) {
                        WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), title, data.get(position).getId(), data.get(position).getType(), (MainFragment) getParentFragment().getParentFragment());

                    } else {
                        WholeUtils.showSharePopup(_mActivity, "", title, data.get(position).getId(), data.get(position).getType(), (MainFragment) getParentFragment().getParentFragment());
                    }
                } else if (mode == 4) {//点赞
                    // Praising requires a logged-in user; NoLogin returning true ends the click
                    // with no state change.
                    if (WholeUtils.NoLogin(((MainFragment) getParentFragment().getParentFragment())))
                        return;
                    // The UI toggles optimistically before the request, and praiseTopic's error
                    // path toggles the same position back.
                    setPraiseState(position);
                    praiseTopic(MainActivity.USER_ID, data.get(position).getId(), position);
                } else if (mode == 9) {//第一行点击
                    ((MainFragment) getParentFragment().getParentFragment()).selectFourthFragment(1, data.get(position).getCategory().getName());
                }

                // This is a separate if rather than part of the else-if chain, but the modes are
                // distinct values, so only one branch runs.
                if (mode == 10) {//拉黑弹窗
                    ((MainActivity) getActivity()).showAddBlackPop(data.get(position), position, firstHomeAdapter);
                }
            }

            @Override
            public void RvTabOnClickListener(int mode, String keyWord) {
                // Tab mode 7 opens a screen listing items with the same keyword; other tab modes
                // are ignored.
                if (mode == 7) {//热点点击
                    Log.i(TAG, "点击了标签");
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(SameTabFragment.newInstance(keyWord));
                }
            }
        });
    }

    //话题点赞，支持可取消
    private void praiseTopic(int user_id, int topic_id, final int position) {
        // onSuccess only logs. onError shows a toast and toggles the local state back through
        // setPraiseState.
        OkGo.<String>post("https://api.teahouse.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>setSubPost:" + response.body());

                        Log.i(TAG, "is_praised=" + data.get(position).getis_praised() + ";praise=" + data.get(position).getPraise());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        setPraiseState(position);
                    }
                });
    }

    /**
     * Flips the praised flag and adjusts the count. For example, is_praised 0 with praise 5
     * becomes 1 and 6, and is_praised 1 with praise 0 becomes 0 and 0 because the count is clamped
     * at zero. Calling it twice restores the original values except in that clamped case.
     */
    private void setPraiseState(int position) {//点赞或取消点赞
        if (data.get(position).getis_praised() == 0) {
            data.get(position).setis_praised(1);
            data.get(position).setPraise(data.get(position).getPraise() + 1);
        } else {
            data.get(position).setis_praised(0);
            if (data.get(position).getPraise() - 1 >= 0) {
                data.get(position).setPraise(data.get(position).getPraise() - 1);
            } else {
                data.get(position).setPraise(0);
            }
        }
        // Redraws only this row instead of resetting the whole adapter.
        firstHomeAdapter.refreshItem(data.get(position), position);
    }

    /**
     * 刷新某一Item的点赞数据
     */
    public void refreshPraise(int isPraise, int praise) {
        // Patches are applied only while the fragment is visible; the update is skipped otherwise.
        if (isVisible()){
            Log.i(TAG, "refreshPraise,cilicTopicPosition=" + cilicTopicPosition + ";isPraise=" + isPraise + ";praise=" + praise);
            // cilicTopicPosition indexes the current list, so it must still point at the item that
            // was opened.
            data.get(cilicTopicPosition).setis_praised(isPraise);
            data.get(cilicTopicPosition).setPraise(praise);
            firstHomeAdapter.refreshItem(data.get(cilicTopicPosition), cilicTopicPosition);
        }

    }
//刷新item某一位置的评论数量
    public void refreshCommentNum(int commentNum) {
        Log.i(TAG, "refreshCommentNum=" + commentNum+";cilicTopicPosition="+cilicTopicPosition);
        // Unlike refreshPraise, this runs without a visibility check.
        data.get(cilicTopicPosition).setReply(commentNum);
        firstHomeAdapter.refreshItem(data.get(cilicTopicPosition), cilicTopicPosition);
    }

    /**
     * The OkGo call is started from a new thread. The cache key includes the tab position, so each
     * tab keeps its own advert cache.
     */
    private void getAdvert(int num, int user_id) {//获取发布广告信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkGo.<GankResponse<List<AdvertListBean>>>get("https://api.teahouse.example/" + ADVERT_URL)
                        .cacheKey(TAG + "_ADVERT" + postion)
                        .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                        .params("num", num)//广告数量
                        .params("user_id", user_id)//用户
                        .params("access_token", HttpsUtils.ACCESS_TOKEN)
                        .execute(new NewsCallback<GankResponse<List<AdvertListBean>>>() {
                            @Override
                            public void onSuccess(Response<GankResponse<List<AdvertListBean>>> response) {
                                Log.i(TAG, "onSuccess>advert:position=" + postion);

                                // Replaces the list that banner clicks index, then re-attaches the
                                // banner adapter and restarts auto-play.
                                advertListBeanList = response.body().data;
                                homeTabABannerAdapter.setData(advertListBeanList);
                                banner.setAdapter(homeTabABannerAdapter);

                                banner.setAutoPlaying(true);
                            }

                            @Override
                            public void onError(com.lzy.okgo.model.Response<GankResponse<List<AdvertListBean>>> response) {
                                super.onError(response);
                                Log.i(TAG, "onError>advertposition=" + postion);
                            }

                            @Override
                            public void onCacheSuccess(Response<GankResponse<List<AdvertListBean>>> response) {
                                super.onCacheSuccess(response);
                                Log.i(TAG, "onCacheSuccess>advert:position" + postion);
                                // The first cached advert list is shown immediately as if it came
                                // from the network. The network response arrives later through
                                // onSuccess and replaces it.
                                if (!initCache) {
                                    onSuccess(response);
                                    initCache = true;
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * The parameter shadows the isRefresh field: the field is accessed as
     * FirstChildFragment.this.isRefresh, while the bare name means the parameter.
     */
    private void getPostIngData(boolean isRefresh, int page) {
        //消息的数据
        OkGo.<GankResponse<PageRootBean<Data>>>get("https://api.teahouse.example/" + POST_URL)
                .cacheKey(TAG + "_newest")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", MainActivity.USER_ID)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<Data>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<PageRootBean<Data>>> response) {
                        if (FirstChildFragment.this.isRefresh)//当刷新的时候
                            FirstChildFragment.this.isRefresh=false;
                        // The adapter is re-set on the list before the new data is posted.
                        bbs_content_rv.setAdapter(firstHomeAdapter);

                        // totalPage bounds later load-more calls. Replacing data discards any
                        // pages appended earlier.
                        totalPage = response.body().data.getLast_page();
                        data = response.body().data.getData();//获取数据

                        //显示，并发送handler
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                firstHomeAdapter.setData(data);
                                AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                                ((MainFragment) getParentFragment().getParentFragment()).homeLoadingComplete();//网络请求结束的时候
                            }
                        });

                        Log.i(TAG, "onSuccess>posting:data=" + data.size() + ">>" + ((MainFragment) getParentFragment().getParentFragment()).getClass().toString() + ">>" + findFragment(MainFragment.class));
                        // Uses the parameter: callers that pass true reset paging so load-more
                        // restarts from page 2.
                        if (isRefresh) {
                            currentPage = 1;
                        }
                        // Ends the refresh animation; for a cached result this runs even when no
                        // refresh is in progress.
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<PageRootBean<Data>>> response) {
                        super.onError(response);
                        Log.i(TAG, "onError>posting;error=" + response.message());
                        // Ends the refresh, tells the parent that loading finished, and shows a
                        // failure text in the loading overlay.
                        mRefreshLayout.finishRefresh();
                            ((MainFragment)getParentFragment().getParentFragment()).homeLoadingComplete();
                        loading_tv.setText("加载失败");

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<Data>>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, "onCacheSuccess>posting:position=" + postion);
                        // The cached page 1 is applied only once; the network response then
                        // arrives through onSuccess and replaces data again.
                        if (!initPostCache) {
                            onSuccess(response);
                            initPostCache = true;
                        }
                    }
                });
    }


 //上拉加载更多
    private void loadMorePosting(int page) {
        // Later pages use NO_CACHE, so they are neither stored in nor read from the shared page-1
        // cache entry.
        OkGo.<GankResponse<PageRootBean<Data>>>get("https://api.teahouse.example/" + POST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", page)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<Data>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<PageRootBean<Data>>> response) {
                        List<Data> moreData = response.body().data.getData();
                        // New rows are appended to the existing list and the whole list is handed
                        // back to the adapter.
                        data.addAll(moreData);
                        firstHomeAdapter.setData(data);
                        mRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<PageRootBean<Data>>> response) {
                        super.onError(response);
                        // Undoes the increment made in onLoadMore: a failed request for page 3
                        // leaves currentPage at 2. The guard keeps it at 1 or more.
                        if (currentPage >= 2) currentPage--;
                        mRefreshLayout.finishLoadMore();
                        Log.i(TAG, "onError>posting;response=" + response.getException().toString());
                    }
                });
    }


    /**
     * Fetches market rows from a new thread with a per-tab cache key, and the result drives
     * initFlipper.
     */
    private void getMainMoneyDetail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkGo.<GankResponse<List<MainMoney>>>get("https://api.teahouse.example/" + MAINMONEY_URL)
                        .cacheKey(TAG + "digiccy" + postion)
                        .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                        .params("access_token", HttpsUtils.ACCESS_TOKEN)
                        .execute(new NewsCallback<GankResponse<List<MainMoney>>>() {
                            @Override
                            public void onSuccess(Response<GankResponse<List<MainMoney>>> response) {
                                mainMoneyList = response.body().data;
                                initFlipper();
                            }

                            @Override
                            public void onError(Response<GankResponse<List<MainMoney>>> response) {
                                super.onError(response);
                                Log.i(TAG, "onError>mainMoney,position=" + postion);
                            }

                            @Override
                            public void onCacheSuccess(Response<GankResponse<List<MainMoney>>> response) {
                                super.onCacheSuccess(response);
                                Log.i(TAG, "onCacheSuccess>mainMoney:position=" + postion);
                                // As with the other requests, only the first cached market list is
                                // applied; the network result then rebuilds the rows through
                                // onSuccess.
                                if (!initMainMoneyCache) {
                                    onSuccess(response);
                                    initMainMoneyCache = true;
                                }
                            }
                        });
            }
        }).start();
    }

    //banner
    public class BannerViewFactory implements BannerView.ViewFactory<BannerItem> {

        /**
         * Builds one banner page from a BannerItem: it inflates the layout, applies fonts, sets
         * both titles and loads the image with Glide. DiskCacheStrategy.DATA stores the fetched
         * source data on disk, and the application context ties the load to the app lifecycle
         * rather than to an activity.
         */
        @Override
        public View create(BannerItem item, int position, ViewGroup container) {
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.item_banner_tab_first, null, false);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_show_banner_tab_first);
            TextView tv_mainTitle = (TextView) view.findViewById(R.id.tv_maintitle_banner_tab_first);
            TextView tv_subTitle = (TextView) view.findViewById(R.id.tv_subtitle_banner_tab_first);
            DensityUtil.setPingFangRegular(tv_mainTitle, _mActivity);
            DensityUtil.setPingFangRegular(tv_subTitle, _mActivity);
            tv_mainTitle.setText(item.title);
            tv_subTitle.setText(item.description);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(container.getContext().getApplicationContext())
                    .load(item.image)
                    .apply(options)
                    .into(iv);
            return view;
        }
    }

    //广告banner
    public static class BannerItem {
        /**
         * toString returns this value, so converting an item to a string shows its main title.
         */
        public String title;//主标题
        public String image;
        public String description;//副标题;

        @Override
        public String toString() {
            return title;
        }
    }

}
