/*
 * Shows one exchange's coin list in two side-by-side RecyclerViews that scroll together, with a
 * header for the exchange's logo, rank and summed 24-hour turnover, and a popup holding its
 * profile, a coin-share pie chart and a 30-point volume bar chart. The list first arrives over
 * HTTP, cache first and then network, in getBourseCoinDetail. After that it is replaced by
 * WebSocket pushes that the grandparent SecondTabFragment forwards while this page is visible:
 * onSupportVisible subscribes to this exchange's channel and onSupportInvisible unsubscribes.
 * Every new list is copied into originalBourseDataBeanList and then passed through sortBourseData,
 * which applies the column sort the user last chose and hands the list to both adapters. Popup
 * data is fetched separately: market info at start and on refresh, and volume history only when
 * the popup first opens.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.kchartlib.utils.DateUtil;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.second.adapter.BourseOneAdapter;
import com.brinevex.luncha_android.ui.fragment.second.adapter.BourseTwoAdapter;
import com.brinevex.luncha_android.ui.fragment.second.adapter.RankTwoAdapter;
import com.brinevex.luncha_android.ui.fragment.second.adapter.VolumePerAdapter;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseDataBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseRootBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.MarketInfoBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.MarketInfoPerBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.MarketVolumeBean;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsManager;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsStatusListener;
import com.brinevex.luncha_android.ui.fragment.second.weight.CustomBarChart;
import com.brinevex.luncha_android.ui.fragment.second.weight.MyHorizontalScrollView;
import com.brinevex.luncha_android.ui.fragment.second.weight.PieChartView;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.OkHttpClient;

import okio.ByteString;

/**
 * 交易所子页面
 */
public class BourseChildFragment extends SupportFragment implements View.OnClickListener {
    /**
     * Path segment for the coin-list request in getBourseCoinDetail; it and the two below are
     * appended to the same index endpoint.
     */
    private final String COIN_FROM_BOURSE = "get_list_by_exchanger";
    /**
     * Path segment used by getMarketInfo for the header and the popup profile.
     */
    private final String MARKET_INFO = "get_exchanger_info";
    /**
     * Path segment used by getVolume for the popup's bar chart history.
     */
    private final String MARKET_INFO_VOLUME = "get_exchanger_volum";
    /**
     * Log tag, also the prefix of the coin-list cache key, so each exchanger gets its own cached
     * response.
     */
    private final String TAG = "BourseChildFragment";
    /**
     * Pull-to-refresh container; the coin-list callbacks close its indicator.
     */
    private SmartRefreshLayout refreshLayout;
    private MyHorizontalScrollView hsv_tab;
    private MyHorizontalScrollView hsv_content;
    /**
     * Left and right halves of each row sit in separate RecyclerViews that share one list and
     * mirror each other's vertical scroll.
     */
    private RecyclerView content_rv;
    private RecyclerView content2_rv;
    View view;
    /**
     * Subscribe, unsubscribe and watchlist-unsubscribe messages are built in onCreateView and sent
     * through SecondTabFragment's socket.
     */
    String getWsMessage;
    String removeWsMessage;
    String removeSelfWsMessage;
    /**
     * Exchanger id from the arguments; it parameterises every request and channel message, and
     * pushes whose first item names another exchanger are not shown.
     */
    private String bourseType;
    private BourseOneAdapter bourseOneAdapter;
    private BourseTwoAdapter bourseTwoAdapter;
    /**
     * Assigned only in sendRequest; onDestroyView stops it when present.
     */
    private WsManager wsBaseManager;
    private TextView tv_init, tv_newest, tv_up, tv_down;
    private TextView tv_day;
    private TextView tv_dayNum;

    /**
     * Each of the five columns uses the same three values: 0 unsorted, 1 rising icon with largest
     * values first, 2 falling icon with smallest values first. onClick keeps at most one column's
     * state above zero.
     */
    private final int NEWEST_NOSORT = 0;
    private final int NEWEST_UP = 1;
    private final int NEWEST_DOWN = 2;
    /**
     * Sort state for the latest CNY price column.
     */
    private int NEWEST_TYPE = NEWEST_NOSORT;

    private final int UP_NOSORT = 0;
    private final int UP_UP = 1;
    private final int UP_DOWN = 2;
    /**
     * Sort state for the tv_up header, which sorts by the CNY increase field.
     */
    private int UP_TYPE = UP_NOSORT;

    private final int DOWN_NOSORT = 0;
    private final int DOWN_UP = 1;
    private final int DOWN_DOWN = 2;
    /**
     * Sort state for the tv_down header, which sorts by the parsed percent string.
     */
    private int DOWN_TYPE = DOWN_NOSORT;

    private final int DAYNUM_NOSORT = 0;
    private final int DAYNUM_UP = 1;
    private final int DAYNUM_DOWN = 2;
    /**
     * Sort state toggled by the tv_day header; it sorts by volume.
     */
    private int DAYNUM_TYPE = DAYNUM_NOSORT;

    private final int DAY_NOSORT = 0;
    private final int DAY_UP = 1;
    private final int DAY_DOWN = 2;
    /**
     * Sort state toggled by the tv_dayNum header; it sorts by volume times latest CNY price.
     */
    private int DAY_TYPE = DAY_NOSORT;
    private ImageView iv_newest, iv_up, iv_down;
    private ImageView iv_24Num, iv_24;
    private TextView tv_24Num, tv_24;
    /**
     * The list that both adapters show and that row clicks index into; each load or push replaces
     * it whole, and sorting reorders it in place.
     */
    private List<BourseDataBean> bourseDataBeanList = new ArrayList<>();
    /**
     * Server-order copy of the current list, refilled on every load or push and restored by the
     * reset header.
     */
    private List<BourseDataBean> originalBourseDataBeanList = new ArrayList<>();
    /**
     * Set after the first cached response is shown, so later cache hits are ignored and only
     * network results redraw.
     */
    private boolean initBourseCoin = false;
    private TextView tv_loadingResult;
    /**
     * Overlay shown until a coin-list load succeeds; tv_loadingResult inside it doubles as the
     * retry button.
     */
    private FrameLayout fl_loading;
    private CustomBarChart volume_view;
    private SpinKitView volume_loading;

