/*
 * Shows a candlestick chart for one pair on one exchanger, together with a price header, a
 * bull/bear vote bar, a favorite toggle, a price-warning dialog and a screenshot-and-share flow.
 * onCreateView reads the exchanger, symbol and pair arguments, opens a WebSocket, builds the views
 * and the chart, and starts an HTTP candle load. onEnterAnimationEnd then builds the popups, wires
 * the buttons and requests the favorite, vote and warning state. The data list and mAdapter are
 * shared by three feeds: HTTP loads replace the candles, WebSocket pushes update or add the newest
 * one, and history requests add older ones. kline_time_type is the interval all three feeds use,
 * so each interval change sends removechannel, reloads over HTTP and then sends addchannel.
 * pair_u_c, the USD-to-CNY rate that getPair fetches, converts prices for the header and the
 * warning dialog.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.kchartlib.chart.BaseKChartView;
import com.brinevex.luncha_android.kchartlib.chart.KChartView;
import com.brinevex.luncha_android.kchartlib.chart.formatter.DateFormatter;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.second.adapter.GridViewAdapter;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.PairBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.VoteBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.WarnBean;
import com.brinevex.luncha_android.ui.fragment.second.datautil.DataRequest;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KChartAdapter;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KLineEntity;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsManager;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsStatusListener;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.FavoriteBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SwitchButton;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

/**
 * Built by newInstance. onCreateView calls getArguments() without a null check, so an instance
 * created without arguments throws a NullPointerException there. The fragment owns one WebSocket
 * connection from onCreateView until onDestroy.
 */
