/*
 * Shows the user's system notices as a paged list below two header rows, and navigates through the
 * parent MsgFragment to comment details, friend pages and NewNoticeFragment. getNotice loads page
 * 1, on first visibility or on pull-to-refresh, and replaces noticeBeanList. getMoreNotice appends
 * later pages. Both call the same endpoint with user_id, page and access token. The page and
 * totalPage fields are shared by the refresh and load-more listeners and the network callbacks, so
 * page tracks how far the list has been loaded, and the adapter is re-attached to the list after
 * each successful load.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.msg.adapter.MessageAdapter;
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeBean;
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeRootBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * des:通知
 */
public class NoticeFragment extends SupportFragment implements View.OnClickListener{

    /**
     * Also used as a prefix of the cache key in getNotice.
     */
    private final String TAG = "NoticeFragment";
    private final String NOTICE_URI = "Message/sys_notice";



    /**
     * 1-based page of the last loaded or requested chunk; totalPage comes from the server's
     * last_page and starts at 1, so a load-more before any response ends with no more data.
     */
    private int page = 1;
    private int totalPage = 1;
    private RelativeLayout rl_praise, rl_newnotice;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView rv_content;
    private MessageAdapter  messageAdapter;
    private TextView tv_praise, tv_newnotice, tv_systemNotice;

    private View headerView;