    /**
     * Profile popup and its widgets, built once in initPopup.
     */
    private PopupWindow market_abs_pop;
    private View market_abs_pop_view;
    private FrameLayout volume_fl;
    private ImageView exit_iv;
    private ImageView market_icon_iv;
    private PfmTextView market_name_pt;
    private PfmTextView market_sort_pt;
    private PfrTextView market_abs_pt;
    private PfmTextView market_price__cny_pt;
    private PfrTextView market_price_dol_pt;
    private PfrTextView tv_priceBourse;
    private ImageView icon_iv;
    private PfmTextView name_pt;
    private PfrTextView abs_pt;
    private PieChartView volume_per_pc;
    private RecyclerView volume_per_rv;
    private VolumePerAdapter volumePerAdapter;
    /**
     * Last profile from getMarketInfo; while it is null the popup opens without its profile, pie
     * or legend being filled.
     */
    private MarketInfoBean marketInfoBean;
    /**
     * Volume chart inputs are kept so the popup can redraw without another request; an empty
     * volume_data means the history has not loaded yet.
     */
    private List<double[]> volume_data = new ArrayList<>();
    private List<Integer> volume_color = new ArrayList<>();
    private String[] volume_x, volume_y;
    /**
     * Largest bar value, used as the chart's top and to derive the y-axis step.
     */
    private double max_volume;

    /**
     * Stores the exchanger id in the arguments, which onCreateView reads back; a fragment created
     * another way has no arguments there.
     */
    public static BourseChildFragment newInstance(String bourseType) {
        BourseChildFragment fragment = new BourseChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bourseType", bourseType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because the widgets are looked up later, in onLazyInitView,
        // not here.
        view = inflater.inflate(R.layout.fragment_bourse_child, container, false);
        bourseType = getArguments().getString("bourseType");
        // The subscribe and unsubscribe messages differ only in the event name, addchannel versus
        // removechannel, with the exchanger id concatenated into the JSON.
        getWsMessage = "{\"event\":\"addchannel\",\"type\":\"tickersByExchanger\",\"exchanger\":\"" + bourseType + "\"}";
        removeWsMessage = "{\"event\":\"removechannel\",\"type\":\"tickersByExchanger\",\"exchanger\":\"" + bourseType + "\"}";
        // Unsubscribe message for the tickersByCoinName channel with coin_name "自选"; it is sent
        // before resubscribing whenever a push for some other list arrives.
        removeSelfWsMessage = "{\"event\":\"removechannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"自选\"}";
        return view;
    }

