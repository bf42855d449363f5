/*
 * Shows another user's posts in a paged list and lets the viewer open, share, browse by tag and
 * like them. The friend id and user info arrive through the arguments bundle built by newInstance.
 * Each time the fragment becomes visible it reloads page 1, and scrolling to the bottom asks
 * onLoadMore for the next page until lastPage is reached. getFriendsPosting fills the shared data
 * list, hands it to InvitationAdapter and wires item callbacks that read data by position. Likes
 * are toggled on screen first by setPraiseState, then sent by praiseTopic, which toggles back on
 * failure; refreshSub and refreshCommentNum patch the post at currentPosition.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.InvitationAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPosting;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.MyPostingInf;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 *
 * 他人发帖
 *
 */

public class FriendsPostFragment extends SupportFragment implements OnLoadMoreListener {
    private final String TAG = "FriendsPostFragment";
    private final String POSTING_USER = "users/post_topic";
    private static final String KEY_FRIENDSID = "KEY_FRIENDSID";
    private static final String KEY_USERINF = "KEY_USERINF";
    private RecyclerView recyclerView;
    private InvitationAdapter invitationAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Set after the first cached page is shown and never reset, so later cache hits in this
     * fragment's life are ignored and only network results update the list.
     */
    private boolean initFriendsPostingCache=false;
    private MyPostingInf myPostingInf;
    private UserInfBean userInfBean;
    /**
     * Index of the post last opened from the list; refreshSub and refreshCommentNum write back to
     * this item.
     */
    private int currentPosition=0;
    private int firendsId;//朋友的id
    /**
     * Highest page requested so far; onError steps it back when that page fails.
     */
    private int currentPage=1;
    /**
     * Taken from each response and compared with currentPage in onLoadMore.
     */
    private int lastPage;//最后一页
    /**
     * Backing list for the adapter: page 1 replaces it with the response's own list, later pages
     * append to it, and every click handler indexes into it by adapter position.
     */
    List<MyPosting> data=new ArrayList<>();
    private final String PRAISE_TOPIC = "forum/praise_topic";

    /**
     * Stores the friend id and user info as arguments so initData can read them back after the
     * fragment is created.
     */
    public static FriendsPostFragment newInstance(int firendsId, UserInfBean userInfBean) {

        FriendsPostFragment myPostFragment = new FriendsPostFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FRIENDSID,firendsId);
        args.putSerializable(KEY_USERINF,userInfBean);
        myPostFragment.setArguments(args);

