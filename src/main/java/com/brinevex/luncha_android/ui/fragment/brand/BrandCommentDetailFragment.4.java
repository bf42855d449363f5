package com.brinevex.luncha_android.ui.fragment.brand;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import java.util.List;

/**
 * 显示回帖详情
 */
@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {

    private TextView tv_TopDynamic;
    private TextView tv_TopAtention;
    private ImageView iv_Topcircle;
    private int topic_id;
    private String share_title;
    private ImageButton ib_playVoice;
    private FirstChildAdapter firstChildAdapter;
    // 赠送叶子的页面
    private PopupWindow pop_giveLeaf;
    private LinearLayout ll_giveOne_pop;
    private LinearLayout ll_giveFive_pop;
    private LinearLayout ll_giveTen_pop;
    private LinearLayout ll_giveTwenty_pop;
    private LinearLayout ll_giveThirty_pop;
    // 背景引用
    private LinearLayout clickLlBg;
    private TextView clicktvBg;
    private ImageView clickIvBg;
    // 赠送的叶子数目
    private int giveLeafNum;
    // 标志是否选择了“更多”
    private boolean is_more_leave;
    // 自定义的叶子数目view
    private EditText et_custom_pop;
    // 其他的控件引用
    private TextView tv_giveOne_pop;
    private TextView tv_giveFive_pop;
    private TextView tv_giveTen_pop;
    private TextView tv_giveTwenty_pop;
    private TextView tv_giveThirty_pop;
    private ImageView iv_giveOne_pop;
    private ImageView iv_giveFive_pop;
    private ImageView iv_giveTen_pop;
    private ImageView iv_giveTwenty_pop;
    private ImageView iv_giveThirty_pop;
    // 帖子详情数据bean
    private PostDetailsRootBean postDetailsRootBean;
    // 评论列表：全部 / 楼主
    private List<PostDetailsReplyBean> commit_list;
    private List<PostDetailsReplyBean> commit_listForFloor;
    // 评论类型
    private String commentType;
    // 语音播放器
    private MediaPlayer play_voice_mp;
    private long start_time;
    private long start_http_time;
    // 加载中控件
    private SpinKitView loading;
    private TextView loading_notice_tv;
    /**
     * When true, the next cached topic detail may be rendered. onCacheSuccess clears it after the
     * first use.
     */
    private boolean initTopicDetailCache;
    private TextView tv_noComment;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainFragment.fromType = 1;
        // The window belongs to the activity, so the soft-input mode is put back to pan before
        // leaving this page.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
        // 防止播放，点击退出时崩溃
        if (play_voice_mp != null && play_voice_mp.isPlaying()) {
            play_voice_mp.stop(); // 停止播放
            play_voice_mp.release(); // 释放资源
            // Set to null so later checks see that no player is active.
            play_voice_mp = null;
            if (ib_playVoice != null) {
                ib_playVoice.setImageResource(R.mipmap.play_voice);
            }
            Log.i("BrandCommentDetail", ">>>>停止语音");
        }
        // This tag matches the one set in getPostDetail. Cancelling it here stops pending
        // callbacks from touching this fragment's views after they are destroyed.
        OkGo.getInstance().cancelTag("FirstTagFragmentChild");
        // 防止视频点击返回导致后台播放
        getBanner().destroy();
        Log.i("BrandCommentDetail",">>生命周期+onDestroy:"+getClass().getSimpleName());
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 沉浸式状态栏，深色状态栏图标
            _mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 刷新登录状态
        if (tv_noComment != null && MainActivity.USER_ID == 0) {
            tv_noComment.setText("快速登录后查看精彩回复");
        } else if (tv_noComment != null) {
            tv_noComment.setText("暂无回帖，点击抢沙发");
        }

        // A non-null adapter means the page was built before. Coming back to it, for example after
        // login or posting a reply, reloads page 1 of the comments.
        if (firstChildAdapter != null) {// 已加载过视图
            if (firstChildAdapter.getFootView() != null) {
                if (MainActivity.USER_ID != 0) {
                    // 刷新回复帖界面
                    if (commentType.equals("all")) {
                        if (commit_list != null) {
                            commit_list.clear();
                        }
                    } else {// 楼主
                        if (commit_listForFloor != null) {
                            commit_listForFloor.clear();
                        }
                    }
                    getCommitList(topic_id, MainActivity.USER_ID, 1, commentType);
                }

            }
        }
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 评论按钮
            case R.id.first_tab_child_commit_et:
                if (!WholeUtils.NoLogin(this)) {
                    // 传入发帖type = 4
                    start(ReplyPostFragment.newInstance(MainActivity.USER_ID, 0, topic_id, 4));
                }
                break;
            // 头像点击，进入个人详情页 ，不用验证是否登录状态
            case R.id.iv_head_top_first_tab_child:
            case R.id.iv_head_first_tab_child:
                if (postDetailsRootBean.getUser_info() == null) {
                    Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_SHORT).show();
                } else {
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
                }
                break;
            case R.id.tv_report_first_tab_child:// 举报
                if (!WholeUtils.NoLogin(this)) {
                    start(ReportFragment.newInstance("topic", topic_id));
                }
                break;
            case R.id.ll_praise_first_tab_child:// 来赞列表
                // 判断点赞列表存在
                if (!WholeUtils.NoLogin(this)) {
                    if (postDetailsRootBean != null) {
                        // The praise list opens only when there is at least one praise.
                        if (postDetailsRootBean.getFavorite_list().size() != 0) {
                            start(PraiseListFragment.newInstance(topic_id, false));
                        }
                    }
                }
                break;
            // 赠送叶子的pop
            case R.id.iv_exit_pop_giveleaf:
                // Closing the popup resets the count, so a later confirm does not reuse an old
                // choice.
                giveLeafNum = 0;// 不赠送
                pop_giveLeaf.dismiss();
                break;
            case R.id.ll_give_one_pop_giveleaf:
                giveLeafNum = 1;
                // The chosen row's views are remembered so that setPopLlBg can highlight them.
                clickLlBg = ll_giveOne_pop;
                clicktvBg = tv_giveOne_pop;
                clickIvBg = iv_giveOne_pop;
                setPopLlBg(false);
                // A preset was chosen, so confirm uses giveLeafNum and ignores the custom field.
                is_more_leave = false;
                break;
            case R.id.ll_give_five_pop_giveleaf:
                giveLeafNum = 5;
                clickLlBg = ll_giveFive_pop;
                clicktvBg = tv_giveFive_pop;
                clickIvBg = iv_giveFive_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;

            case R.id.ll_give_ten_pop_giveleaf:
                giveLeafNum = 10;
                clickLlBg = ll_giveTen_pop;
                clicktvBg = tv_giveTen_pop;
                clickIvBg = iv_giveTen_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_twenty_pop_giveleaf:
                giveLeafNum = 20;
                clickLlBg = ll_giveTwenty_pop;
                clicktvBg = tv_giveTwenty_pop;
                clickIvBg = iv_giveTwenty_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_thirty_pop_giveleaf:
                giveLeafNum = 30;
                clickLlBg = ll_giveThirty_pop;
                clicktvBg = tv_giveThirty_pop;
                clickIvBg = iv_giveThirty_pop;
                setPopLlBg(false);
                is_more_leave = false;
                break;
            case R.id.ll_give_custom_pop_giveleaf:// 更多
            case R.id.et_give_custom_pop_giveleaf:// 自定义数量
                setPopLlBg(true);
                et_custom_pop.setTextColor(_mActivity.getResources().getColor(R.color.color_give_leaf));
                // From here on, confirm reads the count from the edit text instead of the preset.
                is_more_leave = true;
                break;
            case R.id.tv_sure_pop_giveleaf:// 确定赠送
                if (is_more_leave) {
                    try {
                        // The placeholder text and an empty field are both rejected before
                        // parsing.
                        if (et_custom_pop.getText().toString().equals("自定义")||et_custom_pop.getText().toString().equals("")) {
                            Toast.makeText(_mActivity, "请正确设置叶子数：", Toast.LENGTH_SHORT).show();
                        } else {
                            // Text that is not a number, or is outside the int range, throws here.
                            // In that case giveLeafNum keeps its previous value.
                            giveLeafNum = Integer.parseInt(et_custom_pop.getText().toString());
                            // 接口请求
                            giveLeaf(MainActivity.USER_ID, giveLeafNum, "topic", postDetailsRootBean.getId());
                        }
                    } catch (NumberFormatException e) {
                        // The number shown is the value from before the failed parse: the last
                        // preset, or 0.
                        Toast.makeText(_mActivity, "请正确设置叶子数：" + giveLeafNum, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 接口请求
                    giveLeaf(MainActivity.USER_ID, giveLeafNum, "topic", postDetailsRootBean.getId());
                }
                break;
            case R.id.tv_nexttime_pop_giveleaf:// 下次赠送
                giveLeafNum = 0;
                Toast.makeText(_mActivity, "下次赠送", Toast.LENGTH_SHORT).show();
                pop_giveLeaf.dismiss();
                break;

        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // This value is only logged. The visibility logic below uses the scrollY parameter.
        float scroll = v.getScrollY();
        Log.i("BrandCommentDetail", "scroll=" + scroll);
        int headerBarOffsetY = 316;// 偏移量可以自己适当修改设置，效果会有变化
        // scrollY is mapped to a 0..1 ratio over the first 316 px and capped at 1. For example,
        // scrollY 0 gives 0, scrollY 158 gives 0.5, and scrollY 316 or more gives 1. The 0.801199
        // threshold below is crossed at about scrollY 254.
        float offset = 1 - Math.max((headerBarOffsetY - scrollY) / (float) headerBarOffsetY, 0f);
        if (offset >= 0.801199) {// 颜色消失和出现的比例不要一样，会闪屏，也不要多次设置，会闪屏
            iv_Topcircle.setVisibility(View.VISIBLE);
            if (postDetailsRootBean != null) {
                // A value of 1 means the user is already followed, so the dynamic entry is shown.
                // Any other value shows the follow entry.
                if (postDetailsRootBean.getIs_followed_user() == 1) {
                    tv_TopDynamic.setVisibility(View.VISIBLE);
                    tv_TopDynamic.setAlpha(1);
                    // 可点击
                    tv_TopDynamic.setClickable(true);
                } else {
                    tv_TopAtention.setVisibility(View.VISIBLE);
                    // The dynamic view may still be VISIBLE from an earlier pass. Making it
                    // transparent and unclickable stops it from taking taps meant for the follow
                    // entry.
                    tv_TopDynamic.setAlpha(0);
                    // 不可点击
                    tv_TopDynamic.setClickable(false);
                }
            }

        } else {
            // Below the threshold, all three header views are removed from layout, not just faded.
            iv_Topcircle.setVisibility(View.GONE);
            tv_TopAtention.setVisibility(View.GONE);
            tv_TopDynamic.setVisibility(View.GONE);

        }
    }

    /**
     * 获取帖子详情
     *
     * @param record_id 话题的id
     * @param user_id   用户id
     */
    public void getPostDetail(int record_id, int user_id) {
        OkGo.<GankResponse<PostDetailsRootBean>>get("https://api.app-server.example/products/topicDetail")
                .tag("FirstTagFragmentChild")
                .cacheKey("cache_comment_detail_" + String.valueOf(record_id))// 缓存的key，默认使用url
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST) // 先使用缓存数据，再从网络请求数据
                .params("topic_id", record_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsRootBean>> response) {
                        // start_time marks when detail data began rendering. start_http_time is
                        // set in onStart, so the log shows request-to-response time.
                        start_time = System.currentTimeMillis();
                        Log.i("BrandCommentDetail", ">>>>加载网络耗时：" + (System.currentTimeMillis() - start_http_time));
                        // 获得帖子详情数据，设置代入数据的详情界面
                        postDetailsRootBean = response.body().data;
                        share_title = postDetailsRootBean.getTitle();
                        setUserInfo(postDetailsRootBean);
                    }

                    @Override
                    public void onStart(Request<GankResponse<PostDetailsRootBean>, ? extends Request> request) {
                        super.onStart(request);
                        start_http_time = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(Response<GankResponse<PostDetailsRootBean>> response) {
                        super.onError(response);
                        // 如果有缓存则不显示
                        if (postDetailsRootBean == null) {// 在这里设置页面状态,页面状态恢复初始
                            loading.getIndeterminateDrawable().stop();
                            loading_notice_tv.setText("加载失败，点击重试");
                            loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 重新加载数据
                                    loading.getIndeterminateDrawable().start();
                                    loading_notice_tv.setText("正在加载");
                                    // The retry re-reads MainActivity.USER_ID, so a login made
                                    // since the first attempt is sent.
                                    getPostDetail(topic_id, MainActivity.USER_ID);
                                }
                            });
                        }

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<PostDetailsRootBean>> response) {
                        super.onCacheSuccess(response);
                        // 缓存数据仅在首次进入时使用一次
                        if (initTopicDetailCache) {
                            // The cache path reuses onSuccess to render, so start_time and the
                            // elapsed-time log are updated there too.
                            onSuccess(response);
                            initTopicDetailCache = false;
                        }
                    }
                });
    }


}
