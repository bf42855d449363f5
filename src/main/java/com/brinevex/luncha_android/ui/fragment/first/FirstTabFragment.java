/*
 * Builds the home screen: a ViewPager whose pages come from the shared tabs list, an indicator
 * built from the same list, and a leaf counter button. onCreateView seeds tabs with the fixed
 * first entry, attaches the adapter, then calls getTabs and getGoldState. getTabs replaces every
 * tab after the first with fetched keywords and rebuilds the pager. getGoldState stores goldBean
 * and the time it arrived, so the button's click check can estimate the current server time. The
 * refresh methods pass praise and comment changes to the first page or to
 * firstChildNoHeadFragment.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GetGoldBackBean;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.SearchBean;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：第0页为最新帖子（FirstChildFragment，带轮播图），其后每个热门关键词一页（FirstChildNoHeadFragment）
 */
public class FirstTabFragment extends BaseMainFragment {
    private final String TAG = "FirstTabFragment";
    private final String TAB_URL = "search/index";//热门关键词
    private final String GOLD_STATE_URL = "users/gold_state";//叶子、签到状态
    private final String RECEIVE_GOLD_URL = "users/receive_gold";//领取叶子
    private PagerIndicator vp_tab;
    private ViewPager content_vp;
    private TextView tv_gold;
    private List<String> tabs = new ArrayList<>();
    private HomePagerAdapter homePagerAdapter;
    private GoldBean goldBean;
    /**
     * Paired with server_timestamp. elapsedRealtime counts from boot and isn't moved by device
     * clock changes, so the seconds since the fetch can be added to the server's time.
     */
    private long goldFetchElapsed;//获取叶子状态时的开机时长（毫秒）
    /**
     * Makes the cached keyword list apply once per fragment instance; later cache hits, as when
     * the view is rebuilt, are ignored.
     */
    private boolean isCache_tab = false;
    /**
     * Not assigned in this class; while null, refreshSubNoHead and refreshCommentNum do nothing.
     */
    public FirstChildNoHeadFragment firstChildNoHeadFragment;

