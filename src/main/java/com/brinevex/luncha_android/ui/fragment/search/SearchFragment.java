/*
 * Runs a search screen whose mode comes from the fragment arguments. In normal mode it loads hot
 * keywords from a server and opens a results screen. In coin mode it downloads a coin list and
 * filters it as the user types, then opens a market screen when an item is tapped. Both modes keep
 * a newest-first history in history_data; setHistory_search_fl rebuilds the history chips from it
 * and writes the list as JSON to a SharedPreferences file for that mode, which is read back when
 * the view is created. A full-screen popup, built only after the enter animation ends, confirms
 * deleting all history or one entry, and delete_history_type picks which.
 */
package com.brinevex.luncha_android.ui.fragment.search;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.SearchBean;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.search.adapter.SearchItemAdapter;
import com.brinevex.luncha_android.ui.fragment.search.dataBean.CoinSearchBean;
import com.brinevex.luncha_android.ui.fragment.search.dataBean.SearchItemBean;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.view.FlowLayout;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseBackFragment {
    private String TAG = "SearchFragment";
    public ImageView back_icon;
    public EditText search_et;//搜索选项
    public FlowLayout hot_search_fl;//点击搜索布局
    public FlowLayout history_search_fl;//历史搜索布局;
    private LinearLayout ll_hotSearch; //熱搜標題
    public ImageView search_icon; //搜索
    public ImageView delete_icon;//清除历史搜索
    private TextView tv_hotSearch; //热门搜索
    private TextView tv_history; //历史记录

    private ListView searchListView; //搜索时候的列表

    /**
     * Read from the arguments in initView, defaulting to SEARCH_NORMAL (1). SEARCH_FRIENDS has no
     * branch in this class, so in that mode no history is loaded or saved and no network content
     * is fetched.
     */
    private int searchType;//是普通搜索还是币圈搜索
    public static final String SEARCHTYPE_KEY = "SEARCHTYPE_KEY"; //传参name key
    /**
     * Index 0 is the most recent search. The list is saved as a whole and replaced by a new
     * instance when stored history is parsed. Normal-mode entries fill only normalSearchContent,
     * while coin-mode entries also carry the exchanger, symbol and pair needed to reopen the
     * market screen.
     */
    private List<CoinSearchBean> history_data = new ArrayList<>();
    public static final int SEARCH_NORMAL = 1;//普通搜索
    public static final int SEARCH_COIN = 2;//币圈搜索
    public static final int SEARCH_FRIENDS = 3;//好友搜索

    private PopupWindow delete_history_pop;
    private View delete_history_pop_view;
    private PfmTextView delete_history_title;
    /**
     * Text of the chip being long-pressed, used only for the popup title; current_delete_history2
     * is the entry actually removed, matched through List.contains and remove(Object).
     */
    private String current_delete_history;
    private CoinSearchBean current_delete_history2;

    /**
     * Stays null until a coin response with non-null data arrives. onSupportVisible uses that null
     * to decide whether to request, and onTextChanged uses it to skip filtering.
     */
    private List<SearchItemBean> searchItemBeanList; //币圈列表用于搜索
    /**
     * The list the adapter hands to the click callback, so the click position indexes this list
     * rather than searchItemBeanList.
     */
    private List<SearchItemBean> searchItemBeanListByAdapter;

    private SearchItemAdapter searchItemAdapter;

    private final String SEARCH_URL = "search/index";
    private List<SearchBean> searchBeanList;

    /**
     * With isInitCoinSearch below, makes each cached response reach onSuccess at most once per
     * fragment instance.
     */
    private boolean initSearchCache = false;
    private boolean isInitCoinSearch = false;

    /**
     * Set just before the popup is shown and read only when its delete button is clicked; defaults
     * to ALL_DELETE.
     */
    private int delete_history_type = 0;
    private final int ALL_DELETE = 0;
    private final int SINGLE_DELETE = 1;
    public static final String COIN_BASEURL = "https://coin.example/";
    public static final String COIN_CONTENT = "index/get_all_coin_sep";
    /**
     * Characters accepted by the coin-mode key listener; typed characters outside this set, spaces
     * included, are rejected.
     */
    private String dataID = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";


    /**
     * Puts the mode into the arguments. initView reads it with a default of 1, so a fragment
     * created without this factory acts as normal search.
     */
    public static SearchFragment newInstance(int searchType) {

        Bundle args = new Bundle();
        SearchFragment searchFragment = new SearchFragment();
        args.putInt(SEARCHTYPE_KEY, searchType);
        searchFragment.setArguments(args);
        return searchFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before setData, because setData attaches listeners to views looked up
        // in initView, and history loading needs history_search_fl to be set.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initView(view);
        setData();
        if (searchType == SEARCH_NORMAL) {

            setHistory_data();
        } else if (searchType == SEARCH_COIN) {

            setCoinHistory_data();
            // Replaces the key listener so coin search accepts only the characters in dataID.
            // getInputType reports the password variation flag as the field's input type.
            search_et.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] data = dataID.toCharArray();
                    return data;
                }
            });

        }

        // The swipe-back wrapper around the inflated layout is what gets returned as the
        // fragment's view.
        return attachToSwipeBack(view);
    }


    @Override
    public boolean onBackPressedSupport() {
        // The popup is created only in onEnterAnimationEnd, so it can still be null here. While it
        // is showing, Back only dismisses it and consumes the event.
        if (delete_history_pop == null) {
            return super.onBackPressedSupport();
        } else if (delete_history_pop.isShowing()) {
            delete_history_pop.dismiss();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The popup is built here rather than in onCreateView; the delete-all icon checks it for
        // null before using it.
        initPopDelete();
    }

    private void initPopDelete() {
        delete_history_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_history_delete, null);
        delete_history_title = (PfmTextView) delete_history_pop_view.findViewById(R.id.delete_history_title_tv);
        delete_history_pop = new PopupWindow(_mActivity);
        delete_history_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        delete_history_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        delete_history_pop.setBackgroundDrawable(new BitmapDrawable());
        delete_history_pop.setTouchable(true);
        delete_history_pop.setOutsideTouchable(false);
        delete_history_pop.setContentView(delete_history_pop_view);
        // Restores full window alpha after showDeletePop dimmed it to 0.3. Because this runs on
        // every dismissal, the button paths do not reset it themselves.
        delete_history_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        delete_history_pop_view.findViewById(R.id.delete_history_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing everything empties the list and the chips and stores an empty string
                // for the current mode. It skips setHistory_search_fl, so it writes the preference
                // directly. An empty string fails the length > 1 check when history is loaded, so
                // nothing is parsed on the next start.
                if (delete_history_type == ALL_DELETE) {

                    history_data.clear();

                    history_search_fl.removeAllViews();
                    if(searchType == SEARCH_NORMAL) {
                        SharedPreferences sp = _mActivity.getSharedPreferences("HISTORY_DATA", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("HISTORY_DATA_KEY", "");
                        ed.commit();
                    } else if (searchType == SEARCH_COIN) {
                        SharedPreferences sp = _mActivity.getSharedPreferences("HISTORY_COIN_DATA", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString("HISTORY_COIN_DATA_KEY", "");
                        ed.commit();
                    }
                    delete_history_pop.dismiss();
                } else {
                    // Removes the entry by equals, then rebuilds the chips. The rebuild also saves
                    // the JSON again, so the removal is persisted.
                    if (history_data.contains(current_delete_history2)) {
                        history_data.remove(current_delete_history2);
                    }

                    history_search_fl.removeAllViews();

                    setHistory_search_fl();

                    delete_history_pop.dismiss();

                }
            }
        });

        delete_history_pop_view.findViewById(R.id.cancel_delete_history_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_history_pop.dismiss();
            }
        });
    }

    public void initView(View view) {
        searchType = getArguments().getInt(SEARCHTYPE_KEY, 1);
        back_icon = (ImageView) view.findViewById(R.id.search_back_iv);
        history_search_fl = (FlowLayout) view.findViewById(R.id.search_history_search_fl);
        // Hot-search views are looked up only in normal mode, so hot_search_fl stays null in other
        // modes. addSearchData is reached only from getHotSearchKey, which runs only in normal
        // mode.
        if(searchType == SEARCH_NORMAL) {
            ll_hotSearch = (LinearLayout) view.findViewById(R.id.ll_search_hot_fragment_search);
            tv_hotSearch = (TextView) view.findViewById(R.id.search_hot_search_tv);
            hot_search_fl = (FlowLayout) view.findViewById(R.id.search_hot_search_fl);
            DensityUtil.setPingFangMedium(tv_hotSearch, getContext());
            ll_hotSearch.setVisibility(View.VISIBLE);
        }
        searchListView = (ListView) view.findViewById(R.id.rv_search_fragment_search);
        search_et = (EditText) view.findViewById(R.id.search_content_et);
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Filters the adapter on every change once the coin list has loaded. Text typed
                // before the data arrives is applied later by getCoinSearchContent.
                if (searchType == SEARCH_COIN) {
                    if (searchItemAdapter != null && searchItemBeanList != null) {

                        searchItemAdapter.getFilter().filter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The result list shows only when the trimmed text is non-empty; for example, "  "
                // hides it.
                if (searchType == SEARCH_COIN) {
                    if (s.toString().trim().length() > 0) {
                        searchListView.setVisibility(View.VISIBLE);
                    } else {
                        searchListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        delete_icon = (ImageView) view.findViewById(R.id.search_delete_iv);
        tv_history = (TextView) view.findViewById(R.id.search_history_search_tv);
        search_icon = (ImageView) view.findViewById(R.id.iv_search_fragment_search);
        DensityUtil.setPingFangRegular(search_et, getContext());
        DensityUtil.setPingFangMedium(tv_history, getContext());


        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send or done actions, or a hardware Enter key-down. The event is
                // null for plain IME actions, so it is checked first. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {


                    // Input that is empty or only whitespace is rejected with a prompt toast.
                    if (search_et.getText().length() < 1 || search_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(_mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // Normal mode opens the results screen, drops any history entry with
                        // identical text, inserts the new one at the front and rebuilds the chips,
                        // which also saves them. For example, ["b","a"] searched with "a" becomes
                        // ["a","b"]. Coin mode does nothing on Enter; coin history is added only
                        // through list taps.
                        if (searchType == SEARCH_NORMAL) {
                            start(SearchResultFragment.newInstance(search_et.getText().toString()));

                            for (int i = 0; i < history_data.size(); i++) {
                                Log.i(TAG, "history_data=" + history_data.get(i).getNormalSearchContent() + ";data=" + search_et.getText().toString() + "；" + history_data.get(i).getNormalSearchContent().equals(search_et.getText().toString()));
                                if (history_data.get(i).getNormalSearchContent().equals(search_et.getText().toString())) {

                                    Log.i(TAG, "history_data=" + history_data.get(i).getNormalSearchContent());
                                    history_data.remove(i);
                                }
                            }
                            CoinSearchBean coinSearchBean = new CoinSearchBean();
                            coinSearchBean.setNormalSearchContent(search_et.getText().toString());
                            history_data.add(0, coinSearchBean);
                            history_search_fl.removeAllViews();
                            setHistory_search_fl();
                        } else if (searchType == SEARCH_COIN) {

                        }
                    }

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * With FIRST_CACHE_THEN_REQUEST, OkGo delivers any cached body to onCacheSuccess and then the
     * network result to onSuccess. The cached copy fills the list only the first time, while each
     * network success builds a new adapter.
     */
    private void getCoinSearchContent() {

        OkGo.<GankResponse<List<SearchItemBean>>>get(COIN_BASEURL + COIN_CONTENT)
                .cacheKey(TAG + COIN_CONTENT)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<SearchItemBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<SearchItemBean>>> response) {
                        // If the data is null, the existing list and adapter are kept. If nothing
                        // has loaded yet, searchItemBeanList stays null, so the next
                        // onSupportVisible requests again.
                        if (response.body().data != null) {
                            searchItemBeanList = response.body().data;

                            searchItemAdapter = new SearchItemAdapter(searchItemBeanList, _mActivity);
                            searchListView.setAdapter(searchItemAdapter);
                            // Applies any text typed before the data arrived, because
                            // onTextChanged skipped filtering while the list was null.
                            if (search_et.getText().length() > 0) {
                                searchItemAdapter.getFilter().filter(search_et.getText().toString());
                            }

                            searchItemAdapter.setOnItemClickListener(new SearchItemAdapter.ItemClickListener() {
                                @Override
                                public void onItemClickListener(List<SearchItemBean> searchItemBeanList, int position) {
                                    searchItemBeanListByAdapter = searchItemBeanList;
                                    if (searchItemBeanListByAdapter != null) {
                                        start(SecondTabFragmentChild.newInstance(searchItemBeanListByAdapter.get(position).getExchanger(),
                                                searchItemBeanListByAdapter.get(position).getSymbol(),
                                                searchItemBeanListByAdapter.get(position).getPair()));
                                        // Sets the field to "name-exchanger", for example "BTC-X".
                                        // That label is also the key used to find duplicate
                                        // history entries, and setting it fires the TextWatcher,
                                        // which filters again.
                                        search_et.setText(searchItemBeanListByAdapter.get(position).getName() + "-" + searchItemBeanListByAdapter.get(position).getExchanger());
                                        search_et.setSelection(search_et.getText().toString().length());

                                        CoinSearchBean coinSearchBean = new CoinSearchBean();
                                        coinSearchBean.setNormalSearchContent(searchItemBeanListByAdapter.get(position).getName() + "-" + searchItemBeanListByAdapter.get(position).getExchanger());
                                        coinSearchBean.setExchanger(searchItemBeanListByAdapter.get(position).getExchanger());
                                        coinSearchBean.setSymbol(searchItemBeanListByAdapter.get(position).getSymbol());
                                        coinSearchBean.setPair(searchItemBeanListByAdapter.get(position).getPair());

                                        // Removes any earlier entry with the same label, puts the
                                        // new one first and rebuilds the chips, which saves them
                                        // to the coin preferences.
                                        for (int i = 0; i < history_data.size(); i++) {
                                            if (history_data.get(i).getNormalSearchContent().equals(searchItemBeanListByAdapter.get(position).getName() + "-" + searchItemBeanListByAdapter.get(position).getExchanger())) {
                                                Log.i(TAG, "history_data=" + history_data.get(i));
                                                history_data.remove(i);
                                            }
                                        }
                                        history_data.add(0, coinSearchBean);
                                        history_search_fl.removeAllViews();
                                        setHistory_search_fl();

                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<List<SearchItemBean>>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<SearchItemBean>>> response) {
                        super.onCacheSuccess(response);

                        // Only the first cached delivery is forwarded; later cache hits on this
                        // instance are ignored.
                        if (!isInitCoinSearch) {
                            onSuccess(response);
                            isInitCoinSearch = true;
                        }

                    }
                });
    }

    /**
     * Dims the window to 30% alpha and shows the full-screen popup at the top-left of the decor
     * view. The caller must make sure delete_history_pop is not null.
     */
    private void showDeletePop() {


        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        delete_history_pop.setAnimationStyle(R.style.market_pop_anim);
        delete_history_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public void setData() {
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all history is ignored until onEnterAnimationEnd has built the popup.
                // The type is set after showing, which is fine because it is read only when the
                // delete button is clicked.
                if (delete_history_pop == null) {
                    return;
                }
                delete_history_title.setText("是否删除全部记录");
                showDeletePop();
                delete_history_type = ALL_DELETE;
            }
        });

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search_et.getText().length() < 1 || search_et.getText().toString().trim().isEmpty()) {
                    Toast.makeText(_mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Same as the Enter path in normal mode; in coin mode the search icon does
                    // nothing.
                    if (searchType == SEARCH_NORMAL) {
                        start(SearchResultFragment.newInstance(search_et.getText().toString()));

                        for (int i = 0; i < history_data.size(); i++) {
                            Log.i(TAG, "history_data=" + history_data.get(i).getNormalSearchContent() + ";data=" + search_et.getText().toString() + "；" + history_data.get(i).getNormalSearchContent().equals(search_et.getText().toString()));
                            if (history_data.get(i).getNormalSearchContent().equals(search_et.getText().toString())) {

                                Log.i(TAG, "history_data=" + history_data.get(i).getNormalSearchContent());
                                history_data.remove(i);
                            }
                        }
                        CoinSearchBean coinSearchBean = new CoinSearchBean();
                        coinSearchBean.setNormalSearchContent(search_et.getText().toString());
                        history_data.add(0, coinSearchBean);
                        history_search_fl.removeAllViews();
                        setHistory_search_fl();
                    }
                }
            }
        });
    }

    private void addSearchData(List<SearchBean> searchBeanList) {
        // The response can arrive after the fragment has detached, hence the isAdded guard.
        // Existing chips are cleared because both the cached and the network responses can end up
        // here.
        if (!isAdded() || searchBeanList == null) return;

        if (hot_search_fl.getChildCount() > 0) {
            hot_search_fl.removeAllViews();
        }
        // Sizes are resolved to pixels from dimension resources, so the text size uses
        // COMPLEX_UNIT_PX and is not scaled a second time.
        int padding_top = getResources().getDimensionPixelOffset(R.dimen.x12);


        int padding_left = getResources().getDimensionPixelOffset(R.dimen.x20);
        for (int i = 0; i < searchBeanList.size(); i++) {

            PfrTextView view = new PfrTextView(getActivity());
            view.setText(searchBeanList.get(i).getKeyword());
            view.setTextColor(getResources().getColor(R.color.history_title));
            view.setPadding(padding_left, padding_top, padding_left, padding_top);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x28));
            view.setBackgroundResource(R.drawable.bg_search_title);
            // Tapping a hot keyword fills the field, moves that keyword to the front of the
            // history, saves it, and opens the results screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_et.setText(view.getText().toString());
                    search_et.setSelection(view.getText().toString().length());
                    for (int i = 0; i < history_data.size(); i++) {

                        if (history_data.get(i).getNormalSearchContent().equals(view.getText().toString())) {

                            history_data.remove(i);
                        }
                    }
                    CoinSearchBean coinSearchBean = new CoinSearchBean();
                    coinSearchBean.setNormalSearchContent(view.getText().toString());
                    history_data.add(0, coinSearchBean);

                    history_search_fl.removeAllViews();
                    setHistory_search_fl();

                    start(SearchResultFragment.newInstance(view.getText().toString()));
                }
            });
            hot_search_fl.addView(view);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    /**
     * Appends one chip per history entry in list order without clearing first, so every caller
     * removes the old views before calling. It ends by saving the whole list to the current mode's
     * preferences, so each rebuild persists the history.
     */
    private void setHistory_search_fl() {

        int padding_top = getResources().getDimensionPixelOffset(R.dimen.x10);

        int padding_left = getResources().getDimensionPixelOffset(R.dimen.x20);
        int j = history_data.size();
        for (int i = 0; i < j; i++) {
            PfrTextView view = new PfrTextView(getActivity());
            view.setText(history_data.get(i).getNormalSearchContent());
            view.setTextColor(getResources().getColor(R.color.history_title));
            view.setPadding(padding_left, padding_top, padding_left, padding_top);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x28));
            view.setBackgroundResource(R.drawable.bg_search_title);
            // Captures the list index at build time, and the click reads history_data at that
            // index. Every path that changes the list rebuilds the chips so the captured indexes
            // match the list again.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Normal mode searches the chip's text, while coin mode reopens the market
                    // from the stored exchanger, symbol and pair and hides the keyboard.
                    if (searchType == SEARCH_NORMAL) {
                        start(SearchResultFragment.newInstance(view.getText().toString()));
                    } else if (searchType == SEARCH_COIN) {
                        start(SecondTabFragmentChild.newInstance(history_data.get(finalI).getExchanger(),
                                history_data.get(finalI).getSymbol(),
                                history_data.get(finalI).getPair()));
                        hideSoftInput();
                    }

                }
            });

            final int finalI1 = i;
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press marks a single deletion, remembers the entry and its text, sets
                    // the popup title and shows the popup. Returning true stops the click from
                    // also firing.
                    delete_history_type = SINGLE_DELETE;
                    current_delete_history = view.getText().toString();
                    current_delete_history2 = history_data.get(finalI1);
                    delete_history_title.setText("是否删除 " + current_delete_history + " 记录");
                    showDeletePop();
                    return true;
                }
            });

            history_search_fl.addView(view);

        }
        if (searchType == SEARCH_NORMAL) {
            savePaintJson(new Gson().toJson(history_data));
        } else if (searchType == SEARCH_COIN) {
            saveCoinPaintJson(new Gson().toJson(history_data));
        }
    }

    @Override
    public void onSupportVisible() {

        super.onSupportVisible();
        // The light status-bar flag exists only from API 23, so older versions keep their existing
        // UI flags.
        if (Build.VERSION.SDK_INT >= 23) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Fetching is lazy: each mode requests only while its list is still null, so returning to
        // this screen does not refetch once data is loaded.
        if (searchType == SEARCH_NORMAL) {
            if (searchBeanList == null) {
                getHotSearchKey(MyApplication.USER_ID);
            }
        } else if (searchType == SEARCH_COIN) {
            if (searchItemBeanList == null) {
                getCoinSearchContent();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen switches the window to pan mode for the soft keyboard and hides the
        // keyboard.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
    }

    private void getHotSearchKey(int user_id) {

        // Follows the same cache-then-network pattern as the coin request, with initSearchCache
        // limiting the cached copy to one delivery. Each network success overwrites
        // searchBeanList, even with null, and addSearchData ignores null.
        OkGo.<GankResponse<List<SearchBean>>>get("https://api.example/" + SEARCH_URL)
                .cacheKey(TAG + "SEARCHBE")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<SearchBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<SearchBean>>> response) {
                        searchBeanList = response.body().data;
                        addSearchData(searchBeanList);
                    }

                    @Override
                    public void onError(Response<GankResponse<List<SearchBean>>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<SearchBean>>> response) {
                        super.onCacheSuccess(response);
                        if (!initSearchCache) {
                            onSuccess(response);
                            initSearchCache = true;
                        }
                    }
                });
    }

    private void setHistory_data() {
        String history_string = _mActivity.getSharedPreferences("HISTORY_DATA", Activity.MODE_PRIVATE).getString("HISTORY_DATA_KEY", "");
        Log.i(TAG, ">>>>history_data:" + history_string);
        // The length > 1 check skips an empty string. A stored "[]" passes and parses to an empty
        // list.
        if (history_string.length() > 1) {
            // Replaces the list instance; the rebuild then writes the same JSON back to storage.
            history_data = parseNoHeaderJArrays(history_string);
            setHistory_search_fl();
        }
    }

    private void setCoinHistory_data() {
        String history_string = _mActivity.getSharedPreferences("HISTORY_COIN_DATA", Activity.MODE_PRIVATE).getString("HISTORY_COIN_DATA_KEY", "");
        Log.i(TAG, ">>>>history_data:" + history_string);
        if (history_string.length() > 1) {
            history_data = parseNoHeaderJArrays(history_string);
            setHistory_search_fl();
        }
    }

    private void savePaintJson(String json) {
        Log.i(TAG, ">>>>>save_json:" + json);
        SharedPreferences sp = _mActivity.getSharedPreferences("HISTORY_DATA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("HISTORY_DATA_KEY", json);
        // commit writes synchronously, and its boolean result is not checked.
        ed.commit();
    }

    private void saveCoinPaintJson(String json) {
        Log.i(TAG, ">>>>>save_json:" + json);
        SharedPreferences sp = _mActivity.getSharedPreferences("HISTORY_COIN_DATA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("HISTORY_COIN_DATA_KEY", json);
        ed.commit();
    }

    /**
     * Expects a top-level JSON array and converts each element to a CoinSearchBean with Gson.
     * Malformed JSON makes Gson throw a JsonSyntaxException, and a non-array value makes
     * getAsJsonArray throw an IllegalStateException.
     */
    private List<CoinSearchBean> parseNoHeaderJArrays(String strByJson) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(strByJson).getAsJsonArray();

        Gson gson = new Gson();
        ArrayList<CoinSearchBean> list = new ArrayList<>();
        for (JsonElement user : jsonArray) {
            CoinSearchBean userBean = gson.fromJson(user, CoinSearchBean.class);
            list.add(userBean);
        }
        return list;
    }
}
