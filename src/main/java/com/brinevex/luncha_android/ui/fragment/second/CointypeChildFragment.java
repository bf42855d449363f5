/*
 * Shows market rows for one coin type, or for the "自选" list, in a RecyclerView below a header of
 * averaged figures, and keeps those rows in one user-chosen sort order. Data arrives three ways.
 * The first is a cache-then-network HTTP load, getCoinDetail or getOptional, picked by coinType.
 * The second is pushes relayed through the grandparent SecondTabFragment's websocket while the
 * page is visible. The third is a separate websocket that sendRequest builds. Each source replaces
 * coinTypeDataBeanList and copies the same rows into originalCoinTypeDataBeanList, then runs
 * sortBourseData, which re-sorts the working list by the active mode and hands it to the adapter;
 * setCoinData recomputes the header from that list. onCreateView must run first because it reads
 * coinType and builds the subscribe texts, and initData must create the adapter before any result
 * is sorted.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstChildFragment;
import com.brinevex.luncha_android.ui.fragment.second.adapter.RankTwoAdapter;
import com.brinevex.luncha_android.ui.fragment.second.adapter.SecondTabRvAdapter;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseDataBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.CoinDetalRootBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.CoinInf;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.CoinRootBean;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsManager;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsStatusListener;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

/**
 * Handles the four sort-header clicks itself through onClick; the int constants below are the
 * states of the three sortable columns.
 */
public class CointypeChildFragment extends SupportFragment implements View.OnClickListener {

    private final String TAG = "CointypeChildFragment";
    /**
     * Read from the "COINTYPE" argument in onCreateView; the value "自选" routes every load to
     * getOptional and hides the coin header.
     */
    private String coinType;
    /**
     * Working list shown by the adapter and read by row taps; sortBourseData sorts it in place,
     * and it can be the very list object a response returned.
     */
    private List<BourseDataBean> coinTypeDataBeanList = new ArrayList<>();
    /**
     * Rows of the last load in arrival order, refilled with clear and addAll on each load, so
     * sorting the working list never reorders them; the reset header restores from here.
     */
    private List<BourseDataBean> originalCoinTypeDataBeanList = new ArrayList<>();

    private TextView tv_coinName;
    private TextView tv_coinIntro;
    private TextView tv_coinPrice;
    private TextView tv_coinDols;
    private TextView tv_coinDay;
    private TextView tv_coinDayNum;
    private TextView tv_coinUpAndDown;
    private ImageView iv_coin;

    private RecyclerView content_rv;

    private TextView tv_init;//初始化
    private TextView tv_newest;//最新价格
    private TextView tv_up;//涨幅
    private TextView tv_down;//跌幅
    private ImageView iv_newest;//最新价格状态
    private ImageView iv_up;//涨幅状态
    private ImageView iv_down;//跌幅状态

    /**
     * Each column cycles through these states, and every column click resets the other two columns
     * to NOSORT, so at most one mode is non-zero and sortBourseData applies at most one sort.
     */
    private final int NEWEST_NOSORT = 0;//初始化
    private final int NEWEST_UP = 1;//最新价格由高到低
    private final int NEWEST_DOWN = 2;//最新价格由低到高

    /**
     * Price sort state, which goes from NOSORT to 1 on the first click and then alternates between
     * 2 and 1.
     */
    private int NEWEST_TYPE = NEWEST_NOSORT;


    private final int UP_NOSORT = 0;//初始化
    private final int UP_UP = 1;//涨幅由高到低
    private final int UP_DOWN = 2;//涨幅由低到高

    private int UP_TYPE = UP_NOSORT;


    private final int DOWN_NOSORT = 0;//初始化
    private final int DOWN_UP = 1;//跌幅由高到低
    private final int DOWN_DOWN = 2;//跌幅由低到高
    private int DOWN_TYPE = DOWN_NOSORT;

    private RelativeLayout rl_coin;
    private View lineView;
    private SecondTabRvAdapter secondTabRvAdapter;

    private PfrTextView tv_noData;

