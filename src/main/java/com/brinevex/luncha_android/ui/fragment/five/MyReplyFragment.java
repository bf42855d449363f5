/*
 * Lists the replies posted by the user whose id is in MyApplication.USER_ID, page by page, and
 * plays the voice clip attached to a reply. Data flows as in the topic list: getReplyInf applies
 * the first cached response and then the network one, replacing the list on page 1 and appending
 * later pages, while currentPage and allPage drive load-more. One MediaPlayer field is shared by
 * the click toggle, playVoice, its completion listener and onDestroyView, and each place that
 * stops the player also releases it. Row clicks open a topic, a news page or a web item, chosen by
 * the type the adapter passes in.
 */
package com.brinevex.luncha_android.ui.fragment.five;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.MyReplyAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.ReplyContent;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.ReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复界面
 */
public class MyReplyFragment extends BaseBackFragment implements OnRefreshLoadMoreListener {
    /**
     * Also the first part of each cache key built in getReplyInf.
     */
    private final String TAG = "MyReplyFragment";

    /**
     * Path for the reply list, used both in the URL and in the cache key.
     */
    private final String REPLY_USER = "users/post_comments";
    // 缓存数据只在首次加载时显示
    private boolean initReplyCache = false;

    private RelativeLayout rl_top;
    private TextView tv_title;
    private ImageView ib_back;
    private MyReplyAdapter myReplyAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * last_page of the latest response; it stays 0 until a response arrives, which makes
     * onLoadMore report no more data.
     */
    private int allPage;
    /**
     * Highest page requested. onLoadMore raises it before its request, onError lowers it when that
     * page fails, and onRefresh resets it to 1.
     */
    private int currentPage = 1;

    /**
     * Rows shown by the adapter. Page 1 swaps in the list from the response, so the adapter is
     * handed the reference again after each load.
     */
    private List<ReplyContent> replyContentList = new ArrayList<>();

    /**
     * Current voice player, or null when no clip is loaded.
     */
    private MediaPlayer play_voice_mp;

