/*
 * Shows the sub-forums under one parent category in a vertical list, loads them from the forum
 * endpoint with cached-then-network fetching, and handles follow taps and navigation to a forum's
 * details page. The parent id comes from the arguments set by newInstance. onCreateView builds the
 * views and the adapter, and each time the page becomes visible it shows any list it already holds
 * and fetches again. The fetched list is given to OtherModelRvAdapter, so both hold the same List,
 * and taps come back through the adapter's callback as a mode code and a row index. The index of
 * the row tapped last is kept so that refreshAtentionState can later update that row's follow
 * state.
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
import com.brinevex.luncha_android.ui.fragment.third.adapter.OtherModelRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * ================================================
 * 第三页面  二级分区
 * ================================================
 */

public class ThirdTabOtherModelFragment extends SupportFragment {

    /**
     * Mode codes matching those OtherModelRvAdapter sends to its click callback; only JION (6)
     * gets its own handling, and every other code opens the details page.
     */
    public static final int IMG_ICON = 1;//大图标

    public static final int BBS_CONTENT = 2;//文章

    public static final int BBS_MODEL = 3;//圈子

    public static final int SUP_ICON = 4;//人数图标

    public static final int COMMIT_ICON = 5;//评论图标

    public static final int JION = 6;//关注


    private String TAG = "ThirdTabOtherModelFragment";

    private RecyclerView content_rv;

    private OtherModelRvAdapter otherModelRvAdapter;

    private static final String MODEL_ID = "MODEL_ID";

    private int parent_id;
    /**
     * Last list received from the cache or the network, null until the first load; the adapter is
     * given this same List object, so adapter edits such as refreshItem change it too.
     */
    private List<ModelBean> data;

    private final String CACHE_TAG = "ThirdTabOtherModelFragment_cache";

    private final String CANCEL_URL = "forum/follow_forum";

    /**
     * Set after the first cache hit is shown and never reset, so later fetches by this instance
     * ignore cached results and show only network results.
     */
    private boolean isCache = false;

    private FrameLayout fl_loading;//网络请求布局

    private TextView tv_loadSatate;//网络请求状态

    private final String MODEL_LIST_URL = "forum/forum";

    /**
     * Index of the row tapped last, or -1 before any tap; refreshAtentionState reads it.
     */
    public int clickPosition = -1;

    public ThirdTabOtherModelFragment() {

    }

    /**
    函数：newInstance
    功能：根据父分区ID创建分区页面

    参数：parent_id:分类ID
    */
    public static ThirdTabOtherModelFragment newInstance(int parent_id) {
        // Instances must be created here, because onCreateView reads the id with
        // getArguments().getInt, which fails when no arguments were set.
        Bundle args = new Bundle();
        args.putInt(MODEL_ID, parent_id);
        ThirdTabOtherModelFragment thirdTabFragmentChildOne = new ThirdTabOtherModelFragment();
        thirdTabFragmentChildOne.setArguments(args);
        return thirdTabFragmentChildOne;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, ">>onSupportVisible>>>parent_id:" + parent_id);
        // On a return visit the stored list is shown at once; setting the adapter again makes the
        // RecyclerView rebind every row, since setData alone sends no change notice.
        if (data != null) {
            fl_loading.setVisibility(View.GONE);
            otherModelRvAdapter.setData(data);
            content_rv.setAdapter(otherModelRvAdapter);
        }
        // Fetches on every visible call, not only the first, so returning to the page pulls fresh
        // data.
        getModelList(parent_id, MainActivity.USER_ID);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        Log.i(TAG, ">>onLazyInitView>>>parent_id:" + parent_id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab_child_two, container, false);///嵌套的这一层

        parent_id = getArguments().getInt(MODEL_ID);

        Log.i(TAG, ">>parent_id:" + parent_id);

        initView(view);

        initData();

