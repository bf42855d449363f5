/*
 * Shows search results for one keyword in a three-page ViewPager whose pages are
 * SearchContentFragment instances for the categories "all", "topic" and "article". newInstance
 * stores the keyword in the arguments, and initView reads it and wires the back button, the search
 * button and the keyboard search action. The pager, adapter and tabs are built only on the first
 * onSupportVisible call that finds the fragment list empty. Later searches typed into the field
 * are pushed to the existing pages through refreshSearchContentData instead of rebuilding them,
 * and the adapter shares the fragment list so it keeps pointing at the instances the
 * FragmentManager really holds.
 */
package com.brinevex.luncha_android.ui.fragment.five.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseBackFragment {

    private EditText et_search;
    private ImageView iv_back;
    private ViewPager vp_content;
    private PagerIndicator tl_tab;
    private SearchPagerFragmentAdapter searchPagerFragmentAdapter;
    private List<String> tabs = new ArrayList<>();
    private static final String KEYWORD = "KEYWORD";
    private ImageView iv_search; //搜索按钮
    private String keyword; //搜索的内容
    /**
     * Shared with the adapter by reference, so its emptiness also marks whether the pager has been
     * built; the order is all, topic, article.
     */
    private List<SearchContentFragment> searchContentFragments = new ArrayList<>(); //搜索的三个fragment

    public SearchResultFragment() {
        // Required empty public constructor
    }

    /**
     * Build instances through this factory, because initView reads the keyword straight from
     * getArguments(), which is null for an instance made with the bare constructor.
     */
    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_search, container, false);
        initView(view);
        hideSoftInput(); //隐藏软键盘
        Log.i("log", "keyword=" + keyword + "onCreateView");
        return attachToSwipeBack(view);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs only while the list is empty, so onSupportVisible firing again on return to this
        // screen does not add duplicate tabs or pages.
        if (searchContentFragments.size() == 0) {
            if (keyword != null) {
                et_search.setText(keyword);
            }
            // A limit of 3 keeps all three pages alive, so none is destroyed when the user swipes
            // from the first page to the last; the default limit of 1 would release the third page
            // while the first is shown.
            vp_content.setOffscreenPageLimit(3);
            tabs.add("综合");
            tabs.add("帖子");
            tabs.add("有料");
            SearchContentFragment searchContentFragmentAll = SearchContentFragment.newInstance(keyword, "all");
            SearchContentFragment searchContentFragmentTopic = SearchContentFragment.newInstance(keyword, "topic");
            SearchContentFragment searchContentFragmentNews = SearchContentFragment.newInstance(keyword, "article");
            searchContentFragments.add(searchContentFragmentAll);
            searchContentFragments.add(searchContentFragmentTopic);
            searchContentFragments.add(searchContentFragmentNews);
            searchPagerFragmentAdapter = new SearchPagerFragmentAdapter(getChildFragmentManager(), searchContentFragments);
            vp_content.setAdapter(searchPagerFragmentAdapter);
            // Must follow setAdapter and the three tabs.add calls: getCount returns datas.size(),
            // so the pager shows zero pages until this call supplies three titles and notifies the
            // change.
            searchPagerFragmentAdapter.setDatas(tabs);
            initTab();
            tl_tab.setViewPager(vp_content);
        }

    }

    private void initView(View view) {
        // getString with a default returns the default when the key is absent or maps to null, so
        // keyword is non-null from here on.
        keyword = getArguments().getString(KEYWORD, "");
        et_search = view.findViewById(R.id.search_content_et_fragment_result_search);
        //设置字体
        DensityUtil.setPingFangRegular(et_search, getContext());
        iv_back = view.findViewById(R.id.search_back_iv_fragment_result_search);
        vp_content = view.findViewById(R.id.vp_fragment_result_search);
        tl_tab = view.findViewById(R.id.xtl_fragment_result_search);
        iv_search = view.findViewById(R.id.iv_seach_fragment_searchresult);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects blank input: a field holding only spaces has length at least 1 but trims
                // to empty, so it shows the toast. Accepted text is sent untrimmed, so "  tea "
                // reaches the pages with its spaces.
                if (et_search.getText().length() >= 1 && !et_search.getText().toString().trim().isEmpty()) {
                    refreshSearchContentData(et_search.getText().toString());
                    hideSoftInput();
                } else {
                    Toast.makeText(_mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pop();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter key-down; event is
                // null-checked because an IME action can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (et_search.getText().length() >= 1 && !et_search.getText().toString().trim().isEmpty()) {
                        refreshSearchContentData(et_search.getText().toString());
                        hideSoftInput();
                    } else {
                        Toast.makeText(_mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The parameter shadows the keyword field, so the field keeps the value from the arguments
     * while each page receives the new text through its own setSearchContentData.
     */
    private void refreshSearchContentData(String keyword) {
        for (int i = 0; i < searchContentFragments.size(); i++) {
            searchContentFragments.get(i).setSearchContentData(keyword);
        }
    }

    /**
     * Builds the indicator's three labels in the same order as tabs and the pages. addTabs clears
     * the container first, so repeated calls do not stack labels, and the labels do not depend on
     * currentItemPosition.
     */
    private void initTab() {
        tl_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup customTabView, int currentItemPosition) {
                customTabView.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                TextView textView0 = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, customTabView, false);
                textView0.setText("综合");
                customTabView.addView(textView0);
                TextView textView1 = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, customTabView, false);
                textView1.setText("帖子");
                customTabView.addView(textView1);
                TextView textView2 = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, customTabView, false);
                textView2.setText("有料");
                customTabView.addView(textView2);
            }
        });
    }

    // viewpager中用于管理fragment的adapter
    class SearchPagerFragmentAdapter extends FragmentPagerAdapter {

        private List<String> datas = new ArrayList<>();
        /**
         * The same list object as the outer fragment's, so entries replaced in instantiateItem are
         * seen by refreshSearchContentData.
         */
        private List<SearchContentFragment> searchContentFragments;

        public SearchPagerFragmentAdapter(FragmentManager fm, List<SearchContentFragment> searchContentFragments) {
            super(fm);
            this.searchContentFragments = searchContentFragments;
        }

        public void setDatas(List<String> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("LOG", "keyword=" + keyword);
            return searchContentFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns an already-added fragment found by its tag instead of
            // calling getItem, for example after the FragmentManager restores state. Writing it
            // back keeps the list pointing at the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            searchContentFragments.set(position, (SearchContentFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return datas.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed on each notifyDataSetChanged, so the pager
            // re-runs instantiateItem for all of them, which reattaches the existing fragments.
            return POSITION_NONE;

        }
    }

    /**
     * Forwards praise state and count to searchContentFragment, a public field assigned outside
     * this class; nothing happens while it is null.
     */
    public void refreshPraiseNum(int isPraise, int praiseNum) {
        if (searchContentFragment != null) {
            searchContentFragment.refreshPraiseNum(isPraise, praiseNum);
        }
    }

    public SearchContentFragment searchContentFragment;

    public void refreshCommentNum(int commentNum) {
        if (searchContentFragment != null) {
            searchContentFragment.refreshCommentNum(commentNum);
        }
    }
}