public  class SecondTabFragmentChild extends BaseBackFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use these
     * same constants or the fields come back null.
     */
    private static final String EXCHANGER = "Exchanger";
    private static final String PAIR = "pair";
    private static final String SYMBOL = "Symbol";
    private String TAG = "SecondTabFragmentChild";
    /**
     * kline_pair is what the chart, socket and favorite requests send as symbol. kline_symbol is
     * the displayed name, the symbol of vote requests and the coin of warning requests.
     */
    private String kline_pair;
    private String kline_symbol;
    private String kline_exchanger;
    private BottomVpAdapter content_vp_adapter;
    /**
     * Sent as the since value of every history request. This class only reads it. The local
     * start_time variables in the snapshot timing code hide it and leave it unchanged.
     */
    public static long start_time;
    /**
     * Bound to the looper of the thread that constructs the fragment. The HTTP candle and history
     * results are posted through it before they touch data, the adapter or the views, and the day
     * and week tabs post addOtherDraw through it.
     */
    private Handler handlerAdd = new Handler();
    /**
     * Chart adapter with three feeds: setDatas on each HTTP load, setLastItem and addHeaderData on
     * socket pushes, and addFooterData on history pages.
     */
    private KChartAdapter mAdapter;

    /**
     * Path suffixes. The first three are joined to the market host and the last three to the API
     * host.
     */
    private String KLINE_URL = "get_kline";
    private String KLINE_HISTORY_URL = "get_kline_history";
    private String KLINE_PAIR = "get_parities";
    private String STOCK_VOTE_URL = "market/vote";
    private String STOCK_FAVORITE_URL = "market/favorite";
    private String STOCK_WARNING_URL = "market/early_warning";

    private TextView change_title_tv;
    private TextView small_title_tv;
    private TextView big_title_tv;
    private PfrTextView tv_addFavorite;
    private TextView service_charge_tv;
    private TextView see_rise_tv;
    private TextView see_fall_tv;
    private ImageView back_iv;
    private ImageView search_iv;
    private ImageView shoot_kline_icon;
    public ViewPager content_vp;
    private PagerIndicator content_vp_tab;
    private TextView stock_name;
    private ImageButton add_favorite_bt;
    private ImageButton add_favorited_bt;
    private LinearLayout add_favorite_ll;
    private SpinKitView add_favorite_loading;
    private ImageButton add_warn_bt;
    private ImageButton add_community_bt;

    private List<String> tab_titles;
    private KChartView k1;
    private TextView open_price_tv;
    private TextView high_price_tv;
    private TextView low_price_tv;
    private TextView volume_tv;
    private TextView see_fall_tv_per;
    private TextView see_rise_tv_per;
    private PfrTextView tv_warning;
    private PfrTextView tv_community;
    private View see_fall_per_bg;
    private View see_rise_per_bg;
    private TextView time1;
    private TextView time2;
    private TextView time3;
    private TextView time4;
    private ImageView time1_diver;
    private ImageView time2_diver;
    private ImageView time3_diver;
    private ImageView time4_diver;
    private TextView old_choice_time;
    private ImageView old_choice_time_diver;
    private SpinKitView kline_loading_sk;
    /**
     * initView replaces both lists with five fixed entries. Indexes 0 to 3 are the interval tabs
     * that line up with kline_time_types; index 4 is the more tab that opens the minute grid.
     */
    private List<TextView> time_tabs = new ArrayList<>();
    private List<ImageView> time_tab_divers = new ArrayList<>();
    private View more_indicator_pop_view;
    private View more_kline_choice_view;
    private PopupWindow more_indicators_pop;
    private PopupWindow more_kline_choice_pop;
    private PopupWindow warn_pop;
    private View warn_pop_view;
    /**
     * warn_pair_type records which currency the warning dialog's rise and fall fields hold. It
     * starts as CNY, and only the two currency toggles change it.
     */
    private final int PAIR_CNY=0;
    private final int PAIR_USA=1;
    private int warn_pair_type=PAIR_CNY;
    /**
     * The dialog fields are bound crosswise to their layout ids. price_high_et, price_low_et and
     * their switches use the warn_pop_rise_high and warn_pop_fall_low ids, while rise_high_et,
     * fall_low_et and their switches use the price ids. The rest of the class goes by these field
     * names.
     */
    private EditText price_high_et;
    private EditText rise_high_et;
    private EditText price_low_et;
    private EditText fall_low_et;
    private SwitchButton price_high_sw;
    private SwitchButton price_low_sw;
    private SwitchButton rise_high_sw;
    private SwitchButton fall_low_sw;
    private TextView warp_cny;
    private TextView warp_dol;
    private PfmTextView warn_save_pt;
    private ImageView warn_pop_exit_iv;
    private TextView warp_price_unit_low;
    private TextView warp_price_unit_hight;
    /**
     * Stored warning values, where 0 means off. rise_high and fall_low are kept in USD and sent as
     * high and low; price_high and price_low are sent as rate_up and rate_down without conversion.
     * getWarning fills them, a save overwrites them, and the warning buttons prefill the dialog
     * from them.
     */
    private float rise_high=0;
    private float fall_low=0;
    private float price_high=0;
    private float price_low=0;
    private TextView more_time;
    private ImageView more_time_diver;
    /**
     * Pages of the bottom pager, filled once in initData in tab order. BottomVpAdapter holds this
     * same list.
     */
    public List<SupportFragment> fragments = new ArrayList<>();
    private List<String> time_tab_titles;
    /**
     * Interval codes for time tabs 0 to 3, set in initData.
     */
    private String[] kline_time_types;
    /**
     * Values passed to k1.setDate_type. MINUTE is used for the grid intervals and for the 15min
     * and 1hour tabs; DAY is used for the day and week tabs.
     */
    private int DATE_TYPE_MINUTE=0;
    private int DATE_TYPE_DAY=1;
    /**
     * Close of the newest candle from the last non-empty HTTP load, in USD, and 0 before the first
     * such load. Socket pushes don't change it. The warning save checks the rise and fall
     * thresholds against it.
     */
    private double close_price;
    /**
     * Starts as a list parsed from a bundled JSON snapshot. initChartData empties it before any
     * network data arrives, so no pair shows these candles.
     * getKlineDataForHttps replaces it wholesale.
     */
    private List<KLineEntity> data= DataRequest.getALL("{\"code\":0,\"msg\":\"Index_kline_btc_usdt_1hour\",\"data\":[[\"1527926400000\",\"7662\",\"7692.31\",\"7641.06\",\"7662\",\"41.1675563823\"],[\"1527930000000\",\"7675.59\",\"7678.99\",\"7630.16\",\"7652.78\",\"41.1006587604\"],[\"1527933600000\",\"7652.78\",\"7668.11\",\"7638.89\",\"7652.75\",\"37.6487781009\"],[\"1527937200000\",\"7652.75\",\"7664.64\",\"7616.92\",\"7664.64\",\"27.8218622348\"],[\"1527940800000\",\"7635\",\"7664.63\",\"7616.92\",\"7643\",\"11.5051600285\"],[\"1527944400000\",\"7648.22\",\"7661.52\",\"7624.01\",\"7624.01\",\"17.3331274176\"],[\"1527948000000\",\"7624.01\",\"7664.62\",\"7617.13\",\"7664.62\",\"10.522485343\"],[\"1527951600000\",\"7664.63\",\"7680\",\"7604.32\",\"7627.13\",\"27.8754758048\"],[\"1527955200000\",\"7633.04\",\"7640.25\",\"7610\",\"7638.88\",\"15.9260716297\"],[\"1527958800000\",\"7611.02\",\"7664.47\",\"7611.02\",\"7635.12\",\"19.8757226875\"],[\"1527962400000\",\"7631.12\",\"7661.97\",\"7631.12\",\"7661.88\",\"5.3326691848\"],[\"1527966000000\",\"7661.88\",\"7664.51\",\"7633.22\",\"7664.5\",\"7.0482319101\"],[\"1527969600000\",\"7664.5\",\"7669.44\",\"7620\",\"7620\",\"5.1890840351\"],[\"1527973200000\",\"7638.96\",\"7664.93\",\"7623.9\",\"7652.74\",\"2.9842926557\"],[\"1527976800000\",\"7652.72\",\"7652.72\",\"7620.01\",\"7621.81\",\"3.7152468439\"],[\"1527980400000\",\"7636.81\",\"7662.68\",\"7632.41\",\"7662.68\",\"14.4604023367\"],[\"1527984000000\",\"7660.72\",\"7680\",\"7645\",\"7652.32\",\"14.1227900614\"],[\"1527987600000\",\"7664.25\",\"7685.06\",\"7652.33\",\"7652.33\",\"46.7696963353\"],[\"1527991200000\",\"7653\",\"7666.36\",\"7615.23\",\"7646.34\",\"20.30632371\"],[\"1527994800000\",\"7650\",\"7658.93\",\"7626.47\",\"7651.76\",\"12.4837846175\"],[\"1527998400000\",\"7631.65\",\"7657.32\",\"7622.5\",\"7654.47\",\"5.22636346\"],[\"1528002000000\",\"7656\",\"7669.75\",\"7635\",\"7642.28\",\"9.05111692\"],[\"1528005600000\",\"7667.27\",\"7780\",\"7642.07\",\"7720.83\",\"25.2436098655\"],[\"1528009200000\",\"7736.36\",\"7749.99\",\"7717\",\"7722.52\",\"18.3827201009\"],[\"1528012800000\",\"7722.52\",\"7785\",\"7720.01\",\"7736.86\",\"18.8163876989\"],[\"1528016400000\",\"7736.66\",\"7769.98\",\"7729\",\"7745.06\",\"21.5725474491\"],[\"1528020000000\",\"7768.27\",\"7768.27\",\"7695.02\",\"7715.21\",\"17.6721394821\"],[\"1528023600000\",\"7695.02\",\"7729.19\",\"7691.81\",\"7713\",\"15.7296518982\"],[\"1528027200000\",\"7713\",\"7739.99\",\"7699.86\",\"7731\",\"16.9872707621\"],[\"1528030800000\",\"7731\",\"7761.63\",\"7722\",\"7732.9999999999\",\"14.9636278916\"],[\"1528034400000\",\"7733.00999999\",\"7739.99\",\"7693.1\",\"7726.57\",\"19.644159136\"],[\"1528038000000\",\"7710\",\"7744.06\",\"7705.09\",\"7731.32\",\"13.2612513943\"],[\"1528041600000\",\"7731.4\",\"7744.08\",\"7716.05\",\"7721.1\",\"6.57455199\"],[\"1528045200000\",\"7717\",\"7720.49\",\"7685\",\"7703.86\",\"12.7333182968\"],[\"1528048800000\",\"7689.97\",\"7715.15\",\"7688.34\",\"7690.84\",\"1.59728656\"],[\"1528052400000\",\"7700.79\",\"7710.25\",\"7655\",\"7700.01\",\"6.3096538771\"],[\"1528056000000\",\"7700\",\"7725.83\",\"7689.22\",\"7725.83\",\"0.96950745\"],[\"1528059600000\",\"7702.7\",\"7729.33\",\"7683.58\",\"7695.11\",\"1.3079568738\"],[\"1528063200000\",\"7699.99\",\"7720\",\"7684\",\"7684\",\"5.5249276061\"],[\"1528066800000\",\"7735.41\",\"7735.41\",\"7697.05\",\"7705.53\",\"3.26815412\"],[\"1528070400000\",\"7705.55\",\"7747.29\",\"7705.54\",\"7742.26\",\"16.2429662225\"],[\"1528074000000\",\"7724.11\",\"7736.12\",\"7680.7\",\"7690.75\",\"14.6315711899\"],[\"1528077600000\",\"7704\",\"7711.22\",\"7655.4\",\"7680.47\",\"17.3363271047\"],[\"1528081200000\",\"7658.58\",\"7699.97\",\"7658.58\",\"7693\",\"12.8022660537\"],[\"1528084800000\",\"7676.2\",\"7700\",\"7674\",\"7700\",\"18.99617992\"],[\"1528088400000\",\"7700\",\"7704.31\",\"7635.02\",\"7651.27\",\"32.9354398407\"],[\"1528092000000\",\"7660.01\",\"7660.01\",\"7570\",\"7588\",\"47.7466749093\"],[\"1528095600000\",\"7588.01\",\"7618.58\",\"7581.11\",\"7583.31\",\"26.5176627587\"],[\"1528099200000\",\"7588\",\"7598.97\",\"7561.77\",\"7598.93\",\"24.539483485\"],[\"1528102800000\",\"7598.93\",\"7600.31\",\"7562\",\"7600.31\",\"23.2225437\"],[\"1528106400000\",\"7608.01\",\"7617.89\",\"7591.91\",\"7606.37\",\"9.1776673926\"],[\"1528110000000\",\"7600.5\",\"7600.5\",\"7500\",\"7501.56\",\"28.4377100829\"],[\"1528113600000\",\"7515.32\",\"7532.42\",\"7500.01\",\"7520\",\"16.5894699452\"],[\"1528117200000\",\"7520\",\"7533.99\",\"7502.76\",\"7502.76\",\"12.8342620832\"],[\"1528120800000\",\"7501\",\"7501\",\"7453\",\"7475\",\"28.4454857069\"],[\"1528124400000\",\"7473.22\",\"7525.12\",\"7471.21\",\"7500\",\"12.4113920199\"],[\"1528128000000\",\"7498.1\",\"7515.44\",\"7482.29\",\"7485\",\"6.8028422037\"],[\"1528131600000\",\"7485\",\"7490.86\",\"7453.62\",\"7490.86\",\"6.9951628411\"],[\"1528135200000\",\"7490.86\",\"7495.43\",\"7454.11\",\"7495\",\"5.61228044\"],[\"1528138800000\",\"7499\",\"7513.67\",\"7484.92\",\"7507.4\",\"3.3641309849\"]]}");

    /**
     * Page returned by the most recent history request, replaced on each response.
     */
    private List<KLineEntity> history_data = new ArrayList<>();
    /**
     * Candles parsed from the latest WebSocket text message.
     */
    private List<KLineEntity> newData;
    private PopupWindow pop_share;
    private WsManager wsBaseManager;
    private View shoot_kline_popup_view;
    private ImageView shoot_kline_img_iv;
    private ImageView shoot_code_img_iv;
    private PfrTextView shoot_kline_name_pf;
    private PopupWindow shoot_kline_popup;
    private PfrTextView shoot_kline_share_pt;
    /**
     * Set when the preview's share button is tapped and read by the share rows. Both are null
     * before the first tap.
     */
    private Bitmap share_bitmap;
    private String share_title;
    /**
     * 1 when the server reports the pair as a favorite, as last returned by getFavorite or
     * addFavorite.
     */
    private int is_favorite = 0;
    private ImageView shoot_kline_cancel_share;
    private LinearLayout shoot_kline_share_view;
    /**
     * Width of add_favorite_bt as read by the last toggleContent call, used as the slide distance.
     */
    private int measuredWidth = 0;
    private final int refresh_time = 15000000;
    /**
     * Gates push handling in onMessage. This class only ever sets it to true.
     */
    private boolean isAdd = true;
    /**
     * Current interval code. It is sent with HTTP loads, history requests and socket channel
     * messages, and it is the OkGo tag of HTTP loads.
     */
    private String kline_time_type = "15min";
    private String kline_time_url_tag = "15min";
    /**
     * USD-to-CNY multiplier, 6.1 until getPair succeeds. The header, the warning dialog and the
     * chart all read it.
     */
    private float pair_u_c = 6.1f;
    /**
     * Number of newest candles asked for by each HTTP load.
     */
    private final int kline_limit = 300;
    /**
     * True while the current socket connection still needs its addchannel message.
     */
    private boolean isSend = true;

    /**
     * Stores the three strings in the argument bundle as given; onCreateView reads them back under
     * the same keys.
     */
    public static SecondTabFragmentChild newInstance(String exchanger, String symbol, String pair) {
        Bundle args = new Bundle();
        args.putString(EXCHANGER, exchanger);
        args.putString(SYMBOL, symbol);
        args.putString(PAIR, pair);
        SecondTabFragmentChild fragment = new SecondTabFragmentChild();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_tab_child_test, container, false);
        kline_exchanger = getArguments().getString(EXCHANGER);
        kline_symbol = getArguments().getString(SYMBOL);
        kline_pair = getArguments().getString(PAIR);
        hideSoftInput();
        Log.i(TAG, ">>>>>kline_exchanger;" + kline_exchanger + ">>>>kline_symbol:" + kline_symbol + ">>>>kline_pair:" + kline_pair);
        // Opening the socket first is harmless. onOpen subscribes with kline_pair, kline_exchanger
        // and kline_time_type, which are all set by now, with the interval at its 15min default.
        // Push handling goes through runOnUiThread from a worker thread, so it is queued behind
        // this method and finds k1 and mAdapter already built.
        initWebSocket();

        // Order matters. initView finds content_vp for initData. initViews finds k1 for
        // initChartView and the spinner for getKlineDataForHttps. initChartView creates mAdapter
        // for initChartData.
        initView(view);
        initData();
        initViews(view);
        initChartView();
        initChartData();

        // The first load uses the interval initData selected, 15min, which matches the first time
        // tab that initView highlights.
        getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);

        return attachToSwipeBack(view);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Opens the indicator popup at socket_model_tv's on-screen position. The listener reads
        // more_indicators_pop at click time, so it works once initPopup below has run.
        k1.socket_model_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = new int[2];
                k1.socket_model_tv.getLocationOnScreen(location);// 获取指定控件在屏幕的位置
                    more_indicators_pop.showAsDropDown(k1.socket_model_tv);
                    more_indicators_pop.showAtLocation(k1.socket_model_tv, Gravity.NO_GRAVITY, location[0] + k1.socket_model_tv.getWidth(), location[1]);
            }
        });
        // Popups are built only after the enter animation, and every handler that opens them is
        // wired after this call.
        initPopup();
        // Must stay after initPopup, because the more time tab's handler shows
        // more_kline_choice_pop.
        initClickListener();
        setClickListener();
        setVoteMode();
        //检测是否收藏
        getFavorite(kline_exchanger,kline_pair, MainActivity.USER_ID);
        //拉取涨跌数据
        getVoteData(kline_exchanger,kline_symbol);
        //获取预警数据
        getWarning(kline_exchanger,kline_symbol, kline_pair, MainActivity.USER_ID);
        //初始化
        initShootKlinePopup();
            // Builds pop_share, which the preview's share button shows. It is ready before the
            // preview popup can first be opened from the snapshot icon.
            initSharePop(_mActivity);
    }


    @Override
    public boolean onBackPressedSupport() {
        // Back closes the warning dialog first. It restores the window alpha that the dialog
        // dimmed to 0.3, dismisses the dialog and reports the press as handled. With the dialog
        // closed, the base class decides.
        boolean result;
        if (warn_pop != null && warn_pop.isShowing()) {
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            warn_pop.dismiss();
            result = true;
        }else {
            result = super.onBackPressedSupport();
        }
        return result;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles the configuration change itself instead of being
        // recreated. Landscape gets 3 rows by 8 columns, and portrait returns to the 4 by 4 grid
        // that initChartView sets.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 说明是横屏。
            k1.setGridRows(3);
            k1.setGridColumns(8);
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // 说明是竖屏
            k1.setGridRows(4);
            k1.setGridColumns(4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, ">>>onDestroy");
        // Closes the socket along with the fragment. The null check covers a fragment destroyed
        // without onCreateView having run.
        if (wsBaseManager!=null){
            wsBaseManager.stopConnect();
        }
    }

    private void initWebSocket() {
        // Socket callbacks. onOpen subscribes and pings, text messages update the chart, failures
        // re-arm the subscription, and the other callbacks only log.
        WsStatusListener wsBaseStatusListener = new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(TAG,">ws>>onOpen:"+response.body().toString());
                //订阅K线频道
                if (isSend){
                    // Subscribes at most once per connection. onFailure sets isSend back to true,
                    // so a later successful open sends addchannel again for the interval current
                    // at that time.
                    wsSendMessage();
                    isSend=false;
                }
                //发送ping
                wsBaseManager.sendMessage("{ \"event\":\"ping\",\"type\":\"ping\",\"time\":"+String.valueOf(System.currentTimeMillis())+"}");
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                Log.i(TAG,">ws>>onMessage1:"+text+isAdd);
                // Each text frame is parsed with DataRequest.getALL, the same parser used for HTTP
                // bodies, so pushes must arrive in that candle-list format.
                if (isAdd){
            // The worker thread only hands off to the UI thread. Parsing and all adapter updates
            // run on the main thread. The comparison indexes the last entry of data, so pushes are
            // applied once data holds a candle (after an empty or failed load they wait for it).
            new Thread(new Runnable() {
                        @Override
                        public void run() {
                            _mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        newData = DataRequest.getALL(text);
                                        Log.i(TAG, "updateData>>size:"+newData.size());
                                        if (newData!=null&&newData.size()!=0&&data.size()!=0){
                                            Log.i(TAG, "updateData>>size:"+newData.size()+"\n>>"+newData.get(newData.size()-1).getDatetime()+">>"+data.get(data.size()-1).getDatetime()+"\n"+newData.get(newData.size()-1).getLongDate()+">>"+data.get(data.size()-1).getLongDate());
                                            // Matches the newest pushed candle against the newest
                                            // loaded one. The same datetime string replaces that
                                            // candle in place; a later long date adds it as the
                                            // new newest candle; anything else is ignored. E.g. if
                                            // the last loaded long date is 1000, a push at 2000 is
                                            // added and one at 900 is dropped unless its datetime
                                            // string matches.
                                            if (newData.get(newData.size()-1).getDatetime().equals(data.get(data.size()-1).getDatetime())){
                                                mAdapter.setLastItem(newData.get(newData.size()-1));
                                            }else if (newData.get(newData.size()-1).getLongDate()>data.get(data.size()-1).getLongDate()){
                                                mAdapter.addHeaderData(newData.get(newData.size()-1));
                                            }
                                            // During a long-press selection the header keeps
                                            // showing the selected candle. onSelectedFinish shows
                                            // the newest one again afterwards.
                                            if (!k1.isLongPress()){
                                                setTopData((newData.get(newData.size()-1)));
                                            }
                                            Log.i(TAG, ">>>>updateData_successful:>>type:"+kline_time_type+newData.size());
                                        }
                                }
                            });
                        }
                    }).start();
                }
            }
            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
                Log.i(TAG,">ws>>onMessage2:"+bytes.toString());
            }
            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                Log.i(TAG,">ws>>onClosing:"+reason+">>code;"+code);
            }
            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Log.i(TAG,">ws>>onClosed:"+reason+">>code:"+code);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                isSend=true;
                Log.i(TAG,">ws>>onFailure:"+t.toString());
            }
        };

        // OkHttp pings this socket every 15 seconds at the protocol level. The JSON ping in onOpen
        // is a separate message, sent once each time the socket opens.
        wsBaseManager = new WsManager.Builder(_mActivity)
                .client(
                                new OkHttpClient().newBuilder()
                                .pingInterval(15, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                        .build()
                )
                .needReconnect(true)
                .wsUrl("wss://market.exchange.example:4600")
                .build();
        // The listener is attached before startConnect, so the first onOpen reaches it.
        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();

    }

    //add channel
    private void wsSendMessage(){
        // Builds the addchannel JSON from the current pair, exchanger and interval.
        // kline_time_type must already hold the new interval when this is called.
        String message="{\"event\":\"addchannel\",\"type\":\"kline\",\"symbol\":\""+kline_pair+"\",\"exchanger\":\""+kline_exchanger+"\",\"klinetype\":\""+kline_time_type+"\"}";
        wsBaseManager.sendMessage(message);
        Log.i(TAG,">>>>ws"+message+kline_symbol);
    }
    //remove channel
    private void wsSendRemoveMessage(){
        // Uses the current kline_time_type, so callers run it before changing the interval.
        // cancelTag drops in-flight getKlineDataForHttps calls tagged with that old interval.
        // History requests carry no tag and are not cancelled.
        String message="{\"event\":\"removechannel\",\"type\":\"kline\",\"symbol\":\""+kline_pair+"\",\"exchanger\":\""+kline_exchanger+"\",\"klinetype\":\""+kline_time_type+"\"}";
        wsBaseManager.sendMessage(message);
        OkGo.getInstance().cancelTag(kline_time_type);
        Log.i(TAG,">>remove>>ws"+message+kline_symbol);
    }
    /**
     * Builds the minute-interval grid popup, the indicator grid popup and the warning dialog, and
     * wires their handlers. It also looks up the dialog's fields, switches and currency toggles
     * into the fields the rest of the class uses.
     */
    private void initPopup(){
        more_kline_choice_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_market_more_choice, null);
        more_indicator_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_market_more_indic_choice, null);
        warn_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_warning, null);
        // 设置整个PopupWindow的各参数
        more_kline_choice_pop = new PopupWindow(_mActivity);
        more_indicators_pop = new PopupWindow(_mActivity);
        warn_pop = new PopupWindow(_mActivity);
        ((PfmTextView)warn_pop_view.findViewById(R.id.warn_pop_name_pt)).setText(kline_symbol +
                "(" + kline_exchanger + ")预警设置");
        // Lets the full-screen dialog extend past the screen bounds instead of being kept inside
        // them.
        warn_pop.setClippingEnabled(false);
        // Restores full window alpha on every dismiss of the dialog, including the dismissals in
        // back, exit and save, which also reset the alpha themselves.
        warn_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        more_kline_choice_pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置宽度
        more_kline_choice_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高度
        more_kline_choice_pop.setFocusable(true);// 设置PopupWindow可获得焦点
        more_kline_choice_pop.setOutsideTouchable(true);// 设置PopupWindow可触摸补充：
        // A background drawable is set so the popup reacts to outside touches and back on platform
        // versions that require one. The other popups here are set up the same way.
        more_kline_choice_pop.setBackgroundDrawable(new BitmapDrawable());
        more_kline_choice_pop.setContentView(more_kline_choice_view);

        GridView kline_gv = (GridView) more_kline_choice_view.findViewById(R.id.popup_market_more_choice_gv);
        // Labels and codes are parallel by index: position 2 shows 15分 and loads 15min.
        List<String> kline_gv_data = Arrays.asList("1分","5分", "15分", "30分");
        List<String> kline_type_data=Arrays.asList("1min","5min", "15min", "30min");
        final GridViewAdapter kline_adapter = new GridViewAdapter(_mActivity);
        kline_adapter.setData(kline_gv_data);
        kline_gv.setAdapter(kline_adapter);
        kline_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order: remove the old channel and cancel its HTTP load while kline_time_type
                // still holds the old code, switch the code, reload, then subscribe with the new
                // code.
                wsSendRemoveMessage();
                kline_time_type =kline_type_data.get(position);
                kline_adapter.setChoice_position(position);
                // All grid intervals are under an hour, so the chart uses minute dates for them.
                k1.setDate_type(DATE_TYPE_MINUTE);
                getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);
                more_time.setText(kline_gv_data.get(position));
                more_kline_choice_pop.dismiss();
                //重新订阅websocket频道
                wsSendMessage();
                isAdd=true;
            }
        });

        more_indicators_pop.setFocusable(true);// 设置PopupWindow可获得焦点
        more_indicators_pop.setOutsideTouchable(true);// 设置PopupWindow可触摸补充：
        more_indicators_pop.setBackgroundDrawable(new BitmapDrawable());
        more_indicators_pop.setContentView(more_indicator_pop_view);
        more_indicators_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽度
        more_indicators_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高度
        final GridView indicator_gv = (GridView) more_indicator_pop_view.findViewById(R.id.popup_market_more_choice_gv);
        final List<String> indicator_gv_data = Arrays.asList("成交量", "MACD", "KDJ", "WR", "RSI", "OBV", "CCI", "ROC", "BOLL");
        final GridViewAdapter indicator_adapter = new GridViewAdapter(_mActivity);
        indicator_adapter.setData(indicator_gv_data);
        indicator_gv.setAdapter(indicator_adapter);
        indicator_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position, not the label, goes to setChildDraw. Reordering
                    // indicator_gv_data changes which drawing each label selects.
                    indicator_adapter.setChoice_position(position);
                    more_indicators_pop.dismiss();
                    k1.setChildDraw(position);
                    k1.socket_model_tv.setText(indicator_gv_data.get(position));

            }
        });


        // Outside touches don't close the dialog. Back, the exit icon and a save that passes its
        // checks do.
        warn_pop.setFocusable(true);// 设置PopupWindow可获得焦点
        warn_pop.setOutsideTouchable(false);// 设置PopupWindow可触摸补充

        warn_pop.setBackgroundDrawable(new BitmapDrawable());
        warn_pop.setContentView(warn_pop_view);
        warn_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽度
        warn_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置高度
        price_high_et = (EditText) warn_pop_view.findViewById(R.id.warn_pop_rise_high_et);
        price_low_et = (EditText) warn_pop_view.findViewById(R.id.warn_pop_fall_low_et);
        rise_high_et = (EditText) warn_pop_view.findViewById(R.id.warn_pop_price_high_et);
        fall_low_et = (EditText) warn_pop_view.findViewById(R.id.warn_pop_price_low_et);
        price_high_sw = (SwitchButton) warn_pop_view.findViewById(R.id.warn_pop_rise_high_sw);
        price_low_sw = (SwitchButton) warn_pop_view.findViewById(R.id.warn_pop_fall_low_sw);
        rise_high_sw = (SwitchButton) warn_pop_view.findViewById(R.id.warn_pop_price_high_sw);
        fall_low_sw = (SwitchButton) warn_pop_view.findViewById(R.id.warn_pop_price_low_sw);
        warp_cny = (TextView) warn_pop_view.findViewById(R.id.warn_pop_cny);
        warp_dol = (TextView) warn_pop_view.findViewById(R.id.warn_pop_dol);
        warp_price_unit_low = (TextView) warn_pop_view.findViewById(R.id.warn_pop_price_low_unit);
        warp_price_unit_hight = (TextView) warn_pop_view.findViewById(R.id.warn_pop_price_high_unit);

        rise_high_et.setTypeface(MyApplication.Typeface_Ping_fang_regular);
        fall_low_et.setTypeface(MyApplication.Typeface_Ping_fang_regular);
        price_high_et.setTypeface(MyApplication.Typeface_Ping_fang_regular);
        price_low_et.setTypeface(MyApplication.Typeface_Ping_fang_regular);
        warn_save_pt = (PfmTextView) warn_pop_view.findViewById(R.id.warn_pop_save_pt);
        warn_pop_exit_iv = (ImageView) warn_pop_view.findViewById(R.id.warn_pop_exit_iv);
        // Closes without saving. The fields keep what was typed, and the stored values are
        // unchanged.
        warn_pop_exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                warn_pop.dismiss();

            }
        });
        warn_save_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value is parsed only when its field is non-empty and its switch is on;
                // otherwise it becomes 0. The four values are assigned in turn, so a bad entry in
                // a later field leaves the earlier values already overwritten when the method
                // returns after the toast.
                try {
                    price_high = (!price_high_et.getText().toString().equals(""))&&price_high_sw.isChecked() ? Float.valueOf(price_high_et.getText().toString()):0;
                    price_low = (!price_low_et.getText().toString().equals(""))&&price_low_sw.isChecked() ? Float.valueOf(price_low_et.getText().toString()):0;
                    rise_high = (!rise_high_et.getText().toString().equals(""))&&rise_high_sw.isChecked() ? Float.valueOf(rise_high_et.getText().toString()):0;
                    fall_low = (!fall_low_et.getText().toString().equals(""))&&fall_low_sw.isChecked() ? Float.valueOf(fall_low_et.getText().toString()):0;
                } catch (NumberFormatException e) {
                    Toast.makeText(_mActivity,"请输入有效数字",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored rise and fall values are in USD, so CNY input is divided by the rate:
                // 61000 at 6.1 becomes 10000.
                if (warn_pair_type==PAIR_CNY){
                    rise_high=rise_high/Float.valueOf(pair_u_c);
                    fall_low=fall_low/Float.valueOf(pair_u_c);
                }
                // Checks run in order, and the first one that fails shows its toast and keeps the
                // dialog open: no switch on, then the rise threshold below the last close, then
                // the fall threshold above it. A threshold is checked only when its switch is on.
                if (!price_high_sw.isChecked()&&!price_low_sw.isChecked()&&!rise_high_sw.isChecked()&&!fall_low_sw.isChecked()){
                    Toast.makeText(_mActivity,"请打开开关",Toast.LENGTH_SHORT).show();
                }else if (rise_high <close_price&&rise_high_sw.isChecked()){
                    // The close is shown in both currencies, with the dialog's current currency
                    // first. Adding 0.005 before two-decimal formatting keeps the shown bound from
                    // reading below the close: 100.001 shows as 100.01.
                    if (warn_pair_type==PAIR_CNY){
                        Toast.makeText(_mActivity,"上涨金额不能低于当前收盘价￥"+new DecimalFormat("0.00").format(close_price*pair_u_c+0.005)+"($"+new DecimalFormat("0.00").format(close_price+0.005)+")",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(_mActivity,"上涨金额不能低于当前收盘价$"+new DecimalFormat("0.00").format(close_price+0.005)+"(￥"+new DecimalFormat("0.00").format(close_price*pair_u_c+0.005)+")",Toast.LENGTH_SHORT).show();

                    }
                }else if (fall_low>close_price&&fall_low_sw.isChecked()){
                    if (warn_pair_type==PAIR_CNY){
                        Toast.makeText(_mActivity,"下跌金额不能高于当前收盘价￥"+new DecimalFormat("0.00").format(close_price*pair_u_c+0.005)+"($"+new DecimalFormat("0.00").format(close_price+0.005)+")",Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(_mActivity,"下跌金额不能高于当前收盘价$"+new DecimalFormat("0.00").format(close_price+0.005)+"(￥"+new DecimalFormat("0.00").format(close_price*pair_u_c+0.005)+")",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // The argument order maps rise_high and fall_low to the high and low
                    // parameters, and price_high and price_low to rate_up and rate_down.
                    setWarning(kline_exchanger, kline_pair, kline_symbol, MainActivity.USER_ID, rise_high, fall_low, price_high, price_low);
                    WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                    warn_pop.dismiss();
                }

            }
        });
        // Switches the dialog to CNY. Coming from USD, the rise_high and fall_low fields are
        // multiplied by the rate, so 10000 at 6.1 becomes 61000.0; the two price fields are not
        // converted. Empty, unparsable or zero fields read as 0 and are left as they are, and
        // clicking while already in CNY changes no numbers.
        warp_cny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                warp_cny.setBackgroundResource(R.drawable.bg_wrap_pop_bule_left);
                warp_dol.setBackgroundResource(R.drawable.bg_wrap_pop_white_right);
                warp_cny.setTextColor(Color.WHITE);
                warp_dol.setTextColor(Color.BLACK);
                warp_price_unit_hight.setText("￥");
                warp_price_unit_low.setText("￥");
                float c_price_high=0;
                if (!rise_high_et.getText().toString().equals("")){
                    c_price_high = fieldValue(rise_high_et);
                }
                float c_fall_low=0;
                if (!fall_low_et.getText().toString().equals("")){
                    c_fall_low = fieldValue(fall_low_et);
                }
                if (c_price_high!=0&&warn_pair_type==PAIR_USA){
                    rise_high_et.setText(String.valueOf(pair_u_c*c_price_high));
                }
                if (c_fall_low!=0&&warn_pair_type==PAIR_USA){
                    fall_low_et.setText(String.valueOf(pair_u_c*c_fall_low));
                }
                warn_pair_type=PAIR_CNY;
            }
        });

        // USD counterpart of the CNY toggle. Coming from CNY, the same two fields are divided by
        // the rate, so 61000 at 6.1 gives 10000.0; when the dialog is already in USD, nothing is
        // converted.
        warp_dol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warp_cny.setBackgroundResource(R.drawable.bg_wrap_pop_white_left);
                warp_dol.setBackgroundResource(R.drawable.bg_wrap_pop_bule_right);
                warp_price_unit_hight.setText("$");
                warp_price_unit_low.setText("$");
                warp_cny.setTextColor(Color.BLACK);
                warp_dol.setTextColor(Color.WHITE);

                float c_price_high=0;
                if (!rise_high_et.getText().toString().equals("")){
                    c_price_high = fieldValue(rise_high_et);
                }
                float c_fall_low=0;
                if (!fall_low_et.getText().toString().equals("")){
                    c_fall_low = fieldValue(fall_low_et);
                }
                if (c_price_high!=0&&warn_pair_type==PAIR_CNY){
                    rise_high_et.setText(String.valueOf(c_price_high/pair_u_c));
                }
                if (c_fall_low!=0&&warn_pair_type==PAIR_CNY){
                    fall_low_et.setText(String.valueOf(c_fall_low/pair_u_c));
                }
                warn_pair_type=PAIR_USA;
            }
        });
    }
    /**
     * The field's number, or 0 when its text is no number, such as a lone "." (the currency
     * toggles then leave it as it is, and saving asks for a valid number).
     */
    private float fieldValue(EditText field){
        try {
            return Float.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Wires the favorite, warning and community buttons. WholeUtils.NoLogin gates the text
     * favorite button, add_favorite_bt and both warning buttons; add_favorited_bt and the two
     * community buttons run without it.
     */
    private void setClickListener(){
        // addFavorite is one POST for both directions, and the isFavorite in its response decides
        // the label and the toast. The spinner shown here is hidden by addFavorite's success and
        // error callbacks.
        tv_addFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    addFavorite(kline_exchanger,kline_pair, MainActivity.USER_ID);
                    add_favorite_loading.setVisibility(View.VISIBLE);
                }
            }
        });
        // Slides add_favorite_ll by the button's width as the request goes out; add_favorited_bt
        // slides it back to 0.
        add_favorite_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    addFavorite(kline_exchanger,kline_pair, MainActivity.USER_ID);
                    toggleContent(0);
                }
            }
        });
        add_favorited_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavorite(kline_exchanger,kline_pair, MainActivity.USER_ID);
                toggleContent(1);


            }
        });
        // Prefills the dialog from the stored values, leaving fields whose value is 0 untouched.
        // rise_high and fall_low are stored in USD, so in CNY mode they are shown multiplied by
        // the rate: 10000 at 6.1 shows as 61000.0. The window stays dimmed to 0.3 until the
        // dialog's dismiss listener restores it.
        tv_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    if (price_low != 0){
                        price_low_et.setText(String.valueOf(price_low));
                    }
                    if (price_high != 0){
                        price_high_et.setText(String.valueOf(price_high));
                    }
                    if (warn_pair_type==PAIR_CNY){
                        if (rise_high != 0){
                            rise_high_et.setText(String.valueOf(rise_high * pair_u_c));
                        }
                        if (fall_low != 0){
                            fall_low_et.setText(String.valueOf(fall_low * pair_u_c));
                        }
                    }else {
                        if (rise_high != 0){
                            rise_high_et.setText(String.valueOf(rise_high));
                        }
                        if (fall_low != 0){
                            fall_low_et.setText(String.valueOf(fall_low));
                        }
                    }
                    // 0.0-1.0
                    WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                    lp.alpha = 0.3f;
                    getActivity().getWindow().setAttributes(lp);

                    warn_pop.setAnimationStyle(R.style.market_pop_anim);
                    warn_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });
        // Same prefill and dimming as tv_warning. This button places the dialog with NO_GRAVITY
        // and sets its soft-input and input-method modes after showing it.
        add_warn_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    if (price_low != 0){
                        price_low_et.setText(String.valueOf(price_low));
                    }
                    if (price_high != 0){
                        price_high_et.setText(String.valueOf(price_high));
                    }
                    if (warn_pair_type==PAIR_CNY){
                        if (rise_high != 0){
                            rise_high_et.setText(String.valueOf(rise_high * pair_u_c));
                        }
                        if (fall_low != 0){
                            fall_low_et.setText(String.valueOf(fall_low * pair_u_c));
                        }
                    }else {
                        if (rise_high != 0){
                            rise_high_et.setText(String.valueOf(rise_high));
                        }
                        if (fall_low != 0){
                            fall_low_et.setText(String.valueOf(fall_low));
                        }
                    }
                    // 0.0-1.0
                    WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                    lp.alpha = 0.3f;
                    getActivity().getWindow().setAttributes(lp);

                    warn_pop.setAnimationStyle(R.style.market_pop_anim);
                    warn_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    warn_pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    warn_pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                }
            }
        });
        // A forum_id of -1 means there is no board, and a toast says so. Any other value opens the
        // board detail fragment for that id.
        tv_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, ">>>>add_community_bt" + forum_id);
                if (forum_id != -1) {
                    start(ThirdTabModelDetailsFragment.newInstance(forum_id, 2));
                }else {
                    Toast.makeText(_mActivity,"没有对应板块",Toast.LENGTH_SHORT).show();
                }
            }
        });
        add_community_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,">>>>add_community_bt"+forum_id);
                if (forum_id!=-1){
                    start(ThirdTabModelDetailsFragment.newInstance(forum_id, 2));
                }else {
                    Toast.makeText(_mActivity,"没有对应板块",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finds the header, favorite, warning, vote and time-tab views, selects the first time tab,
     * sets the page title and starts the rate request.
     */
    private void initView(View view){
        tv_addFavorite = (PfrTextView) view.findViewById(R.id.add_favorite_pt);
        tv_warning = (PfrTextView) view.findViewById(R.id.tv_waring);
        tv_community = (PfrTextView) view.findViewById(R.id.tv_community);

        back_iv = (ImageView) view.findViewById(R.id.second_tab_child_back_iv);
        search_iv = (ImageView) view.findViewById(R.id.second_tab_child_search_iv);
        shoot_kline_icon = (ImageView) view.findViewById(R.id.second_tab_child_shoot_iv);
        content_vp = (ViewPager) view.findViewById(R.id.second_tab_child_content_vp);
        content_vp_tab = (PagerIndicator) view.findViewById(R.id.second_tab_child_vp_tab);

        stock_name = (TextView) view.findViewById(R.id.second_tab_child_stock_name_tv);

        add_favorite_bt = (ImageButton) view.findViewById(R.id.add_favorite_bt);
        add_favorited_bt = (ImageButton) view.findViewById(R.id.add_favorited_bt);
        add_favorite_ll = (LinearLayout) view.findViewById(R.id.add_favorite_lll);
        add_favorite_loading = (SpinKitView) view.findViewById(R.id.add_favorite_loading_sk);
        add_warn_bt = (ImageButton) view.findViewById(R.id.add_warn_bt);
        add_community_bt = (ImageButton) view.findViewById(R.id.add_community_bt);

        open_price_tv = (TextView) view.findViewById(R.id.kline_stock_open_tv);
        high_price_tv = (TextView) view.findViewById(R.id.kline_stock_high_tv);
        low_price_tv = (TextView) view.findViewById(R.id.kline_stock_low_tv);
        volume_tv = (TextView) view.findViewById(R.id.kline_stock_volume_tv);

        change_title_tv = (TextView) view.findViewById(R.id.second_tab_child_change_title_tv);
        service_charge_tv = (TextView) view.findViewById(R.id.second_tab_child_service_charge_tv);
        small_title_tv = (TextView) view.findViewById(R.id.second_tab_child_small_title_tv);
        big_title_tv = (TextView) view.findViewById(R.id.second_tab_child_big_title_tv);

        //看跌看涨
        see_fall_tv = (TextView) view.findViewById(R.id.kline_see_fall_tv);
        see_rise_tv = (TextView) view.findViewById(R.id.kline_see_rise_tv);
        see_fall_tv_per = (TextView) view.findViewById(R.id.kline_see_fall_per_tv);
        see_rise_tv_per = (TextView) view.findViewById(R.id.kline_see_rise_per_tv);
        see_fall_per_bg =  view.findViewById(R.id.kline_see_fall_per_bg);
        see_rise_per_bg =  view.findViewById(R.id.kline_see_rise_per_bg);

        time1 = (TextView) view.findViewById(R.id.socket_detail_time_1_tv);
        time2 = (TextView) view.findViewById(R.id.socket_detail_time_2_tv);
        time3 = (TextView) view.findViewById(R.id.socket_detail_time_3_tv);
        time4 = (TextView) view.findViewById(R.id.socket_detail_time_4_tv);
        time1_diver = (ImageView) view.findViewById(R.id.socket_detail_time_1_iv);
        time2_diver = (ImageView) view.findViewById(R.id.socket_detail_time_2_iv);
        time3_diver = (ImageView) view.findViewById(R.id.socket_detail_time_3_iv);
        time4_diver = (ImageView) view.findViewById(R.id.socket_detail_time_4_iv);
        more_time = (TextView) view.findViewById(R.id.socket_detail_time_5_tv);
        more_time_diver = (ImageView) view.findViewById(R.id.socket_detail_time_5_iv);

        // The first tab starts selected, matching the 15min interval that is loaded first. The tab
        // click handlers un-highlight old_choice_time and then highlight the tapped tab.
        old_choice_time = time1;
        old_choice_time_diver = time1_diver;
        time_tabs = Arrays.asList(time1, time2, time3, time4,more_time);
        time_tab_divers = Arrays.asList(time1_diver, time2_diver, time3_diver, time4_diver,more_time_diver);

        DensityUtil.setPingFangMedium(time1,_mActivity);
        DensityUtil.setPingFangRegular(time2,_mActivity);
        DensityUtil.setPingFangRegular(time3,_mActivity);
        DensityUtil.setPingFangRegular(time4,_mActivity);
        DensityUtil.setPingFangRegular(more_time,_mActivity);
        stock_name.setText(kline_symbol + "(" + kline_exchanger+")");
        // Fired before k1 exists. Both callbacks null-check k1 before passing it the rate.
        getPair();


    }

/**
 * Direction 0 slides add_favorite_ll from 0 to the button's width; any other value slides it back
 * from that width to 0. Each slide takes 300 ms. The distance is add_favorite_bt's laid-out width,
 * so it is 0 if the button has not been laid out yet.
 */
private void toggleContent(int direction){
    add_favorite_bt.measure(0, 0);
    measuredWidth = add_favorite_bt.getWidth();
    Log.i(TAG, "measuredWidth=" +measuredWidth);

    ObjectAnimator translationXAnimator;
        if (direction==0){
            translationXAnimator = ObjectAnimator.ofFloat(add_favorite_ll, "translationX", 0, measuredWidth);
        }else {
            translationXAnimator = ObjectAnimator.ofFloat(add_favorite_ll, "translationX", measuredWidth, 0);
        }
    translationXAnimator.setDuration(300);
    translationXAnimator.start();
    translationXAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.i(TAG, "translationXAnimator,onAnimationStart");
            add_favorite_bt.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.i(TAG, "translationXAnimator,onAnimationEnd");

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
     * Labels and vote arrows both follow the kine mode, so as long as the mode doesn't change
     * after this runs, the view labelled 看涨 posts arrow 1 and the one labelled 看空 posts arrow 0.
     * In mode 1 the 看涨 view is see_rise_tv; in any other mode the two views swap labels and
     * arrows.
     */
    private void setVoteMode(){
        if (WholeUtils.getNewStance().getKineMode()==1){
            see_rise_tv.setText("看涨");
            see_fall_tv.setText("看空");
        }else {
            see_rise_tv.setText("看空");
            see_fall_tv.setText("看涨");

        }
        see_fall_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    if (WholeUtils.getNewStance().getKineMode()==1){
                        postVote(kline_exchanger,kline_symbol, MainActivity.USER_ID,0);
                    }else {
                        postVote(kline_exchanger,kline_symbol, MainActivity.USER_ID,1);
                    }
                }
            }
        });
        see_rise_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(SecondTabFragmentChild.this)){
                    if (WholeUtils.getNewStance().getKineMode()==1){
                        postVote(kline_exchanger,kline_symbol, MainActivity.USER_ID,1);
                    }else {
                        postVote(kline_exchanger,kline_symbol, MainActivity.USER_ID,0);
                    }
                }
            }
        });
    }
    /**
     * Wires back, search, the chart snapshot and the five time tabs.
     */
    private void initClickListener(){
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    start(SearchFragment.newInstance(2));
            }
        });
        // Snapshots k1 as it is currently drawn and shows it in the preview popup. The preview's
        // own share button later snapshots the whole preview layout.
        shoot_kline_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times the snapshot for the log only.
                long start_time = System.currentTimeMillis();
                Bitmap b = createViewBitmap(k1);
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));
                showShootKlinePop(kline_symbol
                        + "(" + kline_exchanger + ")", "", b);
            }
        });

        // finalI captures the tab index for each listener. Indexes 0 to 3 switch the interval
        // directly. Index 4 only highlights the more tab and opens the grid, whose item click does
        // the switch; kline_time_types has no entry at 4.
        for (int i=0;i<time_tabs.size();i++){
            int finalI = i;
            time_tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐藏之前的tab
                    old_choice_time_diver.setVisibility(View.INVISIBLE);
                    // Un-highlights the previous tab before highlighting this one. old_choice_time
                    // and its divider track the selection across clicks.
                    DensityUtil.setPingFangRegular(old_choice_time,_mActivity);
                    old_choice_time.setTextColor(getResources().getColor(R.color.normal_tab_color));
                    //显示当前的tab
                    DensityUtil.setPingFangMedium(time_tabs.get(finalI),_mActivity);
                    time_tabs.get(finalI).setTextColor(getResources().getColor(R.color.select_tab_color));
                    time_tab_divers.get(finalI).setVisibility(View.VISIBLE);
                    old_choice_time = time_tabs.get(finalI);
                    old_choice_time_diver = time_tab_divers.get(finalI);
                    if (finalI == 4){
                        int[] location = new int[2];
                        more_time.getLocationOnScreen(location);// 获取指定控件在屏幕的位置
                        more_kline_choice_pop.showAsDropDown(more_time);
                        more_kline_choice_pop.showAtLocation(more_time,
                                Gravity.NO_GRAVITY, location[0] + more_time.getWidth(),
                                location[1]);
                    }else if (finalI>=2){
                        // Day and week tabs: reset the more label, switch to day dates, and switch
                        // the interval in the same remove, set, reload, subscribe order as the
                        // grid. addOtherDraw is posted, so it runs after this click handler
                        // returns.
                        more_time.setText("更多");
                        wsSendRemoveMessage();
                        k1.setDate_type(DATE_TYPE_DAY);
                        kline_time_type =kline_time_types[finalI];
                        getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);
                        handlerAdd.post(new Runnable() {
                            @Override
                            public void run() {
                                k1.addOtherDraw();
                            }
                        });
                        //重新订阅websocket频道
                        wsSendMessage();
                        isAdd=true;
                    }else if (finalI<2){
                        // 15min and 1hour tabs: the same switch with minute dates and without
                        // addOtherDraw.
                        more_time.setText("更多");
                        wsSendRemoveMessage();
                        k1.setDate_type(DATE_TYPE_MINUTE);
                        kline_time_type =kline_time_types[finalI];
                        getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);
                        //重新订阅websocket频道
                        wsSendMessage();
                        isAdd=true;
                    }
                }
            });
        }
    }

    /**
     * Creates the three bottom pages for this symbol (posts, news and overview) and the interval
     * table. content_vp must already have been found by initView.
     */
    private void initData(){
        fragments.add(SecondTabFragmentChildNews.newInstance(kline_symbol,"POST"));
        fragments.add(SecondTabFragmentChildNews.newInstance(kline_symbol,"NEWS"));
        fragments.add(SecondTabFragmentChildGeneral.newInstance(kline_symbol, kline_exchanger,kline_pair));
        tab_titles = Arrays.asList("社区", "新闻/公告", "概况");
        // A limit of 3 keeps all three pages alive while swiping between them.
        content_vp.setOffscreenPageLimit(3);
        content_vp_adapter = new BottomVpAdapter(getChildFragmentManager(), tab_titles, fragments);
        content_vp.setAdapter(content_vp_adapter);
        initTab(content_vp_tab, tab_titles);
        content_vp_tab.setViewPager(content_vp);
        time_tab_titles = Arrays.asList("15分", "60分", "日K", "周K","更多");
        // Index-aligned with time_tabs 0 to 3. kline_time_type starts at index 0.
        kline_time_types = new String[]{"15min", "1hour", "1day", "1week"};
        kline_time_type = kline_time_types[0];
    }

    /**
     * The factory clears the strip and inflates one tab view per title, in order.
     * currentItemPosition is not used to style any tab.
     */
    private void initTab(PagerIndicator vp_tab, final List<String> tabs) {
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                parent.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                for (int i = 0; i < tabs.size(); i++) {
                        TextView tab = (TextView) layoutInflater.inflate(R.layout.second_socket_page_vp_tab, parent, false);
                        tab.setText(tabs.get(i));
                        parent.addView(tab);
                }
            }
        });
    }

    private void initViews(View view) {
        k1 = (KChartView) view.findViewById(R.id.second_tab_child_add_k_fl);
        kline_loading_sk = (SpinKitView) view.findViewById(R.id.kline_loading_sk);


    }
    /**
     * Attaches mAdapter and a date formatter, sets the default 4 by 4 grid, and wires the
     * selection and refresh callbacks.
     */
    private void initChartView() {
        mAdapter = new KChartAdapter();
        k1.setAdapter(mAdapter);
        k1.setDateTimeFormatter(new DateFormatter());
        k1.setGridRows(4);
        k1.setGridColumns(4);
        k1.setOnSelectedChangedListener(new BaseKChartView.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(BaseKChartView view, Object point, int index) {
                // This local data is the selected candle. It hides the field of the same name
                // inside this method only.
                KLineEntity data = (KLineEntity) point;
                setTopData(data);
                Log.i(TAG,"onSelectedChanged>>>index:"+index);
            }
            @Override
            public void onSelectedFinish() {
                // Here data is the field again. The header goes back to the newest loaded candle,
                // or stays as it is when no candle is loaded.
                if (data.size()!=0){
                    KLineEntity
                            entity = data.get(data.size()-1);
                    setTopData(entity);
                }
                Log.i(TAG,"onSelectedFinish>>>");
            }
        });

        k1.setRefreshListener(new KChartView.KChartRefreshListener() {
            @Override
            public void onLoadMoreBegin(KChartView chart) {
                Log.i(TAG,">>>>onLoadMoreBegin");
            }

            @Override
            public void onLoadingHistory(KChartView chart){
                Log.i(TAG,">>>>onLoadingHistory");
                // Asks for 300 candles from start_time on the current interval. The result is
                // added after the loaded candles by addFooterData.
                k1.startLoadingHistory();
                getKlineHistoryData(kline_exchanger, kline_pair, kline_time_type, start_time,300);
            }
            @Override
            public void onLoadingNew(KChartView chart) {
                Log.i(TAG,">>>>onLoadingNew");
                // Reloads the newest candles for the current pair and interval. The spinner is
                // hidden again by that load's success path.
                kline_loading_sk.setVisibility(View.VISIBLE);
                getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);

            }
        });

    }
    private void initChartData(){
        // showLoading here is followed by refreshEnd in the posted block, and again by refreshEnd
        // in each HTTP load.
        k1.showLoading();
        data = new ArrayList<>();

        // The thread only posts back to the UI thread, so setDatas runs on the main thread. The
        // last-candle lookup runs only once data holds a candle.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setDatas(data);
                                if (data.size()!=0){
                                    setTopData(data.get(data.size()-1));
                                }

                                k1.refreshEnd();
                            }
                        });
                    }
                }).start();
    }

    /**
     * Fills the header from one candle: the USD open, high, low and close with two decimals, the
     * close again in CNY, the volume, and the change from open to close.
     */
    private void setTopData(KLineEntity data) {
        // The CNY close is the USD close times the rate.
        float cny_price = data.getClosePrice()*((float) (1.0f * pair_u_c));
        DecimalFormat dec;
        // Decimals shrink as the CNY price grows: none above 99999, two above 9999, otherwise
        // three. E.g. a close of 7507.4 at rate 6.1 gives about 45795.14, which is shown with two
        // decimals.
        if (cny_price>99999){
            dec=new DecimalFormat("0");
        }else if (cny_price>9999){
            dec=new DecimalFormat("0.00");
        }else {
            dec=new DecimalFormat("0.000");
        }
        open_price_tv.setText("$"+new DecimalFormat("0.00").format(data.getOpenPrice()));
        high_price_tv.setText("$"+new DecimalFormat("0.00").format(data.getHighPrice()));
        low_price_tv.setText("$"+new DecimalFormat("0.00").format(data.getLowPrice()));
        small_title_tv.setText("$"+new DecimalFormat("0.00").format(data.getClosePrice()));
        big_title_tv.setText("￥"+dec.format(cny_price));
        // Volumes above 999999 are divided by 1000 and get a k suffix: 2500000 shows as 2500.00k.
        if (data.getVolume() > 999999) {
            volume_tv.setText(new DecimalFormat("0.00").format(data.getVolume() / 1000) + "k");
        } else {
            volume_tv.setText(new DecimalFormat("0.00").format(data.getVolume()));
        }
        // Percent change within the candle, from open to close. Open 7499 and close 7507.4 give
        // about 0.1120, shown as +0.1120%.
        float per_change = (float) (((data.getClosePrice() / data.getOpenPrice()) - 1) * 100);
        Log.i(TAG,">>>>>per_change:" + String.valueOf(per_change));
        String per_c_s;
        // Mode 0 swaps the colors: a fall uses the rise drawable and color, and a rise uses the
        // fall ones. A change of exactly 0 counts as a rise with a + sign in mode 0, and as a fall
        // without one in any other mode.
        if (WholeUtils.getNewStance().getKineMode()==0){
            if (per_change < 0) {
                change_title_tv.setBackgroundResource(R.drawable.bg_stock_rise);
                per_c_s = new DecimalFormat("0.0000").format(per_change) + "%";
                service_charge_tv.setTextColor(_mActivity.getResources().getColor(R.color.rise_color));
                big_title_tv.setTextColor(_mActivity.getResources().getColor(R.color.rise_color));
            } else {
                change_title_tv.setBackgroundResource(R.drawable.bg_stock_fall);
                per_c_s = "+"+new DecimalFormat("0.0000").format(per_change) + "%";
                service_charge_tv.setTextColor(_mActivity.getResources().getColor(R.color.fall_color));
                big_title_tv.setTextColor(_mActivity.getResources().getColor(R.color.fall_color));
            }
        }else {
            if (per_change > 0) {
                change_title_tv.setBackgroundResource(R.drawable.bg_stock_rise);
                per_c_s = "+"+new DecimalFormat("0.0000").format(per_change) + "%";
                service_charge_tv.setTextColor(_mActivity.getResources().getColor(R.color.rise_color));
                big_title_tv.setTextColor(_mActivity.getResources().getColor(R.color.rise_color));
            } else {
                change_title_tv.setBackgroundResource(R.drawable.bg_stock_fall);
                per_c_s = new DecimalFormat("0.0000").format(per_change) + "%";
                service_charge_tv.setTextColor(_mActivity.getResources().getColor(R.color.fall_color));
                big_title_tv.setTextColor(_mActivity.getResources().getColor(R.color.fall_color));
            }
        }

        change_title_tv.setText(per_c_s);



    }


    /**
     * Board opened by the community buttons; -1 means there is none.
     */
    public int forum_id=13;

    /**
     * Loads the newest kline_limit candles for the given exchanger, pair and interval and replaces
     * the chart data with them. Callers pass kline_pair as symbol.
     */
    private void getKlineDataForHttps(String exchanger, final String symbol, String time) {
        kline_loading_sk.setVisibility(View.VISIBLE);
        Log.i(TAG,">getKlineDataForHttps>>exchanger:"+exchanger + ">>>symbol:" + symbol+">>time:"+time);
        // FIRST_CACHE_THEN_REQUEST can answer twice. It answers first from the cache entry for
        // this pair and interval (e.g. key kline_cache_ followed by the pair and 1hour) through
        // onCacheSuccess, then from the network through onSuccess. The tag is the interval at call
        // time, which is what wsSendRemoveMessage cancels.
        OkGo.<String>get("https://market.exchange.example/index/" + KLINE_URL)
                .tag(kline_time_type)
                .cacheKey("kline_cache_"+symbol+time)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("symbol", symbol)
                .params("type", time)
                .params("limit", kline_limit)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        Log.i(TAG,kline_time_type+">>>>onSuccess:"+response.body());
                        handlerAdd.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each answer replaces data wholesale: cached candles first,
                                // network candles after.
                                data= DataRequest.getALL(response.body());
                                Log.i(TAG,">>>>>getKlineDataForHttps>>>data:"+data.size());
                                mAdapter.setDatas(data);
                                k1.refreshEnd();
                                if (data.size()==0){
                                    // An empty cached pass is done with too, so the network's
                                    // answer that follows hides the spinner.
                                    is_use_cache=false;
                                    // The spinner stays visible with its animation stopped.
                                    // Tapping it reloads with the pair and interval current at tap
                                    // time.
                                    kline_loading_sk.getIndeterminateDrawable().stop();
                                    kline_loading_sk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);
                                        }
                                    });
                                }else {
                                    // The newest candle sets the header and also close_price for
                                    // the warning checks.
                                    setTopData(data.get(data.size()-1));
                                    close_price=data.get(data.size()-1).getClosePrice();
                                    // A cached answer leaves the spinner showing and clears the
                                    // flag, so the network answer that follows hides the spinner.
                                    if (!is_use_cache){
                                        kline_loading_sk.setVisibility(View.GONE);
                                    }
                                    if (is_use_cache){
                                        is_use_cache=false;
                                    }
                                }
                        }
                        });
                    }

                    @Override
                    public void onCacheSuccess(com.lzy.okgo.model.Response<String> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG,kline_time_type+">>>>onCacheSuccess:"+response.body());
                        // Marks the next onSuccess pass as cached before delegating. The flag is
                        // read inside the posted block, after this method returns.
                        is_use_cache=true;
                        onSuccess(response);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // Same retry affordance as an empty answer: the animation stops, and a tap
                        // on the spinner reloads.
                        kline_loading_sk.getIndeterminateDrawable().stop();
                        kline_loading_sk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getKlineDataForHttps(kline_exchanger, kline_pair, kline_time_type);
                            }
                        });
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Restarts the animation that a failed or empty load stopped.
                        kline_loading_sk.getIndeterminateDrawable().start();
                        Log.i(TAG,kline_time_type+">>>onStart>"+"Success:"+request.getCacheKey());
                    }
                });
    }

    /**
     * True between a cache hit and the posted block that handles it.
     */
    private boolean is_use_cache=false;
    /**
     * Requests up to limit candles from since for the given pair and interval. A non-empty answer
     * is added to the end of the chart's data, and an empty one ends history loading with a toast.
     * The request has no tag, so interval switches don't cancel it.
     */
    private void getKlineHistoryData(final String exchanger, final String symbol, final String time, long since, long limit) {
        Log.i(TAG,">>>getKlineHistoryData:>>start_time"+start_time);
        OkGo.<String>get("https://market.exchange.example/index/" + KLINE_HISTORY_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("symbol", symbol)
                .params("type", time)
                .params("since",since)
                .params("limit", limit)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        Log.i(TAG,kline_time_type+">>getKlineHistoryData>>onSuccess:"+response.body());
                        handlerAdd.post(new Runnable() {
                            @Override
                            public void run() {
                                history_data= DataRequest.getALL(response.body());
                                Log.i(TAG,">>>getKlineHistoryData>>history_data:"+history_data.size());
                                if (history_data.size()!=0){
                                    mAdapter.addFooterData(history_data);
                                    k1.completeLoadingHistory();
                                }else {
                                    // Both an empty page and an error end the chart's history
                                    // loading through failLoadingHistory.
                                    k1.failLoadingHistory();
                                    Toast.makeText(_mActivity,"没有更多数据了",Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        k1.failLoadingHistory();
                    }
                });
    }
    /**
     * Fetches the USD-to-CNY rate. On code 0 the rate replaces pair_u_c and goes to the chart; on
     * error the chart gets the current rate, which is 6.1 if none has arrived yet; any other code
     * leaves both unchanged. Header values already shown keep the old rate until setTopData runs
     * again.
     */
    private void getPair(){
        OkGo.<GankResponse<PairBean>>get("https://market.exchange.example/index/" + KLINE_PAIR)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<PairBean>>() {


                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<PairBean>> response) {
                        if (response.body().code == 0) {
                            Log.i(TAG,">>>>>getPair:"+response.body().data.getUsd_cny());
                            pair_u_c=response.body().data.getUsd_cny();
                            if (k1!=null){
                                k1.setKline_pair(pair_u_c);
                            }
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<PairBean>> response) {
                        super.onError(response);
                        if (k1!=null){
                            k1.setKline_pair(pair_u_c);
                        }
                    }


                });
    }

    /**
     * Loads the rise and fall vote counts for the exchanger and symbol and hands them to setPerBg.
     * A null data body leaves the bar as it is.
     */
    private void getVoteData(String exchanger,String symbol){
        OkGo.<GankResponse<VoteBean>>get("https://api.app.example/"+STOCK_VOTE_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("symbol", symbol)
                .execute(new NewsCallback<GankResponse<VoteBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<VoteBean>> response) {
                            if (response.body().data!=null){
                                setPerBg(response.body().data.getRise(), response.body().data.getFall());
                            }
                    }
                });
    }
    /**
     * Splits the vote bar by layout weight and writes both percentages.
     */
    private void setPerBg(float rise_v, float fall_v) {
        float total = rise_v+fall_v;
        // Equal counts, including 0 and 0, which would otherwise divide by zero, give 50% to each
        // side with weight 5 per side and reset both backgrounds.
        if (rise_v==fall_v){
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.weight = 5;
            see_rise_tv_per.setText("50%");
            see_fall_tv_per.setText("50%");
            see_rise_per_bg.setBackgroundResource(R.drawable.bg_see_rise_per);
            see_fall_per_bg.setBackgroundResource(R.drawable.bg_see_fall_per);
            see_rise_per_bg.setLayoutParams(layoutParams1);
            see_fall_per_bg.setLayoutParams(layoutParams1);
        }else {
            // E.g. 30 rise votes and 10 fall votes give 75.00% and 25.00%, with weights 75 and 25.
            float rise_pre = rise_v/total*100;
            float fall_pre = fall_v/total*100;
            // Mode 0 swaps the sides, so the rise view shows the fall share. This matches the
            // swapped labels in setVoteMode.
            if (WholeUtils.getNewStance().getKineMode()==0){
                rise_pre = fall_v/total*100;
                fall_pre = rise_v/total*100;
            }
            // A side at 100% gets the full-width background. Otherwise the backgrounds keep
            // whatever they last had.
            if (rise_pre==100){
                see_rise_per_bg.setBackgroundResource(R.drawable.bg_see_rise_per_100);
            }
            if (fall_pre==100){
                see_fall_per_bg.setBackgroundResource(R.drawable.bg_see_fall_per_100);
            }
            Log.i(TAG,">>>>rise_pre:"+rise_pre+">>>>fall_pre:"+fall_pre);
            // A width of 0 lets LinearLayout size both bars purely by weight.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.weight = rise_pre;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.weight = fall_pre;
            see_rise_tv_per.setText(new DecimalFormat("0.00").format(rise_pre) + "%");
            see_fall_tv_per.setText(new DecimalFormat("0.00").format(fall_pre) + "%");
            see_rise_per_bg.setLayoutParams(layoutParams1);
            see_fall_per_bg.setLayoutParams(layoutParams2);
        }

    }
    /**
     * Posts one vote; arrow is 1 or 0, as setVoteMode picks it. A response with data refreshes the
     * counts, and one without data shows the server's message.
     */
    private void postVote(String exchanger,String symbol,int user_id,int stance){
        OkGo.<GankResponse<VoteBean>>post("https://api.app.example/"+STOCK_VOTE_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("user_id", user_id)
                .params("arrow",stance)
                .params("symbol", symbol)
                .execute(new NewsCallback<GankResponse<VoteBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<VoteBean>> response) {
                        Log.i(TAG,">>onSuccess>postVote:"+response.body().code+response.body().msg);
                        if (response.body().data==null){
                            Toast.makeText(_mActivity, response.body().msg, Toast.LENGTH_SHORT).show();
                        }else {
                            getVoteData(kline_exchanger,kline_symbol);
                        }
                    }

        });
    }
    /**
     * Reads whether the pair is a favorite for user_id and sets the label and the slide position.
     * A value of 1 shows 已自选 and slides with direction 0; anything else slides with direction 1
     * and shows 加自选.
     */
    private void getFavorite(String exchanger,String symbol,int user_id){
        OkGo.<GankResponse<FavoriteBean>>get("https://api.app.example/"+STOCK_FAVORITE_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("symbol", symbol)
                .params("user_id", user_id)
                .execute(new NewsCallback<GankResponse<FavoriteBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<FavoriteBean>> response) {
                        is_favorite=response.body().data.getIsFavorite();
                        if (is_favorite == 1) {
                            tv_addFavorite.setText("已自选");
                            toggleContent(0);
                        } else {
                            toggleContent(1);
                            tv_addFavorite.setText("加自选");

                        }
                        Log.i(TAG,">>>>getFavorite:\n"+response.body().data.getIsFavorite());
                    }
                });
    }

    /**
     * Posts the same request for adding and removing, and the returned isFavorite picks the label
     * and the toast. Both callbacks hide the spinner that tv_addFavorite showed.
     */
    private void addFavorite(String exchanger, String symbol,int user_id){
        OkGo.<GankResponse<FavoriteBean>>post("https://api.app.example/"+STOCK_FAVORITE_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("exchanger", exchanger)
                .params("user_id", user_id)
                .params("symbol", symbol)
                .execute(new NewsCallback<GankResponse<FavoriteBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<FavoriteBean>> response) {
                        is_favorite=response.body().data.getIsFavorite();
                        if (is_favorite == 1) {
                            tv_addFavorite.setText("已自选");
                            Toast.makeText(_mActivity, "已加自选", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_addFavorite.setText("加自选");
                            Toast.makeText(_mActivity, "取消自选", Toast.LENGTH_SHORT).show();

                        }
                        add_favorite_loading.setVisibility(View.GONE);
                        Log.i(TAG,">>>>addFavorite:\n"+response.body().data.getIsFavorite());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<FavoriteBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "添加自选失败", Toast.LENGTH_SHORT).show();
                        add_favorite_loading.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Sends the exchanger, the pair as symbol, the symbol as coin, and the four thresholds. The
     * parameter order differs from getWarning, which takes symbol before pair, but both send the
     * same fields.
     */
    private void setWarning(String exchanger,String pair,String symbol,int user_id, float high,float low,float rate_up,float rate_down){
        Log.i(TAG,"symbol,post="+symbol+"high:"+high);
        OkGo.<String>post("https://api.app.example/"+STOCK_WARNING_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", user_id)
                .params("exchanger", exchanger)
                .params("symbol", pair)
                .params("coin", symbol)
                .params("high",high)
                .params("low",low)
                .params("rate_up",rate_up)
                .params("rate_down",rate_down)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        Log.i(TAG,">>>>setWarning:\n"+response.body());
                        Toast.makeText(_mActivity, "设置预警成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "设置预警失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the stored warning for user_id and fills the four values from it: rate_up into
     * price_high, rate_down into price_low, high into rise_high and low into fall_low. This is the
     * same mapping setWarning sends.
     */
    private void getWarning(String exchanger,String symbol,String pair,int user_id){
        Log.i(TAG,"symbol,get="+symbol);
        OkGo.<GankResponse<WarnBean>>get("https://api.app.example/"+STOCK_WARNING_URL)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", user_id)
                .params("exchanger", exchanger)
                .params("symbol", pair)
                .params("coin", symbol)
                .execute(new NewsCallback<GankResponse<WarnBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<WarnBean>> response) {
                        // A non-zero value turns its switch on. A zero value leaves its switch as
                        // it was.
                        if (null!=response.body().data){
                            price_high=response.body().data.getRate_up();
                            if (price_high!=0){
                                price_high_sw.setChecked(true);
                            }
                            price_low=response.body().data.getRate_down();
                            if (price_low!=0){
                                price_low_sw.setChecked(true);
                            }
                            rise_high=response.body().data.getHigh();
                            if (rise_high!=0){
                                rise_high_sw.setChecked(true);
                            }
                            fall_low=response.body().data.getLow();
                            if (fall_low!=0){
                                fall_low_sw.setChecked(true);
                            }

                        }else {
                            // With no stored warning, all four switches are turned off, but the
                            // stored values keep whatever they held.
                            fall_low_sw.setChecked(false);
                            price_high_sw.setChecked(false);
                            price_low_sw.setChecked(false);
                            rise_high_sw.setChecked(false);
                        }
                    }

                });
    }

    /**
     * Saves a PNG snapshot of v under shoot in the app's external files, named with the current
     * millis followed by kline_preview.png. Returns the path, or null after a write failure.
     */
    public String shootKline(Activity context, View v) {
        long start_time = System.currentTimeMillis();
        String path = context.getExternalFilesDir("shoot").getPath() + "/" + System.currentTimeMillis() + "kline_preview.png";
        Bitmap bmp = createViewBitmap(v);
        Log.i(TAG,">>截屏生成耗时"+1+(System.currentTimeMillis()-start_time));
        try {
            FileOutputStream fos = new FileOutputStream(path);
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "生成预览图片成功：" + path);
            Log.i(TAG,">>截屏生成耗时"+2+(System.currentTimeMillis()-start_time));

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
     * Same file naming and return rule as shootKline, but for a bitmap that already exists.
     * shareToQQ uses it to get an image path.
     */
    public String getBitmapUrl(Bitmap bitmap){
        String path = _mActivity.getExternalFilesDir("shoot").getPath() + "/" + System.currentTimeMillis() + "kline_preview.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "生成预览图片成功：" + path);
            Log.i(TAG,">>截屏生成耗时"+2+(System.currentTimeMillis()-start_time));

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
     * Draws v into a new ARGB_8888 bitmap of v's current size. v must already be laid out, because
     * a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //draw the view on the canvas
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the full-screen preview popup that shows the chart snapshot, the pair name and a QR
     * code, and wires its share and cancel buttons.
     */
    private void initShootKlinePopup(){
            shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_kline_shoot, null, false);
            shoot_kline_popup = new PopupWindow(_mActivity);
            shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽度
            shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置高度
            shoot_kline_popup.setFocusable(true);// 设置PopupWindow可获得焦点
            shoot_kline_popup.setOutsideTouchable(true);// 设置PopupWindow可触摸补充

        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_kline_popup.setContentView(shoot_kline_popup_view);
        shoot_kline_img_iv = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_name_pf = (PfrTextView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_name_pt);
        shoot_kline_share_view = (LinearLayout) shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = (PfrTextView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = (ImageView) shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);
        // Restores the window alpha that showShootKlinePop dimmed.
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
                    // Snapshots the whole preview layout, with chart, name and code together, as
                    // the image to share. The title names the pair and the exchanger. pop_share's
                    // rows read both.
                    share_bitmap=createViewBitmap(shoot_kline_share_view);
                    share_title = kline_symbol
                            + "(" + kline_exchanger + ")行情走势-----来自MarketApp";
                    Log.i(TAG,">>>生成bitmap耗时>>"+(System.currentTimeMillis()-start_time));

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
     * Dims the window to 0.3, fills the preview with bmp_kline, the name and a 200 by 200 QR code
     * of the download page, and shows it centered. shoot_img_path is not read.
     */
    private void showShootKlinePop(String name, String shoot_img_path,Bitmap bmp_kline) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        shoot_kline_img_iv.setImageBitmap(bmp_kline);
        shoot_kline_name_pf.setText(name);
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.app.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);
        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
//分享到pop
    private void initSharePop(Activity activity) {
        // Builds the bottom share sheet. The share rows check for the target app's package, share
        // share_bitmap and share_title, and dismiss the sheet.
        View shareView = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        pop_share = new PopupWindow(activity);
        LinearLayout ll_weixin = (LinearLayout) shareView.findViewById(R.id.ll_weixin_pop_share);
        LinearLayout ll_wxfriends = (LinearLayout) shareView.findViewById(R.id.ll_weixin_friends_pop_share);
        LinearLayout ll_qq = (LinearLayout) shareView.findViewById(R.id.ll_qq_pop_share);
        LinearLayout ll_weibo = (LinearLayout) shareView.findViewById(R.id.ll_weibo_pop_share);
        LinearLayout ll_copylink = (LinearLayout) shareView.findViewById(R.id.ll_copy_pop_share);
        LinearLayout ll_report = (LinearLayout) shareView.findViewById(R.id.ll_report_pop_share);
        PfrTextView tv_cancle = (PfrTextView) shareView.findViewById(R.id.tv_cancle_pop_share);
        // WeChat chat share, after checking for the WeChat package. Exceptions from the share call
        // are ignored.
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mm")) {
                    try {
                        sharePhotoToWX(share_bitmap,share_title,false);
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Same as the WeChat row, but with isCicle true, which picks Moments; it shows a toast
        // when the package is missing.
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mm")) {
                    try {
                        sharePhotoToWX(share_bitmap,share_title,true);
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
        // QQ takes a file path, so shareToQQ first writes the bitmap to a file through
        // getBitmapUrl.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mobileqq")){
                    shareToQQ(share_bitmap,share_title);
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity,"你未安装该应用",Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mobileqq")){
                    shareToWeibo(share_bitmap,share_title);
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity,"你未安装该应用",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The copy-link and report rows are hidden in this sheet.
        ll_copylink.setVisibility(View.GONE);
        ll_report.setVisibility(View.GONE);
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
        //是否获取焦点
        pop_share.setFocusable(true);
        //响应触摸事件
        pop_share.setTouchable(true);
        //设置点击空白部分PopupWindow会消失
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        //设置外部可点击
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        //添加pop窗口关闭事件
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the sheet also closes the preview behind it and undims the window.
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
     * 判断是否安装目标应用
     *
     * @param context
     * @param packageName 目标应用包名
     * @return 是否安装目标应用
     */
    public boolean isAvilible(Context context, String packageName) {
        // Linear scan of all installed packages, comparing names case-insensitively.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                    return true;
            }
        return false;
    }

    /**
     * Shares the bitmap as in-memory image data with the title. isCicle true picks WechatMoments,
     * false picks Wechat. The listener only logs the outcome.
     */
    public void sharePhotoToWX(Bitmap bitmapStr, String title, boolean isCicle){
        cn.sharesdk.framework.Platform.ShareParams params = new Platform.ShareParams();
        params.setImageData(bitmapStr);
        params.setTitle(title);
        params.setShareType(Platform.SHARE_IMAGE);
        cn.sharesdk.framework.Platform wechat;
        if (isCicle){
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        }else {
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
     * Shares the image file that getBitmapUrl writes, as an image share type. The listener only
     * logs the outcome.
     */
    public void shareToQQ(Bitmap bitmapStr,String title) {
        cn.sharesdk.framework.Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        cn.sharesdk.framework.Platform qq = ShareSDK.getPlatform(QQ.NAME);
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
     * Pager adapter over fixed fragment instances with parallel titles. The count comes from
     * fragments, so mTitles needs at least as many entries.
     */
    class BottomVpAdapter extends FragmentPagerAdapter {
        private List<String> mTitles;
        private List<SupportFragment> fragments;

        public BottomVpAdapter(FragmentManager fm, List<String> mTitles, List<SupportFragment> fragments) {
            super(fm);
            this.mTitles = mTitles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance held in the list, not a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }


    }
}