        return myPostFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friendspost_fragment, container, false);
        // initView runs before initData, so the adapter is first given the still-empty list and
        // whatever userInfBean holds at this point; onSuccess passes both again once posts arrive.
        initView(view);
        initData();
        return view;
    }

    /**
     *
     * 初始化控件
     *
     */
    private void initView(View view){
        recyclerView = (RecyclerView)  view.findViewById(R.id.rcv_fragment_friendspost);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        invitationAdapter = new InvitationAdapter(_mActivity,true);
        invitationAdapter.setmData(data,userInfBean);
        recyclerView.setAdapter(invitationAdapter);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sml_fragment_friendspost);
        // Only load-more is handled here; page 1 is reloaded through onSupportVisible instead of
        // pull-to-refresh.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(this);

    }

    private void initData(){
        Bundle bundle = getArguments();
        // A missing id reads as 0, which onSupportVisible treats as no friend and skips loading.
        firendsId=bundle.getInt(KEY_FRIENDSID,0);
        userInfBean= (UserInfBean) bundle.getSerializable(KEY_USERINF);
        Log.i("FriendsPostFragment", "userInfBean==null?"+(userInfBean==null));

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, "firendsId=" + firendsId);
        // Runs on every visibility, so coming back from another screen reloads page 1 and drops
        // any later pages that were loaded.
        if (firendsId!=0) {
            currentPage = 1;
            getFriendsPosting(firendsId, 1);
        }
    }


    /**
     * 获取朋友的发帖
     */
    private void getFriendsPosting(final int friendsId, final int page) {
        // The cache key holds the friend id and the page. FIRST_CACHE_THEN_REQUEST delivers any
        // cached copy to onCacheSuccess and then the network result to onSuccess.
        OkGo.<GankResponse<MyPostingInf>>get("https://api.sample-app.example/" + POSTING_USER)
                .cacheKey(TAG + POSTING_USER + friendsId + "_" + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", friendsId)
                .params("page", page)
                .params("my_user_id",MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<MyPostingInf>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<MyPostingInf>> response) {

                        // lastPage comes from every response, whichever page it is, and bounds
                        // onLoadMore.
                        myPostingInf = response.body().data;
                        lastPage = myPostingInf.getLast_page();
                        Log.i("Log","myPostingInf="+myPostingInf.getData().size());

                        // Page 1 swaps in the response list itself, and later pages append to that
                        // list; for example pages 1 and 2 of 10 posts each leave 20 entries.
                        if (page == 1) {
                            data.clear();
                            data = myPostingInf.getData();
                        } else {
                            data.addAll(myPostingInf.getData());
                        }
                        invitationAdapter.setmData(data, userInfBean);

                        //帖子点击事件
                        invitationAdapter.setOnItemClickLitener(new InvitationAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Remembered so that later calls to refreshSub or
                                // refreshCommentNum update this post. The parent fragment must be
                                // a FriendsFragment for the cast below.
                                currentPosition = position;
                                ((FriendsFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                            }

                            //长按事件
                            @Override
                            public void onItemLongClick(View view, int pos) {

                            }

                            //标签点击
                            @Override
                            public void onTabClick(String keyWords, int position) {
                                ((FriendsFragment)getParentFragment()).start(SameTabFragment.newInstance(keyWords));
                            }

                            //分享
                            @Override
                            public void onShareClick(View view, int pos) {
                                String title;
                                // Sharing does nothing until a page has loaded.
                                if (myPostingInf == null || myPostingInf.getData() == null)
                                    return;
                                // A missing or empty title falls back to the description.
                                if (data.get(pos).getTitle() != null && !data.get(pos).getTitle().equals(""))
                                    title = data.get(pos).getTitle();
                                else
                                    title = data.get(pos).getDescription();

                                // The first picture becomes the share image; posts without
                                // pictures pass an empty path.
                                if (data.get(pos).getPicture_lists() != null && data.get(pos).getPicture_lists().size() > 0) {
                                    //图片路劲
                                    WholeUtils.showSharePopup(_mActivity, data.get(pos).getPicture_lists().get(0), title, data.get(pos).getId(), "topic", (FriendsFragment)getParentFragment());
                                } else {
                                    WholeUtils.showSharePopup(_mActivity, "", title, data.get(pos).getId(), "topic", (FriendsFragment)getParentFragment());
                                }
                            }

                            //点赞
                            @Override
                            public void onSubClick(View view, int pos) {
                                // Toggles only when NoLogin returns false; the count changes on
                                // screen before the request, and praiseTopic undoes it if the
                                // request fails.
                                if (!WholeUtils.NoLogin((FriendsFragment)getParentFragment())) {
                                    setPraiseState(pos);
                                    praiseTopic(MainActivity.USER_ID, data.get(pos).getId(), pos);
                                }
                            }


                            //头像点击
                            @Override
                            public void onHeadViewClick(View view, int pos) {
                            }
                        });


                    }

                    @Override
                    public void onError(Response<GankResponse<MyPostingInf>> response) {
                        super.onError(response);
                        // Rolls back only a failed load-more page that is still the latest
                        // request; for example page 3 failing with currentPage 3 sets it to 2, so
                        // the next load-more asks for page 3 again. A failed page 1 changes
                        // nothing.
                        if (page > 1 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        Toast.makeText(_mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<MyPostingInf>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, "onCacheSuccess>advert:" + String.valueOf(response.body()));
                        // Only the first cached copy in this fragment's life goes through
                        // onSuccess, whichever page or visit it belongs to.
                        if (!initFriendsPostingCache) {
                            onSuccess(response);
                            initFriendsPostingCache = true;
                        }
                    }

                });
    }


    /**
     *
     * 刷新点赞状态和点赞数
     *
     */
    public void refreshSub(int isPraise,int praiseNum){
        // Guards against an index left over from a longer list, for example after page 1 reloaded
        // with fewer posts.
        if (data.size() > currentPosition) {
            data.get(currentPosition).is_praised(isPraise);
            data.get(currentPosition).setPraise(praiseNum);
            invitationAdapter.refreshItem(data.get(currentPosition), currentPosition);
        }
    }

    /**
     * Writes a new reply count into the last opened post and redraws only that row.
     */
    public void refreshCommentNum(int commentNum){
        if (data.size() > currentPosition) {
            data.get(currentPosition).setReply(commentNum);
            invitationAdapter.refreshItem(data.get(currentPosition), currentPosition);
        }
    }

    /**
     * 点赞、取消点赞
     */
    private void praiseTopic(int user_id, int topicid, final int position) {
        OkGo.<String>post("https://api.sample-app.example/" + PRAISE_TOPIC)
                .params("user_id", user_id)
                .params("topic_id", topicid)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
                        // The list may have shrunk since the click, for example after page 1 was
                        // reloaded, so the position is checked before toggling back.
                        if (position < data.size()) {
                            setPraiseState(position);
                        }

                    }
                });
    }


    //切换帖子点赞状态
    private void setPraiseState(int pos) {
        //is_praised为1点过赞， 为0没点过,这里取反
        if (data.get(pos).getis_praised() == 0) {
            data.get(pos).is_praised(1);
            data.get(pos).setPraise(data.get(pos).getPraise()+1);
        } else {
            data.get(pos).is_praised(0);
            // The count never drops below 0: unliking a post that shows 0 likes leaves it at 0.
            if ( (data.get(pos).getPraise() - 1) >= 0)
                data.get(pos).setPraise(data.get(pos).getPraise()-1);
            else
                data.get(pos).setPraise(0);
        }
        // Redraws just this row so the like icon and count match the toggled state.
        invitationAdapter.refreshItem(data.get(pos),pos);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests the next page only while it exists; with lastPage 3 and currentPage 3 the
        // footer switches to no-more-data.
        if (currentPage+1<=lastPage) {
            currentPage++;
            getFriendsPosting(firendsId,currentPage);
            // The footer is closed right after the request is sent, not when it returns; the list
            // grows later in onSuccess.
            smartRefreshLayout.finishLoadMore();
        }else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }



}
