/*
 * Lists the users who liked a post, or a comment when opened with isComment set, and opens that
 * user's FriendsFragment when a row is tapped. newInstance packs the id and the flag into
 * arguments; initView reads them, picks the endpoint and the parameter name, and builds the list
 * and back button. onSupportVisible calls getPraiseList only while the list is empty, and its
 * callbacks replace userInfoBeanList, which the click handler reads.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brinevex.luncha_android.ui.fragment.first.adapter.PraiseListAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PraiseListFragment extends BaseBackFragment {

    private static final String TAG = "PraiseListFragment";
    private static final String KEY_PRAISELIST = "KEY_PRAISELIST";
    private ImageView ib_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private PraiseListAdapter praiseListAdapter;
    private List<UserInfoBean> userInfoBeanList = new ArrayList<>();
    /**
     * Field default only; initView overwrites it from the arguments, which read as 0 if the key is
     * absent.
     */
    private int topicId=-1;
    /**
     * Defaults for post likes; initView switches both to the comment endpoint and comment_id when
     * isComment is set.
     */
    private String PRAISELIST_URL="forum/get_topic_praise";
    private String praiseparamType="topic_id";
    /**
     * isInitPraiseList marks that a cached list was shown once; isComment selects the comment
     * variant.
     */
    private boolean isInitPraiseList=false,isComment=false;
    private static final String KEY_ISCOMMENT = "KEY_ISCOMMENT";


    public static PraiseListFragment newInstance(int topicId,boolean isComment) {

        PraiseListFragment myAtentionFragment = new PraiseListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PRAISELIST,topicId);
        args.putBoolean(KEY_ISCOMMENT,isComment);
        myAtentionFragment.setArguments(args);
        return myAtentionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.myatention_fragment, container, false);

        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view){

        Bundle bundle = getArguments();
        topicId=bundle.getInt(KEY_PRAISELIST);
        isComment=bundle.getBoolean(KEY_ISCOMMENT);
        // Must run before getPraiseList, which reads both fields for the URL, the parameter name
        // and the cache key.
        if (isComment) {
            PRAISELIST_URL="forum/get_topic_comments_praise";
            praiseparamType="comment_id";
        }
        ib_back = (ImageView) view.findViewById(R.id.ib_back_fragment_myatention);
        tv_title = (TextView) view.findViewById(R.id.tv_title_fragment_myatention);

        tv_title.setText("这些人点了赞");
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_content_fragment_myatention);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DensityUtil.setPingFangRegular(tv_title,getContext());

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        praiseListAdapter = new PraiseListAdapter(userInfoBeanList, _mActivity);
        recyclerView.setAdapter(praiseListAdapter);

        praiseListAdapter.setOnItemClickLitener(new PraiseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field at click time, so after a load it indexes the list installed by
                // onSuccess.
                start(FriendsFragment.newInstance(userInfoBeanList.get(position).getId()));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loads only while the list is empty, so revisiting after a non-empty load does not fetch
        // again; an empty result leaves the list empty and the next visit asks again.
        if (topicId!=-1&&userInfoBeanList.size()==0) {
            getPraiseList(topicId, MainActivity.USER_ID);
        }
    }

    private void getPraiseList(int topicId,int user_Id) {
        OkGo.<GankResponse<List<UserInfoBean>>>get("https://api.sample-app.example/" + PRAISELIST_URL)
                .cacheKey(TAG + (isComment ? praiseparamType : "") + topicId)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(praiseparamType, topicId)
                .params("user_id",user_Id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<UserInfoBean>>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<List<UserInfoBean>>> response) {
                        List<UserInfoBean> data = response.body().data;
                        // A null list keeps whatever is shown; otherwise the response list
                        // replaces the field and the adapter's data.
                        if (data != null) {
                            userInfoBeanList = data;
                            praiseListAdapter.setData(userInfoBeanList);
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<List<UserInfoBean>>> response) {
                        super.onError(response);
                        // The callback can arrive after the fragment is detached, when getContext
                        // returns null.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<List<UserInfoBean>>> response) {
                        super.onCacheSuccess(response);
                        // Only the first cached copy is shown; the network result that follows
                        // still goes to onSuccess.
                        if (!isInitPraiseList) {
                            onSuccess(response);
                            isInitPraiseList = true;
                        }
                    }

                });
    }


}
