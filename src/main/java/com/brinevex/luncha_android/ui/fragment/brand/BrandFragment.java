/*
 * Shows the brand tab: a pager of brand categories under a tab strip, plus a search box whose
 * results overlay the pager. onCreateView wires the views, then initData fetches the category
 * list. Each response adds a followed-brands pseudo-tab at the front and feeds both the pager
 * adapter and the tab strip. Page 0 is the followed-brands list and every later page is a category
 * list keyed by that category's id. Tab clicks go to whichever child last stored itself in
 * current_item, and taps on search results or the add button push new screens onto the parent
 * MainFragment.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.BrandListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandListItemBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelCategoryBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BrandFragment extends BaseMainFragment {
    private static final String ENTER_MODE = "ENTER_MODE";
    private static final String MODE_ID = "MODE_ID";
    private View view;
    private final String TAG = "BrandFragment";
    public ViewPager content_vp;
    private RecyclerView search_result_rv;
    private PfmTextView search_noresult_tv;
    private SpringScrollView search_result_fl;
    private BrandListRvAdapter sendModeRvAdapter;
    /**
     * Public source list that searchData filters; this class only reads it and never adds to it.
     */
    public List<BrandListItemBean> total_data = new ArrayList<>();
    /**
     * Current search hits; the result adapter's click positions are looked up in this list, so it
     * must match what the adapter was last given.
     */
    private List<BrandListItemBean> result_data = new ArrayList<>();
    private EditText search_tv;
    private ImageView add_product_iv;//添加产品
    private RelativeLayout search_rl;
    private PagerIndicator content_vp_tab;
    /**
     * Category tabs from the server with the followed pseudo-tab at index 0; null or empty until
     * the first response arrives.
     */
    private List<ModelCategoryBean> model_tabs;
    private BrandPagerFragmentAdapter brandPagerFragmentAdapter;
    private String ALL_MODEL = "brands/category";//所有品牌分类
    /**
     * Visible child page that receives sort clicks from the tab strip; the followed-brands child
     * stores itself here in its onSupportVisible.
     */
    protected SupportFragment current_item;

    public static BrandFragment newInstance() {
        Bundle args = new Bundle();
        BrandFragment sendBbsFragment = new BrandFragment();
        sendBbsFragment.setArguments(args);
        return sendBbsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView must find the views before initEvent and initData attach
        // listeners, and initResultPop prepares the result list that searchData later fills.
        view = inflater.inflate(R.layout.fragment_brand, container, false);
        initView(view);
        initEvent();
        initData();
        initResultPop(view);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Repeats the category request each time this screen is shown while no tabs have loaded
        // yet, for example after a failed first request; a fresh adapter is set so the pager
        // starts from an empty page list.
        if (model_tabs == null || model_tabs.size() == 0) {
            brandPagerFragmentAdapter = new BrandPagerFragmentAdapter(getChildFragmentManager());
            content_vp.setAdapter(brandPagerFragmentAdapter);
            getAllModel(1, MainActivity.USER_ID);
        }
        hideSoftInput();
    }

    private void initResultPop(View view) {
        search_result_rv = view.findViewById(R.id.send_mode_search_result_rc);
        search_noresult_tv = view.findViewById(R.id.send_mode_search_result_tv);
        search_result_fl = view.findViewById(R.id.send_mode_result_ss);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        search_result_rv.setLayoutManager(linearLayoutManager);
        search_result_rv.setHasFixedSize(true);
        search_result_rv.setNestedScrollingEnabled(false);
        sendModeRvAdapter = new BrandListRvAdapter(_mActivity);
        // A tap on a search hit opens the detail screen for the brand at that position in
        // result_data, pushed through the parent MainFragment.
        sendModeRvAdapter.setRvItemOnClickInterface(new BrandListRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                //处理点击事件
                ((MainFragment) getParentFragment()).start(BrandDetailFragment.newInstance(result_data.get(position).getBrand_id()));
            }
        });
    }

    private void initView(View view) {
        content_vp = view.findViewById(R.id.send_mode_content_vp);
        search_tv = view.findViewById(R.id.send_mode_content_et);
        add_product_iv = view.findViewById(R.id.brand_add_product_iv);
        DensityUtil.setPingFangRegular(search_tv, _mActivity);
        search_rl = view.findViewById(R.id.send_mode_content_rl);
        content_vp_tab = view.findViewById(R.id.send_mode_tab_tl);
        // Keeps up to four pages on each side of the current one alive, so nearby category pages
        // keep their views while the user swipes between tabs.
        content_vp.setOffscreenPageLimit(4);
    }

    private void initEvent() {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops input only when the inserted text is exactly one newline, which blocks the
                // Enter key; pasted text that merely contains a newline passes unchanged.
                return source.toString().contentEquals("\n") ? "" : source;
            }
        };
        search_tv.setFilters(new InputFilter[]{filter});
        content_vp_tab.setOnClickTabListener(new PagerIndicator.OnClickTabListener() {
            @Override
            public void onClickTab(View v, int position) {
                Log.i(TAG, ">>>onClickTab" + position);
                // Position 0 is the followed-brands tab, so its clicks reach only a
                // BrandFragmentFocusListItem, and other positions reach only a
                // BrandFragmentListItem; if current_item is of the other type, or null, the click
                // is ignored.
                if (current_item != null && position != 0) {
                    if (current_item instanceof BrandFragmentListItem) {
                        ((BrandFragmentListItem) current_item).sortList(v);
                    }
                } else if (current_item != null && position == 0) {
                    if (current_item instanceof BrandFragmentFocusListItem) {
                        ((BrandFragmentFocusListItem) current_item).sortList(v);
                    }
                }
            }
        });
        add_product_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-product screen opens only when WholeUtils.NoLogin returns false for the
                // parent MainFragment.
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).start(BrandAddProductFragment.newInstance());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keyboard the search box may have opened, as onSupportVisible and onDestroy
        // also do.
        hideSoftInput();
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    private void initData() {
        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the search bar opens the keyboard for the text box, not just
                // taps on the box itself.
                showSoftInput(search_tv);
            }
        });
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        search_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches on the trimmed text, so a query of only spaces hides the result overlay
                // just like an empty box.
                if (editable.toString().trim().length() > 0) {
                    searchData(editable.toString().trim());
                } else {
                    search_result_fl.setVisibility(View.GONE);
                }
            }
        });
        // First category request; the adapter must be on the pager before the response calls
        // setData on it.
        brandPagerFragmentAdapter = new BrandPagerFragmentAdapter(getChildFragmentManager());
        content_vp.setAdapter(brandPagerFragmentAdapter);
        getAllModel(1, MainActivity.USER_ID);
    }

    private void searchData(String s) {//搜索
        // Matching is a case-insensitive substring test on the brand name: the query "ab" matches
        // "Abcd" and "Cab" but not "Acb".
        if (!s.isEmpty()) {
            result_data.clear();
            for (BrandListItemBean brand : total_data) {
                if (brand.getBrand_name().toLowerCase().contains(s.toLowerCase())) {
                    result_data.add(brand);
                }
            }
            if (search_result_fl.getVisibility() == View.GONE) {
                search_result_fl.setVisibility(View.VISIBLE);
            }
            // The overlay stays visible either way; it shows the list when anything matched and
            // the no-result text otherwise.
            if (result_data.size() > 0) {
                search_result_rv.setVisibility(View.VISIBLE);
                search_noresult_tv.setVisibility(View.GONE);
                // Re-attaches the adapter on every search that has hits, then hands it the new
                // result list.
                search_result_rv.setAdapter(sendModeRvAdapter);
                sendModeRvAdapter.setData(result_data);
            } else {
                search_noresult_tv.setVisibility(View.VISIBLE);
                search_result_rv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput();
    }

    private void initTab() {
        content_vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup vp_tab, int currentItemPosition) {
                // Clears the old tab views first, so each call rebuilds the strip from model_tabs
                // instead of appending a second set of tabs.
                vp_tab.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(_mActivity);
                // One tab view per category, in list order, so tab i lines up with pager page i.
                for (int i = 0; i < model_tabs.size(); i++) {
                    View tabView = inflater.inflate(R.layout.brand_page_vp_tab, vp_tab, false);
                    TextView titleTv = tabView.findViewById(R.id.tab_title);
                    titleTv.setText(model_tabs.get(i).getName());
                    vp_tab.addView(tabView);
                }
            }
        });
    }

    private void getAllModel(int category_id, int user_id) {
        final String CACHE_TAG = "send_model_tab_cache";
        // FIRST_CACHE_THEN_REQUEST reports the cached list through onCacheSuccess and then the
        // network list through onSuccess, so the tabs can be built twice in a row; the cache key
        // is a fixed string that does not include the parameters.
        OkGo.<GankResponse<List<ModelCategoryBean>>>get("https://api.brandhub.example/" + ALL_MODEL)
                .params("category", category_id)
                .params("user_id", user_id)
                .cacheKey(CACHE_TAG + "brand_tab")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN).execute(new NewsCallback<GankResponse<List<ModelCategoryBean>>>() {
            @Override
            public void onSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                // Inserts a pseudo-category with id -1 at the front for followed brands; the pager
                // adapter never reads that id, because page 0 always builds the followed list.
                ModelCategoryBean modelCategoryBean = new ModelCategoryBean(-1, "关注的");
                model_tabs = response.body().data;
                model_tabs.add(0, modelCategoryBean);
                // Order matters: the adapter gets its pages, initTab installs the tab factory, and
                // only then is the strip bound to the pager.
                brandPagerFragmentAdapter.setData(model_tabs);
                initTab();
                content_vp_tab.setViewPager(content_vp);
            }

            @Override
            public void onCacheSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                super.onCacheSuccess(response);
                // Cached data takes the same path as a network response, including the inserted
                // followed tab.
                onSuccess(response);
            }

            @Override
            public void onError(Response<GankResponse<List<ModelCategoryBean>>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Pager adapter over model_tabs: page 0 is the followed-brands list and page n is the list for
     * the category at index n.
     */
    class BrandPagerFragmentAdapter extends FragmentPagerAdapter {
        private List<ModelCategoryBean> mData = new ArrayList<>();

        public void setData(List<ModelCategoryBean> data) {
            // Keeps the caller's list itself rather than a copy, so mData and model_tabs are the
            // same list.
            mData = data;
            notifyDataSetChanged();
        }

        public BrandPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each page is created once and then reused.
            if (position == 0) {
                return BrandFragmentFocusListItem.newInstance();
            }
            return BrandFragmentListItem.newInstance(mData.get(position).getId());
        }

        @Override
        public int getCount() {
            // Zero until setData runs, so the pager shows no pages before the first response.
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mData.get(position).getName();
        }
    }
}
