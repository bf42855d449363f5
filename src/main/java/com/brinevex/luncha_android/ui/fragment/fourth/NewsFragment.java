/*
 * Hosts the news category tabs: the category list is fetched (cached copy first, then network) and
 * passed to a FragmentPagerAdapter. Each page is a NewsContentFragment, or a SevenNewsFragment for
 * the tab named "7x24", and a PagerIndicator shows one TextView tab per category. The tab list is
 * a field that outlives the view, so a recreated view reuses it without fetching, and
 * onSupportVisible fetches again while it is still empty. A NewsContentFragment stores itself in
 * supportFragment when an item is opened, and refreshCommentNum forwards comment counts to that
 * page.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsTabBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsTabRootBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 新闻主页Tab分类：
 * 加载fragment通过pagerAdapter
 */

public class NewsFragment extends SupportFragment {
    private final String TAG = "NewsFragment";
    public ViewPager vp_content;
    private PagerIndicator vp_tab;
    private NewsPagerFragmentAdapter newsPagerFragmentAdapter;
    private final String NEWS_TYPE_TUL = "news/category";
    /**
     * An empty list means categories are not loaded yet; onCreateView and onSupportVisible both
     * decide whether to fetch by checking its size.
     */
    public List<NewsTabBean> tabs = new ArrayList<>();
    private boolean initCache = false;
    /**
     * Set by a child page just before it opens a detail view; refreshCommentNum forwards to it.
     */
    public SupportFragment supportFragment;

    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initView(view);

        // 加载数据
        if (tabs.size() == 0){
            getNewsCategory();
        } else {
            // Same order as in onSuccess: give the adapter its data, set the tab factory, then
            // bind the indicator to the pager.
            newsPagerFragmentAdapter.setDatas(tabs);
            initTab();
            vp_tab.setViewPager(vp_content);
        }
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    // 切换到前台时，若无分类数据则重新加载
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // 初始化数据
        if (tabs.size() == 0){
            // Covers a first fetch that failed, since onError leaves tabs empty.
            getNewsCategory();
        }
    }

    private void initTab() {
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                // Clearing first keeps repeated calls from duplicating tabs; one tab is added per
                // category, matching the adapter's getCount.
                parent.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                for (int index = 0; index < tabs.size(); index++) {
                    TextView tab = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, parent, false);
                    tab.setText(tabs.get(index).getName());
                    parent.addView(tab);
                }
            }
        });
    }

    /**
     * 设置评论数
     * @param commentNum
     */
    public void refreshCommentNum(int commentNum) {
        // 更新评论数量
        if (supportFragment != null ){
            // Only the two known page types receive the count; any other stored fragment is
            // ignored.
            if (supportFragment instanceof NewsContentFragment){
                ((NewsContentFragment)supportFragment).refreshCommentNum(commentNum);
            }else if(supportFragment instanceof SevenNewsFragment){
                ((SevenNewsFragment)supportFragment).refreshCommentNum(commentNum);
            }
        }
    }

    /**
     * 新闻分类
     *
     */
    private void getNewsCategory() {
        OkGo.<GankResponse<List<NewsTabBean>>>get("https://api.newsapp.example/"+NEWS_TYPE_TUL)
                .cacheKey("NewsFragment")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<NewsTabBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<NewsTabBean>>> response) {
                        android.util.Log.i(TAG,">onSuccess>new_category:code:"+response.body().code+">data:"+response.body().data.size()+">msg:"+response.body().msg);
                        // The reply's list becomes the shared tabs field, which later recreated
                        // views reuse.
                        tabs = response.body().data;

                        // 赋值数据
                        newsPagerFragmentAdapter.setDatas(tabs);

                        // 加载tab
                        initTab();

                        // 初始化vp
                        vp_tab.setViewPager(vp_content);
                    }
                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<NewsTabBean>>> response) {
                        super.onCacheSuccess(response);
                        // 本地缓存也需要处理,只在第一次初始化调用
                        android.util.Log.i(TAG,">onCacheSuccess>new_category:"+String.valueOf(response.body()));
                        // Cached categories are applied only on the first cache hit; after that
                        // only network replies rebuild the tabs.
                        if (!initCache){
                            // 缓存成功一次
                            onSuccess(response);
                            initCache = true;
                        }
                    }
                    @Override
                    public void onError(Response<GankResponse<List<NewsTabBean>>> response) {
                        // Nothing is shown on failure; tabs stays empty, so the next
                        // onSupportVisible tries again.
                        super.onError(response);
                    }
                });
    }

    /**
     * Parses a JSON string with Gson into a NewsTabRootBean and returns its data list.
     */
    private List<NewsTabBean> getNewsTabs(String tabString){
        Gson gson = new Gson();
        NewsTabRootBean newsTabRootBean = gson.fromJson(tabString, NewsTabRootBean.class);
        List<NewsTabBean> tabs = newsTabRootBean.getData();
        return tabs;
    }


    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        vp_content = view.findViewById(R.id.vp_fragment_news);
        vp_tab = view.findViewById(R.id.news_tab_fragment_tab);
        // Keeps up to five pages on each side of the current one alive, so their lists are not
        // reloaded when swiping between nearby tabs.
        vp_content.setOffscreenPageLimit(5);
        // Using the child fragment manager nests the pages in this fragment, which is why a page's
        // getParentFragment returns this NewsFragment.
        newsPagerFragmentAdapter = new NewsPagerFragmentAdapter(getChildFragmentManager());
        vp_content.setAdapter(newsPagerFragmentAdapter);
    }

    class NewsPagerFragmentAdapter extends FragmentPagerAdapter {
        private List<NewsTabBean> datas = new ArrayList<>();
        public void setDatas(List<NewsTabBean> datas) {
            // Keeps the caller's list reference, not a copy, then asks the ViewPager to refresh
            // its pages.
            this.datas = datas;
            notifyDataSetChanged();
        }

        public NewsPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is only called when the FragmentManager has no fragment for this position
            // yet, so an existing page keeps the category id it was created with. The "7x24" tab
            // is the flash list.
            if ("7x24".equals(datas.get(position).getName())) {
                return SevenNewsFragment.newInstance(String.valueOf(datas.get(position).getId()));
            }
            return NewsContentFragment.newInstance(datas.get(position).getId());
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id to find an existing page fragment, so the id
            // follows the category: a category with id 12 gets the hash of "12" at any position.
            return String.valueOf(datas.get(position).getId()).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed on notifyDataSetChanged, so the pager re-resolves each
            // position and picks up a new category list; pages whose item id is unchanged are
            // reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas.get(position).getName();
        }
    }
}