    /**
     * While the profile popup is open, back closes it and restores full window opacity, returning
     * true so the press goes no further; otherwise the default handling applies.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (market_abs_pop != null && market_abs_pop.isShowing()) {
            //弹出的关闭
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            market_abs_pop.dismiss();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Looks up the list, header and column widgets, routes header taps to onClick, the intro text
     * to the popup and the retry label to a reload, and links the paired scroll views. It must run
     * before initData and before any response callback touches these widgets.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.bourse_root_ns);
        // Only pull-to-refresh is used here, so the layout is told there is no more data to load.
        refreshLayout.setNoMoreData(true);

        hsv_tab = view.findViewById(R.id.hsv_tab_fragment_hourse);
        hsv_content = view.findViewById(R.id.hsv_content_fragment_hourse);

        // Each horizontal scroll view is given the other, so the header row and the content area
        // move together sideways.
        hsv_tab.setOtherHsv(hsv_content);
        hsv_content.setOtherHsv(hsv_tab);

        content_rv = view.findViewById(R.id.rv_content_fragment_bourse);
        content2_rv = view.findViewById(R.id.rv_content2_fragment_bourse);
        tv_init = view.findViewById(R.id.tv_init_fragment_bourse);
        tv_newest = view.findViewById(R.id.tv_newest_fragment_bourse);
        tv_up = view.findViewById(R.id.tv_up_fragment_bourse);
        tv_down = view.findViewById(R.id.tv_down_fragment_bourse);
        tv_day = view.findViewById(R.id.tv_day_frgment_bourse);
        tv_dayNum = view.findViewById(R.id.tv_daynum_frgment_bourse);
        iv_newest = view.findViewById(R.id.iv_state_newest_fragment_bourse);
        iv_up = view.findViewById(R.id.iv_state_day_fragment_bourse);
        iv_down = view.findViewById(R.id.iv_state_upanddown_fragment_bourse);
        // These two reuse the ids of tv_day and tv_dayNum above, so they are the same two views
        // under second names, and each header's listener is set twice.
        tv_24Num = view.findViewById(R.id.tv_day_frgment_bourse);
        tv_24 = view.findViewById(R.id.tv_daynum_frgment_bourse);
        iv_24Num = view.findViewById(R.id.iv_state_num_fragment_bourse);
        iv_24 = view.findViewById(R.id.iv_state_numday_fragment_bourse);
        tv_loadingResult = view.findViewById(R.id.loading_tv);
        fl_loading = view.findViewById(R.id.loading_fl);
        market_icon_iv = view.findViewById(R.id.iv_bourseimg_fragment_bourse_child);
        market_name_pt = view.findViewById(R.id.tv_boursename_fragment_bourse_child);
        market_abs_pt = view.findViewById(R.id.tv_bourseintro_fragment_bourse_child);
        market_price__cny_pt = view.findViewById(R.id.tv_dayprice_fragment_bourse_child);
        market_sort_pt = view.findViewById(R.id.tv_rank_fragment_bourse_child);
        market_price_dol_pt = view.findViewById(R.id.tv_pricedoller_fragment_bourse_child);
        tv_priceBourse = view.findViewById(R.id.tv_pricebourse_fragment_bourse_child);

        market_abs_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarketAbsPop();
            }
        });
        tv_newest.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        tv_init.setOnClickListener(this);
        tv_24Num.setOnClickListener(this);
        tv_24.setOnClickListener(this);

        // Retry after a failed load: resets the label and requests the list again; only a later
        // success hides the overlay.
        tv_loadingResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_loadingResult.setText("正在加载");
                getBourseCoinDetail(bourseType);
            }
        });

        DensityUtil.setPingFangMedium(tv_init, getContext());
        DensityUtil.setPingFangMedium(tv_newest, getContext());
        DensityUtil.setPingFangMedium(tv_up, getContext());
        DensityUtil.setPingFangMedium(tv_down, getContext());
        DensityUtil.setPingFangMedium(tv_day, getContext());
        DensityUtil.setPingFangMedium(tv_dayNum, getContext());

        // A scroll is copied to the other list only while the source is being dragged or is
        // flinging. The copied scrollBy leaves the other list idle, so its listener does not copy
        // the move back and the two lists never loop.
        content_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    content2_rv.scrollBy(dx, dy);
                }
            }
        });

        content2_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    content_rv.scrollBy(dx, dy);
                }
            }
        });
        // Pull-to-refresh reloads both the coin list and the market header. The refresh indicator
        // is closed in the coin list's onSuccess and onError.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBourseCoinDetail(bourseType);
                getMarketInfo(bourseType);
            }
        });
    }

    /**
     * Builds the profile popup once: inflates its view, gives the share legend a two-column grid
     * and sizes the window to fill the screen. It must run before showMarketAbsPop or
     * initBarChart1, which both use these fields.
     */
    private void initPopup() {
        market_abs_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_market_abstract, null, false);
        icon_iv = market_abs_pop_view.findViewById(R.id.market_pop_icon_iv);
        volume_fl = market_abs_pop_view.findViewById(R.id.market_pop_volume_fl);
        volume_view = market_abs_pop_view.findViewById(R.id.market_pop_volume_chart);
        volume_loading = market_abs_pop_view.findViewById(R.id.spin_kit_loading);
        exit_iv = market_abs_pop_view.findViewById(R.id.market_pop_exit_iv);
        name_pt = market_abs_pop_view.findViewById(R.id.market_pop_name_pt);
        abs_pt = market_abs_pop_view.findViewById(R.id.market_pop_abs_pt);
        volume_per_pc = market_abs_pop_view.findViewById(R.id.market_pop_volume_per_pc);
        volume_per_rv = market_abs_pop_view.findViewById(R.id.market_pop_volume_per_rv);

        volumePerAdapter = new VolumePerAdapter(_mActivity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 2);
        volume_per_rv.setLayoutManager(gridLayoutManager);
        volume_per_rv.setAdapter(volumePerAdapter);

        market_abs_pop = new PopupWindow(_mActivity);
        market_abs_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        market_abs_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        market_abs_pop.setBackgroundDrawable(new BitmapDrawable());
        market_abs_pop.setContentView(market_abs_pop_view);

