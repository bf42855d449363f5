/*
 * Builds a reply screen where the user writes a comment with text and emoji, and can attach at
 * most one picture and one voice recording, then posts it to the server. onCreateView reads the
 * factory arguments and maps fromType to a request key and path, then wires the views and sets up
 * a recorder on a timestamped file. A bottom area sized to the measured soft keyboard holds either
 * the emoji grid (fl_emoji) or the recorder (label_fl). Which one shows, or whether it collapses,
 * is decided by isEmojiShow and isPackageSoft, which the click handlers and a global layout
 * listener both read and write. sendCommit picks one of four multipart requests, depending on
 * whether a voice and a picture are present. On an accepted reply it closes the screen and asks
 * the page it came from to refresh its comment list.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.jianxiexpression.ExpressionGridFragment;
import com.mabeijianxi.jianxiexpression.ExpressionShowFragment;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.ToastUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.photoUtil.GlideEngine;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBeanRoot;
import com.brinevex.luncha_android.ui.fragment.third.util.AudioRecoderUtil;
import com.brinevex.luncha_android.ui.view.FlowLayout;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 回复帖子页面
 */

public class ReplyPostFragment extends BaseBackFragment implements View.OnClickListener,ExpressionGridFragment.ExpressionClickListener,
        ExpressionGridFragment.ExpressionDeleteClickListener, AudioRecoderUtil.OnAudioStatusUpdateListener{
    private static final int REQ_MODIFY_FRAGMENT = 100;
    public static int PICK_PIC = 1;
    public static int mInsertedImgWidth = 200;
    private String TAG = "ReplyPostFragment";
    private String SEND_COMMIT = "forum/comment";

    /**
     * Keys for the argument Bundle; both newInstance overloads write these and onCreateView reads
     * them back, so any rename has to change both sides.
     */
    private static String USER_ID = "USER_ID";
    private static String PARENT_ID = "PARENT_ID";
    private static String TOPIC_ID = "TOPIC_ID";
    private static String USER_NAME = "USER_NAME";
    private static String CONTENT = "CONTENT";
    private static String FROM_TYPE = "FROM_TYPE";//1贴吧，2新闻

    private ImageView ib_back,ib_emoji,ib_hide,ib_img,ib_voice;

    private RelativeLayout rl_top;
    private RelativeLayout rl_root;
    private FrameLayout fl_emoji;
    private FrameLayout label_fl;
    private FlowLayout label_content_fl;
    public  ExpressionEditText et_title;
    private LinearLayout ll_tab;
    private TextView mode_tv;
    private TextView tv_send;
    /**
     * Becomes true only after stopRecord keeps a recording longer than 2 seconds, and only the
     * voice delete button sets it back to false. While it is true the record button refuses a
     * second recording, and sendCommit attaches the voice file.
     */
    private boolean is_send_voice = false;
    private ExpressionShowFragment expressionShowFragment;

    private ImageView add_image_iv,delete_image_iv;
    /**
     * Compressed copy of the picked image, or null when there is no picture; the image delete
     * button also resets it to null. It is filled by a runnable posted on handler, not right when
     * the album returns.
     */
    private File add_img_file = null;

    private VoiceLineView voiceLineView;
    private MediaRecorder mMediaRecorder;
    /**
     * Its meaning depends on call order: startRecord stores the start time in milliseconds, and
     * stopRecord replaces it with the elapsed time. For example, a start at 10000 and a stop at
     * 13500 leave 3500.
     */
    private long voice_total_time;
    private long voice_current_time;
    private AudioRecoderUtil audioRecoderUtil;
    /**
     * Created once per view and handed to AudioRecoderUtil at construction, so every recording
     * made in this view uses this one path; playback and upload also read it.
     */
    private File voice_path;
    private Button voice_bt;
    private ImageView add_voice_iv,delete_voice_iv;
    private boolean isEmojiShow = false;//表情面板是否显示
    /**
     * Null when nothing is playing. The completion listener, onDestroyView, and deleting the voice
     * while it plays each release it and set it back to null.
     */
    private MediaPlayer play_voice;

    /**
     * These defaults only matter before onCreateView, which overwrites them with getInt; a missing
     * key gives 0 there, not these values.
     */
    private int user_id = 1;
    private int parent_id = 0;
    private int topic_id = 1;
    private int fromType = 1;//1帖子，2新闻,3直播间,4品牌
    /**
     * Both stay null when the four-argument newInstance was used, and initData then leaves the
     * quoted-reply header hidden.
     */
    private String user_name;
    private String reply_user_content;
    private TextView reply_user_name_tv;
    private ExpressionTextView reply_user_content_tv;
    private TextView voice_time_tv;
    /**
     * Time of the last finished press, or of the last touch that was ignored; any touch within 500
     * ms of it is swallowed.
     */
    private long voice_touch_time = 0;

    /**
     * Stay empty unless fromType is 1 to 5. requestType is the form field name that carries
     * topic_id, and requestUrl is the path appended to the base address.
     */
    private String requestType = "";
    private String requestUrl = "";

    /**
     * In practice this means the user collapsed the panel: hideKeyboard() sets it true, and every
     * path that opens the panel sets it false. The layout listener shrinks fl_emoji to zero only
     * while it is true.
     */
    private boolean isPackageSoft = false;//键盘是否关闭


    /**
     * Plain reply: USER_NAME and CONTENT are left out of the Bundle, so the quoted-reply header
     * stays hidden.
     */
    public static ReplyPostFragment newInstance(int user_id,int parent_id,int topic_id,int fromType){
        Bundle args = new Bundle();
        args.putInt(USER_ID,user_id);
        args.putInt(PARENT_ID,parent_id);
        args.putInt(TOPIC_ID,topic_id);
        args.putInt(FROM_TYPE,fromType);
        ReplyPostFragment replyPostFragment= new ReplyPostFragment();
        replyPostFragment.setArguments(args);
        return replyPostFragment;
    }

    /**
     * Reply to a named user: the name and quoted content fill the header and the "回复" title in
     * initData.
     */
    public static ReplyPostFragment newInstance(int user_id,int parent_id,int topic_id,String user_name,String content,int fromType){
        Bundle args = new Bundle();
        args.putInt(USER_ID,user_id);
        args.putInt(PARENT_ID,parent_id);
        args.putInt(TOPIC_ID,topic_id);
        args.putInt(FROM_TYPE,fromType);
        args.putString(USER_NAME,user_name);
        args.putString(CONTENT,content);
        ReplyPostFragment replyPostFragment= new ReplyPostFragment();
        replyPostFragment.setArguments(args);
        return replyPostFragment;
    }


    /**
     * The arguments are read and the request target chosen before the views are built, because
     * initData and sendCommit depend on them. For example, fromType 2 gives requestType "news_id"
     * and requestUrl "news/comment", while a value outside 1 to 5 leaves both empty. The view is
     * wrapped with attachToSwipeBack before it is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_post, container, false);
        // Both factories always set arguments, so getArguments() is expected to be non-null here.
        user_id = getArguments().getInt(USER_ID);
        parent_id = getArguments().getInt(PARENT_ID);
        topic_id = getArguments().getInt(TOPIC_ID);
        user_name = getArguments().getString(USER_NAME);
        reply_user_content = getArguments().getString(CONTENT);
        fromType = getArguments().getInt(FROM_TYPE);
        //1贴吧，2新闻,3直播间,4品牌,5新分区
        if(fromType == 1 || fromType == 5){//贴吧，分区（原装修）
            requestType = "topic_id";
            requestUrl = "forum/comment";
        }else if(fromType == 2){//新闻
            requestType = "news_id";
            requestUrl = "news/comment";
        }else if(fromType == 3){//直播间
            requestType = "news_id";
            requestUrl = "flash/comment";
        }else if(fromType == 4){//品牌
            requestUrl = "products/replyComment";
            requestType = "topic_id";
        }
        Log.i(TAG,"requestUrl=" + requestUrl +";fromType=" + fromType );
        initView(view);
        initEvent();
        // initView has to run first, because initEvent and initData use the views it looks up.
        initData();
        //录音存根
        voice_path = new File(_mActivity.getExternalFilesDir("voice") + "/" +String.valueOf(System.currentTimeMillis()) + "recoder.mp3");
        audioRecoderUtil = new AudioRecoderUtil(voice_path);//录制的文件
        // Registering this fragment sends the recorder's level readings into onUpdate, which
        // drives the voice line view.
        audioRecoderUtil.setOnAudioStatusUpdateListener(this);
        return attachToSwipeBack(view);

    }

    /**
     * After the enter transition, the keyboard is requested for the input and the emoji area is
     * opened beneath it; the layout listener then matches the area to the keyboard and sets the
     * emoji flag to fit.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        showSoftInput(et_title);
        replaceEmoji();
    }

    /**
     * Looks up every view, applies the fonts, and routes clicks from the toolbar, the send button
     * and the attachment controls into onClick.
     */
    private void initView(View view) {
        reply_user_name_tv = view.findViewById(R.id.reply_user_name_tv);
        reply_user_content_tv = view.findViewById(R.id.reply_user_content_tv);
        mode_tv = view.findViewById(R.id.tv_sendtopic_fragment_post);
        DensityUtil.setPingFangMedium(mode_tv,_mActivity);
        tv_send = view.findViewById(R.id.tv_send_fragment_post);
        DensityUtil.setPingFangMedium(tv_send,_mActivity);
        ll_tab = view.findViewById(R.id.ll_tab_fragment_post);
        ib_emoji = view.findViewById(R.id.ib_emotion);
        ib_img = view.findViewById(R.id.ib_image);
        ib_voice = view.findViewById(R.id.ib_voice);
        ib_back = view.findViewById(R.id.ib_back_fragment_post);
        ib_hide = view.findViewById(R.id.ib_hide);
        et_title = view.findViewById(R.id.et_title_fragment_post);
        DensityUtil.setPingFangRegular(et_title,_mActivity);
        // Any edit to the text returns all three toolbar icons to their unselected images.
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ib_emoji.setImageResource(R.drawable.emoji_icon);
                ib_img.setImageResource(R.drawable.img_icon);
                ib_voice.setImageResource(R.drawable.voice_icon);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_title.setFocusable(true);
        et_title.setFocusableInTouchMode(true);
        rl_root = view.findViewById(R.id.fl_container);
        fl_emoji = view.findViewById(R.id.fl_emogi);
        label_fl = view.findViewById(R.id.post_bbs_label_fl);
        add_image_iv = view.findViewById(R.id.reply_post_add_img_iv2);
        add_voice_iv = view.findViewById(R.id.reply_post_add_voice_iv);
        voice_time_tv = view.findViewById(R.id.reply_post_add_voice_time_tv);
        delete_image_iv = view.findViewById(R.id.reply_post_delete_img_iv2);
        delete_voice_iv = view.findViewById(R.id.reply_post_delete_voice_iv);
        // MainActivity.emoji_input is a static slot that onClick reads for the text to send and
        // for showing the keyboard, so it has to point at this input. The touch listener sets it
        // again in case another screen changed it.
        MainActivity.emoji_input = et_title;
        // Returning false leaves the EditText's own touch handling (cursor, focus) unchanged.
        et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.emoji_input = et_title;
                if(!et_title.isFocused()){
                    et_title.setFocusable(true);
                    et_title.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        //小红叉，取消选择的图片
        delete_image_iv.setOnClickListener(this);
        //删除、播放录音
        delete_voice_iv.setOnClickListener(this);
        add_voice_iv.setOnClickListener(this);
        voice_time_tv.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        ib_img.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        et_title.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ib_hide.setOnClickListener(this);
    }

    /**
     * Updated on every layout pass; in this class it is only written to the log.
     */
    private boolean keyboardShown;
    /**
     * Last height applied to the bottom area, in pixels. It falls back to the y570 dimension when
     * the keyboard measures as 0.
     */
    private int supportSoftInputHeight;

    /**
     * 判断是否弹出键盘
     *
     * @param rootView
     * @return
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;

    }

    /**
     * 设置root根布局的监听器
     */
    private void setListenerToRootView() {
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        keyboardShown = isKeyboardShown(rl_root);
                        if (fl_emoji != null) {
                            if (keyboardShown){
                                if (fl_emoji.getHeight() == getSupportSoftInputHeight()) {
                                    return;
                                }
                                ib_emoji.setImageResource(R.drawable.emoji_icon);
                                isEmojiShow = false;
                                // The listener is taken off while the area is resized and added
                                // back afterwards, so it stays registered for the passes that
                                // follow.
                                rl_root.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                supportSoftInputHeight = getSupportSoftInputHeight();
                                fl_emoji.getLayoutParams().height = supportSoftInputHeight;
                                fl_emoji.requestLayout();
                                fl_emoji.setVisibility(View.VISIBLE);
                                rl_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
                            } else if(isPackageSoft && fl_emoji.getLayoutParams().height != 0){
                                fl_emoji.getLayoutParams().height = 0;
                                fl_emoji.requestLayout();
                            }
                        }
                    }
                });
    }

    /**
     * Has to run after initView, because rl_root and fl_emoji are only assigned there.
     */
    private void initEvent() {
        et_title.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        setRootOnTouchListener();
        setListenerToRootView();
    }

    /**
     * Names longer than 8 characters are cut in the title; for example, a 10-character name shows
     * its first 8 characters followed by "...". Nothing changes when user_name is null.
     */
    private void initData() {
        if(user_name != null){
            if(user_name.length() > 8){
                mode_tv.setText("回复" + user_name.substring(0,8) + "...");
            }else {
                mode_tv.setText("回复" + user_name);
            }
            reply_user_content_tv.setVisibility(View.VISIBLE);
            reply_user_name_tv.setVisibility(View.VISIBLE);
            reply_user_content_tv.setText(reply_user_content);
            reply_user_name_tv.setText(user_name + "发表于");
        }
    }

    /**
     * 点击其他部分，隐藏键盘和表情
     */
    private void setRootOnTouchListener() {
        rl_root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(_mActivity);
                return false;
            }
        });
    }

    /**
     * 背景那内容替换为表情
     */
    private void replaceEmoji() {
        isEmojiShow = true;
        isPackageSoft = false;
        label_fl.setVisibility(View.GONE);
        fl_emoji.setVisibility(View.VISIBLE);
        Log.i(TAG, ">>>>supportSoftInputHeight:" + getSupportSoftInputHeight());
        if (fl_emoji.getLayoutParams().height < 300 || fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }
        // The child fragment is committed only while expressionShowFragment is null, so the emoji
        // grid is added to fl_emogi at most once; later calls only show the area.
        if (expressionShowFragment == null) {
            expressionShowFragment = ExpressionShowFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_emogi, ExpressionShowFragment.newInstance())
                    .commit();
        }

    }

    /**
     * 替换语音view
     */
    private void replaceVoiceView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.voice_view, null, false);
        voiceLineView = (VoiceLineView) view.findViewById(R.id.voice_view_vv);
        voice_bt = view.findViewById(R.id.voice_view_tv);
        if (fl_emoji.getLayoutParams().height < 300 || fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }
        isEmojiShow = false;
        isPackageSoft = false;
        fl_emoji.setVisibility(View.INVISIBLE);
        label_fl.setVisibility(View.VISIBLE);
        if (label_fl.getLayoutParams().height < 300 || label_fl.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight()==  0? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570):getSupportSoftInputHeight();
            label_fl.getLayoutParams().height = supportSoftInputHeight;
            label_fl.requestLayout();
        }
        //录音touch事件
        voice_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.voice_view_tv) {
                    if (is_send_voice) {//已经有一条语音
                        ToastUtil.showToast(_mActivity, 0, "只可发一条语音，请先删除已有语音");
                    } else {
                        // Presses are debounced: any event within 500 ms of the last stop is
                        // ignored and moves the timestamp forward. For example, an UP at 1000
                        // followed by a DOWN at 1300 is ignored and stores 1300; a DOWN at 1900
                        // then starts recording.
                        if (System.currentTimeMillis() - voice_touch_time < 500) {
                            voice_touch_time = System.currentTimeMillis();
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.i(TAG, ">>>>voice_bt>>MotionEvent.ACTION_DOWN");
                            startRecord();
                            voice_bt.setText("松开结束");
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Log.i(TAG, ">>>>voice_bt>>MotionEvent.ACTION_UP");
                            // An exception while stopping is only logged, and the button keeps its
                            // "松开结束" label.
                            try {
                                voice_touch_time = System.currentTimeMillis();
                                stopRecord();
                                voice_bt.setText("按住发语音");
                            }catch (Exception e){
                                Log.e(TAG,e.toString());
                            }

                        }
                    }
                }
                return false;
            }
        });
        // Clearing label_fl first means repeated taps on the voice button leave a single recorder
        // view.
        label_fl.removeAllViews();
        label_fl.addView(view);
    }


    /**
     * Request code for the microphone permission; onRequestPermissionsResult matches it to start
     * recording.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    /**
     * 录音开始
     *
     *
     */
    private void startRecord() {
        if (ContextCompat.checkSelfPermission(_mActivity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授权，则请求授权
            ActivityCompat.requestPermissions(_mActivity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_RECORD_AUDIO);
        } else {// 有权限则调用系统接口记录
            audioRecoderUtil.startRecord();
            voice_total_time = System.currentTimeMillis();
        }
    }



    /**
     * 录音结束
     */
    private void stopRecord() {
        if (ContextCompat.checkSelfPermission(_mActivity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授权，则请求授权
            ActivityCompat.requestPermissions(_mActivity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_RECORD_AUDIO);
        } else {// 有权限则调用系统接口记录
            audioRecoderUtil.stopRecord();
            //判断时间是否过短
            voice_total_time = System.currentTimeMillis() - voice_total_time;
            String voice_time = String.valueOf(voice_total_time/1000);
            Log.i(TAG, "voice_total_time=" + voice_total_time);
            if (voice_total_time > 2000) {
                add_voice_iv.setVisibility(View.VISIBLE);
                delete_voice_iv.setVisibility(View.VISIBLE);
                voice_time_tv.setVisibility(View.VISIBLE);
                voice_time_tv.setText(voice_time+"″");
                is_send_voice = true;

            } else {
                Toast.makeText(_mActivity, "时长太短", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * A grant for code 1 starts recording at once. Any other request code, an empty result, or a
     * denial falls to the refusal toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 判断权限是否赋予-----适配6.0
        // 如果请求被取消，则结果数组为空
        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        } else {
            Toast.makeText(_mActivity, "用户拒绝了录音权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取键盘的高度
     *
     * @return 返回键盘的高度
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        _mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = _mActivity.getWindow().getDecorView().getRootView().getHeight();
        //计算出键盘的高度
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= 20) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        return softInputHeight;
    }

    /**
     * Difference between the real display height and the usable height, or 0 when they are equal.
     * It is only called on API 20 and up, where getRealMetrics exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        DisplayMetrics metrics = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //realHeight为屏幕的高度，包括底部方向键那个bar
        _mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    /**
     * 隐藏键盘
     */
    private void hideKeyboard(Activity context) {
        if (context != null) {
            View v = context.getWindow().peekDecorView();
            if (null != v && null != v.getWindowToken()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Toggle used by the hide button and the image button. If the emoji area is open, it closes
     * the keyboard, collapses the area to zero, sets isPackageSoft so the layout listener keeps it
     * collapsed, and hides the recorder. If the area is closed, it opens the emoji panel instead.
     */
    private void hideKeyboard() {
        Log.i(TAG,"isKeyboardShow=" + keyboardShown);
        if (isEmojiShow) {
            isPackageSoft = true;
            hideKeyboard(_mActivity);
            fl_emoji.getLayoutParams().height = 0;
            fl_emoji.requestLayout();
            label_fl.setVisibility(View.GONE);
            isEmojiShow = false;
            ib_hide.setImageResource(R.drawable.pullup_icon);
        } else {
            replaceEmoji();
            ib_hide.setImageResource(R.drawable.dropdown_icon);
        }
    }

    /**
     * Removes the character before the cursor in et_title through the expression library's helper.
     */
    @Override
    public void expressionDeleteClick(View v) {
        ExpressionShowFragment.delete(et_title);
    }

    /**
     * Inserts the chosen expression into et_title through the expression library's helper.
     */
    @Override
    public void expressionClick(String expression) {
        ExpressionShowFragment.input(et_title, expression);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This sets the mode on the activity's window, which outlives this view, so later screens
        // get pan behavior.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
        // A player still held here is released, and stopped first if it is playing; a finished one
        // was already released by the completion listener.
        if(play_voice != null){
            if(play_voice.isPlaying()){
                play_voice.stop();
                Log.i(TAG,">>>>停止语音");
            }
            play_voice.release();
            play_voice = null;
        }
    }

    /**
     * A single switch handles every click source that initView and initEvent register.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Switches between keyboard and emoji grid. isPackageSoft is cleared first so the
            // layout listener does not collapse the area that was just opened.
            case R.id.ib_emotion:
                ib_img.setImageResource(R.drawable.img_icon);
                ib_voice.setImageResource(R.drawable.voice_icon);
                isPackageSoft = false;
                if (isEmojiShow) {
                    isEmojiShow = false;
                    showSoftInput(MainActivity.emoji_input);
                    ib_emoji.setImageResource(R.drawable.emoji_icon);
                } else {
                    ib_emoji.setImageResource(R.mipmap.keyboard_icon);
                    replaceEmoji();
                    hideSoftInput();
                }
                break;
            // Opens a single-image album with request code 101, and onActivityResult handles its
            // result. Because hideKeyboard() toggles, the emoji area opens here if it was closed.
            case R.id.ib_image:
                hideSoftInput();
                hideKeyboard();
                //调取图片选择
                EasyPhotos.createAlbum(this, true,GlideEngine.getInstance())
                        .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                        .setCount(1)
                        .start(101);
                ib_emoji.setImageResource(R.drawable.emoji_icon);
                ib_img.setImageResource(R.drawable.img_icon_click);
                ib_voice.setImageResource(R.drawable.voice_icon);
                break;
            case R.id.ib_voice:
                ib_emoji.setImageResource(R.drawable.emoji_icon);
                ib_img.setImageResource(R.drawable.img_icon);
                ib_voice.setImageResource(R.drawable.voice_icon_click);
                hideSoftInput();
                replaceVoiceView();
                break;
            case R.id.ib_hide:
                hideKeyboard();
                break;
            case R.id.ib_back_fragment_post:
                pop();
                break;

            // Sending needs at least one of a kept voice, a compressed picture, or non-empty text;
            // whitespace counts as text. The seconds are sent as an integer, so 3500 ms becomes
            // "3", and they are only used in the voice requests.
            case R.id.tv_send_fragment_post:
                if (!is_send_voice && add_img_file == null && MainActivity.emoji_input.getText().length() <= 0) {// 没有语音，文字，图片
                    Toast.makeText(_mActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    String voice_time = String.valueOf((int) (voice_total_time / 1000));
                    Log.i(TAG, ">>>录音时长:" + voice_time);
                    sendCommit(user_id, topic_id, parent_id, MainActivity.emoji_input.getText().toString(), add_img_file, voice_path, voice_time);
                }
                break;

            // Hides the preview and drops the compressed file reference, so later sends leave the
            // picture out.
            case R.id.reply_post_delete_img_iv2:
                add_image_iv.setVisibility(View.GONE);
                add_img_file = null;
                delete_image_iv.setVisibility(View.INVISIBLE);
                break;
            // Plays back the recording at voice_path.
            case R.id.reply_post_add_voice_iv:
                if (voice_path != null) {
                    startPlayVoice(voice_path);
                }

                break;
            // The player is released only while it is playing. Clearing is_send_voice lets a new
            // recording be made, but the file at voice_path is left on disk.
            case R.id.reply_post_delete_voice_iv://删除录音
                if(play_voice != null){
                    if(play_voice.isPlaying()){
                        play_voice.stop();
                        play_voice.release();
                        play_voice = null;
                        Log.i(TAG,">>>>停止语音");
                    }
                }
                Log.i(TAG,">>>>>删除录音");
                add_voice_iv.setVisibility(View.GONE);
                voice_time_tv.setVisibility(View.GONE);
                is_send_voice = false;
                delete_voice_iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only a successful result with code 101 is handled. The preview loads the original path at
     * once, while compression is posted to handler; add_img_file therefore stays null until that
     * runnable runs, and stays null if compression fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {//本地选择图片
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                boolean selectedOriginal = data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);//选中的图片是否选中原图
                if(resultPhotos.size()>0){
                    Log.i(TAG,">>>file:" + resultPhotos.get(0).path);
                    add_image_iv.setVisibility(View.VISIBLE);
                    delete_image_iv.setVisibility(View.VISIBLE);
                    Glide.with(_mActivity).load(resultPhotos.get(0).path).into(add_image_iv);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(resultPhotos.get(0).path != null){
                                add_img_file = sendCompressPicture(resultPhotos.get(0).path);
                            }
                        }
                    });

                }
            }

    }

    /**
     * 图片压缩
     *
     * @param file
     */
    private File sendCompressPicture(String file) {
        File compressedImage = null;
        try {
            String path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            compressedImage = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(path)
                    .compressToFile(new File(file), System.currentTimeMillis() + "compress." + file.substring(file.lastIndexOf(".") + 1));
            Log.i(TAG, ">>>compress:" + file + "\n" + System.currentTimeMillis() + "compress." + file.substring(file.indexOf(".") + 1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImage;
    }


    /**
     * Request shape depends on what is attached: voice plus picture, voice only, picture only, or
     * text only. The last case is reached only with non-empty text, because of the check in
     * onClick. Every request sends user_id, topic_id under requestType, parent_id, content and the
     * access token.
     */
    private void sendCommit(int user_id, int topic_id, int parent_id, String content, File picture, File voice,String voice_time) {
        // The send button stays disabled until one of the callbacks turns it back on, which stops
        // double submits while a request is in flight.
        tv_send.setClickable(false);
        if (is_send_voice && picture != null){
            OkGo.<String>post("https://api.teahouse.example/" + requestUrl)
                    .params("user_id", user_id)
                    .params(requestType, topic_id)
                    .params("parent_id", parent_id)
                    .params("content", content)
                    .params("picture", picture)
                    .params("voice_time", voice_time)
                    .params("voice", voice)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.i(TAG, ">>>sendCommit:" + response.body());
                            tv_send.setClickable(true);
                            Gson gson = new Gson();
                            // Each callback parses the body the same way. A non-zero code means
                            // forbidden words: the first word is shown when the list exists,
                            // otherwise a generic message. A zero code is accepted unless it
                            // carries the ban message.
                            PostDetailsReplyBeanRoot postDetailsReplyBeanRoot = gson.fromJson(response.body(), PostDetailsReplyBeanRoot.class);
                            if(postDetailsReplyBeanRoot.getCode()!= 0){
                                if(postDetailsReplyBeanRoot.getData().getForbidden_words() != null){
                                    Toast.makeText(_mActivity,"您当前发布的评论中含有屏蔽词，‘"+postDetailsReplyBeanRoot.getData().getForbidden_words().get(0)+"',请您重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(_mActivity,"您当前发布的评论中含有屏蔽词,请您重新编辑",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // A zero code can still carry this ban message. News and
                                // flash replies (2, 3) get the news wording; topics the post wording.
                                if(postDetailsReplyBeanRoot.getMsg().equals("用户被禁止发布评论")){
                                    if(fromType != 2 && fromType != 3){
                                        Toast.makeText(_mActivity,"您的帖子评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(_mActivity,"您的新闻评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    // Experience points are shown only when add_score is positive.
                                    // refreshComment runs after pop() and finds the originating
                                    // page by its class.
                                    if(postDetailsReplyBeanRoot.getData().getAdd_score() > 0){
                                        Toast.makeText(_mActivity,"评论成功：+" + postDetailsReplyBeanRoot.getData().getAdd_score() + " EXP",Toast.LENGTH_SHORT).show();
                                    }
                                    pop();
                                    refreshComment(postDetailsReplyBeanRoot.getData());
                                }
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            tv_send.setClickable(true);
                            Toast.makeText(_mActivity, "发表评论失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }else if (is_send_voice){
            OkGo.<String>post("https://api.teahouse.example/" + requestUrl)
                    .params("user_id", user_id)
                    .params(requestType, topic_id)
                    .params("parent_id", parent_id)
                    .params("content", content)
                    .params("voice", voice)
                    .params("voice_time", voice_time)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.i(TAG, ">>>sendCommit:" + response.body());
                            tv_send.setClickable(true);
                            Gson gson = new Gson();
                            PostDetailsReplyBeanRoot postDetailsReplyBeanRoot = gson.fromJson(response.body(), PostDetailsReplyBeanRoot.class);
                            if(postDetailsReplyBeanRoot.getCode()!= 0){
                                if(postDetailsReplyBeanRoot.getData().getForbidden_words() != null){
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词，‘"+postDetailsReplyBeanRoot.getData().getForbidden_words().get(0)+"',请您重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词,请您重新编辑",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(postDetailsReplyBeanRoot.getMsg().equals("用户被禁止发布评论")){
                                    if(fromType != 2 && fromType != 3){
                                        Toast.makeText(_mActivity,"您的帖子评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(_mActivity,"您的新闻评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    if(postDetailsReplyBeanRoot.getData().getAdd_score() > 0){
                                        Toast.makeText(_mActivity,"评论成功：+" + postDetailsReplyBeanRoot.getData().getAdd_score() + " EXP",Toast.LENGTH_SHORT).show();
                                    }
                                    pop();
                                    refreshComment(postDetailsReplyBeanRoot.getData());
                                    if (picture != null) {
                                        picture.delete();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            tv_send.setClickable(true);
                            Toast.makeText(_mActivity, "发表评论失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (picture != null) {
            OkGo.<String>post("https://api.teahouse.example/" + requestUrl)
                    .params("user_id", user_id)
                    .params(requestType, topic_id)
                    .params("parent_id", parent_id)
                    .params("content", content)
                    .params("picture", picture)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.i(TAG, ">>>sendCommit:" + response.body());
                            tv_send.setClickable(true);
                            Gson gson = new Gson();
                            PostDetailsReplyBeanRoot postDetailsReplyBeanRoot = gson.fromJson(response.body(), PostDetailsReplyBeanRoot.class);
                            if(postDetailsReplyBeanRoot.getCode()!= 0){
                                if(postDetailsReplyBeanRoot.getData().getForbidden_words() != null){
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词，‘"+postDetailsReplyBeanRoot.getData().getForbidden_words().get(0)+"',请您重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词,请您重新编辑",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(postDetailsReplyBeanRoot.getMsg().equals("用户被禁止发布评论")){
                                    if(fromType != 2 && fromType != 3){
                                        Toast.makeText(_mActivity,"您的帖子评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(_mActivity,"您的新闻评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    if(postDetailsReplyBeanRoot.getData().getAdd_score() > 0){
                                        Toast.makeText(_mActivity,"评论成功：+" + postDetailsReplyBeanRoot.getData().getAdd_score() + " EXP",Toast.LENGTH_SHORT).show();
                                    }
                                    pop();
                                    refreshComment(postDetailsReplyBeanRoot.getData());
                                    // Removes the compressed copy from the "compress" directory
                                    // once the server has accepted it.
                                    if (picture != null) {
                                        picture.delete();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            tv_send.setClickable(true);
                            Toast.makeText(_mActivity, "发表评论失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            OkGo.<String>post("https://api.teahouse.example/" + requestUrl)
                    .params("user_id", user_id)
                    .params(requestType, topic_id)
                    .params("parent_id", parent_id)
                    .params("content", content)
                    .params("access_token", HttpsUtils.ACCESS_TOKEN)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.i(TAG, ">>>sendCommit:" + response.body());
                            tv_send.setClickable(true);
                            Gson gson = new Gson();
                            PostDetailsReplyBeanRoot postDetailsReplyBeanRoot = gson.fromJson(response.body(), PostDetailsReplyBeanRoot.class);
                            if(postDetailsReplyBeanRoot.getCode()!= 0){
                                if(postDetailsReplyBeanRoot.getData().getForbidden_words() != null){
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词，‘"+postDetailsReplyBeanRoot.getData().getForbidden_words().get(0)+"',请您重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(_mActivity,"您当前发布的帖子中含有屏蔽词,请您重新编辑",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(postDetailsReplyBeanRoot.getMsg().equals("用户被禁止发布评论")){
                                    if(fromType != 2 && fromType != 3){
                                        Toast.makeText(_mActivity,"您的帖子评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(_mActivity,"您的新闻评论已被禁言",Toast.LENGTH_SHORT).show();
                                    }

                                }else{
                                    if(postDetailsReplyBeanRoot.getData().getAdd_score() > 0){
                                        Toast.makeText(_mActivity,"评论成功：+" + postDetailsReplyBeanRoot.getData().getAdd_score() + " EXP",Toast.LENGTH_SHORT).show();
                                    }
                                    pop();
                                    refreshComment(postDetailsReplyBeanRoot.getData());
                                    if (picture != null) {
                                        picture.delete();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            tv_send.setClickable(true);
                            Toast.makeText(_mActivity, "发表评论失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    /**
     * 显示第一条新评论
     * @param postDetailsReplyBean
     */
    public void addNewestCommentToTop(PostDetailsReplyBean postDetailsReplyBean){

    }

    /**
     * 刷新评论
     *
     * @param postDetailsReplyBean
     */
    private void refreshComment(PostDetailsReplyBean postDetailsReplyBean) {
        // Types 2 and 3 refresh the news page, 4 the brand page and 5 BrandCommentDetailFragment; type 1
        // refreshes nothing here. Each lookup is skipped when that page is not found.
        if(fromType == 2||fromType == 3){//新闻，直播
            if(findFragment(NewsDetailsFragmentForWebView.class) != null){
                findFragment(NewsDetailsFragmentForWebView.class).refreshCommitList(postDetailsReplyBean);
            }else{
                Log.i(TAG,"refreshCommitList2,isNullPostDetailsReplyBean=null");
            }
        }else if(fromType == 4){//品牌
            if(findFragment(BrandCommentDetailFragment.class) != null){
                findFragment(BrandCommentDetailFragment.class).refreshCommitList(postDetailsReplyBean);
            }
        }else if(fromType == 5){//新分区
            if(findFragment(BrandCommentDetailFragment.class) != null){
                findFragment(BrandCommentDetailFragment.class).refreshCommitList(postDetailsReplyBean);
            }
        }


    }

    /**
     * 播放本地录音
     * @param fileName
     */
    private void startPlayVoice(File fileName){
        // Any earlier player is released before a new one is made, so pressing play again does not
        // leave two players alive.
        if(play_voice != null){
            play_voice.release();
        }
        play_voice = new MediaPlayer();
        try {
            play_voice.setDataSource(fileName.getPath());
            // prepare() is synchronous and throws IOException if the file at voice_path cannot be
            // read.
            play_voice.prepare();
            play_voice.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice.start();
                    add_voice_iv.setImageResource(R.drawable.voiceprogressbar_click);
                }
            });
            play_voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The null check covers the field having already been cleared elsewhere before
                    // playback finished.
                    if(play_voice != null){
                        play_voice.stop();
                        play_voice.release();
                        play_voice = null;
                        // Returns the play icon to its idle image after playback ends.
                        add_voice_iv.setImageResource(R.drawable.voiceprogressbar);
                    }
                }
            });
        } catch (IOException e1) {
            // On failure the new player stays in play_voice without being prepared, and the next
            // play or onDestroyView releases it.
            Log.e(TAG, "prepare() failed");
        }
    }

    /**
     * 结束播放
     */
    private void stopPlayVoice(){
        play_voice.release();
        play_voice = null;
    }

    /**
     * 获取mic状态，设置音量
     * @param db
     */
    @Override
    public void onUpdate(double db) {
        Log.i(TAG,">>>>>db" + db);
        if(voiceLineView != null){
            voiceLineView.setVolume((int) db);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * built the fragment. In this class it is only used to post the image compression runnable.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    class voiceRun implements Runnable{

        @Override
        public void run() {
        }
    }


}
