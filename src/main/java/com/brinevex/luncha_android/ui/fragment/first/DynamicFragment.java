/*
 * Shows one friend's activity feed in a RecyclerView with paged loading, and plays voice clips
 * attached to feed items. newInstance puts the friend id and user info into the arguments;
 * initView reads them, sets up a load-more-only refresh layout and the adapter, and routes item
 * clicks to topic or article pages through the parent FriendsFragment. The first page loads when
 * the fragment becomes visible and nothing has been received yet, and onLoadMore fetches further
 * pages while currentPage stays below lastPage. A single MediaPlayer field is shared by the click
 * handler, the completion listener and onDestroyView, and each of them releases it and sets it to
 * null.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.DynamicAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DynamicData;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.DynamicRootBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class DynamicFragment  extends SupportFragment implements OnLoadMoreListener {

    /**
     * Also the prefix of every cache key, so changing it makes pages cached under the old key
     * unreachable.
     */
    private static final String TAG = "DynamicFragment";
    private static final String DYNAMIC_URI = "users/dynamic";

    private static final String KEY_USERINF = "KEY_USERINF";
    private static final String KEY_FRIENDID = "KEY_FRIENDID";
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Set from each response. It is 0 before the first response, so a load-more then tests 1 <= 0,
     * which is false, and reports no more data.
     */
    private int lastPage;

    /**
     * null means no page has been received yet, from cache or network. onSupportVisible uses this
     * to decide whether to load.
     */
    private DynamicRootBean dynamicRootBean;
    /**
     * The adapter is given this same instance. A page-1 response replaces the reference with the
     * response's list, and setData then hands that list to the adapter.
     */
    private List<DynamicData> dynamicDataList = new ArrayList<>();

    private DynamicAdapter dynamicAdapter;
    //播放语音
    private MediaPlayer play_voice_mp;
    private int firendsId;

    /**
     * Lets a cached response be shown only once per fragment instance. Later cache hits are
     * ignored, and network responses are still applied.
     */
    private boolean initDynamic = false;
    private RecyclerView recyclerView;
    /**
     * The page most recently requested. It starts at 1, onLoadMore moves it forward and onError
     * can move it back.
     */
    private int currentPage = 1;
    private UserInfBean userInfBean;

    public static DynamicFragment newInstance(int firendsId,UserInfBean userInfBean){
        DynamicFragment fragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FRIENDID,firendsId);        //传递朋友 id
        bundle.putSerializable(KEY_USERINF,userInfBean);     //传递我的资料
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_fragment,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // Needs the arguments set by newInstance. A fragment created without them has a null
        // bundle here.
        firendsId = bundle.getInt(KEY_FRIENDID);
        userInfBean = (UserInfBean) bundle.getSerializable(KEY_USERINF);

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_fragment_dynamic);
        // Pull-to-refresh is off. Only load-more at the bottom is enabled, and this fragment
        // handles it in onLoadMore.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_fragment_dynamic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dynamicAdapter = new DynamicAdapter(dynamicDataList,getContext(),userInfBean));

        dynamicAdapter.setOnItemClickListener(new DynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,String type,int id) {
                // A null type, an unknown type or an id of -1 does nothing. The parent must be a
                // FriendsFragment, which pushes the new page onto its own stack.
                if(type != null)
                    switch (type){
                        case "topic":               //跳转到主题
                            if(id != -1){
                                if(getParentFragment() != null){
                                    ((FriendsFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(id));
                                }else{
                                    Log.i(TAG, "FriendsFragment == null");
                                }
                            }
                            break;
                        case "article":             //跳转到文章 与新闻一致
                            if(id != -1){
                                ((FriendsFragment)getParentFragment()).start(NewsDetailsFragmentForWebView.NewInstance(id,false));
                            }
                            break;
                    }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void setOnPlayVoice(String voice_url,int position) {
                // A tap while audio plays stops it, releases the player and redraws the tapped
                // row. A tap while nothing plays starts the clip.
                if(play_voice_mp != null && play_voice_mp.isPlaying()){
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    dynamicAdapter.notifyItemChanged(position);
                    Log.i(TAG, ">>>>停止语音");

                }else{
                    playVoice(voice_url,position);
                    Log.i(TAG, ">>>>播放语音");
                }
            }

            @Override
            public void setOnquoteClick(int id ,int type) {
                // Any value other than 1 or 2 is ignored.
                if(type == 1){          // 1 帖子 2 文章
                    ((FriendsFragment)getParentFragment()).start(BrandCommentDetailFragment.newInstance(id));
                }else if(type == 2){
                    ((FriendsFragment)getParentFragment()).start(NewsDetailsFragmentForWebView.NewInstance(id,false));
                }
            }
        });
    }

    /**
     * 播放语音
     */
    private void playVoice(String voice_url,final int position) {
        try {
            // Releases the previous player first so only one player exists at a time.
            if (play_voice_mp != null) {
                play_voice_mp.release();
                play_voice_mp = null;
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Prepares without blocking the UI thread while the URL loads, and playback starts
            // only in onPrepared.
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });                            //监听音频播放完
            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player may already have been stopped and nulled by a tap. Nulling it
                    // here means the next tap starts a new clip instead of stopping.
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    // Redraws the row so that its playing state is cleared.
                    dynamicAdapter.notifyItemChanged(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loads page 1 only on the first visible pass. After any response has been stored, coming
        // back into view does not reload.
        if(dynamicRootBean == null){
            getDynicData(firendsId,1);
        }
    }

    private void getDynicData(int friends_id,final int page) {
        // The cache key has the friend id and the page. FIRST_CACHE_THEN_REQUEST gives cached data
        // first, then the network result.
        OkGo.<GankResponse<DynamicRootBean>>get("https://api.teaapp.example/" + DYNAMIC_URI)
                .cacheKey(TAG +friends_id + "_" + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)       //默认不缓存
                .params("page",page)
                .params("user_id",friends_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<DynamicRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<DynamicRootBean>> response) {
                        // Each response, cached or from the network, overwrites this and lastPage.
                        dynamicRootBean = response.body().data;
                        lastPage = dynamicRootBean.getLast_page();
                        // Page 1 replaces the list, so when the cached page 1 and then the network
                        // page 1 both arrive, the second one wins. Page 2 and later are appended,
                        // so a page's items show after those of the pages before it.
                        if(page == 1){
                            dynamicDataList.clear();
                            dynamicDataList = dynamicRootBean.getData();
                        }else{
                            dynamicDataList.addAll(dynamicRootBean.getData());
                        }
                        dynamicAdapter.setData(dynamicDataList);
                    }

                    @Override
                    public void onError(Response<GankResponse<DynamicRootBean>> response) {
                        super.onError(response);
                        // Rolls back only when the failed page is still the latest one requested.
                        // For example, with currentPage 3, a late failure for page 2 leaves it at
                        // 3. A failure on page 1 never changes it.
                        if(page > 1 && page == currentPage){
                            currentPage--;
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<DynamicRootBean>> response) {
                        super.onCacheSuccess(response);
                        if(!initDynamic){
                            onSuccess(response);
                            initDynamic = true;
                        }
                    }
                });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and frees the player when the view goes away so audio does not outlive the screen.
        if(play_voice_mp != null){
            play_voice_mp.stop();
            play_voice_mp.release();
            play_voice_mp = null;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // For example, currentPage 2 with lastPage 3 requests page 3, and the next call at 3 ends
        // with no more data.
        if(currentPage + 1 <= lastPage){
            getDynicData(firendsId,++currentPage);
            // Runs as soon as the request is sent. currentPage has already advanced, and is moved
            // back if that request fails.
            smartRefreshLayout.finishLoadMore();
        }else{
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
}