        // The exit icon undoes the dimming applied in showMarketAbsPop before closing, the same
        // steps as the back-press path.
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出的关闭
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                market_abs_pop.dismiss();
            }
        });
    }

    /**
     * Fills the popup from the cached profile, dims the activity window and shows the popup
     * centred. The first open fetches the volume chart; later opens redraw it from the saved
     * fields.
     */
    private void showMarketAbsPop() {
        List<PieChartView.PieceDataHolder> pieceDataHolders = new ArrayList<>();
        if (marketInfoBean != null) {
            List<MarketInfoPerBean> perBeanList = marketInfoBean.getCoin_percent();
            for (int i = 0; i < perBeanList.size(); i++) {
                // Slices above 7 percent get a label on the slice and smaller ones an empty label;
                // the legend always shows the name and two decimals. A share of 12.5 gives "12.5%"
                // on the slice and "name 12.50%" in the legend, while 3.2 gives only the legend
                // text "name 3.20%".
                if (perBeanList.get(i).getY() > 7) {
                    // Colours are picked by list index through DensityUtil.getCoinPerColor, so the
                    // pie and the legend grid colour each entry the same way.
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(perBeanList.get(i).getY(),
                            _mActivity.getResources().getColor(DensityUtil.getCoinPerColor(i)), String.valueOf(perBeanList.get(i).getY()) + "%", perBeanList.get(i).getName() + " " + new DecimalFormat("0.00").format(perBeanList.get(i).getY()) + "%"));
                } else {
                    pieceDataHolders.add(new PieChartView.PieceDataHolder(perBeanList.get(i).getY(),
                            _mActivity.getResources().getColor(DensityUtil.getCoinPerColor(i)), "", perBeanList.get(i).getName() + " " + new DecimalFormat("0.00").format(perBeanList.get(i).getY()) + "%"));
                }
            }
            abs_pt.setText(marketInfoBean.getProfile());
            // One holder list feeds both the pie and the legend adapter.
            volume_per_pc.setData(pieceDataHolders);
            volumePerAdapter.setData(pieceDataHolders);
            name_pt.setText(marketInfoBean.getName());
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.error_loadcoin)
                    .placeholder(R.drawable.error_loadcoin);
            Glide.with(_mActivity).load(marketInfoBean.getLogo()).apply(requestOptions).into(icon_iv);
        }

        // Window alpha 0.3 dims everything behind the popup; both close paths set it back to 1.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        market_abs_pop.setAnimationStyle(R.style.market_pop_anim);
        market_abs_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // On first open the chart's spinner stays visible until getVolume's response reaches
        // initBarChart1.
        if (volume_data.size() == 0) {
            getVolume(bourseType);
        } else {
            volume_view.setData(volume_x, volume_y, volume_data, volume_color, max_volume);
            volume_loading.setVisibility(View.GONE);
            Log.i(TAG, ">CustomBarChart>>volume_view:" + volume_x.length + ">>" + volume_y.length + ">>>" + volume_data.size());
        }
    }

    /**
     * Setup runs on first display in this order: widgets, adapters, coin-list request, popup,
     * market info. initView must come before initData, which binds adapters to the lists it found,
     * and initPopup runs before any tap can open the popup.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initView(view);
        tv_loadingResult.setText("正在加载");
        initData();
        getBourseCoinDetail(bourseType);
        initPopup();
        getMarketInfo(bourseType);
    }

    /**
     * Turns 30 volume points into bar chart inputs: bar heights come from vol_cny, x labels from
     * count_time, plus ten y labels. It reads indexes up to 29, so it needs at least 30 entries;
     * getVolume passes exactly the last 30.
     */
    private void initBarChart1(List<MarketVolumeBean> list) {
        Log.i(TAG, ">>>>>initBarChart1:" + list.size());
        double[] data = new double[list.size()];
        int size = list.size();
        for (int i = 0; i < size; i++) {
            data[i] = list.get(i).getVol_cny();
            // Keeps the larger of the stored maximum and this bar.
            max_volume = max_volume > data[i] ? max_volume : data[i];
            Log.i(TAG, ">>>get_exchanger_volum>>initBarChart1:v:" + String.valueOf(list.get(i).getVol_cny()) + ">>" + data[i] + ">>>max;" + max_volume + ">>time;" + DateUtil.longTimeFormat.format(new Date(list.get(i).getCount_time())));
        }
        // The y step is max/8, and ten labels run from 0 up to nine steps. With a maximum of 800
        // the step is 100.0 and the labels are "0", "100.0" through "900.0".
        double scale = max_volume / 8f;
        Log.i(TAG, ">>>>scale:" + scale);
        // 31 x labels, blank except for the dates of entries 0, 5, 11, 17, 23 and 29, placed at
        // positions 1, 6, 12, 18, 24 and 30, so entry k sits at label k+1.
        volume_x = new String[]{"", DateUtil.shortDateFormat2.format(new Date(list.get(0).getCount_time())), "", "", "", "",
                DateUtil.shortDateFormat2.format(new Date(list.get(5).getCount_time())), "", "", "", "", "",
                DateUtil.shortDateFormat2.format(new Date(list.get(11).getCount_time())), "", "", "", "", "",
                DateUtil.shortDateFormat2.format(new Date(list.get(17).getCount_time())), "", "", "", "", "",
                DateUtil.shortDateFormat2.format(new Date(list.get(23).getCount_time())), "", "", "", "", "",
                DateUtil.shortDateFormat2.format(new Date(list.get(29).getCount_time()))};
        volume_y = new String[]{"0", String.valueOf(scale), String.valueOf(2 * scale), String.valueOf(3 * scale),
                String.valueOf(4 * scale), String.valueOf(5 * scale), String.valueOf(6 * scale), String.valueOf(7 * scale),
                String.valueOf(8 * scale), String.valueOf(9 * scale)};
        // Each call replaces the series and the three colour entries. showMarketAbsPop treats a
        // non-empty volume_data as already loaded and redraws from these fields instead of
        // fetching again.
        volume_data.clear();
        volume_color.clear();
        volume_data.add(data);
        // Three copies of the same colour resource id are passed, not resolved colour values.
        volume_color.add(R.color.color_per_4);
        volume_color.add(R.color.color_per_4);
        volume_color.add(R.color.color_per_4);
        volume_view.setData(volume_x, volume_y, volume_data, volume_color, max_volume);
        // The spinner is hidden here only if the popup is open; if it was closed before the
        // response, the next open finds volume_data filled and hides the spinner itself.
        if (market_abs_pop.isShowing()) {
            volume_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the exchange profile; on success it stores the profile for the popup and fills the
     * header. Only onSuccess is handled here.
     */
    private void getMarketInfo(String exchanger) {
        Log.i(TAG, ">>getMarketInfo>exchanger:" + exchanger);
        OkGo.<GankResponse<MarketInfoBean>>get("https://market.tickerhub.example/index/" + MARKET_INFO)
                .params("exchanger", exchanger)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<MarketInfoBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<MarketInfoBean>> response) {
                        // A null data field is stored too, replacing an earlier profile; the
                        // header then keeps its previous text.
                        marketInfoBean = response.body().data;
                        if (marketInfoBean != null) {
                            setMarketInfo(marketInfoBean);
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The logo is loaded from the marketInfoBean field and the name and rank from the argument;
     * the one caller passes that same field.
     */
    private void setMarketInfo(MarketInfoBean marketInfo) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.error_loadcoin)
                .placeholder(R.drawable.error_loadcoin);
        Glide.with(_mActivity).load(marketInfoBean.getLogo()).apply(requestOptions).into(market_icon_iv);
        market_name_pt.setText(marketInfo.getName());
        // Sort 3 shows as "排名NO.3".
        market_sort_pt.setText("排名NO." + String.valueOf(marketInfo.getSort()));
    }

    //交易所成交量图
    private void getVolume(String exchanger) {
        // Fetches volume history for the popup chart; a null data field shows a long toast
        // instead.
        OkGo.<GankResponse<List<MarketVolumeBean>>>get("https://market.tickerhub.example/index/" + MARKET_INFO_VOLUME)
                .params("exchanger", exchanger)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<MarketVolumeBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<MarketVolumeBean>>> response) {
                        if (response.body().data != null) {
                            List<MarketVolumeBean> data = response.body().data;
                            // Only the last 30 entries are charted, which matches the 30 indices
                            // initBarChart1 reads. A list of fewer than 30 entries draws nothing and
                            // shows no message.
                            if (data.size() >= 30) {
                                initBarChart1(data.subList(data.size() - 30, data.size()));
                            }
                        } else {
                            Toast.makeText(_mActivity, "获取成交量失败", Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }

    /**
     * Opens a separate WebSocket through WsManager with a 15-second ping, connection retry and
     * automatic reconnect. Any text frame containing "[" is read as a JSON array of
     * BourseDataBean.
     */
    private void sendRequest() {
        WsStatusListener wsBaseStatusListener = new WsStatusListener() {
            @Override
            public void onOpen(okhttp3.Response response) {
                super.onOpen(response);
                Log.i("BourseChildFragment", ">>>onOpen:" + response.body().toString());
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                Log.i("BourseChildFragment", ">>>onMessage in BourseFragment text:" + text);
                // Frames without "[" are only logged.
                if (text.contains("[")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<BourseDataBean>>() {
                    }.getType();
                    // Each parsed item is also added to originalBourseDataBeanList, then the list
                    // is sorted and handed to the adapters.
                    bourseDataBeanList = gson.fromJson(text, type);
                    for (int i = 0; i < bourseDataBeanList.size(); i++) {
                        originalBourseDataBeanList.add(bourseDataBeanList.get(i));
                    }

                    Log.i("LOG", "bourseDataBeanList.size=" + bourseDataBeanList.size());
                    sortBourseData();
                }
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
                Log.i("BourseChildFragment", ">>>onMessage in BourseFragment bytes:" + bytes.toString());
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                Log.i("BourseChildFragment", ">>>onClosing:" + reason + ">>code;" + code);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Log.i("BourseChildFragment", ">>>onClosed:" + reason + ">>code:" + code);
            }

            @Override
            public void onFailure(Throwable t, okhttp3.Response response) {
                super.onFailure(t, response);
                // The response can be null on failure, so its body is logged only when it is
                // present.
                if (response != null) {
                    Log.i("BourseChildFragment", ">>>onFailure:" + response.body().toString());
                }
            }
        };

        wsBaseManager = new WsManager.Builder(_mActivity)
                .client(
                        new OkHttpClient().newBuilder()
                                .pingInterval(15, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .build()
                )
                .needReconnect(true)
                .wsUrl("ws://192.168.1.190:2346")
                .build();
        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();
    }

    /**
     * Stops the fragment's own socket if sendRequest built one; onSupportInvisible handles the
     * shared channel subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wsBaseManager != null) {
            wsBaseManager.stopConnect();
        }
    }

    /**
     * Gives each list a vertical layout manager, binds both adapters to the same list, and makes a
     * row tap in either open the detail page for that row's exchanger, coin symbol and pair.
     */
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);
        content2_rv.setLayoutManager(linearLayoutManager2);
        bourseOneAdapter = new BourseOneAdapter(_mActivity);
        // Both adapters share this reference, so whenever bourseDataBeanList is replaced the new
        // list must go to both, as sortBourseData and the reset header do.
        bourseOneAdapter.setData(bourseDataBeanList);
        bourseTwoAdapter = new BourseTwoAdapter(_mActivity);
        // The K-line mode is read from the WholeUtils instance here and again in every
        // onSupportVisible, so a change made elsewhere shows when the page returns.
        bourseTwoAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());

        bourseTwoAdapter.setData(bourseDataBeanList);
        content_rv.setAdapter(bourseOneAdapter);
        content2_rv.setAdapter(bourseTwoAdapter);

        bourseOneAdapter.setOnClickItemInterface(new BourseOneAdapter.OnClickItemInterface() {
            // The tap is resolved against the current bourseDataBeanList, so it must be the list
            // the adapters show. The detail page is started through the MainFragment three parents
            // up.
            @Override
            public void onClickItem(int position) {
                ((MainFragment) getParentFragment().getParentFragment().getParentFragment()).startBrotherFragment(SecondTabFragmentChild.newInstance(bourseDataBeanList.get(position).getExchanger(), bourseDataBeanList.get(position).getCoin_symbol(), bourseDataBeanList.get(position).getPair()));
            }
        });

        bourseTwoAdapter.setOnClickItemInterface(new BourseTwoAdapter.OnClickItemInterface() {
            @Override
            public void onClickItem(int position) {
                ((MainFragment) getParentFragment().getParentFragment().getParentFragment()).startBrotherFragment(SecondTabFragmentChild.newInstance(bourseDataBeanList.get(position).getExchanger(), bourseDataBeanList.get(position).getCoin_symbol(), bourseDataBeanList.get(position).getPair()));
            }
        });
    }

    /**
     * Runs each time the page becomes visible: it reapplies the K-line mode, replaces the parent's
     * message callback with one for this exchanger, and subscribes to the exchanger channel.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(bourseTwoAdapter!=null){
            bourseTwoAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());
        }
        Log.i(TAG, ">>>可见>>>onSupportVisible" + getWsMessage);
        ((SecondTabFragment) getParentFragment().getParentFragment()).setInterfaceWsMessage(new SecondTabFragment.InterfaceWsMessage() {
            @Override
            public void getWsMessage(String message) {
                Log.i(TAG, ">>>onMessage in CoinTypeFragment text:" + message);
                // Messages are dropped while the page is hidden and unless they contain "[", so a
                // callback still registered after onSupportInvisible does nothing.
                if (isSupportVisible() && message.contains("[")) {
                    try {
                        Gson gson = new Gson();
                        BourseRootBean bourseRootBean = gson.fromJson(message, BourseRootBean.class);
                        List<BourseDataBean> pushList = bourseRootBean.getData();
                        // A non-empty push for another exchanger means the socket is still on
                        // another channel, so the watchlist channel is dropped and this
                        // exchanger's channel is requested again. An empty or null data list does
                        // neither.
                        if (pushList != null && pushList.size() != 0 && !pushList.get(0).getExchanger().equals(bourseType)) {
                            ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeSelfWsMessage);
                            ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);
                        }
                        // A push for this exchanger replaces the list, refreshes the unsorted
                        // copy, reapplies the current sort and recomputes the header totals.
                        if (pushList != null && pushList.size() != 0 && pushList.get(0).getExchanger().equals(bourseType)) {
                            bourseDataBeanList = pushList;
                            originalBourseDataBeanList.clear();
                            originalBourseDataBeanList.addAll(bourseDataBeanList);
                            Log.i(TAG, ">>onMessage>>bourseDataBeanList.size=" + bourseDataBeanList.size() + bourseDataBeanList.get(0).getExchanger() + bourseType + bourseDataBeanList.get(0).getExchanger().equals(bourseType));
                            sortBourseData();
                            // Turnover is the sum of latest price times volume over all coins, in
                            // CNY and in USD. Two coins with volume 10 at ¥2 and volume 5 at ¥4
                            // give ¥40.
                            double dayUsdGMV = 0;
                            double dayCnyGMV = 0;
                            for (int i = 0; i < bourseDataBeanList.size(); i++) {
                                double volume = bourseDataBeanList.get(i).getVolume();
                                dayCnyGMV = dayCnyGMV + bourseDataBeanList.get(i).getPrice().getCny().getLast() * volume;
                                double usdVolume = bourseDataBeanList.get(i).getVolume();
                                dayUsdGMV = dayUsdGMV + bourseDataBeanList.get(i).getPrice().getUsd().getLast() * usdVolume;
                            }
                            market_price__cny_pt.setText("¥" + RankTwoAdapter.formatNumberWithCommaSplit(dayCnyGMV));
                            market_price_dol_pt.setText("$ " + RankTwoAdapter.formatNumberWithCommaSplit(dayUsdGMV));
                        }
                    } catch (JsonSyntaxException e) {
                        // An unparseable message triggers the same unsubscribe and resubscribe as
                        // a push for another exchanger.
                        Log.i(TAG, "JsonSyntaxException:" + e.getMessage());
                        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeSelfWsMessage);
                        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);
                    }
                }
            }
        });
        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);
    }

    /**
     * Unsubscribes from this exchanger's channel when the page is hidden; the callback stays
     * registered, but its visibility check drops messages.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG, ">>>不可见>>>onSupportInvisible");
        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeWsMessage);
    }

    /**
     * Handles the five sortable headers and the reset header. A tap highlights its header, resets
     * every other column to unsorted with the neutral icon, steps its own state and resorts the
     * list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_init_fragment_bourse://排序规则初始化
                tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24Num.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                iv_newest.setImageResource(R.drawable.subscript);
                iv_up.setImageResource(R.drawable.subscript);
                iv_down.setImageResource(R.drawable.subscript);
                iv_24Num.setImageResource(R.drawable.subscript);
                iv_24.setImageResource(R.drawable.subscript);
                NEWEST_TYPE = NEWEST_NOSORT;
                UP_TYPE = UP_NOSORT;
                DOWN_TYPE = DOWN_NOSORT;
                DAYNUM_TYPE = DAYNUM_NOSORT;
                DAY_TYPE = DAY_NOSORT;
                // Reset shows the unsorted copy rather than sorting again, which brings back
                // server order. bourseDataBeanList becomes a copy of it so row clicks match.
                if (originalBourseDataBeanList != null) {
                    bourseDataBeanList = new ArrayList<>(originalBourseDataBeanList);
                    bourseOneAdapter.setData(bourseDataBeanList);
                    bourseTwoAdapter.setData(bourseDataBeanList);
                    content_rv.scrollToPosition(0);
                }
                break;
            case R.id.tv_newest_fragment_bourse://最新价
                if (bourseDataBeanList != null) {
                    UP_TYPE = UP_NOSORT;
                    DOWN_TYPE = DOWN_NOSORT;
                    DAYNUM_TYPE = DAYNUM_NOSORT;
                    DAY_TYPE = DAY_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.orange));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    tv_24.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_24Num.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_24Num.setImageResource(R.drawable.subscript);
                    iv_24.setImageResource(R.drawable.subscript);
                    // The first tap from unsorted gives state 1, highest price first with the
                    // rising icon. The next gives state 2, lowest first with the falling icon, and
                    // further taps alternate between the two.
                    if (NEWEST_TYPE == NEWEST_NOSORT) {
                        NEWEST_TYPE = NEWEST_UP;
                        iv_newest.setImageResource(R.drawable.rising);
                    } else if (NEWEST_TYPE == NEWEST_UP) {
                        NEWEST_TYPE = NEWEST_DOWN;
                        iv_newest.setImageResource(R.drawable.falling);
                    } else if (NEWEST_TYPE == NEWEST_DOWN) {
                        NEWEST_TYPE = NEWEST_UP;
                        iv_newest.setImageResource(R.drawable.rising);
                    }
                    sortBourseData();
                }
                break;
            case R.id.tv_up_fragment_bourse://涨幅
                if (bourseDataBeanList != null) {
                    NEWEST_TYPE = NEWEST_NOSORT;
                    DOWN_TYPE = DOWN_NOSORT;
                    DAYNUM_TYPE = DAYNUM_NOSORT;
                    DAY_TYPE = DAY_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.orange));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    tv_24.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_24Num.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_24Num.setImageResource(R.drawable.subscript);
                    iv_24.setImageResource(R.drawable.subscript);
                    if (UP_TYPE == UP_NOSORT) {
                        UP_TYPE = UP_UP;
                        iv_up.setImageResource(R.drawable.rising);
                    } else if (UP_TYPE == UP_UP) {
                        UP_TYPE = UP_DOWN;
                        iv_up.setImageResource(R.drawable.falling);
                    } else if (UP_TYPE == UP_DOWN) {
                        UP_TYPE = UP_UP;
                        iv_up.setImageResource(R.drawable.rising);
                    }
                    sortBourseData();
                }
                break;
            case R.id.tv_down_fragment_bourse://跌幅
                if (bourseDataBeanList != null) {
                    NEWEST_TYPE = NEWEST_NOSORT;
                    UP_TYPE = UP_NOSORT;
                    DAYNUM_TYPE = DAYNUM_NOSORT;
                    DAY_TYPE = DAY_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_24.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_24Num.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.orange));
                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_24Num.setImageResource(R.drawable.subscript);
                    iv_24.setImageResource(R.drawable.subscript);
                    if (DOWN_TYPE == DOWN_NOSORT) {
                        DOWN_TYPE = DOWN_UP;
                        iv_down.setImageResource(R.drawable.rising);
                    } else if (DOWN_TYPE == DOWN_UP) {
                        DOWN_TYPE = DOWN_DOWN;
                        iv_down.setImageResource(R.drawable.falling);
                    } else if (DOWN_TYPE == DOWN_DOWN) {
                        DOWN_TYPE = DOWN_UP;
                        iv_down.setImageResource(R.drawable.rising);
                    }
                    sortBourseData();
                }
                break;
            // The header with this id drives DAYNUM_TYPE and sorts by volume alone.
            case R.id.tv_day_frgment_bourse://24小时成交量
                NEWEST_TYPE = NEWEST_NOSORT;
                UP_TYPE = UP_NOSORT;
                DOWN_TYPE = DOWN_NOSORT;
                DAY_TYPE = DAY_NOSORT;
                tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24Num.setTextColor(getResources().getColor(R.color.orange));
                iv_newest.setImageResource(R.drawable.subscript);
                iv_up.setImageResource(R.drawable.subscript);
                iv_down.setImageResource(R.drawable.subscript);
                iv_24.setImageResource(R.drawable.subscript);
                if (DAYNUM_TYPE == DAYNUM_NOSORT) {
                    DAYNUM_TYPE = DAYNUM_UP;
                    iv_24Num.setImageResource(R.drawable.rising);
                } else if (DAYNUM_TYPE == DAYNUM_UP) {
                    DAYNUM_TYPE = DAYNUM_DOWN;
                    iv_24Num.setImageResource(R.drawable.falling);
                } else if (DAYNUM_TYPE == DAYNUM_DOWN) {
                    DAYNUM_TYPE = DAYNUM_UP;
                    iv_24Num.setImageResource(R.drawable.rising);
                }
                sortBourseData();
                break;
            // The header with this id drives DAY_TYPE and sorts by volume times latest CNY price.
            case R.id.tv_daynum_frgment_bourse://24小时成交额
                NEWEST_TYPE = NEWEST_NOSORT;
                UP_TYPE = UP_NOSORT;
                DOWN_TYPE = DOWN_NOSORT;
                DAYNUM_TYPE = DAYNUM_NOSORT;
                tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24Num.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_24.setTextColor(getResources().getColor(R.color.orange));
                iv_newest.setImageResource(R.drawable.subscript);
                iv_up.setImageResource(R.drawable.subscript);
                iv_down.setImageResource(R.drawable.subscript);
                iv_24Num.setImageResource(R.drawable.subscript);
                if (DAY_TYPE == DAY_NOSORT) {
                    DAY_TYPE = DAY_UP;
                    iv_24.setImageResource(R.drawable.rising);
                } else if (DAY_TYPE == DAY_UP) {
                    DAY_TYPE = DAY_DOWN;
                    iv_24.setImageResource(R.drawable.falling);
                } else if (DAY_TYPE == DAY_DOWN) {
                    DAY_TYPE = DAY_UP;
                    iv_24.setImageResource(R.drawable.rising);
                }
                sortBourseData();
                break;
        }
    }

    /**
     * Reads a text asset line by line and returns the lines joined with no separators. On a read
     * or open failure it prints the trace and returns whatever was read so far, which may be
     * empty; the finally block closes the reader either way.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    //本地排序
    private void sortBourseData() {
        // Sorts bourseDataBeanList in place by the active column and hands it to both adapters.
        // Each block checks its own state, so with one active column, as onClick ensures, only one
        // sort runs; an empty or null list returns without touching the adapters.
        if (bourseDataBeanList != null && bourseDataBeanList.size() > 0) {
            if (NEWEST_TYPE != NEWEST_NOSORT) {
                if (NEWEST_TYPE == NEWEST_UP) {
                    // Returning 1 when t1 is smaller puts larger values first, so prices 3, 1, 2
                    // become 3, 2, 1; the _DOWN comparators give 1, 2, 3. Collections.sort is
                    // stable, so equal values keep their current order.
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getPrice().getCny().getLast() < t2.getPrice().getCny().getLast() ? 1 : (t1.getPrice().getCny().getLast() == t2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });
                } else if (NEWEST_TYPE == NEWEST_DOWN) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getPrice().getCny().getLast() > t2.getPrice().getCny().getLast() ? 1 : (t1.getPrice().getCny().getLast() == t2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });
                }
            }

            if (UP_TYPE != UP_NOSORT) {
                if (UP_TYPE == UP_UP) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getPrice().getCny().getIncrease() < t2.getPrice().getCny().getIncrease() ? 1 : (t1.getPrice().getCny().getIncrease() == t2.getPrice().getCny().getIncrease() ? 0 : -1);
                        }
                    });
                } else if (UP_TYPE == UP_DOWN) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getPrice().getCny().getIncrease() > t2.getPrice().getCny().getIncrease() ? 1 : (t1.getPrice().getCny().getIncrease() == t2.getPrice().getCny().getIncrease() ? 0 : -1);
                        }
                    });
                }
            }

            if (DOWN_TYPE != DOWN_NOSORT) {
                if (DOWN_TYPE == DOWN_UP) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            // The percent string is parsed on every comparison; a value
                            // Double.parseDouble cannot read throws NumberFormatException out of
                            // the sort.
                            return Double.parseDouble(t1.getPercent()) < Double.parseDouble(t2.getPercent()) ? 1 : (Double.parseDouble(t1.getPercent()) == Double.parseDouble(t2.getPercent()) ? 0 : -1);
                        }
                    });
                } else if (DOWN_TYPE == DOWN_DOWN) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return Double.parseDouble(t1.getPercent()) > Double.parseDouble(t2.getPercent()) ? 1 : (Double.parseDouble(t1.getPercent()) == Double.parseDouble(t2.getPercent()) ? 0 : -1);
                        }
                    });
                }
            }

            if (DAYNUM_TYPE != DAYNUM_NOSORT) {
                if (DAYNUM_TYPE == DAYNUM_UP) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getVolume() < t2.getVolume() ? 1 : (t1.getVolume() == t2.getVolume() ? 0 : -1);
                        }
                    });
                } else if (DAYNUM_TYPE == DAYNUM_DOWN) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getVolume() > t2.getVolume() ? 1 : (t1.getVolume() == t2.getVolume() ? 0 : -1);
                        }
                    });
                }
            }

            if (DAY_TYPE != DAY_NOSORT) {
                if (DAY_TYPE == DAY_UP) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            // Sorts by turnover, volume times latest CNY price: in the
                            // largest-first state, volume 10 at ¥2 (20) comes before volume 4 at
                            // ¥4 (16).
                            return t1.getVolume() * t1.getPrice().getCny().getLast() < t2.getVolume() * t2.getPrice().getCny().getLast() ? 1 : (t1.getVolume() * t1.getPrice().getCny().getLast() == t2.getVolume() * t2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });
                } else if (DAY_TYPE == DAY_DOWN) {
                    Collections.sort(bourseDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean t1, BourseDataBean t2) {
                            return t1.getVolume() * t1.getPrice().getCny().getLast() > t2.getVolume() * t2.getPrice().getCny().getLast() ? 1 : (t1.getVolume() * t1.getPrice().getCny().getLast() == t2.getVolume() * t2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });
                }
            }
            if (bourseDataBeanList != null) {
                bourseOneAdapter.setData(bourseDataBeanList);
                bourseTwoAdapter.setData(bourseDataBeanList);
            }
        }
    }

    /**
     * Loads the exchanger's coin list under a per-exchanger cache key. FIRST_CACHE_THEN_REQUEST
     * hands a cached response to onCacheSuccess first, when one exists, and then the network
     * result to onSuccess.
     */
    private void getBourseCoinDetail(String bourse) {
        OkGo.<GankResponse<List<BourseDataBean>>>get("https://market.tickerhub.example/index/" + COIN_FROM_BOURSE)
                //cache
                .cacheKey(TAG + bourse)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("exchanger", bourse)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<BourseDataBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<BourseDataBean>>> response) {
                        if (response.body().data != null) {
                            bourseDataBeanList = response.body().data;
                            // The unsorted copy is refilled before sorting so the reset header can
                            // bring back server order. A null data list keeps the previous rows.
                            originalBourseDataBeanList.clear();
                            originalBourseDataBeanList.addAll(bourseDataBeanList);
                        }
                        // Totals are recomputed even when data was null, from the list kept from
                        // before.
                        double dayUsdGMV = 0;
                        double dayCnyGMV = 0;
                        for (int i = 0; i < bourseDataBeanList.size(); i++) {
                            dayCnyGMV = dayCnyGMV + bourseDataBeanList.get(i).getVolume() * bourseDataBeanList.get(i).getPrice().getCny().getLast();
                            dayUsdGMV = dayUsdGMV + bourseDataBeanList.get(i).getVolume() * bourseDataBeanList.get(i).getPrice().getUsd().getLast();
                        }
                        market_price__cny_pt.setText("¥" + RankTwoAdapter.formatNumberWithCommaSplit(dayCnyGMV));
                        market_price_dol_pt.setText("$ " + RankTwoAdapter.formatNumberWithCommaSplit(dayUsdGMV));
                        Log.i("LOG", "bourseDataBeanList=" + bourseDataBeanList.size());
                        sortBourseData();
                        // Once the list is sorted and bound, the overlay is hidden, the refresh
                        // indicator ends and the grandparent is told loading finished.
                        fl_loading.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        ((SecondTabFragment) getParentFragment().getParentFragment()).loadingCompleteData();
                    }

                    @Override
                    public void onError(Response<GankResponse<List<BourseDataBean>>> response) {
                        // On failure the overlay stays, and its label becomes the retry prompt
                        // that the tv_loadingResult listener acts on; the grandparent is told
                        // loading failed.
                        tv_loadingResult.setText("加载失败，点击重试");
                        refreshLayout.finishRefresh();
                        ((SecondTabFragment) getParentFragment().getParentFragment()).loadingFailData();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<BourseDataBean>>> response) {
                        // Only the first cached response is shown, through onSuccess, so later
                        // refreshes do not flash the cached list before the network result. That
                        // first pass also hides the overlay and notifies the parent, as a network
                        // success would.
                        if (!initBourseCoin) {
                            onSuccess(response);
                            initBourseCoin = true;
                        }
                    }
                });
    }
}
