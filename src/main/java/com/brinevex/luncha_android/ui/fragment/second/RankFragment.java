/*
 * Shows a ranked list of trading pairs in two side-by-side RecyclerViews that scroll together. The
 * data comes from an HTTP snapshot (cached copy first, then the network) and from WebSocket pushes
 * relayed by the parent SecondTabFragment. Each data arrival replaces rankDataBeanList, copies it
 * into originalRankDataBeanList, and calls sortBourseData, which reorders rankDataBeanList in
 * place under the active column sort and hands it to both adapters. Header clicks pick one of four
 * sort columns, resetting the rest, or restore arrival order. Row taps index rankDataBeanList by
 * position, so it must stay in the order the adapters show; becoming visible subscribes to the
 * ticker channel and becoming hidden unsubscribes.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.second.adapter.RankOneAdapter;
import com.brinevex.luncha_android.ui.fragment.second.adapter.RankTwoAdapter;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseDataBean;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.RankRootBean;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsManager;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsStatusListener;
import com.brinevex.luncha_android.ui.fragment.second.weight.MyHorizontalScrollView;

import java.lang.reflect.Type;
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
 * Acts as its own click listener for the five sort headers, and onClick dispatches on the view id;
 * the loading message uses a separate anonymous listener for retry.
 */
public class RankFragment extends SupportFragment implements View.OnClickListener
{

    private WsManager wsBaseManager;
    private final String TAG = "RankFragment";
    private String path = "okcoin";
    /**
     * Endpoint path segment for the snapshot request and, joined with TAG, its cache key:
     * "RankFragment" + "get_coin_top" gives "RankFragmentget_coin_top".
     */
    private final String
            RANK_CONTENT = "get_coin_top";//获取币种的数
    /**
     * Set once the first cached snapshot has been shown, so onCacheSuccess forwards to onSuccess
     * at most once per fragment instance; later pull-to-refresh calls ignore the cached copy and
     * wait for the network result.
     */
    private boolean initRankContent = false;

    private RecyclerView content_rv;
    private RecyclerView content2_rv;
    private MyHorizontalScrollView hsv_tab;
    private MyHorizontalScrollView hsv_content;
    private TextView tv_init;
    private TextView tv_newest;
    private TextView tv_up;
    private TextView tv_down;
    private TextView tv_market;
    private ImageView iv_newest;
    private ImageView iv_up;
    private ImageView iv_down;
    private ImageView iv_market;
    private RankOneAdapter rankOneAdapter;
    private RankTwoAdapter rankTwoAdapter;
    private TextView tv_loadingResult;
    private FrameLayout fl_loading;
    private SmartRefreshLayout refreshLayout;



    /**
     * The list the adapters display and the list row clicks index into; sortBourseData sorts it in
     * place. New data replaces it rather than clearing it, and it starts empty so the first
     * onSupportVisible triggers a fetch.
     */
    private List<BourseDataBean> rankDataBeanList=new ArrayList<>();

    /**
     * Builds the fragment with an empty argument bundle; no parameters are passed in.
     */
    public static RankFragment newInstance()
    {
        Bundle args = new Bundle();
        RankFragment searchFragment = new RankFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_rank, container,false);
        // initView must run before the text is set and before initData, since both use views it
        // looks up; no data is fetched here, because onSupportVisible starts the first request
        // while the list is empty.
        initView(view);
        //初始化图标文字为正在加载中
        tv_loadingResult.setText("正在加载");
        initData();

