/*
 * Shows the forum tab: a search bar, a post button, a banner carousel and a tab strip over a
 * ViewPager with one page per forum category. The banner and category lists come from OkGo GET
 * requests that answer first from cache and then from the network. Each callback writes into the
 * shared fields top_banner_data, model_tabs and fragmentList, then rebinds the banner or pager
 * adapter. The pager adapter must exist before getAllModel answers, so onSupportVisible creates it
 * just before that request. Page 0 is a followed-forums tab, so each category page sits one
 * position after its fragmentList index.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ThirdBanner.BannerLayout;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AdvertListBean;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.third.adapter.ThirdTabABannerAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelCategoryBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class ThirdTabFragment extends BaseMainFragment  {

    private TextView search_et;
    private ImageButton post_bbs_bt;
    private RelativeLayout search_rl;
    public ViewPager content_vp;
    private SmartRefreshLayout refreshLayout;
    private PagerIndicator vp_tab;
    private BannerLayout top_banner;

    private String TAG = "ThirdTabFragment";
    /**
     * Paths relative to the API base URL, which each request prepends: TOP_BANNER_URL feeds the
     * banner and ALL_MODEL feeds the category tabs.
     */
    private String TOP_BANNER_URL = "forum/hot_topic";
    private String FOCUS_MODEL_URL = "forum/follow_forum";
    private String ALL_MODEL = "forum/forum";

    private ThirdTabABannerAdapter thirdTabABannerAdapter;

    private List<AdvertListBean> top_banner_data;
    private List<ModelCategoryBean> model_tabs;

    private ModelPagerFragmentAdapter modelPagerFragmentAdapter;
    /**
     * Target of refreshAtentionState; nothing is forwarded while it is null.
     */
    public ThirdTabOtherModelFragment thirdTabOtherModelFragment;
    /**
     * Cache key prefix for the banner request (CACHE_TAG plus "_top"); the category request uses
     * its own fixed key.
     */
    private final String CACHE_TAG = "ThirdTabFragment_cache";
    /**
     * Set once the first cached response has been applied, so each fragment instance renders
     * cached data at most once; later cache hits are ignored and only network responses update the
     * UI.
     */
    private boolean isCache_top = false;
    private boolean isCache_tab = false;
    public ThirdTabFragment() {
    }

    public static ThirdTabFragment newInstance() {

        Bundle args = new Bundle();
        ThirdTabFragment fragment = new ThirdTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab, container, false);
        initView(view);
        // The banner adapter outlives the view. On the first view creation it is built and the
        // banner is fetched; a recreated view only reattaches it to the new BannerLayout, and only
        // if banner data has already arrived.
        if (null == thirdTabABannerAdapter) {
            thirdTabABannerAdapter = new ThirdTabABannerAdapter(getContext());
            thirdTabABannerAdapter.setOnItemClickListener(new ThirdTabABannerAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int postion, int clickType) {
                    switch (clickType) {
                        case 1:
                            break;
                        case 2:
                            // Only clickType 2 opens a page. The item's url model picks the
                            // target: "topic" opens the comment detail and "article" opens the web
                            // news view, both by the item's id. Any other model does nothing.
                            String content_url = top_banner_data.get(postion).getUrl().getModel();
                            if(content_url.equals("topic")) {
                                ((MainFragment) getParentFragment()).startBrotherFragment(BrandCommentDetailFragment.newInstance(top_banner_data.get(postion).getUrl().getId()));
                            }else if(content_url.equals("article")) {
                                ((MainFragment) getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(top_banner_data.get(postion).getUrl().getId(),(false)));
                            }
                            break;
                    }
                }
            });
            getTopBanner(5);
        } else if (null != top_banner_data) {
            top_banner.setAdapter(thirdTabABannerAdapter);
        }
        // Runs after initView because it wires listeners onto the views found there.
        initData();
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //虽然懒加载了，万一都是空的呢
        if(null==model_tabs){
            modelPagerFragmentAdapter = new ModelPagerFragmentAdapter(getChildFragmentManager());
            getAllModel(0,MainActivity.USER_ID);
            getTopBanner(5);
        }

        // Autoplay runs only while the tab is visible; onSupportInvisible turns it off again.
        if(null!= top_banner) {
            top_banner.setFocusable(true);
            top_banner.setFocusableInTouchMode(true);
            top_banner.setAutoPlaying(true);
        }
    }

    private void initView(View view) {
        search_et = (TextView) view.findViewById(R.id.third_tab_search_tv);
        post_bbs_bt = (ImageButton) view.findViewById(R.id.ib_post_fragment_third_tab);
        search_rl = (RelativeLayout) view.findViewById(R.id.third_tab_search_rl);
        vp_tab = (PagerIndicator) view.findViewById(R.id.third_tab_fragment_tab);
        top_banner = (BannerLayout) view.findViewById(R.id.third_tab_banner);
        // The banner starts idle and unfocusable; onSupportVisible enables it.
        top_banner.setFocusable(false);
        top_banner.setFocusableInTouchMode(false);
        top_banner.setAutoPlaying(false);
        content_vp = (ViewPager) view.findViewById(R.id.third_tab_content_vp);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.third_tab_refresh_sf);
        refreshLayout.setNoMoreData(true);//不能下拉加载更多
        // Keeps up to four pages on each side alive, so switching between nearby categories
        // doesn't recreate their fragments.
        content_vp.setOffscreenPageLimit(4);
        DensityUtil.setPingFangRegular(search_et,getContext());
    }

    private void initData() {
        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).startBrotherFragment(SearchFragment.newInstance(1));
            }
        });

        post_bbs_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(PostingFragment.newInstance(-1, null));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull to refresh only refetches the banner, not the categories. finishRefresh
                // runs at once, without waiting for the response.
                getTopBanner(5);
                refreshLayout.finishRefresh();
            }
        });

    }

    private void initTab(){
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {

            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                // Rebuilds the tab views from scratch each time, with one TextView per model_tabs
                // entry, including the followed entry at index 0, so tab i matches pager page i.
                parent.removeAllViews();
                final LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                for (int i = 0; i < model_tabs.size(); i++) {
                    final TextView textView = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, parent, false);
                    textView.setText(model_tabs.get(i).getName());
                    parent.addView(textView);
                }
            }

        });
    }


    /**
     * num sets how many banner items to request; every call in this class passes 5.
     */
    private void getTopBanner( int num) {

        // FIRST_CACHE_THEN_REQUEST hands any cached body to onCacheSuccess and then sends the
        // network request. Its result reaches onSuccess and rebinds the banner a second time.
        OkGo.<GankResponse<List<AdvertListBean>>>get("https://api.forum-app.example/"+ TOP_BANNER_URL)//
                .cacheKey(CACHE_TAG+"_top")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("num",num)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<AdvertListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<AdvertListBean>>> response) {
                        Log.i(TAG, ">getTopBanner>>onSuccess:" + response.body());
                        top_banner_data = response.body().data;
                        thirdTabABannerAdapter.setData(top_banner_data);
                        top_banner.setAdapter(thirdTabABannerAdapter);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<AdvertListBean>>> response) {
                        super.onCacheSuccess(response);
                        if(!isCache_top){
                            // Reuses the network path so cached and live data render the same way.
                            this.onSuccess(response);
                            Log.i(TAG, ">getTopBanner>>onCacheSuccess:" + response.body().data.size());
                            isCache_top=true;
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<List<AdvertListBean>>> response) {
                        super.onError(response);
                    }
                });

    }

    private void getFocusModel(int user_id) {
        OkGo.<String>get("https://api.forum-app.example/" + FOCUS_MODEL_URL)
                .params("user_id",user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">getFocusModel>>onSuccess:" + response.body());
                    }
                });
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Stops autoplay and focus while hidden, matching the initial state set in initView.
        top_banner.setFocusable(false);
        top_banner.setFocusableInTouchMode(false);
        top_banner.setAutoPlaying(false);
    }

    private void getAllModel(int parent_id, int user_id) {

        OkGo.<GankResponse<List<ModelCategoryBean>>>get("https://api.forum-app.example/" + ALL_MODEL)
                .cacheKey("send_model_tab_cache")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("parent_id",parent_id)
                .params("user_id",user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelCategoryBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        Log.i(TAG, ">getAllModel>>onSuccess:" + response.body());
                        // Binds the adapter created in onSupportVisible; on the later network pass
                        // it is the same instance.
                        content_vp.setAdapter(modelPagerFragmentAdapter);
                        // Followed-forums tab with id -1. When the list is non-null it is inserted
                        // at index 0 after the fragments are built, so model_tabs ends up one
                        // entry longer than fragmentList.
                        ModelCategoryBean modelCategoryBean = new ModelCategoryBean(-1,"关注的");
                        model_tabs= response.body().data;
                        if(model_tabs!=null){
                            //填充当前分类的所有子版块对应的Fragment
                            // Fragments made by an earlier (cached) pass are kept: the pager
                            // goes on showing those for their positions.
                            for(int i=fragmentList.size();i<model_tabs.size();i++){
                                // Example: a cached pass with 5 categories leaves fragmentList at
                                // size 5; if the network then returns 7, only indexes 5 and 6 get
                                // new fragments.
                                ThirdTabOtherModelFragment thirdTabOtherModelFragment = ThirdTabOtherModelFragment.newInstance(model_tabs.get(i).getId());
                                fragmentList.add(thirdTabOtherModelFragment);
                            }
                        }

                        // A null list stops here, before anything is bound or inserted; model_tabs
                        // stays null, so onSupportVisible requests again.
                        if(model_tabs==null){
                            return;
                        }
                        // Inserts into the list object taken from the response body itself.
                        model_tabs.add(0,modelCategoryBean);
                        modelPagerFragmentAdapter.setData(model_tabs,fragmentList);
                        initTab();
                        vp_tab.setViewPager(content_vp);
                        //如果没登录就去第二个
                        if(MainActivity.USER_ID==0){
                            content_vp.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, ">getAllModel>>onCacheSuccess:" + (response.body().data == null ? null : response.body().data.size()));
                        if(!isCache_tab){
                            this.onSuccess(response);
                            isCache_tab=true;
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Holds one fragment per real category; pager page p uses index p-1. getAllModel fills it and
     * instantiateItem corrects its entries.
     */
    public List<ThirdTabOtherModelFragment> fragmentList = new ArrayList<>();

    class ModelPagerFragmentAdapter extends FragmentPagerAdapter {
        private List<ModelCategoryBean> mData = new ArrayList<>();
        private List<ThirdTabOtherModelFragment> thirdTabOtherModelFragments = new ArrayList<>();


        public ModelPagerFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Stores both list references as given and notifies the pager; getCount then reports the
         * tab count including the followed tab.
         */
        public void setData(List<ModelCategoryBean> mData,List<ThirdTabOtherModelFragment> thirdTabOtherModelFragments) {
            this.mData = mData;
            this.thirdTabOtherModelFragments = thirdTabOtherModelFragments;
            Log.i(TAG, "add Fragment,fragmentlist=" + this.thirdTabOtherModelFragments.size());
            notifyDataSetChanged();
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Page 0 gets a new followed-forums fragment; page p from 1 up maps to
            // fragmentList[p-1]. FragmentPagerAdapter calls this only when its FragmentManager
            // holds no fragment for the position.
            if(position==0){
                //添加关注的版块碎片
                 fragment = ThirdTabFocusModelFragment.newInstance();
            }else{
                Log.i(TAG, "add Fragment,fragmentlist2=" + thirdTabOtherModelFragments.size());
                fragment = fragmentList.get(position-1);
            }

            return fragment;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the FragmentManager already holds for this
            // position. Writing that item back keeps fragmentList pointing at the fragment
            // actually shown, for example after the view is recreated.
            Object item = super.instantiateItem(container, position);
            if(position>0 && item instanceof ThirdTabOtherModelFragment && fragmentList.size()>position-1){
                fragmentList.set(position-1, (ThirdTabOtherModelFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // mData includes the followed tab, so N categories give N+1 pages.
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mData.get(position).getName();
        }
    }

    /**
     * Forwards the follow state only to the thirdTabOtherModelFragment field; the fragments in
     * fragmentList are not touched.
     */
    public void refreshAtentionState(int isfollow){
        if(null!=thirdTabOtherModelFragment)
            thirdTabOtherModelFragment.refreshAtentionState(isfollow);
    }

    /**
     * pid is a pager position, so fragmentList is read at pid-1 and model_tabs at pid, offset by
     * the followed tab at 0. Example: pid 2 reloads fragmentList[1] with the id of model_tabs[2],
     * the second real category. A pid of 0 or below does nothing.
     */
    public void refreshCancelAtentio(int pid){
        if(null!=fragmentList && pid>0 && fragmentList.size()>pid-1)
            fragmentList.get(pid-1).getModelList(model_tabs.get(pid).getId(),MainActivity.USER_ID);
    }


}