    public static MyReplyFragment newInstance() {

        Bundle args = new Bundle();
        MyReplyFragment fragment = new MyReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myreply_fragment, container, false);
        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view) {

        smartRefreshLayout = view.findViewById(R.id.sml_fragment_myreply);
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        rl_top = view.findViewById(R.id.rl_top_fragment_myreply);
        tv_title = view.findViewById(R.id.tv_title_fragment_myreply);
        ib_back = view.findViewById(R.id.ib_back_fragment_reply);
        DensityUtil.setPingFangMedium(tv_title,getContext());
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        recyclerView = view.findViewById(R.id.rcv_fragment_myreply);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty list created along with the field.
        recyclerView.setAdapter(myReplyAdapter = new MyReplyAdapter(replyContentList, getContext()));
        myReplyAdapter.setOnItemClickListener(new MyReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // Type 1 opens a forum topic detail, type 2 a news page and type 3 a flash item in
                // a web view. Any other value does nothing.
                if (type == 1) {
                    start(BrandCommentDetailFragment.newInstance(replyContentList.get(position).getSid()));
                } else if (type == 2) {
                    start(NewsDetailsFragmentForWebView.NewInstance(replyContentList.get(position).getSid(), false));
                } else if (type == 3) {
                    start(NewsDetailsFragmentForWebView.NewInstance(replyContentList.get(position).getSid(), true));
                }

            }

            @Override
            public void onItemLongClick(View view, int position, int type) {

            }

            @Override
            public void setOnPlayVoice(String voice_url, int position) {
                // A click while a clip is playing only stops it, whichever row was clicked, and
                // then redraws the clicked row. Otherwise the clip at voice_url is started.
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    myReplyAdapter.notifyItemChanged(position);
                    Log.i(TAG, ">>>>停止语音");
                } else {
                    playVoice(voice_url, position);
                    Log.i(TAG, ">>>>播放语音");
                }
            }

            @Override
            public void onHeadViewClick(int position) {
                start(FriendsFragment.newInstance(MainActivity.USER_ID));
            }
        });

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Loads page 1 only while the list is empty, so coming back to this page keeps the rows
        // already loaded.
        if (MyApplication.USER_ID != 0 && replyContentList.size() == 0) {
            getReplyInf(MyApplication.USER_ID, 1);

        }
    }

    /**
     * Fetches one reply page with FIRST_CACHE_THEN_REQUEST. The key holds the user id and the
     * page, so user 42, page 1 gives "MyReplyFragmentusers/post_comments42_1".
     */
    private void getReplyInf(int user_id, final int page) {
        OkGo.<GankResponse<ReplyRootBean>>get("https://api.forum.example/" + REPLY_USER)
                .cacheKey(TAG + REPLY_USER + user_id + "_" + page)//key值
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)//缓存模式
                .params("user_id", user_id)
                .params("page", page)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<ReplyRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ReplyRootBean>> response) {
                        if (response == null) {
                            return;
                        }

                        // Every applied response updates the page total used by onLoadMore.
                        allPage = response.body().data.getLast_page();
                        if (page == 1) {
                            // Clears the old list object, which the adapter still holds, before
                            // the new one replaces it; when the data is null, the cleared list
                            // remains.
                            replyContentList.clear();
                            if (response.body().data.getData() != null) {
                                replyContentList = response.body().data.getData();
                            }
                        } else {
                            if (response.body().data.getData() != null) {
                                replyContentList.addAll(response.body().data.getData());
                            }
                        }
                        if (replyContentList != null) {
                            // setReplyDaa hands the adapter the current list reference, which page
                            // 1 may have changed.
                            myReplyAdapter.setReplyDaa(replyContentList);
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<ReplyRootBean>> response) {
                        super.onError(response);
                        // Rolls currentPage back only when it still equals the failed page, so the
                        // next load-more asks for that page again. A counter already reset by a
                        // refresh is left alone.
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<ReplyRootBean>> response) {
                        super.onCacheSuccess(response);
                        // Only the first cached response in the fragment's life is applied; later
                        // loads wait for the network copy.
                        if (!initReplyCache) {
                            onSuccess(response);
                            initReplyCache = true;
                        }
                    }
                });
    }

    /**
     * Releases any earlier player and prepares a new one asynchronously; playback starts in
     * onPrepared. If setup fails, the partly built player is released and a toast is shown.
     */
    private void playVoice(String voice_url, final int position) {
        try {
            if (play_voice_mp != null) {
                play_voice_mp.release();
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                }
            });
            // When the clip ends, the player is released and the field cleared, then the row at
            // position is redrawn.
            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    myReplyAdapter.notifyItemChanged(position);
                }
            });

        } catch (Exception e) {
            // setDataSource and the other setup calls can throw; the player is released here so
            // that no partly set up instance stays in the field.
            e.printStackTrace();
            if (play_voice_mp != null) {
                play_voice_mp.release();
                play_voice_mp = null;
            }
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and releases the player together with the view, so no clip keeps playing after
        // this page is closed.
        if (play_voice_mp != null) {
            if (play_voice_mp.isPlaying()) {
                play_voice_mp.stop();
            }
            play_voice_mp.release();
            play_voice_mp = null;
            Log.i(TAG, ">>>>停止语音");

        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (MainActivity.USER_ID != 0) {
            // With allPage 3 and currentPage 3 the footer shows no more data. Otherwise
            // currentPage is raised before the request, and the footer is finished without waiting
            // for the response.
            if (currentPage+1 <= allPage) {
                getReplyInf(MyApplication.USER_ID, ++currentPage);
                smartRefreshLayout.finishLoadMore();
            } else {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // With a user id set, clears the no-more-data state, reloads page 1 and resets the
        // counter; the header is finished at once in either case.
        if (MainActivity.USER_ID != 0) {
            smartRefreshLayout.setNoMoreData(false);
            getReplyInf(MyApplication.USER_ID, 1);
            currentPage=1;
        }
        smartRefreshLayout.finishRefresh();
    }
}