        return view;
    }

    private void initView(View view)
    {
        refreshLayout=view.findViewById(R.id.rank_root_ns);
        // Puts the refresh layout into its no-more-data state for loading more; pull-down refresh
        // is set up further below.
        refreshLayout.setNoMoreData(true);
        hsv_tab=view.findViewById(R.id.hsv_tab_fragment_rank);
        hsv_content=view.findViewById(R.id.hsv_content_fragment_rank);
        // Each horizontal scroller is given a reference to the other, in both directions.
        hsv_tab.setOtherHsv(hsv_content);
        hsv_content.setOtherHsv(hsv_tab);
        content_rv=view.findViewById(R.id.rv_content_fragment_rank);
        content2_rv=view.findViewById(R.id.rv_content2_fragment_rank);
        tv_init=view.findViewById(R.id.tv_init_fragment_rank);
        tv_newest =view.findViewById(R.id.tv_newest_fragment_rank);
        tv_up=view.findViewById(R.id.tv_up_fragment_rank);
        tv_down =view.findViewById(R.id.tv_down_fragment_rank);
        tv_market =view.findViewById(R.id.tv_market_frgment_rank);
        iv_newest =view.findViewById(R.id.iv_state_newest_fragment_rank);
        iv_up =view.findViewById(R.id.iv_state_day_fragment_rank);
        iv_down =view.findViewById(R.id.iv_state_upanddown_fragment_rank);
        iv_market =view.findViewById(R.id.iv_state_market_fragment_rank);
        tv_loadingResult=view.findViewById(R.id.tv_loading_fragment_rank);
        fl_loading=view.findViewById(R.id.fl_loading_fragment_rank);

        // Retry path after onError has set the failure text: tapping the message restores the
        // loading text and restarts the HTTP fetch. fl_loading is hidden only in onSuccess, so the
        // overlay stays until a fetch succeeds.
        tv_loadingResult.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tv_loadingResult.setText("正在加载");
                getBourseCoinDetail( );
            }
        });

        // These five headers go to onClick below, which switches on the view id.
        tv_newest.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        tv_init.setOnClickListener(this);
        tv_market.setOnClickListener(this);

        DensityUtil.setPingFangMedium(tv_init,getContext());
        DensityUtil.setPingFangMedium(tv_newest,getContext());
        DensityUtil.setPingFangMedium(tv_up,getContext());
        DensityUtil.setPingFangMedium(tv_down,getContext());
        DensityUtil.setPingFangMedium(tv_market,getContext());

        // keep both lists scrolling together while the user drags one of them
        content_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Mirrors only movement the user is driving. The scrollBy call leaves the other
                // list in its idle state, so that list's own listener skips the delta instead of
                // sending it back, which would otherwise bounce the scroll between the two lists.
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

        // Pull-to-refresh refetches the HTTP snapshot. finishRefresh is called from onSuccess
        // and onError.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBourseCoinDetail( );
            }
        });


    }

    private void sendRequest()
    {
        WsStatusListener wsBaseStatusListener = new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(TAG, ">>>onOpen:"+response.body().toString());
                wsBaseManager.sendMessage("{\"event\":\"addchannel\",\"type\":\"top_tickers\"}");

            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                Log.i(TAG, ">>>onMessage in BourseFragment text:"+text );
                if(text.contains("[")) {
                    Gson gson=new Gson();
                    Type type=new TypeToken<List<BourseDataBean>>(){}.getType();
                    rankDataBeanList= gson.fromJson(text,type);
                    for(int i=0;i<rankDataBeanList.size();i++) {
                        originalRankDataBeanList.add(rankDataBeanList.get(i));
                    }
                    Log.i("LOG", "RankFragment.size="+ rankDataBeanList.size());
                    sortBourseData();
                }
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
                Log.i(TAG, ">>>onMessage in BourseFragment bytes:"+bytes.toString());
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                Log.i(TAG, ">>>onClosing:"+reason+">>code;"+code);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Log.i(TAG, ">>>onClosed:"+reason+">>code:"+code);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                if(response!=null)
                    Log.i(TAG, ">>>onFailure:"+response.body().toString());
            }
        };



        wsBaseManager = new WsManager.Builder(_mActivity)
                .client(
                        new OkHttpClient().newBuilder()
                                .pingInterval(15, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .build())
                .needReconnect(true)
                .wsUrl("ws://192.168.1.190:2346")
                .build();

        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();

    }
    /**
     * Both adapters are given the same rankDataBeanList instance, so a position in either list
     * maps to the same bean; each RecyclerView gets its own LinearLayoutManager because a layout
     * manager can be attached to only one RecyclerView.
     */
    private void initData()
    {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        LinearLayoutManager linearLayoutManager2=new LinearLayoutManager(getActivity());
        content_rv.setLayoutManager(linearLayoutManager);
        content2_rv.setLayoutManager(linearLayoutManager2);

        rankOneAdapter=new RankOneAdapter(getActivity());
        rankOneAdapter.setData(rankDataBeanList);
        rankTwoAdapter=new RankTwoAdapter(getActivity());
        // The chart mode is read from the shared WholeUtils instance here and again on every
        // onSupportVisible, so a change made elsewhere takes effect when the page is shown again.
        rankTwoAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());
        rankTwoAdapter.setData(rankDataBeanList);

        content_rv.setAdapter(rankOneAdapter);
        content2_rv.setAdapter(rankTwoAdapter);

        // Opens the detail page for the tapped row, passing exchanger, coin symbol and pair read
        // from rankDataBeanList at that position. The call walks two fragment levels up and casts
        // to MainFragment, so this fragment must sit exactly two levels below a MainFragment.
        rankOneAdapter.setOnClickItemInterface(new RankOneAdapter.OnClickItemInterface() {
            @Override
            public void onClickItem(int position)
            {
                ((MainFragment)getParentFragment().getParentFragment()).startBrotherFragment
                        (SecondTabFragmentChild.newInstance
                                (rankDataBeanList.get(position).getExchanger(),
                                        rankDataBeanList.get(position).getCoin_symbol(),
                                        rankDataBeanList.get(position).getPair()));
            }
        });
        // Same navigation as the left list; because both adapters share one list, a position means
        // the same row in either.
        rankTwoAdapter.setOnClickItemInterface(new RankTwoAdapter.OnClickItemInterface() {
            @Override
            public void onClickItem(int position)
            {
                ((MainFragment)getParentFragment().getParentFragment()).startBrotherFragment
                        (SecondTabFragmentChild.newInstance
                                (rankDataBeanList.get(position).getExchanger(),
                                        rankDataBeanList.get(position).getCoin_symbol(),
                                        rankDataBeanList.get(position).getPair()));
            }
        });

    }
    /**
     * Subscription message for the tickersByTop channel, sent each time the page becomes visible
     * and again after a pushed message fails to parse.
     */
    String getWsMessage="{\"event\":\"addchannel\",\"type\":\"tickersByTop\"}";
    /**
     * Unsubscribes the same channel; onSupportInvisible sends it so pushes stop while the page is
     * hidden.
     */
    String removeWsMessage="{\"event\":\"removechannel\",\"type\":\"tickersByTop\"}";
    /**
     * Removes the tickersByCoinName channel with the coin_name given in this string; it is sent
     * only when a pushed message fails to parse, right before resubscribing to tickersByTop.
     */
    String removeSelfWsMessage="{\"event\":\"removechannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"自选\"}";

    /**
     * Runs each time the page is shown. The HTTP fetch starts only while the list is empty, so a
     * page that already holds data relies on WebSocket pushes for updates. A fresh listener is
     * handed to the parent on every call and then the subscription is sent; the parent must be a
     * SecondTabFragment, or the casts throw.
     */
    @Override
    public void onSupportVisible()
    {
        super.onSupportVisible();


        if(rankDataBeanList.size()==0) {
            getBourseCoinDetail();
        }

        if(rankTwoAdapter!=null)
            rankTwoAdapter.setKline_mode(WholeUtils.getNewStance().getKineMode());

        Log.i(TAG, ">>>>可见>>>>onSupportVisible");

        ((SecondTabFragment)getParentFragment()).setInterfaceWsMessage(new SecondTabFragment.InterfaceWsMessage() {
            @Override
            public void getWsMessage(String message) {
                Log.i(TAG, ">>>onMessage in CoinTypeFragment text:"+message );
                // Pushes that arrive while this page is hidden are dropped, and only text
                // containing '[' is parsed as a ticker payload.
                if(isSupportVisible()) {
                    if (message.contains("[")) {

                        // If the text is not valid RankRootBean JSON, the catch drops the
                        // tickersByCoinName subscription, resubscribes to tickersByTop, and leaves
                        // the current list as it was.
                        try {
                            Gson gson=new Gson();
                            // A push replaces the whole list the same way an HTTP success does and
                            // is resorted with the current column, so the chosen order survives
                            // each update. Example: with the market column active, a push of 3
                            // rows is copied into originalRankDataBeanList in arrival order, then
                            // rankDataBeanList is sorted by USD market cap before both adapters
                            // are refreshed.
                            RankRootBean rankRootBean=gson.fromJson(message, RankRootBean.class);

                            rankDataBeanList=rankRootBean.getData();
                            originalRankDataBeanList.clear();
                            originalRankDataBeanList.addAll(rankDataBeanList);
                            Log.i(TAG, ">>>onMessage"+"RankFragment.size="+ rankDataBeanList.size());
                            sortBourseData();
                        } catch (JsonSyntaxException e) {
                            ((SecondTabFragment)getParentFragment()).sendMessageRemoveToWs(removeSelfWsMessage);
                            ((SecondTabFragment)getParentFragment()).sendMessageToWs(getWsMessage);
                            Log.i(TAG, ">>>onMessage jsonsyntaxexception="+e.getMessage());

                        }
                    }
                }
            }
        });
        ((SecondTabFragment)getParentFragment()).sendMessageToWs(getWsMessage);
    }

    /**
     * Pairs with onSupportVisible: unsubscribing here stops the parent socket from streaming this
     * channel while another page is shown. Data already loaded stays in the lists.
     */
    @Override
    public void onSupportInvisible()
    {
        super.onSupportInvisible();

        Log.i(TAG, ">>>>不可见>>>>onSupportInvisible");
        ((SecondTabFragment)getParentFragment()).sendMessageRemoveToWs(removeWsMessage);

    }
    /**
     * Fetches the snapshot in OkGo's FIRST_CACHE_THEN_REQUEST mode. A copy stored under the cache
     * key is delivered to onCacheSuccess first, then the network result arrives in onSuccess or
     * onError. The payload is taken from the data field of the GankResponse body, and the token
     * from HttpsUtils is sent as a query parameter.
     */
    private void getBourseCoinDetail( )
    {
        OkGo.<GankResponse<List<BourseDataBean>>>get("https://market.example/index/"+ RANK_CONTENT)
                .cacheKey(TAG+ RANK_CONTENT)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<BourseDataBean>>>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        // The response data replaces the displayed list, and
                        // originalRankDataBeanList keeps a separate copy in arrival order so the
                        // init header can restore it after sorting.
                        rankDataBeanList=response.body().data;
                        originalRankDataBeanList.clear();
                        originalRankDataBeanList.addAll(rankDataBeanList);
                        Log.i("LOG", "bourseDataBeanList="+ rankDataBeanList.size());
                        // Resorting applies any column the user already chose, so a refresh keeps
                        // the active sort.
                        sortBourseData();
                        //设置加载中不显示
                        fl_loading.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();

                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        // Leaves fl_loading visible and turns the message into a retry prompt. If
                        // a cached copy was already shown, the overlay is already gone, so the
                        // only sign of the failure is the refresh indicator stopping.
                        tv_loadingResult.setText("加载失败，点击重试");
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onCacheSuccess(com.lzy.okgo.model.Response<GankResponse<List<BourseDataBean>>> response) {
                        // Only the first cached copy is shown. Example: on the first visit with a
                        // stored copy, onSuccess runs twice, once from the cache and once from the
                        // network; a later pull-to-refresh runs it once, from the network only.
                        if(!initRankContent) {
                            this.onSuccess(response);
                            initRankContent=true;
                        }
                    }
                });
    }
    /**
     * Arrival-order copy of the latest data that is never sorted; the init header hands this list
     * to the adapters to undo any sort.
     */
    private List<BourseDataBean> originalRankDataBeanList=new ArrayList<>();
    /**
     * Applies at most one sort, because every header click sets the other three state fields to
     * their NOSORT value. The four blocks are checked in turn, and each sorts rankDataBeanList in
     * place with Collections.sort. A null or empty list is skipped and the adapters are left
     * untouched. Each UP state puts the largest value first and each DOWN state puts the smallest
     * first.
     */
    private void sortBourseData()
    {
        if( rankDataBeanList!=null&& rankDataBeanList.size()>0) {
            // With every state at NOSORT nothing is reordered, and the adapters receive the list
            // in its current order.
            if (NEWEST_TYPE == NEWEST_NOSORT) {

            } else if (NEWEST_TYPE == NEWEST_UP) {
                // compare returns 1 when the first price is lower, so higher CNY last prices come
                // first; for example, prices 5, 9, 7 become 9, 7, 5.
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getCny().getLast()
                                < bourseDataBean2.getPrice().getCny().getLast() ? 1 : (bourseDataBean1.getPrice().getCny().getLast()
                                == bourseDataBean2.getPrice().getCny().getLast() ? 0 : -1);
                    }
                });


            } else if (NEWEST_TYPE == NEWEST_DOWN) {
                // Reverse of the block above, with the lower CNY last price first, so 5, 9, 7
                // become 5, 7, 9.
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getCny().getLast()
                                > bourseDataBean2.getPrice().getCny().getLast() ? 1 : (bourseDataBean1.getPrice().getCny().getLast()
                                == bourseDataBean2.getPrice().getCny().getLast() ? 0 : -1);
                    }
                });

            }

            if (UP_TYPE == UP_NOSORT) {

            } else if (UP_TYPE == UP_UP) {
                // Orders by the CNY increase value, largest first; the UP_DOWN branch below uses
                // the same field, smallest first.
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getCny().getIncrease()
                                < bourseDataBean2.getPrice().getCny().getIncrease() ? 1 : (bourseDataBean1.getPrice().getCny().getIncrease()
                                == bourseDataBean2.getPrice().getCny().getIncrease() ? 0 : -1);
                    }
                });


            } else if (UP_TYPE == UP_DOWN) {
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getCny().getIncrease()
                                > bourseDataBean2.getPrice().getCny().getIncrease() ? 1 : (bourseDataBean1.getPrice().getCny().getIncrease()
                                == bourseDataBean2.getPrice().getCny().getIncrease() ? 0 : -1);
                    }
                });

            }

            if (DOWN_TYPE == DOWN_NOSORT) {

            } else if (DOWN_TYPE == DOWN_UP) {
                // Sorts on the percent string parsed as a double, largest first; for example
                // "-1.5", "3.2", "0.4" become "3.2", "0.4", "-1.5". Double.parseDouble throws
                // NumberFormatException on a non-numeric string and NullPointerException on null,
                // and the exception would escape sortBourseData, so every bean needs a numeric
                // percent.
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return Double.parseDouble(bourseDataBean1.getPercent())
                                < Double.parseDouble(bourseDataBean2.getPercent()) ? 1 : (Double.parseDouble(bourseDataBean1.getPercent())
                                == Double.parseDouble(bourseDataBean2.getPercent()) ? 0 : -1);
                    }
                });


            } else if (DOWN_TYPE == DOWN_DOWN) {
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return Double.parseDouble(bourseDataBean1.getPercent())
                                > Double.parseDouble(bourseDataBean2.getPercent()) ? 1 : (Double.parseDouble(bourseDataBean1.getPercent())
                                == Double.parseDouble(bourseDataBean2.getPercent()) ? 0 : -1);
                    }
                });
            }

            if (MARKET_TYPE == MARKET_NOSORT) {

            } else if (MARKET_TYPE == MARKET_UP) {
                // Uses the USD market cap rather than a CNY field, largest first; MARKET_DOWN puts
                // the smallest first.
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getUsd().getMarketcap()
                                < bourseDataBean2.getPrice().getUsd().getMarketcap() ? 1 : (bourseDataBean1.getPrice().getUsd().getMarketcap()
                                == bourseDataBean2.getPrice().getUsd().getMarketcap() ? 0 : -1);
                    }
                });

            } else if (MARKET_TYPE == MARKET_DOWN) {
                Collections.sort( rankDataBeanList, new Comparator<BourseDataBean>() {
                    @Override
                    public int compare(BourseDataBean bourseDataBean1, BourseDataBean bourseDataBean2) {
                        return bourseDataBean1.getPrice().getUsd().getMarketcap()
                                > bourseDataBean2.getPrice().getUsd().getMarketcap() ? 1 : (bourseDataBean1.getPrice().getUsd().getMarketcap()
                                == bourseDataBean2.getPrice().getUsd().getMarketcap() ? 0 : -1);
                    }
                });

            }


            // Both adapters receive the same sorted instance that row clicks read from, which
            // keeps positions aligned.
            if( rankDataBeanList!=null) {
                rankOneAdapter.setData( rankDataBeanList);
                rankTwoAdapter.setData( rankDataBeanList);
            }
        }
    }

    /**
     * Sort state for each column: 0 is unsorted, 1 is largest-first with the rising icon, and 2 is
     * smallest-first with the falling icon. The TYPE fields hold the live state, and onClick keeps
     * at most one of them non-zero.
     */
    private final int NEWEST_NOSORT=0;
    private final int NEWEST_UP=1;
    private final int NEWEST_DOWN=2;
    private int NEWEST_TYPE=NEWEST_NOSORT;

    private final int UP_NOSORT=0;
    private final int UP_UP=1;
    private final int UP_DOWN=2;
    private int UP_TYPE=UP_NOSORT;

    private final int DOWN_NOSORT=0;
    private final int DOWN_UP=1;
    private final int DOWN_DOWN=2;
    private int DOWN_TYPE=DOWN_NOSORT;

    private final int MARKET_NOSORT=0;
    private final int MARKET_UP=1;
    private final int MARKET_DOWN=2;
    private int MARKET_TYPE=MARKET_NOSORT;

    /**
     * Each header tap first clears the other columns' color, icon and state, then advances its own
     * state. NOSORT moves to UP, after which taps alternate between UP and DOWN; only the init
     * header returns all four to NOSORT. Example: tapping the market header three times gives
     * MARKET_UP, MARKET_DOWN, MARKET_UP.
     */
    @Override
    public void onClick(View v)
    {
        int id=v.getId();
        switch (id)
        {
            case R.id.tv_init_fragment_rank:
                // Resets every header to the plain color and icon and all four states to NOSORT
                // before arrival order is restored.
                if(rankDataBeanList!=null) {
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_market.setTextColor(getResources().getColor(R.color.messageitem_maintext));

                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    iv_market.setImageResource(R.drawable.subscript);

                    NEWEST_TYPE=NEWEST_NOSORT;
                    UP_TYPE=UP_NOSORT;
                    DOWN_TYPE=DOWN_NOSORT;
                    MARKET_TYPE=MARKET_NOSORT;

                    // The adapters are shown arrival order, and rankDataBeanList is reset to a
                    // copy of that order so click positions match the rows shown.
                    if(originalRankDataBeanList!=null) {
                        rankDataBeanList=new ArrayList<>(originalRankDataBeanList);
                        rankOneAdapter.setData(originalRankDataBeanList);
                        rankTwoAdapter.setData(originalRankDataBeanList);
                        content_rv.scrollToPosition(0);
                    }
                }

                break;
            case R.id.tv_newest_fragment_rank:
                if(rankDataBeanList!=null) {
                    UP_TYPE=UP_NOSORT;
                    DOWN_TYPE=DOWN_NOSORT;
                    MARKET_TYPE=MARKET_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.orange));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_market.setTextColor(getResources().getColor(R.color.messageitem_maintext));

                    iv_up.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    iv_market.setImageResource(R.drawable.subscript);

                    // Once a column is active, taps alternate between largest-first and
                    // smallest-first; the NOSORT branch runs only on the first tap after another
                    // column or the init header was chosen.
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
                    // Sorting runs at once on the list already held, with no refetch.
                    sortBourseData();
                }
                break;
            // Same pattern as the last-price header, applied to the CNY increase field.
            case R.id.tv_up_fragment_rank:
                if(rankDataBeanList!=null) {
                    NEWEST_TYPE=NEWEST_NOSORT;
                    DOWN_TYPE=DOWN_NOSORT;
                    MARKET_TYPE=MARKET_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_market.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.orange));

                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);
                    iv_market.setImageResource(R.drawable.subscript);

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
            // Same pattern again, applied to the parsed percent string.
            case R.id.tv_down_fragment_rank:
                if(rankDataBeanList!=null) {

                    NEWEST_TYPE=NEWEST_NOSORT;
                    UP_TYPE=UP_NOSORT;
                    MARKET_TYPE=MARKET_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_market.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.orange));

                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_market.setImageResource(R.drawable.subscript);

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
            // Same pattern again, applied to the USD market cap.
            case R.id.tv_market_frgment_rank:
                if(rankDataBeanList!=null) {
                    NEWEST_TYPE=NEWEST_NOSORT;
                    UP_TYPE=UP_NOSORT;
                    DOWN_TYPE=DOWN_NOSORT;
                    tv_newest.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_up.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_down.setTextColor(getResources().getColor(R.color.messageitem_maintext));
                    tv_market.setTextColor(getResources().getColor(R.color.orange));

                    iv_newest.setImageResource(R.drawable.subscript);
                    iv_up.setImageResource(R.drawable.subscript);
                    iv_down.setImageResource(R.drawable.subscript);

                    if (MARKET_TYPE == MARKET_NOSORT) {
                        MARKET_TYPE = MARKET_UP;
                        iv_market.setImageResource(R.drawable.rising);
                    } else if (MARKET_TYPE == MARKET_UP) {
                        MARKET_TYPE = MARKET_DOWN;
                        iv_market.setImageResource(R.drawable.falling);
                    } else if (MARKET_TYPE == MARKET_DOWN) {
                        MARKET_TYPE = MARKET_UP;
                        iv_market.setImageResource(R.drawable.rising);
                    }
                    sortBourseData();
                }
                break;
        }
    }
}
