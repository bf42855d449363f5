/*
 * Shows one of three lists for the current user, following, fans or blacklist, chosen by the
 * "type" argument that newInstance stores. All three adapters are built, but only the one matching
 * the type is attached and loaded, and loading waits until the enter animation ends. Following and
 * fans use OkGo's cache-then-network mode, with a flag so the cached copy is shown only once; the
 * blacklist is always fetched fresh. Row taps open the tapped user's profile, or for the blacklist
 * may remove the entry. When the view is destroyed and the shared static flag is set, the main
 * fragment is asked to refresh its login info.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.BlackListAdapter;
import com.brinevex.luncha_android.ui.fragment.five.adapter.MyAtentionAdapter;
import com.brinevex.luncha_android.ui.fragment.five.adapter.MyFansAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.AtentionListBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.AtentionListRootBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.BlackPersonBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FansListBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FansListRootBean;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAtentionFragment extends BaseBackFragment implements View.OnClickListener {
    private final String TAG = "MyAtentionFragment";
    /**
     * Values for the "type" argument; any other value, including the -1 default, leaves the list
     * with no adapter and loads nothing.
     */
    private static final int TYPE_ATENTION = 1;
    private static final int TYPE_FANS = 2;
    private static final int TYPE_BLACKLIST = 3;
    private RecyclerView recyclerView;
    private ImageButton ib_search;
    private ImageView ib_back;
    private TextView tv_title;
    private final String FANSLIST_URL = "users/fans_lists";//我的粉丝
    private final String ATENTIONLIST_URL = "users/follow_lists";//我的关注
    private final String BLACK_LIST_URL = "feedback/blacklist";
    private final String REMOVE_BLACK_URL = "feedback/remove_report";
    private MyAtentionAdapter myAtentionAdapter;
    private MyFansAdapter myFansAdapter;
    private BlackListAdapter blackListAdapter;
    /**
     * Each flag lets onCacheSuccess forward only the first cached reply for its list to onSuccess.
     */
    private boolean initAtentionListCache = false;
    private boolean initFansListCache = false;
    //是否需要更新关注列表,默认不需要更新
    public  static boolean isChangeAtentionList = false;
    private List<AtentionListBean> atentionListBeanList = new ArrayList<>();
    private List<FansListBean> fansListBeanList = new ArrayList<>();
    private List<BlackPersonBean> black_list = new ArrayList<>();
    /**
     * Read from the arguments in initView; it decides the title, the adapter and which request
     * onEnterAnimationEnd makes.
     */
    private int type = -1;

    /**
     * The only place that puts "type" into the arguments, so the fragment must be created here for
     * initView to work.
     */
    public static MyAtentionFragment newInstance(int type){
        MyAtentionFragment myAtentionFragment = new MyAtentionFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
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

    private void initView(View view) {
            // getArguments() returns null when no arguments were set, and this call would then
            // throw, so callers must use newInstance.
            type = getArguments().getInt("type",-1);

        ib_back = (ImageView) view.findViewById(R.id.ib_back_fragment_myatention);


        ib_search = (ImageButton) view.findViewById(R.id.ib_seach_fragment_myatention);
        tv_title = (TextView) view.findViewById(R.id.tv_title_fragment_myatention);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_content_fragment_myatention);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        
        ib_back.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        
        // The following and fans adapters share the list instances held here, while the blacklist
        // adapter gets its data only through setData.
        myAtentionAdapter = new MyAtentionAdapter(atentionListBeanList,_mActivity);
        myFansAdapter = new MyFansAdapter(fansListBeanList,_mActivity);
        blackListAdapter = new BlackListAdapter(_mActivity);
        // Picks the title and adapter once; the type is not changed after this.
        if(type ==TYPE_ATENTION)  {
            tv_title.setText("我的关注");
            recyclerView.setAdapter(myAtentionAdapter);

        } else if (type == TYPE_FANS) {
            tv_title.setText("我的粉丝");
            recyclerView.setAdapter(myFansAdapter);
        }else if (type == TYPE_BLACKLIST) {
            tv_title.setText("黑名单");
            recyclerView.setAdapter(blackListAdapter);
        }
        // Positions index atentionListBeanList, which onSuccess replaces by reference and passes
        // to the adapter, so both stay in step.
        myAtentionAdapter.setOnItemClickLitener(new MyAtentionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // As in the fans handler, an entry with no follower info gets a toast instead of a
                // profile page.
                if(atentionListBeanList.get(position).getFollower_info() != null) {
                    start(FriendsFragment.newInstance(atentionListBeanList.get(position).getFollower_info().getId()));
                }else {
                    Toast.makeText(_mActivity,"该用户不存在",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        myFansAdapter.setOnItemClickListener(new MyFansAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A fan row with no follower info shows a toast in place of opening a profile, as
                // in the following list.
                if(fansListBeanList.get(position).getFollower_info() != null) {
                    start(FriendsFragment.newInstance(fansListBeanList.get(position).getFollower_info().getId()));
                }else {
                    Toast.makeText(_mActivity,"该用户不存在",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The adapter reports which control was tapped as type 1 or 2 along with the row position
        // in black_list.
        blackListAdapter.setOnItemClickListener(new BlackListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int type, int position) {
                if (type==1){//取消黑名单
                    // Sends the removal for the tapped record id; the shown list is not changed
                    // here.
                    removeBlack(MainActivity.USER_ID,black_list.get(position).getId());
                }else if (type == 2){//查看被拉黑用户
                    if(black_list.get(position).getReported_user_info() != null) {
                        start(FriendsFragment.newInstance(black_list.get(position).getReported_user_info().getId()));
                    }else {
                        Toast.makeText(_mActivity,"该用户不存在",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back and search buttons are registered on this listener, so other ids fall to
        // default.
        switch (id){
            case R.id.ib_back_fragment_myatention:
                pop();
                break;
            case R.id.ib_seach_fragment_myatention:
                // Opens the search screen with mode 3.
                start(SearchFragment.newInstance(3));
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Nothing loads unless MyApplication.USER_ID is non-zero; the requests themselves send
        // MainActivity.USER_ID.
        if(MyApplication.USER_ID!=0){
            if(type == TYPE_ATENTION)  {
                getFocusList(MainActivity.USER_ID);
            }else if( type == TYPE_FANS) {
                getFansList(MainActivity.USER_ID);
            }else if( type == TYPE_BLACKLIST) {
                getBlackList(MainActivity.USER_ID);
            }
        }
    }

    private void getFocusList(int user_id){
        // Cache key is TAG plus path plus user id, for example
        // "MyAtentionFragmentusers/follow_lists42" for user 42; a cached reply reaches
        // onCacheSuccess first, then the network reply calls onSuccess.
        OkGo.<GankResponse<AtentionListRootBean>>get("https://api.inviteapp.example/"+ATENTIONLIST_URL)
                .cacheKey(TAG+ATENTIONLIST_URL+ MainActivity.USER_ID)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id",user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionListRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionListRootBean>> response) {
                        // The list field is replaced rather than filled, so the item click handler
                        // reads the new entries.
                        atentionListBeanList = response.body().data.getData();
                        myAtentionAdapter.setData(atentionListBeanList);
                    }

                    @Override
                    public void onError(Response<GankResponse<AtentionListRootBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<AtentionListRootBean>> response) {
                        super.onCacheSuccess(response);
                        // The first cached reply fills the list through onSuccess; later cached
                        // replies on this instance are ignored.
                        if (!initAtentionListCache) {
                            onSuccess(response);
                            initAtentionListCache = true;
                        }
                    }
                });

    }
    private void getFansList(int user_id){
        // Same flow as getFocusList with its own cache key and flag; each page of data replaces
        // fansListBeanList.
        OkGo.<GankResponse<FansListRootBean>>get("https://api.inviteapp.example/"+FANSLIST_URL)
                .cacheKey(TAG+FANSLIST_URL+ MainActivity.USER_ID)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id",user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<FansListRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<FansListRootBean>> response) {
                        fansListBeanList = response.body().data.getData();
                        myFansAdapter.setData(fansListBeanList);
                    }

                    @Override
                    public void onError(Response<GankResponse<FansListRootBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<FansListRootBean>> response) {
                        super.onCacheSuccess(response);
                        if (!initFansListCache) {
                            onSuccess(response);
                            initFansListCache = true;
                        }
                    }
                });
    }

    /**
     * 获取黑名单列表
     * @param user_id
     */
    private void getBlackList(int user_id){
        // No cache key or cache mode is set, so each call asks the server for the current
        // blacklist.
        OkGo.<GankResponse<PageRootBean<BlackPersonBean>>>get("https://api.inviteapp.example/"+BLACK_LIST_URL)
                .params("user_id",user_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<BlackPersonBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<BlackPersonBean>>> response) {
                       // A reply with a null data list leaves the existing black_list and adapter
                       // as they were.
                       if( response.body().data.getData()!=null){
                           black_list = response.body().data.getData();
                           blackListAdapter.setData(black_list);
                       }
                    }

                });
    }

    /**
     * 从黑名单中移除
     * @param user_id
     * @param record_id
     */
    private void removeBlack(int user_id, int record_id){
        // Posts the user id and record id; the response is read as plain text.
        OkGo.<String>post("https://api.inviteapp.example/"+REMOVE_BLACK_URL)
                .params("user_id",user_id)
                .params("record_id",record_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply body is only written to the log; the list stays as it was
                        // until it is loaded again.
                        Log.i(TAG,">>removeBlack>>"+response.body());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is public and static, so it is shared by every instance and read here when any
        // of these views is destroyed.
        if (isChangeAtentionList) {
            // Looks up the main fragment in the back stack; the refresh runs only when it is
            // found.
            if (findFragment(MainFragment.class)!=null) {
                findFragment(MainFragment.class).refreshLoginInfo();
            }

        }


    }
}