    private NoticeRootBean noticeRootBean;
    /**
     * Becomes true after the first cached response has been shown. Every getNotice call can
     * deliver the cache again, and later cached copies are ignored so they cannot overwrite a list
     * that already came from the network.
     */
    private boolean initNoticeCache = false;
    /**
     * Replaced as a whole by page-1 loads and appended to by load-more. Positions passed to the
     * item click callbacks index into this list.
     */
    private List<NoticeBean> noticeBeanList = new ArrayList<>();
    /**
     * Takes no arguments; all state is loaded over the network once the fragment is visible.
     */
    public static NoticeFragment newInstance(){
        NoticeFragment noticeFragment = new NoticeFragment();
        return noticeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_fragment, container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rl_praise = (RelativeLayout)view.findViewById(R.id.rl_praise_fragment_notice);
        rl_newnotice = (RelativeLayout)view.findViewById(R.id.rl_newnotice_fragment_notice);
        tv_praise = (TextView) view.findViewById(R.id.tv_praise);
        tv_newnotice = (TextView) view.findViewById(R.id.tv_newnotice);
        tv_systemNotice = (TextView) view.findViewById(R.id.tv_systemnotice_fragment_notice);

        smartRefreshLayout = (SmartRefreshLayout)view.findViewById(R.id.srl_fragment_notice);
        rv_content = (RecyclerView)view.findViewById(R.id.rv_content_fragment_notice);

        //让rl_praise获取焦点，避免弹软键盘
        rl_praise.setFocusableInTouchMode(true);
        rl_praise.requestFocus();

        DensityUtil.setPingFangMedium(tv_praise,getContext());
        DensityUtil.setPingFangMedium(tv_newnotice,getContext());
        DensityUtil.setPingFangMedium(tv_systemNotice,getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(layoutManager);

        rv_content.setNestedScrollingEnabled(false);//取消RecyclerView的嵌套滑动
        rv_content.setHasFixedSize(true);//保证RecyclerView的宽高不变

        // The adapter gets its data and is attached to rv_content only inside the load callbacks,
        // so the list stays empty until the first response.
        messageAdapter = new MessageAdapter(getContext(),this);
        messageAdapter.setOnItemClickLitener(new MessageAdapter.OnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onContentClick(View view, int position) {
                // Only notices whose extra carries an event open a comment detail; the event's sid
                // string is parsed to an int, and Integer.parseInt throws on a non-numeric value.
                if(noticeBeanList.get(position).getExtra().getEvent() != null){
                    ((MsgFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(Integer.parseInt(noticeBeanList.get(position).getExtra().getEvent().getSid())));

                }
            }

            @Override
            public void onHeadViewClick(View view, int position) {
                ((MsgFragment)getParentFragment()).start(FriendsFragment.newInstance(noticeBeanList.get(position).getUid()));

            }
        });

        rl_praise.setOnClickListener(this);
        rl_newnotice.setOnClickListener(this);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears any earlier no-more-data state so that load-more works again after a
                // refresh.
                smartRefreshLayout.setNoMoreData(false);
                page = 1;
                // Type 2 marks a pull-to-refresh, so the callbacks finish the refresh animation
                // and show a refresh toast.
                getNotice(MyApplication.USER_ID,page,2);

            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Example: with page 1 and totalPage 3, page becomes 2 and page 2 is fetched; with
                // page 3, 3 + 1 > 3, so the footer shows no more data and no request is made.
                if (page + 1 <= totalPage) {

                    page++;
                    getMoreNotice(MyApplication.USER_ID,page);
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.root_fl);

        //选中frameLayout，避免弹软键盘
        frameLayout.setFocusableInTouchMode(true);
        frameLayout.requestFocus();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Both header rows open NewNoticeFragment on the parent's stack, the praise row with false
        // and the new-notice row with true.
        switch (view.getId()){
            case R.id.rl_praise_fragment_notice:
                ((MsgFragment)getParentFragment()).start(NewNoticeFragment.newInstance(false));
                break;
            case R.id.rl_newnotice_fragment_notice:
                ((MsgFragment)getParentFragment()).start(NewNoticeFragment.newInstance(true));
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Fetches only when a user id is set and nothing has been loaded yet, so returning to this
        // tab keeps the current list; type 1 means there is no refresh animation to finish.
        if(MainActivity.USER_ID != 0 && noticeBeanList.size() == 0 ){
            page = 1;
            getNotice(MyApplication.USER_ID,page,1);
        }
    }

    private void getNotice( int user_id ,int page, final int getDataType) {
        // The cache key includes the user id so accounts do not share cached notices.
        // FIRST_CACHE_THEN_REQUEST delivers any stored copy to onCacheSuccess first, then the
        // network result to onSuccess.
        OkGo.<GankResponse<NoticeRootBean>>get("https://api.sample-app.example/" + NOTICE_URI)
                .cacheKey(TAG + NOTICE_URI + MainActivity.USER_ID)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id", user_id)
                .params("page",page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NoticeRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NoticeRootBean>> response) {

                        // Only a refresh started the refresh animation, so only type 2 finishes it
                        // here.
                        if(getDataType == 2){
                            smartRefreshLayout.finishRefresh();
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // A page-1 load replaces the whole list and resets totalPage; a null data
                        // list becomes an empty list, so the later size checks and the adapter
                        // never see null.
                        totalPage = response.body().data.getLast_page();
                        NoticeRootBean noticeRootBean = response.body().data;
                        noticeBeanList = noticeRootBean.getData();
                        if(noticeBeanList == null){
                            noticeBeanList = new ArrayList<>();
                        }




                        if(noticeBeanList.size() > 0){
                            Log.i(TAG,"firstContent=" + noticeBeanList.get(0).getContent());
                        }
                        // The adapter is set again on every load, so the RecyclerView rebinds all
                        // rows from the new list.
                        messageAdapter.setmData(noticeBeanList);
                        rv_content.setAdapter(messageAdapter);



                    }

                    @Override
                    public void onError(Response<GankResponse<NoticeRootBean>> response) {
                        super.onError(response);
                        // The refresh animation is finished only while the fragment still has a
                        // context, together with the toast.
                        if (getContext() != null) {
                            if(getDataType == 2){
                                smartRefreshLayout.finishRefresh();
                                Toast.makeText(getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<NoticeRootBean>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG,"onCacheSuccess>mainMoney:" + String.valueOf(response.body()));
                        // The first cached copy is routed through onSuccess, so it fills the list
                        // and totalPage the same way a network response does; the network
                        // onSuccess then replaces it.
                        if(!initNoticeCache){
                            onSuccess(response);
                            initNoticeCache = true;
                        }
                    }
                });
    }
    /**
     * NO_CACHE keeps pages after the first out of the cache. The page parameter shadows the field
     * so onError can compare them.
     */
    private void getMoreNotice( int user_id ,final int page) {
        OkGo.<GankResponse<NoticeRootBean>>get("https://api.sample-app.example/" + NOTICE_URI)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("page",page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<NoticeRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<NoticeRootBean>> response) {
                        // The footer animation ends on every success; an empty or null page leaves
                        // the list unchanged and shows no toast.
                        smartRefreshLayout.finishLoadMore();


                        NoticeRootBean mNoticeRootBean = response.body().data;
                        List<NoticeBean> getNoticeBeanList = mNoticeRootBean.getData();




                        if(getNoticeBeanList != null && getNoticeBeanList.size() > 0){
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "加载更多成功", Toast.LENGTH_SHORT).show();
                            }
                            // New rows are appended after the existing ones and the adapter is set
                            // again with the grown list.
                            noticeBeanList.addAll(getNoticeBeanList);
                            messageAdapter.setmData(noticeBeanList);
                            rv_content.setAdapter(messageAdapter);
                        }


                    }

                    @Override
                    public void onError(Response<GankResponse<NoticeRootBean>> response) {
                        super.onError(response);
                        smartRefreshLayout.finishLoadMore();
                        // Rolls the field back only if no refresh has reset it meanwhile. Example:
                        // a failed request for page 2 with the field still 2 sets it to 1, so the
                        // next load-more retries page 2; if a refresh already set it to 1, it is
                        // left as is.
                        if (NoticeFragment.this.page == page) {
                            NoticeFragment.this.page = page - 1;
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "加载更多失败", Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }
}
