/*
 * Lists forum modules in a RecyclerView for picking where a post goes, and the MODEL_ID argument
 * decides which list: -1 loads the modules the user follows, and any other value loads the child
 * modules of that parent id. A tap on a row either hands the chosen module back to the parent
 * SendModeFragment as a fragment result or replaces the parent with a PostingFragment, depending
 * on the parent's enter_mode. The fragment also reads and writes the parent's content_vp and
 * total_data. The views and the adapter must exist before initData runs, because the network
 * callbacks write to both.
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
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.third.adapter.SendModeRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SendModeFragmentChildOne extends SupportFragment {

    private String TAG = "SendModeFragmentChildOne";
    private static final String MODEL_ID = "MODEL_ID";
    private final String CACHE_TAG = "SendModeFragmentChildOne_cache_";
    private final String MODEL_LIST_URL = "forum/forum";
    private RecyclerView content_rv;
    /**
     * Starts as an empty list so the adapter has something to show, then is replaced by each
     * response's list; click handling indexes into whichever list was set last.
     */
    private List<ModelBean> data = new ArrayList<>();
    private SendModeRvAdapter sendModeRvAdapter;
    private FrameLayout post_loading_fl;
    private SpinKitView post_loading_sk;
    private PfrTextView post_loading_pt;
    private String FOCUS_MODEL_URL = "forum/follow_forum";
    /**
     * Overwritten from the arguments in onCreateView; -1 selects the followed-modules request.
     */
    private int model_id = -1;
    /**
     * Makes the first successful load on this instance the only one that appends to the parent's
     * total_data.
     */
    private boolean is_add_search_data = true;

    /**
     * The value is stored under MODEL_ID and read back as model_id, so callers pass -1 to get the
     * followed-modules list.
     */
    public static SendModeFragmentChildOne newInstance(int model_type) {
        Bundle args = new Bundle();
        args.putInt(MODEL_ID, model_type);
        SendModeFragmentChildOne fragment = new SendModeFragmentChildOne();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendmode_child_one, container, false);
        initView(view);

        // Arguments are always present when the fragment comes from newInstance.
        model_id = getArguments().getInt(MODEL_ID);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        sendModeRvAdapter = new SendModeRvAdapter(_mActivity);
        // The adapter is attached with the empty list so the RecyclerView has an adapter before
        // any response arrives.
        sendModeRvAdapter.setData(this.data);
        content_rv.setLayoutManager(linearLayoutManager);
        content_rv.setHasFixedSize(true);
        content_rv.setNestedScrollingEnabled(false);
        content_rv.setAdapter(sendModeRvAdapter);
        sendModeRvAdapter.setRvItemOnClickInterface(new SendModeRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mode ,int position) {
                // Only mode 2 is handled, and every other mode reported by the adapter is ignored.
                if (mode==2){
                    // When enter_mode is neither 0 nor 1, the chosen module goes back under
                    // "SEND_MODE_ID" with result code -1 and the picker closes. When it is 0 or 1,
                    // the picker is replaced by a PostingFragment for that module's id and name.
                    if (((SendModeFragment) getParentFragment()).enter_mode!=0&&((SendModeFragment) getParentFragment()).enter_mode!=1){
                        //回传所选模块并关闭选择页面
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("SEND_MODE_ID",data.get(position));
                        ((SendModeFragment) getParentFragment()).setFragmentResult(-1, bundle);
                        ((SendModeFragment) getParentFragment()).pop();
                    }else {
                        ((SendModeFragment) getParentFragment()).startWithPop(PostingFragment.newInstance(data.get(position).getId(),data.get(position).getName()));
                    }
                }
            }
        });
        // This call comes after the adapter is set, because the callbacks call
        // sendModeRvAdapter.setData.
        initData(MainActivity.USER_ID);
        return view;
    }

    private void initData(final int user_id) {
        if (model_id==-1){//板块列表页面
            getFocusModel(user_id);
        }else {//正常模块列表
            getModelList(model_id,user_id);
        }
    }

    private void initView(View view) {
        content_rv=(RecyclerView)view.findViewById(R.id.send_mode_child_one_content_rv);
        post_loading_fl=(FrameLayout)view.findViewById(R.id.spin_kit_loading_fl);
        post_loading_pt=(PfrTextView)view.findViewById(R.id.tv_load);
        post_loading_sk=(SpinKitView)view.findViewById(R.id.spin_kit_loading);
    }

    //获取关注的Model数据
    private void getFocusModel(final int user_id) {
        // With FIRST_CACHE_THEN_REQUEST, a cached list is shown first through onCacheSuccess and
        // the network result follows. So onSuccess can run twice, and the second run replaces the
        // first list.
        OkGo.<GankResponse<List<ModelBean>>>get("https://api.forum.example/" + FOCUS_MODEL_URL)
                .cacheKey("send_model_content_cache" + "focus")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        Log.i(TAG, ">getFocusModel>>onSuccess:" + response.body());
                        data = response.body().data;
                        sendModeRvAdapter.setData(data);
                        post_loading_fl.setVisibility(View.GONE);
                        // A null or empty followed list switches the parent's pager to page 1;
                        // this can happen on the cached result as well as the network one.
                        if (data==null||data.size()==0){
                            ((SendModeFragment) getParentFragment()).content_vp.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        super.onCacheSuccess(response);
                        // The cached response goes through the same handler, so cached and fresh
                        // data update the list and overlay the same way.
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelBean>>> response) {
                        super.onError(response);
                        // The loading overlay stays visible on failure: its text changes and the
                        // spinner animation stops.
                        post_loading_pt.setText("加载失败");
                        post_loading_sk.getIndeterminateDrawable().stop();
                    }
                });
    }

    //获取指定父模块下的模块列表
    private void getModelList(int parentId, final int user_id) {
        // With IF_NONE_CACHE_REQUEST and a cache key per parent id, a parent whose list is already
        // cached is served from the cache without a network request. For example, parent 5 uses
        // the key "send_model_content_cache5".
        OkGo.<GankResponse<List<ModelBean>>>get("https://api.forum.example/" + MODEL_LIST_URL)
                .cacheKey("send_model_content_cache" + String.valueOf(parentId))
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .params("parent_id", parentId)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<ModelBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        Log.i(TAG, ">getModelList>>onSuccess:" + response.body());
                        data = response.body().data;
                        sendModeRvAdapter.setData(data);
                        post_loading_fl.setVisibility(View.GONE);
                        // The first list loaded here is added to the parent's total_data, and the
                        // flag is cleared so repeated callbacks don't add the same modules twice.
                        if (is_add_search_data){
                            ((SendModeFragment) getParentFragment()).total_data.addAll(data);
                            is_add_search_data=false;
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<ModelBean>>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }

                    @Override
                    public void onError(Response<GankResponse<List<ModelBean>>> response) {
                        super.onError(response);
                        // The callback can arrive after the fragment has lost its context, so the
                        // toast is only shown while a context exists.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                        post_loading_pt.setText("加载失败");
                        post_loading_sk.getIndeterminateDrawable().stop();
                    }
                });
    }

}
