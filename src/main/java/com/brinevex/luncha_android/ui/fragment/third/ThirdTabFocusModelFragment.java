/*
 * Shows the modules the current user follows and lets them unfollow one or open its detail page.
 * The list is fetched without cache when the view is created, again each time the fragment becomes
 * visible, and whenever refreshFocusData is called. Only the first kind of load, and the retry,
 * may move the parent ThirdTabFragment's pager to page 1 when fewer than two modules are followed.
 * Unfollowing posts to the same path that the list is read from, and the grandparent MainFragment
 * handles both the login check and the navigation to details. initView must run before initData,
 * because initData attaches the adapter to content_rv.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brinevex.luncha_android.ui.fragment.third.adapter.FocusModelRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class ThirdTabFocusModelFragment extends SupportFragment {
    /**
     * Mode codes reported by the adapter's click callback. This class only tests JOIN, and any
     * other mode opens the detail page.
     */
    public static final int IMG_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int JOIN = 6;
    private String TAG = "ThirdTabFocusModelFragment";

    private RecyclerView content_rv;
    private PfrTextView tv_noatention;
    private FocusModelRvAdapter focusModelRvAdapter;
    private FrameLayout fl_loading;
    private TextView tv_loading;

    private final String CACHE_TAG = "ThirdTabFocusModelFragment_cache";
    private String FOCUS_MODEL_URL = "forum/follow_forum";
    private final String CANCEL_URL = "forum/follow_forum";
    /**
     * Null until the first successful load, then replaced by each response; the click handler
     * reads it by adapter position.
     */
    private List<ModelBean> data;
    private boolean isCache = false;

    public static ThirdTabFocusModelFragment newInstance() {

        Bundle args = new Bundle();

        ThirdTabFocusModelFragment fragment = new ThirdTabFocusModelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab_child_one, container, false);
        initView(view);
        focusModelRvAdapter = new FocusModelRvAdapter(getContext());
        initData();
        // The first load passes isRefresh false, which allows the automatic move to the
        // hot-modules page.
        getFocusModel(MainActivity.USER_ID, false);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Visible-again loads pass isRefresh true, so the list updates without moving the pager
        // away from this tab.
        getFocusModel(MainActivity.USER_ID, true);//强制刷新
    }

    //视图初始化
    private void initView(View view) {
        tv_noatention = (PfrTextView) view.findViewById(R.id.tv_noatention_third_tab_child_one);
        tv_noatention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//若没有关注热门板块，则跳转到该页面
                // The switch happens only when the parent's pager exists and holds more than two
                // pages.
                if (((ThirdTabFragment) getParentFragment()).content_vp != null && ((ThirdTabFragment) getParentFragment()).fragmentList.size() > 2) {
                    ((ThirdTabFragment) getParentFragment()).content_vp.setCurrentItem(1);
                }
            }
        });
        fl_loading = (FrameLayout) view.findViewById(R.id.loading_fl);
        tv_loading = (TextView) view.findViewById(R.id.loading_tv);
        tv_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//加载失败重试
                // A retry is a non-refresh load, so it may move the pager to page 1 just like the
                // first load.
                tv_loading.setText("正在加载");
                getFocusModel(MainActivity.USER_ID, false);
            }
        });
        content_rv = (RecyclerView) view.findViewById(R.id.third_tab_child_one_content_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // No adapter is set here; initData attaches it after the adapter is built.
        content_rv.setLayoutManager(linearLayoutManager);
    }

    //数据初始化
    private void initData() {
        focusModelRvAdapter.setRvItemOnClickInterface(new FocusModelRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position, ModelBean modelBean) {
                if (mode == JOIN) {//取消关注该模块
                    Log.i(TAG, ">>>delete:" + position);
                    // Unfollowing only goes ahead when NoLogin returns false for the grandparent
                    // MainFragment.
                    if (!WholeUtils.NoLogin(((MainFragment) getParentFragment().getParentFragment()))) {
                        Log.i(TAG, "position=" + position + ";data=" + data.size());
                        // The hint is shown before the server answers. For example, with
                        // data.size() 1 and position 0, the only followed module is being removed,
                        // so the hint appears at once.
                        if (position == 0 && data.size() == 1) {//当删除最后一个数据后，将提示文本显示
                            tv_noatention.setVisibility(View.VISIBLE);
                        }
                        cancelFocus(modelBean.getId(), MainActivity.USER_ID, position);
                    }
                } else {//其他数据均为跳转Model内容详情页
                    ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(ThirdTabModelDetailsFragment.newInstance(data.get(position).getId()));
                }
            }
        });
        content_rv.setAdapter(focusModelRvAdapter);
    }

    //刷新页面数据
    public void refreshFocusData() {
        Log.i(TAG, "refreshFocusData");
        getFocusModel(MainActivity.USER_ID, true);
    }

    //请求关注的模块数据
    private void getFocusModel(int user_id, final boolean isRefresh) {
        // NO_CACHE means every call goes to the network, so a refresh always reflects the server's
        // current follow list.
        OkGo.<GankResponse<List<ModelBean>>>get("https://api.forum.example/" + FOCUS_MODEL_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelBean>>> response) {

                        fl_loading.setVisibility(View.GONE);
                        data = (List<ModelBean>) response.body().data;
                        // This runs only on non-refresh loads. For example, one followed module on
                        // first open (size 1 < 2) moves a pager with at least three pages to page
                        // 1, while the same count from onSupportVisible leaves the pager alone.
                        if (!isRefresh && data.size() < 2 && ((ThirdTabFragment) getParentFragment()).content_vp != null && ((ThirdTabFragment) getParentFragment()).fragmentList.size() > 2) {
                            ((ThirdTabFragment) getParentFragment()).content_vp.setCurrentItem(1);//关注的模块少于两个时，跳转至热门模块页面
                        }
                        // The hint shows exactly when the returned list is empty and hides
                        // otherwise, which corrects the early hint set in the unfollow handler.
                        if (data.size() > 0) {
                            tv_noatention.setVisibility(View.GONE);
                        } else {
                            tv_noatention.setVisibility(View.VISIBLE);
                        }
                        focusModelRvAdapter.setData(data);
                        Log.i(TAG, "refreshFocusData=" + data.size());
                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelBean>>> response) {
                        super.onError(response);
                        // The loading overlay stays up with a retry prompt, and its text view's
                        // click listener starts a new load; the hint is hidden so the two don't
                        // overlap.
                        tv_loading.setText("加载失败，点击重试");
                        tv_noatention.setVisibility(View.GONE);
                    }
                });
    }

    //取消关注请求
    private void cancelFocus(int forum_id, int user_id, final int position) {
        // The POST sends forum_id to the same path that the GET reads the list from.
        OkGo.<String>post("https://api.forum.example/" + CANCEL_URL)
                .params("forum_id", forum_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A successful unfollow is only logged, and the list is not reloaded here.
                        Log.i(TAG, ">>>>response:" + response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The module stays followed, but its row is already gone: the list is
                        // loaded again, which brings it back and hides the empty-list hint.
                        Toast.makeText(tv_noatention.getContext(), "取消关注失败", Toast.LENGTH_SHORT).show();
                        getFocusModel(MainActivity.USER_ID, true);
                    }
                });
    }

}
