/*
 * Lets the user pick a forum board from a ViewPager of category pages, with a local "关注的" tab
 * inserted first, or from a search box that filters boards by name. onCreateView reads the
 * newInstance arguments and finds the views, while the listeners and the category request wait
 * until the enter animation ends. The category tabs come from a cached GET request whose result
 * drives both the pager adapter and the tab indicator. Tapping a search hit either replaces this
 * screen with the posting screen (modes 0 and 1) or hands the chosen board back to the previous
 * fragment as a result.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.third.adapter.SendModeRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelCategoryBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：发布板块的页面
 */
public class SendModeFragment extends BaseBackFragment {

    //标识符
    private static final String ENTER_MODE = "ENTER_MODE";//进来的模式
    private static final String MODE_ID = "MODE_ID";
    protected int enter_mode;//模式标识，0:发布主题,1:发布评论,-1:默认
    private int mode_id;//bbs标识

    private View view;

    private SendModeFragment.ModelPagerFragmentAdapter modelPagerFragmentAdapter;
    private SendModeRvAdapter sendModeRvAdapter;

    /**
     * searchData matches typed text against the names in this list; this class only reads it.
     */
    public List<ModelBean> total_data = new ArrayList<>();//所有板块的数据
    /**
     * Reused for every search: it is cleared and refilled, then handed to the search adapter by
     * reference. Its contents are therefore what the result list shows and what item clicks index
     * into.
     */
    private List<ModelBean> result_data = new ArrayList<>();//搜索结果的数据
    /**
     * Stays null until the first category response arrives; initData relies on that null so the
     * categories are requested only once.
     */
    private List<ModelCategoryBean> model_tabs;//板块名称的数据
    private String ALL_MODEL = "forum/forum";


    //控件
    private PfmTextView search_noresult_tv;//没有搜索到结果的提示
    private EditText search_tv;
    private SpringScrollView search_result_fl;
    private RecyclerView search_result_rv;//搜索结果的rv
    private ImageView back_iv;
    private RelativeLayout search_rl;//搜索点击区域
    private PagerIndicator content_vp_tab;//分类模块的tab指示器
    public ViewPager content_vp;//分类模块

    /**
     * 获取fragment对象，由外界调用
     */
    public static SendModeFragment newInstance(int enter_mode, int mode_id) {
        Bundle args = new Bundle();
        args.putInt(ENTER_MODE, enter_mode);
        args.putInt(MODE_ID, mode_id);
        SendModeFragment sendBbsFragment = new SendModeFragment();
        sendBbsFragment.setArguments(args);
        return sendBbsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_mode, container, false);

        //初始化数据，view，点击事件
        enter_mode = getArguments().getInt(ENTER_MODE, -1);
        mode_id = getArguments().getInt(MODE_ID, -1);

