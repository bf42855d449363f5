package com.brinevex.luncha_android.ui.fragment.brand;
import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows a brand post: a header filled from PostDetailsRootBean, a comment list through
 * FirstChildAdapter, and voice playback for the post and its comments.
 */
@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener
        , View.OnClickListener {
    private int topic_id;
    private RecyclerView allMostRecycleView;
    private FirstChildAdapter firstChildAdapter;
    private View head_view;
    private long start_time;
    private ImageView collection_iv;
    private View lineView;
    private int commentTopY;
    private ExpressionTextView content_webview;
    private FrameLayout loading_fl;
    private TextView leave_count;
    private TextView tv_TopDynamic, tv_TopAtention, tv_forum;
    private TextView tv_dynamic;
    private TextView tv_identity;
    private ImageView iv_circle, iv_Topcircle;
    private TextView user_name_tv;
    private ImageView iv_star;
    private TextView user_lv_tv;
    private TextView tv_atention;
    private TextView tv_likeManNum;
    private TextView tv_time;
    private TextView tv_likeNum_talk;
    private TextView tv_collectionNum_talk;
    private ImageView iv_like_talk;
    private LinearLayout label_ll;
    private ExpressionTextView tv_title;
    private List<PostDetailsReplyBean> commit_list;
    private int sub_counts;
    private boolean initHtmlData;
    private MediaPlayer play_voice_mp;
    private LinearLayout voice_ll;
    private ImageView voice_iv;
    private ImageButton ib_playVoice;
    private TextView voice_time_tv;
    /**
     * These values are compared with the model code passed to setOnItemClickListener.
     */
    private int HEAD_MODEL = 1;
    private int HEAD_CONTENT = 2;
    private int HEAD_SUB = 4;

    /**
     * 为头部赋值
     *
     * @param postDetailsRootBean
     */
    private void setUserInfo(final PostDetailsRootBean postDetailsRootBean) {
        // This fills the header and may run more than once for the same view. The user-specific
        // fields change only when user_info is present.
        UserInfoBean userInfoBean = postDetailsRootBean.getUser_info();
        // Avatars are circle-cropped, with the default head shown while loading and on error.
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfoBean != null) {
            Glide.with(_mActivity).load(userInfoBean.getAvatar()).apply(requestOptions).into(iv_circle);
            Glide.with(_mActivity).load(userInfoBean.getAvatar()).apply(requestOptions).into(iv_Topcircle);
            String nameStr;
            // Nicknames longer than 8 chars are cut to their first 8 plus "...". A 10-char name
            // shows 8 chars and "...". Lengths count UTF-16 units.
            if (userInfoBean.getNickname().length() > 8) {
                nameStr = userInfoBean.getNickname().substring(0, 8) + "...";
            } else {
                nameStr = userInfoBean.getNickname();
            }
            user_name_tv.setText(nameStr);
            WholeUtils.setUserLever(user_lv_tv, userInfoBean.getLevel(), iv_star);
            if (userInfoBean.getTitle() != null && !userInfoBean.getTitle().equals("")) {
                tv_identity.setVisibility(View.VISIBLE);
                tv_identity.setText(userInfoBean.getTitle());
            } else {
                tv_identity.setVisibility(View.GONE);
            }
        }
        // sub_counts holds the post's favorite count.
        sub_counts = postDetailsRootBean.getFavorite();
        if (postDetailsRootBean.getFavorite_list() != null) {
            // The shown count is the size of the favorite list, not getFavorite(). A null list
            // shows 0.
            tv_likeManNum.setText(String.valueOf(postDetailsRootBean.getFavorite_list().size()) + "\f人赞了楼主");
        } else {
            tv_likeManNum.setText(String.valueOf("0\f人赞了楼主"));
        }
        if (postDetailsRootBean.getForum() != null && !postDetailsRootBean.getForum().getName().equals("")) {
            tv_forum.setVisibility(View.VISIBLE);
            tv_forum.setText(postDetailsRootBean.getForum().getName());
        } else {
            tv_forum.setVisibility(View.GONE);
        }
//        是否关注，是 关注隐藏，否 露出
        if (postDetailsRootBean.getIs_followed_user() == 1) {
            tv_dynamic.setAlpha(1f);
            tv_dynamic.setClickable(true);
            tv_atention.setVisibility(View.GONE);
            tv_TopDynamic.setAlpha(1f);
            tv_TopDynamic.setClickable(true);
            tv_TopAtention.setVisibility(View.GONE);
        } else {
            // When the author is not followed, the dynamic views become transparent and
            // unclickable rather than GONE, so they keep their space.
            tv_TopDynamic.setAlpha(0f);
            tv_TopDynamic.setClickable(false);
            tv_dynamic.setAlpha(0f);
            tv_dynamic.setClickable(false);
            tv_atention.setVisibility(View.VISIBLE);
        }

        if (postDetailsRootBean.getIs_favorited() == 1) {
            collection_iv.setImageResource(R.drawable.collection_icon_click);
        } else {
            collection_iv.setImageResource(R.drawable.collection_icon);
        }
        leave_count.setText(String.valueOf(postDetailsRootBean.getTotal_reward()));

        if (postDetailsRootBean.getis_praised() == 1) {
            iv_like_talk.setImageResource(R.drawable.like2_icon_click);
        } else {
            iv_like_talk.setImageResource(R.drawable.like2_icon);
        }
        if (postDetailsRootBean.getFavorite() > 0) {
            tv_collectionNum_talk.setVisibility(View.VISIBLE);
            tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite() + "");
        } else {
            // A zero favorite count uses INVISIBLE and keeps its space. A zero praise count below
            // uses GONE.
            tv_collectionNum_talk.setVisibility(View.INVISIBLE);
        }
        if (postDetailsRootBean.getPraise() > 0) {
            tv_likeNum_talk.setVisibility(View.VISIBLE);
            tv_likeNum_talk.setText(postDetailsRootBean.getPraise() + "");
        } else {
            tv_likeNum_talk.setVisibility(View.GONE);
        }

        tv_title.setText(postDetailsRootBean.getTitle());
        tv_time.setText(postDetailsRootBean.getUpdate_time());

        // Content loading and hiding the loading overlay happen only on the first call. Later
        // calls refresh the header fields only.
        if (!initHtmlData) {
            initHtmlData = true;
            content_webview.setTypeface(MyApplication.Typeface_Ping_fang_regular);
            LoadingWebView(content_webview, postDetailsRootBean.getContent());
            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
        }
        Log.i("BrandCommentDetail", ">>>加载耗时" + (System.currentTimeMillis() - start_time));
        // commentTopY is read once, one second after the first bind, so the content can lay out
        // before lineView's top is taken. The isAdded check skips the read if the fragment has
        // left its activity by then.
        if (commentTopY == 0) {
            lineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        commentTopY = lineView.getTop();
                        Log.i("BrandCommentDetail", "scrollY==>" + commentTopY);
                    }
                }
            }, 1000);
        }

        // The voice time arrives as a string and Integer.valueOf parses it, so a non-numeric value
        // throws here. Only values above 1 show the voice row and attach the header play handler.
        if (postDetailsRootBean.getVoice_time() != null && Integer.valueOf(postDetailsRootBean.getVoice_time()) > 1) {
            voice_ll.setVisibility(View.VISIBLE);
            voice_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(postDetailsRootBean.getVoice());
                }
            });
        } else {
            voice_ll.setVisibility(View.GONE);
        }
        // The time text is set whenever present, even when the voice row is hidden.
        if (postDetailsRootBean.getVoice_time() != null) {
            voice_time_tv.setText(postDetailsRootBean.getVoice_time() + "″");
        }

        createSubPeoplesContent();

        if (postDetailsRootBean.getKeywords() != null && postDetailsRootBean.getKeywords().size() > 0) {
            if (postDetailsRootBean.getKeywords().get(0).equals("")) {
                label_ll.setVisibility(View.GONE);
            } else {
                label_ll.setVisibility(View.VISIBLE);
                // This clears old labels so that calling setUserInfo again does not duplicate
                // them.
                label_ll.removeAllViews();
                // The label colour index is the topic id's last digit plus the keyword's position.
                // For id 123 the index starts at 3, so the third keyword (i = 2) uses colour 5.
                // Ids 0 to 9 are used as they are.
                int topicIdLastNum = postDetailsRootBean.getId();
                if (topicIdLastNum > 9) {
                    topicIdLastNum = topicIdLastNum % 10;
                }
//                适配标签颜色
                for (int i = 0; i < postDetailsRootBean.getKeywords().size(); i++) {
                    // An empty keyword ends the loop, so keywords after it get no label. An empty
                    // first keyword hides the whole row instead.
                    if (postDetailsRootBean.getKeywords().get(i).length() == 0) {
                        break;
                    }
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    label_lp.gravity = Gravity.CENTER_VERTICAL;
                    TextView label = new TextView(_mActivity);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setPadding(_mActivity.getResources().getDimensionPixelSize(R.dimen.x8),
                            0, _mActivity.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setLayoutParams(label_lp);
                    label.setText(postDetailsRootBean.getKeywords().get(i));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelOffset(R.dimen.x28));
                    DensityUtil.setPingFangRegular(label, _mActivity);
                    // The label keeps this same params object, so margins set after
                    // setLayoutParams still apply when it is added below.
                    label_lp.setMargins(0, 0, _mActivity.getResources().getDimensionPixelOffset(R.dimen.y22), 0);
                    label.setTextColor(_mActivity.getResources().getColor(DensityUtil.getTabColor(topicIdLastNum + i)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + i));
                    label_ll.addView(label);
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // start() opens the tag page for this label's text.
                            start(SameTabFragment.newInstance(label.getText().toString()));
                        }
                    });
                }
            }
        } else {
            label_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 获取表情的字符串
     *
     * @param data
     * @return
     */
    private String getEmoji(String data) {
        SpannableStringBuilder builder = new SpannableStringBuilder(data);
        // The emoji engine rewrites the builder in place. Only its text is returned.
        ExpressionTransformEngine.transformExoression(getContext(), builder, 10, 10, 10);
        return builder.toString();
    }

    /**
     * 加载图片等适配内容
     *
     * @param htmltext
     * @return
     */
    private String getNewContent(String htmltext) {
        // Jsoup wraps the fragment in html and body. Every img is given full width and auto height
        // so it scales to the container, and the whole document is returned.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");

        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * 评论列表加载
     */
    private void setCommitList() {
        firstChildAdapter = new FirstChildAdapter(_mActivity);
        firstChildAdapter.setOnItemClickInterface(new FirstChildAdapter.OnItemClickInterface() {

            @Override
            public void setOnItemClickListener(int parent_id, int position, int model) {
                // Click codes from the adapter. HEAD_MODEL clicks do nothing, HEAD_CONTENT opens a
                // reply, HEAD_SUB expands nested replies. When NoLogin returns true, nothing
                // further happens here.
                if (model == HEAD_MODEL) {

                } else {
                    if (model == HEAD_CONTENT) {
//                        回复评论
                        if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                        } else {
                            // position must be a valid index into commit_list, or get throws.
                            start(ReplyPostFragment.newInstance(MainActivity.USER_ID, parent_id, topic_id, commit_list.get(position).getUser_info().getNickname(), commit_list.get(position).getContent(), 4));
                        }
                    } else if (model == HEAD_SUB) {
//                        查看楼中楼
                        if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                        } else {
                            // The row is marked in the adapter before its nested replies are
                            // requested.
                            firstChildAdapter.setSub(position);
                            setSubCommit(MainActivity.USER_ID, topic_id, parent_id);
                        }
                    }
                }

            }

            @Override
            public void setOnCommentPraiseClick(int commentId) {
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                } else {
                    start(PraiseListFragment.newInstance(commentId, true));
                }
            }

            @Override
            public void setOnPicClick(final String imgUrl, int position) {
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                } else {
//                    查看大图
                    ArrayList<SeeBigPicBean> seeBigPicFragmentArrayList = new ArrayList<>();
                    seeBigPicFragmentArrayList.add(new SeeBigPicBean(imgUrl, position));
                    start(SeeBigPicFragment.newInstance(seeBigPicFragmentArrayList, 0));
                }
            }

            @Override
            public void setOnHeadViewClick(int id, int position) {
                // Opening a profile needs no login check, unlike the other handlers.
                start(FriendsFragment.newInstance(id));
            }

            @Override
            public void setOnFootViewClick() {
                if (WholeUtils.NoLogin(BrandCommentDetailFragment.this)) {

                }
            }

            @Override
            public void setOnPlayVoice(final String voice_url, final int position, ImageButton ib_voice) {
                // This keeps the row's button from the adapter.
                ib_playVoice = ib_voice;
                // A tap while audio plays stops and releases the player and redraws the row.
                // Otherwise a new player is built for this url.
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    firstChildAdapter.notifyItemChanged(position);
                    Log.i("BrandCommentDetail", ">>>>停止语音");
                } else {
                    playVoice(voice_url, position);
                    Log.i("BrandCommentDetail", ">>>>播放语音");
                }
            }
        });

        firstChildAdapter.setHeadView(head_view);
        allMostRecycleView.setAdapter(firstChildAdapter);

        // runOnUiThread runs this at once when called on the UI thread and posts it otherwise. It
        // loads page 1 of all comments.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCommitListForFirst(topic_id, MainActivity.USER_ID, 1, "all");
            }
        });
    }

    /**
     * 播放语音
     *
     * @param voice_url
     * @param position
     */
    private void playVoice(final String voice_url, final int position) {
        try {
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The prepared and completion callbacks come through the player's event handler on the
            // looper. Registering them right after prepareAsync therefore still catches them when
            // this runs on the main thread.
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                }
            });

            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player may already be released by a tap on the row. Setting the field to
                    // null lets setOnPlayVoice treat playback as stopped.
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    firstChildAdapter.notifyItemChanged(position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the header voice player. It shows state by swapping voice_iv's icon instead of
     * redrawing an adapter row.
     */
    private void playVoice(final String voice_url) {
        try {
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                    voice_iv.setImageResource(R.mipmap.playing_voice);
                }
            });

            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    voice_iv.setImageResource(R.drawable.voicebars4);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 收藏帖子
     *
     * @param user_id
     * @param topic_id
     */
    private void setCollectionPost(int user_id, int topic_id) {
        OkGo.<String>post("https://api.teashop.example/products/favoriteTopic")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("BrandCommentDetail", ">>>>setCollectionPost:" + response.body());
                        // The reply text decides the toast: a body containing "成功" shows the added
                        // message, anything else shows the removal message.
                        if (response.body().contains("成功")) {
                            Toast.makeText(_mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, "取消收藏", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