    private FrameLayout fl_loading;
    private SpinKitView spinKitView;
    private TextView tv_loadingResult;
    private SmartRefreshLayout refreshLayout;

    //自选参数
    private final String OPTION_URL = "get_favorite_coin";
    /**
     * Set after the first cached "自选" result is drawn, so later cache hits in this instance are
     * skipped and only network results redraw the list.
     */
    private boolean initOption = false;

    //分类参数
    private final String COIN_DETAIL = "get_list_by_coin";
    /**
     * Same one-time guard for the cached per-coin result in getCoinDetail.
     */
    private boolean initCoinDetail = false;

    /**
     * Builds a page for one coin type, passing the value in the arguments Bundle under "COINTYPE"
     * so it is restored when the fragment is re-created.
     */
    public static CointypeChildFragment newInstance(String coinType) {

        Bundle args = new Bundle();
        CointypeChildFragment fragment = new CointypeChildFragment();
        args.putString("COINTYPE", coinType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Separate websocket, created only by sendRequest; onDestroyView stops it when it exists.
     */
    private WsManager wsBaseManager;
    View view;
    /**
     * Both subscription texts embed coinType as given and are built once in onCreateView.
     */
    String getWsMessage;//websocket 申请获取数据
    String removeWsMessage;//websocket 取消获取数据
    /**
     * Removes the "自选" channel; this goes out before re-subscribing whenever a push for another
     * symbol arrives.
     */
    String removeSelfWsMessage;//websocket 取消获取自选数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, ">>>onCreateView:" + coinType);
        view = inflater.inflate(R.layout.fragment_cointyp_child, container, false);
        // Expects "COINTYPE" in the arguments, as newInstance puts it there; coinType stays fixed
        // for the life of this view.
        coinType = getArguments().getString("COINTYPE");
        // Example: with coinType "XYZ" this yields
        // {"event":"addchannel","type":"tickersByCoinName","coin_name":"XYZ"}, and the remove text
        // differs only in its event value.
        getWsMessage = "{\"event\":\"addchannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"" + coinType + "\"}";
        removeWsMessage = "{\"event\":\"removechannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"" + coinType + "\"}";
        removeSelfWsMessage = "{\"event\":\"removechannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"自选\"}";
        // initView only binds views and listeners; loading waits for onLazyInitView and
        // onSupportVisible.
        initView(view);
        return view;
    }

    /**
     * Opens a separate websocket with a 15-second ping interval, connection retry and reconnect,
     * and routes its events to the listener built here; the listener is attached before
     * startConnect is called.
     */
    private void sendRequest() {
        WsStatusListener wsBaseStatusListener = new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(TAG, ">>>onOpen:" + response.body().toString() + getWsMessage);
                // A timestamped ping goes out on every open, reconnects included, but the
                // subscription goes out only on the first open that has a coinType, guarded by
                // isSendMess.
                wsBaseManager.sendMessage("{ \"type\":\"ping\",\"time\":" + String.valueOf(System.currentTimeMillis()) + "}");
                if (!isSendMess) {
                    if (coinType != null) {
                        wsBaseManager.sendMessage(getWsMessage);
                        isSendMess = true;
                    }
                }
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);

                Log.i(TAG, ">>>onMessage in CoinTypeFragment text:" + text);
                // Only text containing "[" is parsed as a CoinRootBean; any other text is only
                // logged.
                if (text.contains("[")) {
                    Gson gson = new Gson();
                    CoinRootBean coinRootBean = gson.fromJson(text, CoinRootBean.class);
                    // Replaces the working list, copies its rows to the original list and
                    // re-sorts; the header figures are not recomputed on this path.
                    coinTypeDataBeanList = coinRootBean.getData().getList();
                    originalCoinTypeDataBeanList.clear();
                    originalCoinTypeDataBeanList.addAll(coinRootBean.getData().getList());
                    Log.i("LOG", "coinTypeDataBeanList.size=" + coinTypeDataBeanList.size());
                    sortBourseData();
                }
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
                Log.i(TAG, ">>>onMessage in CoinTypeFragment bytes:" + bytes.toString());

            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                Log.i(TAG, ">>>onClosing:" + reason + ">>code;" + code);

            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Log.i(TAG, ">>>onClosed:" + reason + ">>code:" + code);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                // Logs the response body only when a response came with the failure; the throwable
                // itself is not logged.
                if (response != null) {
                    Log.i(TAG, ">>>onFailure:" + response.body().toString());

                }
            }
        };
        wsBaseManager = new WsManager.Builder(_mActivity).
                client(new OkHttpClient().newBuilder().pingInterval(15L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build())
                .needReconnect(true)
                .wsUrl("ws://market.quotes.example:4600")
                .build();
        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, ">>>onDestroy:" + coinType);
        // Stops only the socket that sendRequest created; toward the grandparent's socket this
        // page only unsubscribes, in onSupportInvisible.
        if (wsBaseManager != null) {
            wsBaseManager.stopConnect();
        }
    }

    private TextView tv_unitCoinDols;
    private TextView tv_unitCoinDay;
    private TextView tv_unitCoinDayNum;

    /**
     * Finds every view and wires clicks; initData and every load use these fields, so this runs
     * first.
     */
    private void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.coin_root_ns);
        // setNoMoreData(true) leaves pull-to-refresh as the only gesture, with no load-more
        // paging.
        refreshLayout.setNoMoreData(true);
        tv_noData = (PfrTextView) view.findViewById(R.id.second_tab_nocontent_tv);

        spinKitView = (SpinKitView) view.findViewById(R.id.loading_sk);
        fl_loading = (FrameLayout) view.findViewById(R.id.loading_fl);
        tv_loadingResult = (TextView) view.findViewById(R.id.loading_tv);
        rl_coin = (RelativeLayout) view.findViewById(R.id.rl_coin_fragment_second);
        iv_coin = (ImageView) view.findViewById(R.id.iv_coinimg_fragment_second);
        tv_coinName = (TextView) view.findViewById(R.id.tv_cointname_fragment_second);
        tv_coinPrice = (TextView) view.findViewById(R.id.tv_coinprice_fragment_second);
        tv_coinIntro = (TextView) view.findViewById(R.id.tv_coninintro_fragment_tab);
        tv_unitCoinDols = (TextView) view.findViewById(R.id.tv_unit_coninprice_fragment_second);
        tv_unitCoinDay = (TextView) view.findViewById(R.id.tv_unit_coinday_fragment_second);
        tv_unitCoinDayNum = (TextView) view.findViewById(R.id.tv_unit_coindaynum_fragment_second);


        tv_coinDols = (TextView) view.findViewById(R.id.tv_coninprice_fragment_second);
        tv_coinDay = (TextView) view.findViewById(R.id.tv_coinday_fragment_second);
        tv_coinDayNum = (TextView) view.findViewById(R.id.tv_coindaynum_fragment_second);
        tv_coinUpAndDown = (TextView) view.findViewById(R.id.tv_detail_upanddown_fragment_second);
        content_rv = (RecyclerView) view.findViewById(R.id.second_tab_content_rv);
        tv_init = (TextView) view.findViewById(R.id.tv_init_fragment_second);
        tv_newest = (TextView) view.findViewById(R.id.tv_newest_fragment_second);
        tv_up = (TextView) view.findViewById(R.id.tv_up_fragment_second);
        tv_down = (TextView) view.findViewById(R.id.tv_down_fragment_second);
        iv_newest = (ImageView) view.findViewById(R.id.iv_state_newest_fragment_second);
        iv_up = (ImageView) view.findViewById(R.id.iv_state_day_fragment_second);
        iv_down = (ImageView) view.findViewById(R.id.iv_state_upanddown_fragment_second);
        lineView = view.findViewById(R.id.view_fragment_second);
        tv_init.setOnClickListener(this);
        tv_newest.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        // Retry handler for the loading frame: resets the text, restarts the spinner that onError
        // stops, and repeats the load that matches coinType.
        tv_loadingResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_loadingResult.setText("正在加载");
                spinKitView.getIndeterminateDrawable().start();
                if (coinType.equals("自选")) {
                    getOptional(MyApplication.USER_ID);
                } else {
                    getCoinDetail(coinType);
                }
            }
        });
        // Pull-to-refresh repeats the same load, and both success and error callbacks end it with
        // finishRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (coinType.equals("自选")) {
                    getOptional(MyApplication.USER_ID);
                } else {
                    getCoinDetail(coinType);
                }
            }
        });
    }

    /**
     * Creates the adapter with the current kline mode and attaches it; sortBourseData and the
     * response handlers call secondTabRvAdapter, so this must run before data arrives.
     */
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);

        secondTabRvAdapter = new SecondTabRvAdapter(_mActivity);
        secondTabRvAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());
        if (coinTypeDataBeanList != null) {
            secondTabRvAdapter.setData(coinTypeDataBeanList);
            content_rv.setAdapter(secondTabRvAdapter);
        }
        // Row taps read coinTypeDataBeanList at the tapped position, so the adapter must show that
        // same list in that same order. The detail page is started by the MainFragment three
        // parents up, with the row's exchanger, coin symbol and pair.
        secondTabRvAdapter.setOnClickItemInterface(new SecondTabRvAdapter.OnClickItemInterface() {
            @Override
            public void onClickItem(int position) {
                ((MainFragment) getParentFragment().getParentFragment().getParentFragment()).startBrotherFragment(
                        SecondTabFragmentChild.newInstance(coinTypeDataBeanList.get(position).getExchanger(), coinTypeDataBeanList.get(position).getCoin_symbol(), coinTypeDataBeanList.get(position).getPair()));
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initData();
        tv_loadingResult.setText("正在加载");
        if (coinType.equals("自选")) {
            rl_coin.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            getOptional(MainActivity.USER_ID);
        } else {
            lineView.setVisibility(View.VISIBLE);
            getCoinDetail(coinType);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        if (coinType.equals("自选")) {
            getOptional(MainActivity.USER_ID);
        } else {
            getCoinDetail(coinType);
        }
        // The header is recomputed only when rows exist, because setCoinData divides by the list
        // size; the adapter first takes the kline mode current at this moment.
        if (secondTabRvAdapter != null && coinTypeDataBeanList.size() > 0) {

            secondTabRvAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());
            setCoinData();

        }

        // 接收父页面 websocket 推送的行情数据
        ((SecondTabFragment) getParentFragment().getParentFragment()).setInterfaceWsMessage(new SecondTabFragment.InterfaceWsMessage() {
            @Override
            public void getWsMessage(String message) {
                Log.i(TAG, ">>>onMessage" + message);
                // Pushes that arrive while this page is hidden are dropped.
                if (isSupportVisible()) {
                    if (message.contains("[")) {
                        try {
                            Gson gson = new Gson();
                            CoinRootBean coinRootBean = gson.fromJson(message, CoinRootBean.class);

                            // When the pushed symbol is not coinType, the "自选" channel is removed
                            // and this page's subscription is sent again; that push is then not
                            // applied.
                            if (!coinRootBean.getData().getCoinInfo().getCoin_symbol().equals(coinType)) {

                                ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeSelfWsMessage);
                                ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);
                            }
                            Log.i(TAG, ">>>onMessage>symbol:" + coinRootBean.getData().getCoinInfo().getCoin_symbol() + ">" + coinType + ">>" + coinRootBean.getData().getCoinInfo().getCoin_symbol().equals(coinType));
                            // A push is applied only when its symbol matches, its list is
                            // non-empty and its code is 0; the non-empty check keeps setCoinData
                            // from dividing by zero.
                            if (coinRootBean.getData().getCoinInfo().getCoin_symbol().equals(coinType) && (coinRootBean.getData().getList() != null) && (coinRootBean.getData().getList().size() != 0) && (coinRootBean.getCode() == 0)) {
                                coinTypeDataBeanList = coinRootBean.getData().getList();
                                originalCoinTypeDataBeanList.clear();
                                originalCoinTypeDataBeanList.addAll(coinRootBean.getData().getList());
                                Log.i(TAG, "coinTypeDataBeanList.size=" + coinTypeDataBeanList.size());

                                sortBourseData();
                                setCoinData();
                            }
                        } catch (JsonSyntaxException e) {
                            Log.i(TAG, ">>JsonSyntaxException:" + e);
                            ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeSelfWsMessage);
                            ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);
                        }

                    }
                }

            }
        });
        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageToWs(getWsMessage);

        Log.i(TAG, ">>>可见>>>onSupportVisible");
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG, ">>>不可见>>>onSupportInvisible");
        ((SecondTabFragment) getParentFragment().getParentFragment()).sendMessageRemoveToWs(removeWsMessage);
    }

    /**
     * Set on the first successful subscribe in sendRequest, so reconnects of that socket send only
     * the ping and never a second subscription.
     */
    boolean isSendMess = false;

    /**
     * Sorts the working list in place by whichever column mode is active, then gives it to the
     * adapter; with every mode at NOSORT the list keeps its current order. A null or empty list is
     * left alone and the adapter is not updated.
     */
    private void sortBourseData() {
        if (coinTypeDataBeanList != null && coinTypeDataBeanList.size() > 0) {
            if (NEWEST_TYPE != NEWEST_NOSORT) {
                if (NEWEST_TYPE == NEWEST_UP) {
                    //按最新价格--由高到低排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Sorts high to low by CNY last price: compare(a,b) returns 1 when a
                            // is lower, so for prices 5 and 8 the 8 row comes first.
                            return bourseDataBean1.getPrice().getCny().getLast() <
                                    bourseDataBean2.getPrice().getCny().getLast() ? 1 :
                                    (bourseDataBean1.getPrice().getCny().getLast() ==
                                            bourseDataBean2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });
                } else if (NEWEST_TYPE == NEWEST_DOWN) {
                    //按最新价格--由低到高排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Mirror of the high-to-low price sort, so for prices 5 and 8 the 5
                            // row comes first.
                            return bourseDataBean1.getPrice().getCny().getLast() >
                                    bourseDataBean2.getPrice().getCny().getLast() ? 1 :
                                    (bourseDataBean1.getPrice().getCny().getLast() ==
                                            bourseDataBean2.getPrice().getCny().getLast() ? 0 : -1);
                        }
                    });

                }
            }

            if (UP_TYPE != UP_NOSORT) {
                if (UP_TYPE == UP_UP) {
                    //按涨幅--由高到低排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Sorts high to low by CNY increase, with the same return pattern as
                            // the price sort.
                            return bourseDataBean1.getPrice().getCny().getIncrease() <
                                    bourseDataBean2.getPrice().getCny().getIncrease() ? 1 :
                                    (bourseDataBean1.getPrice().getCny().getIncrease() ==
                                            bourseDataBean2.getPrice().getCny().getIncrease() ? 0 : -1);
                        }
                    });
                } else if (UP_TYPE == UP_DOWN) {
                    //按涨幅--由低到高排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Sorts low to high by CNY increase.
                            return bourseDataBean1.getPrice().getCny().getIncrease() >
                                    bourseDataBean2.getPrice().getCny().getIncrease() ? 1 :
                                    (bourseDataBean1.getPrice().getCny().getIncrease() ==
                                            bourseDataBean2.getPrice().getCny().getIncrease() ? 0 : -1);
                        }
                    });

                }
            }
            if (DOWN_TYPE != DOWN_NOSORT) {
                if (DOWN_TYPE == DOWN_UP) {
                    //按跌幅--由高到低排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Percent is a String parsed on every comparison, and a value
                            // Double.parseDouble cannot read throws NumberFormatException out of
                            // the sort. For "2.5" and "-1.0" the 2.5 row comes first.
                            return Double.parseDouble(bourseDataBean1.getPercent()) <
                                    Double.parseDouble(bourseDataBean2.getPercent()) ? 1 :
                                    (Double.parseDouble(bourseDataBean1.getPercent()) ==
                                            Double.parseDouble(bourseDataBean2.getPercent()) ? 0 : -1);
                        }
                    });
                } else if (DOWN_TYPE == DOWN_DOWN) {
                    //按跌幅--由低到高排列
                    Collections.sort(coinTypeDataBeanList, new Comparator<BourseDataBean>() {
                        @Override
                        public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                            // Low-to-high version, so for "2.5" and "-1.0" the -1.0 row comes
                            // first.
                            return Double.parseDouble(bourseDataBean1.getPercent()) >
                                    Double.parseDouble(bourseDataBean2.getPercent()) ? 1 :
                                    (Double.parseDouble(bourseDataBean1.getPercent()) ==
                                            Double.parseDouble(bourseDataBean2.getPercent()) ? 0 : -1);
                        }
                    });

                }
            }
            if (coinTypeDataBeanList != null) {
                // The adapter receives the sorted list object itself, so it and row taps see the
                // same order.
                secondTabRvAdapter.setData(coinTypeDataBeanList);
            }
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_init_fragment_second://初始化排序
                tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                iv_newest.setImageResource(R.drawable.subscript);
                iv_down.setImageResource(R.drawable.subscript);
                iv_up.setImageResource(R.drawable.subscript);

                // With all three modes cleared, later pushes and reloads are no longer sorted
                // either.
                NEWEST_TYPE = NEWEST_NOSORT;
                UP_TYPE = UP_NOSORT;
                DOWN_TYPE = DOWN_NOSORT;
                if (originalCoinTypeDataBeanList != null) {
                    // A row tap reads coinTypeDataBeanList, so it takes the order shown again.
                    coinTypeDataBeanList = new ArrayList<>(originalCoinTypeDataBeanList);
                    // The adapter gets the original list object while the working list is a fresh
                    // copy; the next sortBourseData hands the adapter the working list again.
                    secondTabRvAdapter.setData(originalCoinTypeDataBeanList);
                    // Scrolls to the top so the restored order shows from its first row.
                    content_rv.scrollToPosition(0);
                }
                break;
            case R.id.tv_newest_fragment_second://最新价格排序
                if (coinTypeDataBeanList != null) {
                    UP_TYPE = UP_NOSORT;
                    DOWN_TYPE = DOWN_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.orange));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    // Cycle: NOSORT goes to 1 (high to low, rising icon), 1 goes to 2 (low to
                    // high, falling icon), and 2 goes back to 1; NOSORT returns only through the
                    // reset header.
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
            case R.id.tv_up_fragment_second://涨幅排序
                if (coinTypeDataBeanList != null) {
                    NEWEST_TYPE = NEWEST_NOSORT;
                    DOWN_TYPE = DOWN_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.orange));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    if (UP_TYPE == UP_NOSORT) {
                        // The change column follows the same cycle: high to low first, then
                        // alternating.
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
            case R.id.tv_down_fragment_second://跌幅排序
                if (coinTypeDataBeanList != null) {
                    NEWEST_TYPE = NEWEST_NOSORT;
                    UP_TYPE = UP_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.orange));
                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_up.setImageResource(R.drawable.subscript);
                    if (DOWN_TYPE == DOWN_NOSORT) {
                        // The percent column follows the same cycle as the other two.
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
        }
    }

    /**
     * 按币种获取各交易所行情
     *
     * @param coin 币种
     */
    private void getCoinDetail(String coin) {
        // FIRST_CACHE_THEN_REQUEST delivers any cached body to onCacheSuccess and then performs
        // the request; the cache key includes the coin, so each coin keeps its own entry.
        OkGo.<GankResponse<CoinDetalRootBean>>get("https://market.quotes.example/index/get_list_by_coin")
                .cacheKey("CointypeChildFragment" + coin)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("coin", coin)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<CoinDetalRootBean>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<CoinDetalRootBean>> response) {
                        Log.i("LOG", "getCoinDetail>>onSuccess>>=" + (response.body().data != null && response.body().data.getList() != null ? response.body().data.getList().size() : 0));
                        CoinDetalRootBean coinDetalRootBean = response.body().data;
                        // A body without data shows the no-data text. Data with an empty list
                        // keeps the rows already shown but still updates the coin header.
                        if (coinDetalRootBean != null) {
                            tv_noData.setVisibility(View.GONE);
                            if (coinDetalRootBean.getList() != null && coinDetalRootBean.getList().size() > 0) {
                                originalCoinTypeDataBeanList.clear();
                                // The working list takes the response's list object and the
                                // original list gets a copy of its rows before sorting, so the
                                // arrival order survives.
                                coinTypeDataBeanList = coinDetalRootBean.getList();
                                originalCoinTypeDataBeanList.addAll(coinTypeDataBeanList);
                                sortBourseData();
                                setCoinData();
                            }
                            if (coinDetalRootBean.getCoinInfo() != null) {
                                CoinInf coinInf = coinDetalRootBean.getCoinInfo();
                                // Circle-crops the coin icon and uses one drawable as both
                                // placeholder and error image.
                                RequestOptions requestOptions = RequestOptions.circleCropTransform()
                                        .error(R.drawable.error_loadcoin)
                                        .placeholder(R.drawable.error_loadcoin);
                                Glide.with(_mActivity).load(coinInf.getCoin_icon()).apply(requestOptions).into(iv_coin);
                                // Example: names "A" and "B" with symbol "C" display as "A，B（C)".
                                tv_coinName.setText(coinInf.getCoin_name_cn() + "，" + coinInf.getCoin_name_en() + "（" + coinInf.getCoin_symbol() + ")");
                            }
                        } else {
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                        // Every success hides the loading frame and ends the refresh, whether or
                        // not rows came back.
                        fl_loading.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<CoinDetalRootBean>> response) {
                        // On failure the loading frame stays visible and its text becomes the
                        // retry prompt handled in initView; the spinner stays stopped until that
                        // retry.
                        tv_loadingResult.setText("加载失败，点击重试");
                        spinKitView.getIndeterminateDrawable().stop();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onCacheSuccess(com.lzy.okgo.model.Response<GankResponse<CoinDetalRootBean>> response) {
                        Log.i("LOG", "getCoinDetail>>onCacheSuccess>>=" + response.body());
                        // Draws the cached body through onSuccess only on the first cache hit of
                        // this instance; later refreshes wait for the network result.
                        if (!initCoinDetail) {
                            onSuccess(response);
                            initCoinDetail = true;
                        }
                    }
                });
    }

    /**
     * 自选
     *
     * @param userId
     */
    private void getOptional(int userId) {

        // The cache key is the fixed text TAG + "OPTION_URL", so it is the same for every userId.
        OkGo.<GankResponse<List<BourseDataBean>>>get("https://market.quotes.example/index/get_favorite_coin")
                .cacheKey(TAG + "OPTION_URL")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", userId)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<BourseDataBean>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        // A page the pager has already removed has no parent to report to.
                        if (!isAdded()) return;
                        // data may be null, and that case becomes an empty list so the adapter and
                        // later sorts get a non-null list and the no-data text shows.
                        coinTypeDataBeanList = response.body().data;
                        Log.i("LOG", "getCoinDetail>>Optional>>onSuccess>>=" + response.body());
                        if (coinTypeDataBeanList != null) {
                            tv_noData.setVisibility(View.GONE);
                            originalCoinTypeDataBeanList.clear();
                            originalCoinTypeDataBeanList.addAll(coinTypeDataBeanList);
                            sortBourseData();

                        } else {
                            coinTypeDataBeanList = new ArrayList<>();
                            secondTabRvAdapter.setData(coinTypeDataBeanList);
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                        // Both branches end by hiding the loading frame, ending the refresh and
                        // telling the grandparent SecondTabFragment that loading finished.
                        fl_loading.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        ((SecondTabFragment) getParentFragment().getParentFragment()).loadingCompleteData();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        Log.i("LOG", "getCoinDetail>>Optional>>onError>>=" + response.body());
                        // The error is logged before this check, so even a removed page records
                        // it; only attached pages report the failure to the grandparent and show
                        // the retry prompt.
                        if (!isAdded()) return;
                        ((SecondTabFragment) getParentFragment().getParentFragment()).loadingFailData();
                        tv_loadingResult.setText("加载失败，点击重试");
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onCacheSuccess(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        Log.i("LOG", "getCoinDetail>>Optional>>onCacheSuccess>>=" + response.body());
                        // Same one-time cache guard as in getCoinDetail, using initOption.
                        if (!initOption) {
                            onSuccess(response);
                            initOption = true;
                        }
                    }
                });
    }

    /**
     * Fills the header from the working list: CNY price, USD price and change percent are averaged
     * over the rows, volume is summed, and turnover is total volume times the average CNY price.
     * Every caller in this class checks first that the list is non-empty, since an empty list
     * would divide by zero.
     */
    private void setCoinData() {
        double cnyPriceDouble = 0;//价格
        double usdPriceDouble = 0;//价格
        double coinDay = 0;//流通数量
        double changePercent = 0;//涨幅
        for (int i = 0; i < coinTypeDataBeanList.size(); i++) {
            BourseDataBean bourseDataBean = coinTypeDataBeanList.get(i);
            cnyPriceDouble = cnyPriceDouble + bourseDataBean.getPrice().getCny().getLast();
            usdPriceDouble = usdPriceDouble + bourseDataBean.getPrice().getUsd().getLast();
            coinDay = coinDay + bourseDataBean.getVolume();
            changePercent = changePercent + Double.parseDouble(bourseDataBean.getPercent());
        }
        cnyPriceDouble = cnyPriceDouble / coinTypeDataBeanList.size();
        usdPriceDouble = usdPriceDouble / coinTypeDataBeanList.size();
        changePercent = changePercent / coinTypeDataBeanList.size();
        // Example: rows with CNY 100 and 120, volumes 2 and 3 and percents "1.5" and "-0.5" give
        // ¥110, volume 5, turnover 5 × 110 = 550 and change 0.5.
        double coinDayNum = coinDay * cnyPriceDouble;
        tv_coinPrice.setText("¥" + RankTwoAdapter.formatNumberWithCommaSplit(cnyPriceDouble));
        tv_coinDols.setText(FirstChildFragment.doubleToString(usdPriceDouble));
        tv_coinDay.setText(FirstChildFragment.doubleToString(coinDay));
        tv_coinDayNum.setText(FirstChildFragment.doubleToString(coinDayNum));
        // Kline mode 1 pairs a negative change with bg_stock_fall and zero or above with
        // bg_stock_rise; zero counts as a rise and gets a "+" sign.
        if (WholeUtils.getNewStance().getKineMode() == 1) {
            if (changePercent < 0) {
                tv_coinUpAndDown.setText(FirstChildFragment.doubleToString(changePercent) + "%");
                tv_coinUpAndDown.setBackgroundResource(R.drawable.bg_stock_fall);
            } else {
                tv_coinUpAndDown.setText("+" + FirstChildFragment.doubleToString(changePercent) + "%");
                tv_coinUpAndDown.setBackgroundResource(R.drawable.bg_stock_rise);
            }
        } else {
            // Any other kline mode swaps the two backgrounds but keeps the same sign and text
            // rules.
            if (changePercent < 0) {
                tv_coinUpAndDown.setText(FirstChildFragment.doubleToString(changePercent) + "%");
                tv_coinUpAndDown.setBackgroundResource(R.drawable.bg_stock_rise);
            } else {
                tv_coinUpAndDown.setText("+" + FirstChildFragment.doubleToString(changePercent) + "%");
                tv_coinUpAndDown.setBackgroundResource(R.drawable.bg_stock_fall);
            }
        }
    }
}