    public static FirstTabFragment newInstance() {
        Bundle args = new Bundle();
        FirstTabFragment fragment = new FirstTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_tab, container, false);
        vp_tab = view.findViewById(R.id.first_tab_fragment_tab);
        content_vp = view.findViewById(R.id.first_tab_content_vp);
        tv_gold = view.findViewById(R.id.first_tab_gold_tv);
        view.findViewById(R.id.first_tab_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).startBrotherFragment(SearchFragment.newInstance(1));
            }
        });
        tv_gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claims only when status is 1 and the estimated server time has reached
                // gold_receive_time. Example: server_timestamp 1000 and receive time 1300. At 200
                // s after the fetch the estimate is 1200 and nothing happens; at 300 s it is 1300
                // and receiveGold runs.
                if (goldBean != null && goldBean.getGold_receive_status() == 1 && goldBean.getServer_timestamp() + (SystemClock.elapsedRealtime() - goldFetchElapsed) / 1000 >= goldBean.getGold_receive_time()) {
                    receiveGold(MainActivity.USER_ID);
                }
            }
        });
        // tabs outlives the view, so a rebuilt view doesn't add the first entry twice, and
        // keywords already loaded stay.
        if (tabs.size() == 0) {
            tabs.add("最新");
        }
        homePagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        content_vp.setAdapter(homePagerAdapter);
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                // Clears first so each rebuild shows exactly one tab view per entry in tabs.
                parent.removeAllViews();
                for (int i = 0; i < tabs.size(); i++) {
                    TextView textView = (TextView) LayoutInflater.from(_mActivity).inflate(R.layout.home_page_vp_tab, parent, false);
                    textView.setText(tabs.get(i));
                    parent.addView(textView);
                }
            }
        });
        vp_tab.setViewPager(content_vp);
        getTabs(MainActivity.USER_ID);
        getGoldState();
        return view;
    }

    private void getTabs(int user_id) {
        // With FIRST_CACHE_THEN_REQUEST, OkGo reports a stored response through onCacheSuccess and
        // then the network result through onSuccess, so the tabs can change twice in one call.
        OkGo.<GankResponse<List<SearchBean>>>get("https://api.app.example/" + TAB_URL)
                .cacheKey(TAG + TAB_URL)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<SearchBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<SearchBean>>> response) {
                        List<SearchBean> keywords = response.body().data;
                        // A missing list leaves the current tabs as they are.
                        if (keywords == null || content_vp == null) {
                            return;
                        }
                        List<String> newTabs = new ArrayList<>();
                        // Keeps the fixed first tab and adds the keywords after it: keywords [a,
                        // b] give [first, a, b].
                        newTabs.add(tabs.get(0));
                        for (SearchBean bean : keywords) {
                            newTabs.add(bean.getKeyword());
                        }
                        // An identical list, such as a network reply matching the cache, leaves
                        // the pager and its pages untouched.
                        if (newTabs.equals(tabs)) {
                            return;
                        }
                        tabs.clear();
                        tabs.addAll(newTabs);
                        // Keyword pages report POSITION_NONE, so the pager drops them and builds
                        // pages for the new list; the first page is kept.
                        homePagerAdapter.notifyDataSetChanged();
                        vp_tab.setViewPager(content_vp);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<SearchBean>>> response) {
                        super.onCacheSuccess(response);
                        // Cached data goes through the same onSuccess path; the flag is set after
                        // it, so only the first cached reply is used.
                        if (!isCache_tab) {
                            onSuccess(response);
                            isCache_tab = true;
                        }
                    }
                });
    }

    /**
     * 获取叶子与签到状态：今天未签到时弹出连续登录奖励，能领取时显示领取按钮
     */
    public void getGoldState() {
        // A user id of 0 clears the stored state and hides the button without making a request.
        if (MainActivity.USER_ID == 0) {
            goldBean = null;
            if (tv_gold != null) {
                tv_gold.setVisibility(View.GONE);
            }
            return;
        }
        OkGo.<GankResponse<GoldBean>>get("https://api.app.example/" + GOLD_STATE_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<GoldBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<GoldBean>> response) {
                        // Recorded on arrival so the click check measures time from the moment
                        // server_timestamp was current.
                        goldFetchElapsed = SystemClock.elapsedRealtime();
                        goldBean = response.body().data;
                        if (goldBean == null || tv_gold == null) {
                            return;
                        }
                        tv_gold.setVisibility(View.VISIBLE);
                        // Any status other than 1 shows the leaf total. Status 1 shows the claim
                        // amount once server time has reached the receive time, and a countdown
                        // before that.
                        if (goldBean.getGold_receive_status() != 1) {
                            tv_gold.setText("叶子 " + (int) goldBean.getGold());
                        } else if (goldBean.getServer_timestamp() >= goldBean.getGold_receive_time()) {
                            tv_gold.setText("领取+" + (int) goldBean.getGold_receive_num());
                        } else {
                            // Rounds up to whole minutes: 300 s left gives (300 + 59) / 60 = 5,
                            // 301 s gives 6 and 1 s gives 1. The int casts drop fractions, so 2.7
                            // shows as 2.
                            long minutes = (goldBean.getGold_receive_time() - goldBean.getServer_timestamp() + 59) / 60;
                            tv_gold.setText(minutes + "分钟后可领+" + (int) goldBean.getGold_receive_num());
                        }
                        // The activity check covers a reply that arrives after the fragment has
                        // left its activity.
                        if (goldBean.getSign_today() == 0 && getActivity() != null) {
                            ((MainActivity) getActivity()).setLoginRewardData(goldBean.getLogin_series());
                        }
                    }
                });
    }

    private void receiveGold(int user_id) {
        // On success the state is fetched again, so the button moves from the claim label to the
        // new total or countdown.
        OkGo.<GankResponse<GetGoldBackBean>>post("https://api.app.example/" + RECEIVE_GOLD_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<GetGoldBackBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<GetGoldBackBean>> response) {
                        Toast.makeText(_mActivity, "领取成功", Toast.LENGTH_SHORT).show();
                        getGoldState();
                    }

                    @Override
                    public void onError(Response<GankResponse<GetGoldBackBean>> response) {
                        super.onError(response);
                        // Uses the server's msg when the error reply has one, otherwise a generic
                        // failure text.
                        String msg = response.body() != null && response.body().msg != null ? response.body().msg : "领取失败";
                        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //详情页改动后回写“最新”列表（MainFragment.fromType 1）
    public void refreshChildPraise(int isPraise, int praise) {
        // Looks the page up among child fragments; if it isn't attached, the change is dropped.
        if (findChildFragment(FirstChildFragment.class) != null) {
            findChildFragment(FirstChildFragment.class).refreshPraise(isPraise, praise);
        }
    }

    public void refreshChildCommenNum(int commentNum) {
        if (findChildFragment(FirstChildFragment.class) != null) {
            findChildFragment(FirstChildFragment.class).refreshCommentNum(commentNum);
        }
    }

    //回写关键词列表（MainFragment.fromType 4），即最后打开详情的那一页
    public void refreshSubNoHead(int isPraise, int praise) {
        if (firstChildNoHeadFragment != null) {
            firstChildNoHeadFragment.refreshSub(isPraise, praise);
        }
    }

    public void refreshCommentNum(int commentNum) {
        if (firstChildNoHeadFragment != null) {
            firstChildNoHeadFragment.refreshCommentNum(commentNum);
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates and tags them by getItemId, so ids, not
     * positions, decide which fragment a page reuses.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FirstChildFragment.newInstance(0);
            }
            // Each keyword page gets its position and the keyword read from tabs at creation time.
            return FirstChildNoHeadFragment.newInstance(position, tabs.get(position));
        }

        // 以关键词区分页面，关键词列表更新后不会复用旧关键词的页面
        @Override
        public long getItemId(int position) {
            // The hash is masked to an unsigned 32-bit value and offset by one, giving ids from 1
            // to 2^32 that never equal the first page's 0. Equal keywords give equal ids.
            return position == 0 ? 0 : 1 + (tabs.get(position).hashCode() & 0xffffffffL);
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the first page survives notifyDataSetChanged; every other page is removed and
            // created again by id.
            return object instanceof FirstChildFragment ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }
}
