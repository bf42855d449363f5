/*
 * Shows exchange categories as swipeable pages under a tab strip. onCreateView inflates the layout
 * and wires the ViewPager to BourseTypeAdapter. If no category list is held yet, it is loaded
 * through OkGo; otherwise the held list is reused, so a recreated view needs no new request. Each
 * list that is received, whether cached or from the network, goes into the adapter, the tab views
 * are rebuilt from each entry's name, and the indicator is bound to the pager, in that order. Each
 * page is a BourseChildFragment built from its entry's remark.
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
import com.brinevex.luncha_android.ui.fragment.second.dataBean.BourseTypeBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BourseFragment extends SupportFragment {
    private final String TAG ="BourseFragment";
    private static final String BOURSE_TYPE = "get_exchanger_nav";

    private PagerIndicator vp_tab;
    private ViewPager viewPager;
    private BourseTypeAdapter bourseTypeAdapter;
   
    private List<BourseTypeBean> bourseTypeBeanList;
    /**
     * Set once the first cached response is applied, so later cache hits on this fragment instance
     * are skipped, while network responses still replace the list.
     */
    private boolean initBourseType =false;

    public static BourseFragment newInstance() {

        Bundle args = new Bundle();

        BourseFragment searchFragment = new BourseFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bourse, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        vp_tab = view.findViewById(R.id.xtl_fragment_bourse_child);
        viewPager = view.findViewById(R.id.vp_fragment_bourse_child);
        bourseTypeAdapter = new BourseTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(bourseTypeAdapter);

        // The list lives on the fragment object, so it outlives the view; a rebuilt view reruns
        // the same three steps as onSuccess with the held list.
        if (bourseTypeBeanList==null) {
            getBourseType();
        } else {
            bourseTypeAdapter.setDatas(bourseTypeBeanList);
            initTab();
            vp_tab.setViewPager(viewPager);
        }
    }

    private void initTab() {
        // The factory empties parent before adding tabs, so a second delivery (cache, then
        // network) does not stack duplicates. It reads bourseTypeBeanList at call time, so the
        // list must be non-null then.
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                //可抽出来固定标签
                parent.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                for (int i = 0; i < bourseTypeBeanList.size(); i++) {
                    TextView tab = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, parent, false);
                    tab.setText(bourseTypeBeanList.get(i).getName());
                    parent.addView(tab);
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG,">>可见>>>onSupportVisible");

    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG,">>不可见>>>onSupportInvisible");
    }

    private void getBourseType(){
        // FIRST_CACHE_THEN_REQUEST first hands any cached body under key
        // "BourseFragmentBOURSE_TYPE" to onCacheSuccess, then fetches from the network into
        // onSuccess, so the pages and tabs may be built twice.
        OkGo.<GankResponse<List<BourseTypeBean>>>get("https://api.example/index/" + BOURSE_TYPE)
                .cacheKey(TAG  + "BOURSE_TYPE")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<List<BourseTypeBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<BourseTypeBean>>> response) {
                        bourseTypeBeanList = response.body().data;
                        // The field is overwritten even when data is null, so the pager keeps its
                        // old pages, but a later initView will request again.
                        if (bourseTypeBeanList != null) {
                            bourseTypeAdapter.setDatas(bourseTypeBeanList);
                            initTab();
                            vp_tab.setViewPager(viewPager);
                        }
                    }
                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<BourseTypeBean>>> response) {
                        if (!initBourseType) {
                            onSuccess(response);
                            initBourseType =true;
                        }
                    }
                });
    }

    class BourseTypeAdapter extends FragmentStatePagerAdapter {
        private List<BourseTypeBean> datas = new ArrayList<>();
        public BourseTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Swaps the list reference and notifies, so the pager asks for getCount and its pages
         * again.
         */
        public void setDatas(List<BourseTypeBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its entry's remark at the same index as its tab.
            return BourseChildFragment.newInstance(datas.get(position).getRemark());
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas.get(position).getName();
        }

        /**
         * Skipping the parent means saved page fragments are not brought back after recreation, so
         * pages come from getItem again.
         */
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
