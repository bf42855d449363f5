/*
 * Shows the brands the current user follows, as the first page of BrandFragment's pager. The list
 * is fetched from the server without caching when the view is created and again each time the page
 * becomes visible. On each show the page also stores itself as the parent's current_item, so tab
 * clicks reach sortList. Row taps either unfollow the brand or open its detail screen through the
 * MainFragment two levels up. Sorting only toggles the side bar and the tab icon, and that toggle
 * is reset whenever the page is hidden.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.os.Bundle;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.BrandListFocusRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandListItemBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.WaveSideBar;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BrandFragmentFocusListItem extends SupportFragment {
    private String TAG = "ThirdTabFocusModelFragment";
    private String FOCUS_MODEL_URL = "brands/follow";
    private final String CACHE_TAG = "ThirdTabFocusModelFragment_cache";
    private final String CANCEL_URL = "brands/follow";
    private boolean isCache = false;
    /**
     * Last list from the server; null until the first successful response, and read by the click
     * handlers through the row position.
     */
    private List<BrandListItemBean> data;
    private BrandListFocusRvAdapter focusModelRvAdapter;
    private FrameLayout fl_loading;
    private RecyclerView content_rv;
    private TextView tv_loading;
    private PfrTextView tv_noatention;
    private WaveSideBar waveSideBar;
    private View waveSideBar_bg;
    private View tab;
    /**
     * Either SORT_BY_HOT or SORT_BY_EN; sortList flips it and onSupportInvisible resets it to
     * SORT_BY_HOT.
     */
    private int sort_type = 0;
    private final int SORT_BY_HOT = 0;
    private final int SORT_BY_EN = 1;

    /**
     * 列表项的点击类型
     */
    public static final int IMG_ICON = 0x001;
    public static final int BBS_CONTENT = 0x002;
    public static final int BBS_MODEL = 0x003;
    public static final int SUP_ICON = 0x004;
    public static final int COMMIT_ICON = 0x005;
    public static final int JOIN = 0x006;
    /**
     * True until the page has once moved the parent pager to page 1 because the followed list was
     * empty or failed to load.
     */
    private boolean first_open = true;

    public static BrandFragmentFocusListItem newInstance() {
        Bundle args = new Bundle();
        BrandFragmentFocusListItem thirdTabFocusModelFragment = new BrandFragmentFocusListItem();
        thirdTabFocusModelFragment.setArguments(args);
        return thirdTabFocusModelFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab_child_one, container, false);
        initView(view);
        // The adapter must exist before initData attaches the click handler and sets the adapter
        // on the list.
        focusModelRvAdapter = new BrandListFocusRvAdapter(_mActivity);
        initData();
        initEvent();
        getFocusModel(MainActivity.USER_ID);//获取关注的品牌
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Refetches on every show so the list matches the server, and registers this page with the
        // parent so its tab clicks are routed here.
        getFocusModel(MainActivity.USER_ID);
        ((BrandFragment) (getParentFragment())).current_item = this;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Hiding the page undoes the sort view: the adapter gets the stored list again, the letter
        // side bar hides, and the remembered tab's icon returns to the default image.
        focusModelRvAdapter.setData(data);
        waveSideBar.setVisibility(View.GONE);
        waveSideBar_bg.setVisibility(View.GONE);
        if (tab != null) {
            ImageView tab_img = tab.findViewById(R.id.tab_img);
            tab_img.setImageResource(R.mipmap.sort_default);
        }
        sort_type = SORT_BY_HOT;
    }

    private void initView(View view) {
        waveSideBar = view.findViewById(R.id.side_bar);
        waveSideBar_bg = view.findViewById(R.id.side_bar_bg);
        tv_noatention = view.findViewById(R.id.tv_noatention_third_tab_child_one);
        fl_loading = view.findViewById(R.id.loading_fl);
        tv_loading = view.findViewById(R.id.loading_tv);
        content_rv = view.findViewById(R.id.third_tab_child_one_content_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        focusModelRvAdapter.setRvItemOnClickInterface(new BrandListFocusRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position, BrandListItemBean modelBean) {
                // JOIN means the row's follow button was tapped, which unfollows the brand; any
                // other mode opens the brand detail screen.
                if (mode == JOIN) {
                    Log.i(TAG, ">>>delete:" + position);
                    // Two levels up: this page sits in BrandFragment, which sits in MainFragment;
                    // the unfollow runs only when WholeUtils.NoLogin returns false.
                    if (!WholeUtils.NoLogin((MainFragment) getParentFragment().getParentFragment())) {
                        Log.i(TAG, "position=" + position + ";data=" + data.size());
                        // Shows the empty hint before the request when the only followed brand is
                        // removed. cancelFocus only logs its response; the adapter drops the row
                        // itself right after this call.
                        if (position == 0 && data.size() == 1) {
                            tv_noatention.setVisibility(View.VISIBLE);
                        }
                        cancelFocus(modelBean.getBrand_id(), MainActivity.USER_ID, position);
                    }
                } else {
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(BrandDetailFragment.newInstance(data.get(position).getBrand_id()));
                }
            }
        });
        content_rv.setAdapter(focusModelRvAdapter);
    }

    private void initEvent() {
        tv_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading text doubles as a retry button that shows the loading message and
                // fetches the list again.
                tv_loading.setText("正在加载");
                getFocusModel(MainActivity.USER_ID);
            }
        });
    }

    public void sortList(View tab) {
        // Kept so that onSupportInvisible can reset this tab's icon later.
        this.tab = tab;
        // Toggles between the two modes: SORT_BY_EN shows the letter side bar and the letter icon
        // on the tapped tab, and SORT_BY_HOT hides them again.
        if (sort_type == SORT_BY_HOT) {
            sort_type = SORT_BY_EN;
            waveSideBar.setVisibility(View.VISIBLE);
            waveSideBar_bg.setVisibility(View.VISIBLE);
            ImageView tab_img = tab.findViewById(R.id.tab_img);
            tab_img.setImageResource(R.mipmap.sort_letter);
        } else {
            waveSideBar.setVisibility(View.GONE);
            waveSideBar_bg.setVisibility(View.GONE);
            ImageView tab_img = tab.findViewById(R.id.tab_img);
            tab_img.setImageResource(R.mipmap.sort_default);
            sort_type = SORT_BY_HOT;
        }
    }

    public void refreshFocusData() {
        Log.i(TAG, "refreshFocusData");
        getFocusModel(MainActivity.USER_ID);
    }

    private void getFocusModel(int user_id) {
        // NO_CACHE means every call goes to the network, so each refresh reflects the server's
        // current follow list.
        OkGo.<GankResponse<List<BrandListItemBean>>>get("https://api.brandhub.example/" + FOCUS_MODEL_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN).execute(new NewsCallback<GankResponse<List<BrandListItemBean>>>() {
            @Override
            public void onSuccess(Response<GankResponse<List<BrandListItemBean>>> response) {
                // The loading overlay is hidden on both success and error, so it only covers the
                // first load.
                fl_loading.setVisibility(View.GONE);
                data = response.body().data;
                if (data.size() > 0) {
                    tv_noatention.setVisibility(View.GONE);
                } else {
                    // An empty list on first open moves the parent pager to page 1 once, and only
                    // while it is still on this page, so the user lands on the first real
                    // category; later empty results only show the hint.
                    if (((BrandFragment) getParentFragment()) != null && ((BrandFragment) getParentFragment()).content_vp.getCurrentItem() == 0 && first_open) {
                        ((BrandFragment) getParentFragment()).content_vp.setCurrentItem(1);
                        first_open=false;
                    }
                    tv_noatention.setVisibility(View.VISIBLE);
                }
                focusModelRvAdapter.setData(data);
                Log.i(TAG, "refreshFocusData=" + data.size());
            }

            @Override
            public void onError(Response<GankResponse<List<BrandListItemBean>>> response) {
                super.onError(response);
                tv_noatention.setVisibility(View.VISIBLE);
                fl_loading.setVisibility(View.GONE);
                // A failed load gets the same one-time jump to page 1 as an empty list.
                if (((BrandFragment) getParentFragment()) != null && ((BrandFragment) getParentFragment()).content_vp.getCurrentItem() == 0 && first_open) {
                    ((BrandFragment) getParentFragment()).content_vp.setCurrentItem(1);
                    first_open=false;
                }
            }
        });
    }

    private void cancelFocus(int forum_id, int user_id, int position) {
        // Unfollows with a POST to the same path the list is read from; only the response body is
        // logged, and the list is not fetched again here.
        OkGo.<String>post("https://api.brandhub.example/" + CANCEL_URL)
                .params("brand_id", forum_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i(TAG, ">>>>response:" + response.body());
            }
        });
    }
}