        return view;
    }

    private void initView(View view) {

        fl_loading = (FrameLayout) view.findViewById(R.id.loading_fl);
        tv_loadSatate = (TextView) view.findViewById(R.id.loading_tv);
        tv_loadSatate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_loadSatate.setText("正在加载");
                getModelList(parent_id, MainActivity.USER_ID);
            }
        });
        content_rv = (RecyclerView) view.findViewById(R.id.third_tab_child_two_content_rv);

    }

    private void initData() {
        /**
         * 设置列表排列
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        content_rv.setLayoutManager(linearLayoutManager);


        /**
         * 创建适配器
         */
        otherModelRvAdapter = new OtherModelRvAdapter(getContext());


        /**
         * 设置适配器RecyclerView的点击事件
         */
        otherModelRvAdapter.setRvItemOnClickInterface(new OtherModelRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode, int position) {

                clickPosition = position;
                // Stores this page on the parent ThirdTabFragment, so the parent holds the page
                // whose row was tapped last; this assumes the parent is a ThirdTabFragment.
                if (getParentFragment() != null) {
                    ((ThirdTabFragment) getParentFragment()).thirdTabOtherModelFragment = ThirdTabOtherModelFragment.this;
                }
                switch (mode) {

                    case JION:

                        // The grandparent must be a MainFragment. When NoLogin returns true no
                        // request is sent, while the adapter's own label toggle depends only on
                        // MainActivity.USER_ID being non-zero.
                        if (WholeUtils.NoLogin((MainFragment) getParentFragment().getParentFragment())) {

                        } else {

                            //点击关注的关圈子

                            cancelFocus(data.get(position).getId(), MainActivity.USER_ID);
                            Log.i(TAG, ">>>>cancelFocus" + findFragment(ThirdTabFocusModelFragment.class));


                        }


                        break;

                    // Every other mode, which the adapter sends as IMG_ICON for cover, title,
                    // description and row taps, opens the details page for the tapped forum id
                    // together with this page's parent id.
                    default:


                        (((MainFragment) getParentFragment().getParentFragment())).startBrotherFragment(ThirdTabModelDetailsFragment.newInstance(data.get(position).getId(), parent_id));


                        break;


                }

            }
        });

    }


    /**
     * 函数：
     * 功能：访问网络接口获取分区数据
     * 参数：parent_id：分类ID
     */
    public void getModelList(int parent_id, int user_id) {


        // FIRST_CACHE_THEN_REQUEST first delivers any result cached under the per-parent key
        // through onCacheSuccess, then asks the network and delivers that result through
        // onSuccess; for parent_id 7 the key is send_model_content_cache7.
        OkGo.<GankResponse<List<ModelBean>>>get("https://api.forum-app.example/" + MODEL_LIST_URL)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey("send_model_content_cache" + String.valueOf(parent_id))
                .params("parent_id", parent_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelBean>>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        // The loading frame is hidden by whichever result arrives first, cached or
                        // fresh.
                        if (fl_loading != null && fl_loading.getVisibility() == View.VISIBLE) {
                            fl_loading.setVisibility(View.GONE);
                        }
                        data = response.body().data;
                        otherModelRvAdapter.setData(data);
                        content_rv.setAdapter(otherModelRvAdapter);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        super.onCacheSuccess(response);
                        // Only the first cache result in this instance's life reaches the list,
                        // and it goes through onSuccess so both paths update the views the same
                        // way.
                        if (!isCache) {
                            onSuccess(response);
                            isCache = true;
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelBean>>> response) {
                        super.onError(response);
                        // The loading frame stays visible with a retry prompt, and tapping that
                        // text calls getModelList again.
                        tv_loadSatate.setText("加载失败，点击重试");
                    }
                });

    }


    /**
     * Posts to the follow_forum endpoint for the tapped forum and only logs the response; on
     * success, the followed-forums page, if findFragment locates it, reloads its data so both
     * pages agree.
     */
    private void cancelFocus(int forum_id, int user_id) {

        //点击关注的关圈子
        OkGo.<String>post("https://api.forum-app.example/" + CANCEL_URL)
                .params("forum_id", forum_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>response:" + response.body());
                        if (findFragment(ThirdTabFocusModelFragment.class) != null) {
                            findFragment(ThirdTabFocusModelFragment.class).refreshFocusData();
                        }

                    }
                });


    }


    /**
     * Applies a follow state (the adapter treats 1 as followed) to the row tapped last and rebinds
     * only that row; with clickPosition 2 and isfollow 1, item 2 is marked followed and row 2 is
     * redrawn. Nothing happens before the first tap.
     */
    public void refreshAtentionState(int isfollow) {
        Log.i(TAG, "clickPosition=" + clickPosition + ";isfollow=" + isfollow);
        if (clickPosition != -1) {
            data.get(clickPosition).setIsFollowed(isfollow);
            otherModelRvAdapter.refreshItem(data.get(clickPosition), clickPosition);
        }


    }
}