        initView(view);//初始化view
        return attachToSwipeBack(view);
    }

    /**
     * 界面进入动画结束回调，懒加载数据，即在动画结束后再加载数据
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Listener setup and the network request start after the transition rather than in
        // onCreateView. initResultPop runs in the same call, so the result views exist before any
        // typed text reaches searchData.
        initData();
        //初始化搜索的结果视图
        initResultPop(view);
    }

    /**
     * fragment可见时隐藏软键盘
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        hideSoftInput();
    }


    //初始化搜索的结果视图
    private void initResultPop(View view) {
        search_result_rv = view.findViewById(R.id.send_mode_search_result_rc);
        search_noresult_tv = view.findViewById(R.id.send_mode_search_result_tv);
        search_result_fl = view.findViewById(R.id.send_mode_result_ss);
        //搜索展示的rv
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        search_result_rv.setLayoutManager(linearLayoutManager);
        search_result_rv.setHasFixedSize(true);
        // Nested scrolling is off so the surrounding spring scroll view, not the list, handles
        // scrolling of the results.
        search_result_rv.setNestedScrollingEnabled(false);
        // The adapter is created here but attached to the RecyclerView only once a search has
        // hits.
        sendModeRvAdapter = new SendModeRvAdapter(_mActivity);
        sendModeRvAdapter.setRvItemOnClickInterface(new SendModeRvAdapter.RvItemOnClickInterface() {//点击item进入bbs界面
            @Override
            public void RvItemOnClickListener(int mode, int position) {
                // Only mode 2 reported by the result adapter is handled; clicks in other modes do
                // nothing.
                if (mode == 2) {//bbs 点击进入bbs放的详情界面

                    if (enter_mode == 0 || enter_mode == 1) {//如果进来的模式是模式是发布主题（0）或者发布评论的（1），点击item直接进入发布主题页面
                        // Opens the posting screen for the chosen board's id and name in place of
                        // this picker.
                        SendModeFragment.this.startWithPop(PostingFragment.newInstance(result_data.get(position).getId(), result_data.get(position).getName()));
                    } else {
                        // Any other enter mode, including the -1 default, returns the picked board
                        // under the key SEND_MODE_ID as a RESULT_OK fragment result and then
                        // closes this screen.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("SEND_MODE_ID", result_data.get(position));
                        setFragmentResult(Activity.RESULT_OK, bundle);
                        pop();//返回到上一个fragment，再根据模式具体细化
                    }

                }
            }
        });
    }

    //初始化view
    private void initView(View view) {
        content_vp = view.findViewById(R.id.send_mode_content_vp);
        //初始化搜索试图
        back_iv = view.findViewById(R.id.send_mode_back_iv);

        search_tv = view.findViewById(R.id.send_mode_content_et);
        //限制输入框不可以输入换行
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops an insertion only when it is exactly one newline, so pressing enter adds
                // nothing. Pasted text that contains newlines among other characters passes
                // through unchanged.
                return source.toString().contentEquals("\n") ? "" : source;
            }
        };
        search_tv.setFilters(new InputFilter[]{filter});
        DensityUtil.setPingFangRegular(search_tv, _mActivity);
        search_rl = view.findViewById(R.id.send_mode_content_rl);
        content_vp_tab = view.findViewById(R.id.send_mode_tab_tl);

        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby category tabs does not rebuild their child fragments.
        content_vp.setOffscreenPageLimit(4);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    //界面数据初始化
    private void initData() {
        back_iv.setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The trimmed text is used both for the emptiness check and for the search, so a
                // query of only spaces hides the results instead of matching every board.
                if (editable.toString().trim().length() > 0) {
                    searchData(editable.toString().trim());
                } else {
                    //输入为空时隐藏搜索结果，数据不一定为空
                    search_result_fl.setVisibility(View.GONE);
                }
            }
        });

        // The pager adapter and the request are created only while no categories are loaded. Once
        // model_tabs is set, running this path again leaves the existing pager untouched.
        if (model_tabs == null) {
            modelPagerFragmentAdapter = new SendModeFragment.ModelPagerFragmentAdapter(getChildFragmentManager());
            getAllModel(0, MainActivity.USER_ID);
        }
    }

    //查询数据
    private void searchData(String find_content) {
        // Matching is a case-insensitive substring test on board names: typing "ba" matches a
        // board named "Basketball".
        if (!find_content.isEmpty()) {
            result_data.clear();
            for (ModelBean modelBean : total_data) {
                if (modelBean.getName().toLowerCase().contains(find_content.toLowerCase())) {
                    result_data.add(modelBean);
                }
            }
            if (search_result_fl.getVisibility() == View.GONE) {
                search_result_fl.setVisibility(View.VISIBLE);
            }
            if (result_data.size() > 0) {
                search_result_rv.setVisibility(View.VISIBLE);
                search_noresult_tv.setVisibility(View.GONE);
                // Setting the adapter on each search attaches it the first time; setData then
                // redraws the list from result_data.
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
        //设置tab布局，如果不设置同样有默认的布局样式
        content_vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            // Rebuilds the tab row from scratch each time, inflating one text view per entry in
            // model_tabs. The tabs follow the order of the pager pages, so tab i belongs to page
            // i.
            public void addTabs(ViewGroup parentView, int currentItemPosition) {
                //1、清除手动添加的view
                parentView.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(_mActivity);
                //2、添加tab
                for (int i = 0; i < model_tabs.size(); i++) {
                    TextView tabView = (TextView) inflater.inflate(R.layout.home_page_vp_tab, parentView, false);
                    tabView.setText(model_tabs.get(i).getName());
                    parentView.addView(tabView);
                }
            }
        });
    }

    //初始化，获取所有模块列表
    private void getAllModel(int parent_id, int user_id) {


        // With IF_NONE_CACHE_REQUEST, a copy stored under send_model_tab_cache is used when one
        // exists, and the network is called only otherwise. The tabs shown may therefore come from
        // the cache.
        OkGo.<GankResponse<List<ModelCategoryBean>>>get("https://api.forum-app.example/" + ALL_MODEL)
                .params("parent_id", parent_id)
                .params("user_id", user_id)
                .cacheKey("send_model_tab_cache")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelCategoryBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        // The adapter is attached before it has data. setData below calls
                        // notifyDataSetChanged so the pager then picks up the pages.
                        content_vp.setAdapter(modelPagerFragmentAdapter);
                        //手动添加“关注的”tab
                        ModelCategoryBean guan_zhu = new ModelCategoryBean(-1, "关注的");
                        //获取到的所有tab
                        model_tabs = response.body().data;
                        // Inserting at index 0 makes the local category with id -1 the first tab
                        // and page, so every server category sits one index later than in the
                        // response.
                        model_tabs.add(0, guan_zhu);
                        modelPagerFragmentAdapter.setData(model_tabs);
                        initTab();
                        // initTab installs the tab factory before the indicator is bound to the
                        // pager.
                        content_vp_tab.setViewPager(content_vp);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        super.onCacheSuccess(response);
                        // A cache hit runs exactly the same tab setup as a network response.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelCategoryBean>>> response) {
                        super.onError(response);
                        // getContext() returns null once the fragment is detached, so the toast is
                        // skipped in that case.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Builds one child page per category, passing the category id; page titles are the category
     * names.
     */
    class ModelPagerFragmentAdapter extends FragmentPagerAdapter {

        private List<ModelCategoryBean> mData = new ArrayList<>();

        public ModelPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<ModelCategoryBean> data) {
            // Shares the list it is given, which is model_tabs itself, so the pager and the tab
            // factory read the same entries.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for a position yet. The
            // page is built from the id at that index, so the first page receives -1.
            return SendModeFragmentChildOne.newInstance(mData.get(position).getId());
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mData.get(position).getName();
        }

    }
}
