/*
 * Shows coin categories as pager pages under a tab strip, with a "自选" page placed first.
 * onCreateView wires CoinTypeAdapter to the ViewPager, then either reuses the held list or fetches
 * one through OkGo with cache-then-network delivery. Each applied response gets a "自选" entry
 * inserted at index 0 before it goes to the adapter. Tab labels then come from each entry's
 * symbol, and the indicator is bound last. selectTab lets a caller switch pages by symbol once the
 * list is loaded, and becoming invisible with no list retries the request.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.CoinType;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class CoinTypeFragment extends SupportFragment {
    private final String TAG ="CoinTypeFragment";
    private static final String COIN_TYPE = "get_coin_nav";
    private PagerIndicator vp_tab;
    public  ViewPager viewPager;
    private CoinTypeAdapter coinTypeAdapter;
    /**
     * Set once the first cached response is applied; afterwards only network responses change the
     * pages.
     */
    private boolean initCoinType =false;
    private List<CoinType> coinTypeList;
    public static CoinTypeFragment newInstance() {

        Bundle args = new Bundle();

        CoinTypeFragment searchFragment = new CoinTypeFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cointype, container, false);
        initView(view);
        // A held list means the fragment instance outlived its view, so its pages and tabs are
        // rebuilt without a request.
        if (coinTypeList==null ) {
            getCoinType();
        } else {
            coinTypeAdapter.setDatas(coinTypeList);
            initTab();
            vp_tab.setViewPager(viewPager);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    private void initView(View view) {
        vp_tab = view.findViewById(R.id.xtl_fragment_second_tab);
        viewPager = view.findViewById(R.id.vp_fragment_second_tab);
        coinTypeAdapter = new CoinTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(coinTypeAdapter);
    }

    private void initTab() {
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                //可抽出来固定标签
                parent.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                // Reads coinTypeList at call time, after removeAllViews, so repeated deliveries
                // replace the tabs instead of adding to them.
                for (int i = 0; i < coinTypeList.size(); i++) {
                    TextView tab = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, parent, false);
                    tab.setText(coinTypeList.get(i).getSymbol());
                    parent.addView(tab);
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG,">>>>可见>>onSupportVisible");
    }


    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG,">>>>不可见>>onSupportInvisible");
        // Retries loading when the fragment is hidden with a null or empty list. If initCoinType
        // is already true, only the network reply updates the pages on such a retry.
        if (coinTypeList==null || coinTypeList.size()==0) {
            getCoinType();
        }
    }


    private void getCoinType() {
        // The cache key works out to "CoinTypeFragmentCOIN_TYPE". Cached data goes to
        // onCacheSuccess first, then the network reply goes to onSuccess.
        OkGo.<GankResponse<List<CoinType>>>get("https://api.example/index/" + COIN_TYPE)
                .cacheKey(TAG  + "COIN_TYPE")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<CoinType>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<CoinType>>> response) {
                        coinTypeList = response.body().data;
                        if (coinTypeList != null) {
                            // Only the symbol is set, since getItem builds page 0 from the
                            // literal. For example, a server list [A, B] becomes ["自选", A, B],
                            // giving three pages and three tabs.
                            CoinType firstCoinType =new CoinType();
                            firstCoinType.setSymbol("自选");
                            coinTypeList.add(0,firstCoinType);
                            coinTypeAdapter.setDatas(coinTypeList);
                            initTab();
                            vp_tab.setViewPager(viewPager);
                        }
                    }
                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<CoinType>>> response) {
                        if (!initCoinType) {
                            onSuccess(response);
                            initCoinType = true;
                        }
                    }
                });
    }

    /**
     * Needs a loaded coinTypeList and a non-null name. No match leaves the page unchanged, and
     * with duplicate symbols the last match wins because the loop does not stop.
     */
    public void  selectTab(String name){
        //找到标签位置
        for (int i =0;i<coinTypeList.size();i++){
            if (name.equals(coinTypeList.get(i).getSymbol())){
                viewPager.setCurrentItem(i);
            }
        }

    }

    class CoinTypeAdapter extends FragmentStatePagerAdapter {
        private List<CoinType> datas = new ArrayList<>();

        public CoinTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Takes the list with "自选" already at index 0, so positions here line up with the tab
         * labels.
         */
        public void setDatas(List<CoinType> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is built from the "自选" literal whatever datas.get(0) holds; every other page
            // is built from its entry's symbol.
            return position == 0 ? CointypeChildFragment.newInstance("自选") : CointypeChildFragment.newInstance(datas.get(position).getSymbol());
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas.get(position).getSymbol();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            //不执行父类的restoreState方法
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //防止被销毁
        }

   }
}
