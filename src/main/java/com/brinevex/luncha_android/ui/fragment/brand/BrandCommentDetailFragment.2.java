package com.brinevex.luncha_android.ui.fragment.brand;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GiveLeafRootBean;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation only tells lint that calls needing API 23 are intended here; it adds no runtime
 * version check.
 */
@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener{

    private TextView leave_count;
    private LinearLayout leave_ll;
    private TextView commit_et;
    private PostDetailsRootBean postDetailsRootBean;
    private ImageView iv_like_talk;
    private TextView tv_likeNum_talk;
    private TextView tv_likeManNum;
    private SmartRefreshLayout refresh_commit_list;
    private PageAdapter pageAdapter;
    private int topic_id;

    // 送叶子弹窗
    private PopupWindow pop_giveLeaf;
    private View view_giveLeafPop;
    private ImageView iv_exit_pop;
    private LinearLayout ll_giveOne_pop;
    private LinearLayout ll_giveFive_pop;
    private LinearLayout ll_giveTen_pop;
    private LinearLayout ll_giveTwenty_pop;
    private LinearLayout ll_giveThirty_pop;
    private LinearLayout ll_custom_pop;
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
    private EditText et_custom_pop;
    private TextView tv_sure_pop;
    private TextView tv_nextTime_pop;
    private LinearLayout clickLlBg;
    private TextView clicktvBg;
    private ImageView clickIvBg;
    private LinearLayout lastClickLlBg;
    private TextView lastClicktvBg;
    private ImageView lastClickIvBg;

    // 音频
    private ImageButton ib_playVoice;
    private MediaPlayer play_voice_mp;
    private int com_total_page_tv;
    private int com_current_page_tv;
    private String commentType;
    private int com_current_pageForFloor_tv;
    private int com_total_pageForFloor_tv;
    private ListView page_popup_list_lv;
    private PopupWindow page_popup;
    private int popupHeight;
    private int popupWidth;

    /**
     * Builds the reward popup once. It fills the window and takes focus, and taps outside it do
     * not close it.
     */
    private void initGiveLeafPop() {
        pop_giveLeaf = new PopupWindow(_mActivity);
        view_giveLeafPop = LayoutInflater.from(_mActivity).inflate(R.layout.popup_giveleaf, null);
        pop_giveLeaf.setContentView(view_giveLeafPop);
        pop_giveLeaf.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_giveLeaf.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_giveLeaf.setFocusable(true);
        pop_giveLeaf.setTouchable(true);
        // An empty, non-null background lets the popup receive back-key and touch dismissal on
        // older platform versions.
        pop_giveLeaf.setBackgroundDrawable(new BitmapDrawable());
        pop_giveLeaf.setOutsideTouchable(false);
        pop_giveLeaf.setAnimationStyle(R.style.popupwindowannimo_bootom); //设置动画

        // 弹窗消失时恢复本activity背景亮度
        pop_giveLeaf.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                _mActivity.getWindow().setAttributes(lp);
            }
        });

        iv_exit_pop = (ImageView) view_giveLeafPop.findViewById(R.id.iv_exit_pop_giveleaf);

        ll_giveOne_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_one_pop_giveleaf);
        ll_giveFive_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_five_pop_giveleaf);
        ll_giveTen_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_ten_pop_giveleaf);
        ll_giveTwenty_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_twenty_pop_giveleaf);
        ll_giveThirty_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_thirty_pop_giveleaf);
        ll_custom_pop = (LinearLayout) view_giveLeafPop.findViewById(R.id.ll_give_custom_pop_giveleaf);
        tv_giveOne_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_one_pop_giveleaf);
        tv_giveFive_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_five_pop_giveleaf);
        tv_giveTen_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_ten_pop_giveleaf);
        tv_giveTwenty_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_twenty_pop_giveleaf);
        tv_giveThirty_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_give_thirty_pop_giveleaf);
        iv_giveOne_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_one_pop_giveleaf);
        iv_giveFive_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_five_pop_giveleaf);
        iv_giveTen_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_ten_pop_giveleaf);
        iv_giveTwenty_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_twenty_pop_giveleaf);
        iv_giveThirty_pop = (ImageView) view_giveLeafPop.findViewById(R.id.lv_give_thirty_pop_giveleaf);
        et_custom_pop = (EditText) view_giveLeafPop.findViewById(R.id.et_give_custom_pop_giveleaf);
        tv_sure_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_sure_pop_giveleaf);
        tv_nextTime_pop = (TextView) view_giveLeafPop.findViewById(R.id.tv_nexttime_pop_giveleaf);

        // 默认设置  记录上次点击的view  LinearLayout TextView ImageView

        // 记录最后点击的view
        clickLlBg = ll_giveOne_pop;
        clicktvBg = tv_giveOne_pop;
        clickIvBg = iv_giveOne_pop;
        lastClickLlBg = ll_giveOne_pop;
        lastClicktvBg = tv_giveOne_pop;
        lastClickIvBg = iv_giveOne_pop;

        iv_exit_pop.setOnClickListener(this);
        ll_giveOne_pop.setOnClickListener(this);
        ll_giveFive_pop.setOnClickListener(this);
        ll_giveTen_pop.setOnClickListener(this);
        ll_giveTwenty_pop.setOnClickListener(this);
        ll_giveThirty_pop.setOnClickListener(this);
        ll_custom_pop.setOnClickListener(this);
        tv_sure_pop.setOnClickListener(this);
        tv_nextTime_pop.setOnClickListener(this);

        // The input field consumes its own touches, so it routes clicks here too rather than
        // relying on ll_custom_pop.
        et_custom_pop.setOnClickListener(this);
    }

    // 变换背景色
    private void setPopLlBg(boolean isCustom){

        // Unhighlight the previous preset and the custom row, highlight the tapped preset, then
        // remember it as the previous one.
        if (!isCustom){
            if (lastClickLlBg!=null)  lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
            if (lastClicktvBg!=null)  lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
            if (lastClickIvBg!=null)  lastClickIvBg.setImageResource(R.drawable.leaf);
            if (ll_custom_pop!=null) ll_custom_pop.setBackgroundResource(R.drawable.bg_nogiveleaf);
            if (et_custom_pop!=null) et_custom_pop.setTextColor(_mActivity.getResources().getColor(R.color.color_nogive_leaf));

            clickLlBg.setBackgroundResource(R.drawable.bg_giveleaf);
            clicktvBg.setTextColor(getResources().getColor(R.color.color_give_leaf));
            clickIvBg.setImageResource(R.drawable.leaf_click);

            lastClickLlBg = clickLlBg;
            lastClicktvBg = clicktvBg;
            lastClickIvBg = clickIvBg;

        } else {
            // Only the preset is unhighlighted and the custom row highlighted; the field's text
            // colour is not changed here.
            lastClickLlBg.setBackgroundResource(R.drawable.bg_nogiveleaf);
            lastClicktvBg.setTextColor(getResources().getColor(R.color.color_nogive_leaf));
            lastClickIvBg.setImageResource(R.drawable.leaf);
            ll_custom_pop.setBackgroundResource(R.drawable.bg_giveleaf);

        }


    }

    /**
     * Posts a reward of leafNum to the given record, with model naming the kind of record.
     */
    private void giveLeaf(final int user_id, final int leafNum, String model, int record_id) {

        PostRequest<String> request = OkGo.<String>post("https://api.tea-app.example/score/reward")
                .params("user_id", user_id)
                .params("model", model)
                .params("record_id", record_id)
                .params("score", leafNum)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setCollectionPost:" + response.body());
                Gson gson = new Gson();
                GiveLeafRootBean giveLeafRootBean = gson.fromJson(response.body(), GiveLeafRootBean.class);
                // The null check covers a response body that Gson could not turn into an object.
                if (giveLeafRootBean != null) {
                    if (giveLeafRootBean.getCode() == 0) {
                        // 取消popwindow
                        if (pop_giveLeaf!=null && pop_giveLeaf.isShowing())  pop_giveLeaf.dismiss();

                        leave_ll.setVisibility(View.VISIBLE);
                        // Shows the stored total plus this gift, e.g. 10 + 5 shows 15.
                        // total_reward itself is not updated here.
                        leave_count.setText(String.valueOf(postDetailsRootBean.getTotal_reward()+leafNum));



                    } else {
                        Toast.makeText(_mActivity,giveLeafRootBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(_mActivity, "赠送叶子失败", Toast.LENGTH_SHORT).show();
                }


                // 点赞中....更新
                if (postDetailsRootBean.getis_praised() == 0) {

                    doShareAnim(iv_like_talk);

                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()+1);
                    tv_likeNum_talk.setVisibility(View.VISIBLE);
                    tv_likeNum_talk.setText(""+postDetailsRootBean.getPraise());
                    iv_like_talk.setImageResource(R.drawable.like2_icon_click);
                    postDetailsRootBean.setis_praised(1);

                    UserInfoBean userInfBean = new UserInfoBean();
                    userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
                    userInfBean.setId(MainActivity.USER_ID);

                    // The current user is put first in the liker list, and the list is created if
                    // absent.
                    if (postDetailsRootBean.getFavorite_list()!=null)   postDetailsRootBean.getFavorite_list().add(0,userInfBean);
                    else {

                        List<UserInfoBean> favorite_list = new ArrayList<>();
                        favorite_list.add(userInfBean);
                        postDetailsRootBean.setFavorite_list(favorite_list);

                    }

                    // Must follow the list update so the rebuilt avatars and the count below
                    // include the new entry.
                    createSubPeoplesContent();

                    tv_likeManNum.setText(postDetailsRootBean.getFavorite_list().size()+"\f人赞了楼主");

                    setSubPost(MainActivity.USER_ID,topic_id);


                }

            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(_mActivity, "赠送叶子失败", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void initEvent() {


        // Pull-to-refresh is off; only load-more at the bottom is handled.
        refresh_commit_list.setEnableRefresh(false);
        refresh_commit_list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // 自动把音频停了

                if (play_voice_mp !=null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    if (ib_playVoice!=null) ib_playVoice.setImageResource(R.mipmap.play_voice);
                    Log.i("BrandCommentDetail",">>>>停止语音");
                }

                // commentType must be non-null. Any value other than "all" uses the floor-specific
                // page counters.
                if(commentType.equals("all")) {

                    // 全部的评论
                    if (com_current_page_tv + 1 > com_total_page_tv) {
                        refreshLayout.finishLoadMore();
                    } else {

                        // The pre-increment advances the page counter before the request is made.
                        getMoreCommitList(topic_id, MainActivity.USER_ID,++com_current_page_tv, commentType);
                        // The spinner is stopped as soon as the request is issued.
                        refreshLayout.finishLoadMore();

                    }
                } else {

                    // 指定某个楼层的评论
                    if (com_current_pageForFloor_tv + 1 > com_total_pageForFloor_tv) {

                        refreshLayout.finishLoadMore();
                    } else {

                        getMoreCommitList(topic_id,MainActivity.USER_ID,++com_current_pageForFloor_tv,commentType);

                        refreshLayout.finishLoadMore();
                    }


                }


            }
        });

    }

    private void setClickListener() {

        commit_et.setOnClickListener(this);

    }

    /**
     * Builds the page-picker popup around the given view and stores its measured size in
     * popupHeight and popupWidth.
     */
    private void initPopup(View view) {

        //计算view的宽高
        view.measure(0,0);
        popupHeight =view.getMeasuredHeight();
        popupWidth =view.getMeasuredWidth();

        page_popup = new PopupWindow(_mActivity);
        page_popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        page_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the reward popup, this one closes on outside taps; the empty background makes
        // that work on older platforms.
        page_popup.setOutsideTouchable(true);
        page_popup.setTouchable(true);
        page_popup.setBackgroundDrawable(new BitmapDrawable());
        page_popup.setFocusable(true);

        page_popup_list_lv = (ListView) view.findViewById(R.id.bbs_content_popup_page_lv);
        TextView page_up_tv = (TextView) view.findViewById(R.id.bbs_content_popup_page_up_tv);
        TextView page_down_tv = (TextView) view.findViewById(R.id.bbs_content_popup_down_tv);
        DensityUtil.setPingFangRegular(page_up_tv,_mActivity);
        DensityUtil.setPingFangRegular(page_down_tv,_mActivity);
        ImageView page_up_iv = (ImageView) view.findViewById(R.id.bbs_content_popup_page_up_iv);
        ImageView page_down_iv = (ImageView) view.findViewById(R.id.bbs_content_popup_down_iv);


        // The four page buttons only show a toast for now.
        page_up_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"上一页",Toast.LENGTH_SHORT).show();
            }
        });

        page_down_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"下一页",Toast.LENGTH_SHORT).show();
            }
        });

        page_up_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"首页",Toast.LENGTH_SHORT).show();
            }
        });

        page_down_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_mActivity,"尾页",Toast.LENGTH_SHORT).show();
            }
        });


        page_popup.setContentView(view);

        // 设置adapter
        List<String> data = new ArrayList<>();
        // Fills the list with page labels "1" through "29", which is 29 entries.
        for (int i = 1; i <30 ; i++) {

            data.add(String.valueOf(i));

        }


        pageAdapter = new PageAdapter(_mActivity);
        pageAdapter.setData(data);
        page_popup_list_lv.setAdapter(pageAdapter);
    }
}
