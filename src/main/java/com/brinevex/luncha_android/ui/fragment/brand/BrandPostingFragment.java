/*
 * Runs a screen for writing a graded post about a brand product. The post has a title, an ordered
 * list of text and image blocks, a star grade from one to five, up to three labels and at most one
 * voice clip. Picked photos are compressed and uploaded in the background, and each upload fills
 * the img_urls slot that matches its image block's index. Sending joins the text blocks and the
 * uploaded image tags into one body and posts it together with the grade. The bottom panel area
 * switches between the emoji grid, the label chips and the voice recorder, and a global layout
 * listener sizes it to the keyboard's height. Drafts are saved to a text file as JSON and read
 * back from it, and onEnterAnimationEnd must run before any save, because it fixes the draft path
 * and creates the bean that writeFile fills.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.jianxiexpression.ExpressionGridFragment;
import com.mabeijianxi.jianxiexpression.ExpressionShowFragment;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.ToastUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.photoUtil.GlideEngine;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.Listener.OnItemOnclickListener;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstChildFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.SavePostBean;
import com.brinevex.luncha_android.ui.fragment.third.SendModeFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.adapter.PostContentRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentImgBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.SendPostResultRootBean;
import com.brinevex.luncha_android.ui.fragment.third.touchhelp.OnStartDragListener;
import com.brinevex.luncha_android.ui.fragment.third.touchhelp.SimpleItemTouchHelperCallback;
import com.brinevex.luncha_android.ui.fragment.third.util.AudioRecoderUtil;
import com.brinevex.luncha_android.ui.view.FlowLayout;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import id.zelory.compressor.Compressor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click handler for its own controls, the receiver of emoji grid clicks, the volume
 * listener for the recorder utility and the drag starter for the content list adapter, so these
 * callbacks all land in this one object and share its fields.
 */
public class BrandPostingFragment extends BaseBackFragment implements View.OnClickListener, ExpressionGridFragment.ExpressionClickListener, ExpressionGridFragment.ExpressionDeleteClickListener, AudioRecoderUtil.OnAudioStatusUpdateListener, OnStartDragListener {
    /**
     * Bundle keys written by the five-argument newInstance and read back in onCreateView; a
     * fragment made from a draft path carries none of them.
     */
    private static final String BRAND_ID = "BRAND_ID";
    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String PRODUCT_NAME = "PRODUCT_NAME";

    private String TAG = "PostingFragment";
    private String SEND_POST_URL = "forum/post_topic";
    /**
     * Endpoint path for every send, with or without voice. sendPost(...) appends it to the API
     * base, and both of its request branches post to it.
     */
    private final String GRADE_URL = "products/grade";

    /**
     * Endpoint path for single-image uploads; sendPicture posts one compressed file per call to
     * it.
     */
    private String SEND_PICTURE_URL = "uploads/picture";

    /**
     * Endpoint path for the label list that getLabelData requests once, when the enter animation
     * ends.
     */
    private String GET_LABEL_DATA = "forum/get_topic_tag";

    /**
     * The title editor. It is also placed in MainActivity.emoji_input, the shared target that
     * other code types emojis into, until a block editor takes that role.
     */
    public ExpressionEditText et_title;
    private TextView choice_mode_tv;
    private ImageView point_start_1, point_start_2, point_start_3, point_start_4, point_start_5;
    private RecyclerView content_rv;
    private ItemTouchHelper touchHelper2;

    private ImageView ib_img, ib_emoji, ib_label, ib_voice, ib_back, ib_hide;
    private PfrTextView img_count, label_count, voice_time_tv;

    /**
     * title_content, labels_content and post_content are rebuilt by sendPost() on each tap of the
     * send button. The retry handlers reuse these fields, so a retry sends the values from the
     * last tap and not text edited after it.
     */
    private String title_content = "";//标题内容
    private String labels_content = "";
    private String post_content = "";//内容

    /**
     * Holds the id of the model picked in the send-mode screen and stays -1 until onFragmentResult
     * sets it. The send path only logs it and does not post it.
     */
    private int model_id = -1;//模型ID
    /**
     * Grade from 0 to 5. 0 means no star has been tapped, and sendPost(...) refuses to send in
     * that case; the star handlers and readRadft set it.
     */
    private int comment_point = 0;

    private TextView tv_send;

    private ExpressionShowFragment expressionShowFragment;
    private static final String CONTENT = "CONTENT";
    private static final String POINT = "POINT";
    private String comment_content;
    private String voice_time;
    private RelativeLayout rl_root;

    /**
     * Height in pixels last given to the bottom panels, taken from the keyboard height or from a
     * fallback dimension when that height reads as 0.
     */
    private int supportSoftInputHeight;

    /**
     * True while the emoji grid is the panel in view. The emoji button and hideKeyboard() decide
     * between opening the grid and returning to the keyboard on this flag.
     */
    private boolean isEmojiShow;

    private FrameLayout fl_emoji;

    private LinearLayout show_voice_ll;
    private PfrTextView show_voice_time;
    private ImageView show_voice_delete;

    /**
     * Caps the photos per post and sizes both currentPhotos and img_urls, so image block indexes
     * range from 0 to 8.
     */
    private final int max_photo = 9;
    /**
     * Scratch list for the photos returned by a second or later album pick; it is cleared before
     * each such pick is copied in.
     */
    private ArrayList<Photo> selectedPhotoList = new ArrayList<>();//选择图片相册集合
    public static int mInsertedImgWidth = 200;//图片宽度
    /**
     * Photos the post holds, in pick order. Its size drives the image counter and the number the
     * album may still return, and image deletion removes entries from it by path.
     */
    private ArrayList<Photo> currentPhotoList = new ArrayList<>();
    private Photo[] currentPhotos = new Photo[max_photo];
    /**
     * Upload results keyed by image block index. A slot holds an img tag once its upload succeeds,
     * and is null before that or after its block is deleted; sendPost() skips null slots.
     */
    private String[] img_urls = new String[max_photo];

    /**
     * The ordered content blocks the adapter shows. An image block carries a local photo path and
     * an index into img_urls; a text block carries typed text. Each image block is followed by an
     * empty text block carrying the same index.
     */
    private List<PostContentBean> bbs_content_data = new ArrayList<>();
    private PostContentRvAdapter postContentRvAdapter;

    /**
     * Topic id returned by a successful send. The share handlers and the view-post action pass it
     * on.
     */
    private int post_id;
    private FrameLayout post_loading_fl;

    private PfmTextView post_loading_pt;
    private SpinKitView post_loading_sk;

    /**
     * Guard against overlapping sends. It is cleared when a request starts and set again when that
     * request succeeds or fails, so taps in between do nothing.
     */
    private boolean can_post = true;

    /**
     * True while the content list is in reorder mode after a long press. In that mode the back and
     * send buttons only leave the mode and do nothing else.
     */
    private boolean is_sort = false;

    /**
     * Label chips currently selected, at most three. Their texts become the keywords for sending
     * and the labels saved in a draft.
     */
    private List<TextView> label_choice = new ArrayList<>();
    private LinearLayout ll_tab;

    /**
     * Time of the last release on the record button. Touches within 500 ms of it are ignored, so a
     * quick double tap cannot start a second recording.
     */
    private long voice_touch_time = 0;

    /**
     * Blocks a second recording while set, and decides whether the send request carries the voice
     * file and its duration.
     */
    private boolean is_send_voice = false;//是否已经录制语音了
    /**
     * Fallback label names shown as chips when getLabelData() has not yet returned a non-empty
     * list before the label panel is first built.
     */
    private List<String> labels = Arrays.asList("Qtum", "智能物流", "巴比特", "维权", "链调查", "股票", "褥羊毛", "投资", "市场", "IFO", "加密的货币", "万维链", "行情",
            "褥羊毛", "投资", "市场", "IFO", "加密的货币", "万维链", "行情");
    /**
     * When true, the layout listener collapses the bottom panel to zero height once the keyboard
     * hides, so the screen ends with neither keyboard nor panel.
     */
    private boolean isPackageSoft = false;

    /**
     * Builds a fragment for a new post on a given product, with a starting grade and starting body
     * text. All five values go into the arguments bundle for onCreateView to read.
     */
    public static BrandPostingFragment newInstance(int point, String content, int brand_id, int product_id, String product_name) {
        Bundle args = new Bundle();
        args.putInt(POINT, point);
        args.putString(CONTENT, content);
        args.putInt(BRAND_ID, brand_id);
        args.putInt(PRODUCT_ID, product_id);
        args.putString(PRODUCT_NAME, product_name);
        BrandPostingFragment fragment = new BrandPostingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static String DRAFT_FILE = "draft_file";
    /**
     * Path of the text file that holds this post's draft. It is empty until onEnterAnimationEnd
     * either keeps the path passed in or makes a new one.
     */
    private String draft_file;

    /**
     * Builds a fragment that reopens a saved draft. Only the path is passed, so in onCreateView
     * the grade and ids read as 0 and the content and product name as null, until readRadft
     * replaces them from the file.
     */
    public static BrandPostingFragment newInstance(String file) {
        Bundle args = new Bundle();
        args.putString(DRAFT_FILE, file);
        BrandPostingFragment fragment = new BrandPostingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_brand_bbs,
                container, false);
        comment_point = getArguments().getInt(POINT);
        comment_content = getArguments().getString(CONTENT);
        brand_id = getArguments().getInt(BRAND_ID);
        product_id = getArguments().getInt(PRODUCT_ID);
        product_name = getArguments().getString(PRODUCT_NAME);
        // The empty default marks a new post. onEnterAnimationEnd tests for it to choose between
        // reading a draft and making a fresh draft path.
        draft_file = getArguments().getString(DRAFT_FILE, "");
        initView(view);
        initData();
        initEvent();
        showSoftInput(et_title);
        return attachToSwipeBack(view);
    }
    private PfmTextView product_name_tv;
    private int brand_id;
    private int product_id;
    private String product_name;
    /**
     * Prepares the recorder on a new file in the app's external voice folder, named from the
     * current milliseconds plus a fixed suffix, so each opened screen records to its own file.
     */
    private void initData() {
        voice_path = new File(_mActivity.getExternalFilesDir("voice") + "/" + String.valueOf(System.currentTimeMillis()) + "recoder.mp3");
        audioRecoderUtil = new AudioRecoderUtil(voice_path);
        audioRecoderUtil.setOnAudioStatusUpdateListener(this);
        product_name_tv.setText("@" + product_name);
        // Lights the first comment_point stars; with a grade of 3 the stars at 0, 1 and 2 switch
        // to the filled image and the other two keep their default.
        if (comment_point > 0) {
            for (int i = 0; i < comment_point; i++) {
                point_starts[i].setImageResource(R.mipmap.point_click);
            }
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // A non-empty path came from the draft constructor, so the saved state is loaded.
        // Otherwise a SavePost folder under the app's external files is made if missing, and a new
        // file named from the current milliseconds plus .txt becomes this post's draft path.
        if (!draft_file.equals("")) {
            readRadft();
        } else {
            File appDir = new File(_mActivity.getExternalFilesDir(null), "SavePost");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String save_img_name = System.currentTimeMillis() + ".txt";
            draft_file = new File(appDir, save_img_name).getPath();
        }
        // The popups are built here, before any back press or send can show them.
        // initCancelPostPop also creates savePostBean, which writeFile fills, so saving depends on
        // this step having run.
        setSendResultPop();
        getLabelData();
        initCancelPostPop();
        showSoftInput(et_title);
        replaceEmoji();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.emoji_input.setText("");
    }

    /**
     * Binds the views, wires their listeners and fills the content list with its first text block.
     * It runs from onCreateView, before initData and initEvent, so those can use the bound views.
     */
    private void initView(View view) {
        // Each star view is stored both in its own field and in point_starts, so the star handlers
        // and the draft restore can index them from 0 to 4.
        point_starts[0] = point_start_1 = (ImageView) view.findViewById(R.id.pop_point_start_one);
        point_starts[1] = point_start_2 = (ImageView) view.findViewById(R.id.pop_point_start_two);
        point_starts[2] = point_start_3 = (ImageView) view.findViewById(R.id.pop_point_start_three);
        point_starts[3] = point_start_4 = (ImageView) view.findViewById(R.id.pop_point_start_four);
        point_starts[4] = point_start_5 = (ImageView) view.findViewById(R.id.pop_point_start_five);

        save_draft_iv = (ImageView) view.findViewById(R.id.save_draft_iv);
        product_name_tv = (PfmTextView) view.findViewById(R.id.product_name_tv);
        tv_send = (TextView) view.findViewById(R.id.tv_send_fragment_post);
        ll_tab = (LinearLayout) view.findViewById(R.id.ll_tab_fragment_post);
        ib_emoji = (ImageView) view.findViewById(R.id.ib_emotion);
        ib_img = (ImageView) view.findViewById(R.id.ib_image);
        ib_label = (ImageView) view.findViewById(R.id.ib_label);
        ib_voice = (ImageView) view.findViewById(R.id.ib_voice);
        ib_back = (ImageView) view.findViewById(R.id.ib_back_fragment_post);
        ib_hide = (ImageView) view.findViewById(R.id.ib_hide);
        img_count = (PfrTextView) view.findViewById(R.id.ib_image_count);
        label_count = (PfrTextView) view.findViewById(R.id.ib_label_count);
        voice_time_tv = (PfrTextView) view.findViewById(R.id.ib_voice_time);
        show_voice_ll = (LinearLayout) view.findViewById(R.id.show_voice_ll);
        show_voice_time = (PfrTextView) view.findViewById(R.id.show_voice_time_tv);
        show_voice_delete = (ImageView) view.findViewById(R.id.show_voice_delete_iv);
        show_voice_play = (FrameLayout) view.findViewById(R.id.show_voice_play_fl);
        post_loading_fl = (FrameLayout) view.findViewById(R.id.spin_kit_loading_fl);
        post_loading_pt = (PfmTextView) view.findViewById(R.id.tv_load);
        post_loading_sk = (SpinKitView) view.findViewById(R.id.spin_kit_loading);
        et_title = (ExpressionEditText) view.findViewById(R.id.et_title_fragment_post);
        choice_mode_tv = (TextView) view.findViewById(R.id.tv_sendpath_fragment_post);
        rl_root = (RelativeLayout) view.findViewById(R.id.fl_container);
        fl_emoji = (FrameLayout) view.findViewById(R.id.fl_emogi);
        label_fl = (SpringScrollView) view.findViewById(R.id.post_bbs_label_fl);
        content_rv = (RecyclerView) view.findViewById(R.id.post_bbs_edit_content_rv);
        // Makes the title the shared emoji target at start; touching the title or focusing a block
        // editor later moves the target.
        MainActivity.emoji_input = et_title;
        DensityUtil.setPingFangRegular(et_title, getContext());

        // Removing the clip hides both voice indicators and clears the flag and the duration, so
        // the next send goes without voice and the record button works again. The recorded file is
        // left on disk.
        show_voice_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_voice_ll.setVisibility(View.GONE);
                voice_time_tv.setVisibility(View.GONE);
                is_send_voice = false;
                voice_time = null;
            }
        });

        // Toggles playback. While a clip plays, a tap stops it and frees the player; otherwise
        // playVoice starts the file at voice_path from the beginning.
        show_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (play_voice_mp != null && play_voice_mp.isPlaying()) {
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp = null;
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_bg);
                    Log.i(TAG, ">>>>停止语音");
                } else {
                    playVoice(voice_path.getPath());
                    Log.i(TAG, ">>>>播放语音");
                }
            }
        });

        // Saves the draft without leaving the screen. is_save_post stays true here, so leaving
        // later saves again through onSupportInvisible.
        save_draft_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeFile();
            }
        });

        // Touching the title makes it the emoji target again and restores its focusability.
        // Returning false lets the editor go on with its own touch handling.
        et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.emoji_input = et_title;
                if (!et_title.isFocused()) {
                    et_title.setFocusable(true);
                    et_title.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts a weighted length over the trimmed title: codes 32 to 122 count 1 and
                // every other character counts 2, with a limit of 80. Forty Chinese characters
                // reach exactly 80; a forty-first brings the count to 82 and triggers the cut.
                int mTextMaxlenght = 0;
                Editable editable = et_title.getText();
                String str = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                for (int i = 0; i < str.length(); i++) {
                    char charAt = str.charAt(i);

                    if (32 <= charAt && charAt <= 122) {
                        mTextMaxlenght++;
                    } else {
                        mTextMaxlenght += 2;
                    }
                    if (mTextMaxlenght <= 80) {
                        continue;
                    } else {
                        // substring(0, i) drops the character that crossed the limit and
                        // everything after it; since str is trimmed, edge spaces are lost too.
                        // setText runs this watcher again, but the shorter text is within the
                        // limit, so that pass cuts nothing.
                        String newStr = str.substring(0, i);
                        et_title.setText(newStr);
                        editable = et_title.getText();
                        int newLen = editable.length();
                        // The old cursor end may lie past the shorter text, so it is clamped to
                        // the new length before the selection is set.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        Toast.makeText(_mActivity, "标题最多不超过40个文字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });

        // The named buttons go through onClick(View) on this fragment, which switches on the view
        // id.
        ib_back.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        ib_img.setOnClickListener(this);
        ib_label.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        et_title.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ib_hide.setOnClickListener(this);

        // Passed-in content is used when it is not empty. Otherwise the first block starts empty.
        if (comment_content != null && comment_content.length() > 0) {
            bbs_content_data.add(new PostContentBean(false, comment_content, 0));
        } else {
            bbs_content_data.add(new PostContentBean(false, "", 0));
        }
        //将编辑评论从第一个界面中传过来
        postContentRvAdapter = new PostContentRvAdapter(bbs_content_data, _mActivity,BrandPostingFragment.this);
        // The list sits in a scrolling parent, so its own nested scrolling is turned off and a
        // linear manager lays the blocks out top to bottom.
        content_rv.setHasFixedSize(true);
        content_rv.setAdapter(postContentRvAdapter);
        content_rv.setNestedScrollingEnabled(false);
        content_rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Drag and swipe go through SimpleItemTouchHelperCallback over the adapter. A drag begins
        // when the adapter calls onStartDrag, which hands the view holder to this helper.
        ItemTouchHelper.Callback callbacks = new SimpleItemTouchHelperCallback(postContentRvAdapter);
        touchHelper2 = new ItemTouchHelper(callbacks);
        touchHelper2.attachToRecyclerView(content_rv);
        postContentRvAdapter.SetOnClickListener(new OnItemOnclickListener() {
            @Override
            public void OnItemLongClick(View view, int position) {

                // A long press on a block's root or on an image enters reorder mode. The adapter
                // switches to its drag display, the title is hidden and the send button's label
                // changes, until back or send leaves the mode.
                if (view.getId() == R.id.root_rl || view.getId() == R.id.image_zoom) {
                    Log.i(TAG, "move>>>>long click" + position);
                    postContentRvAdapter.setLongClick(true);
                    is_sort = true;
                    et_title.setVisibility(View.GONE);
                    tv_send.setText("完成");
                }
            }

            @Override
            public void OnItemClick(View view, int position) {
                // For an image block, the photo with the same path is removed from
                // currentPhotoList and the block's img_urls slot is cleared, so the deleted image
                // drops out of the body. The counter is hidden at zero, and the adapter then
                // removes the row.
                if (view.getId() == R.id.img_toprecycle_delete) {
                    Log.i(TAG, ">>>>delete_img:p:" + position + ">>>index:" + postContentRvAdapter.getData().get(position).getIndex());
                    if (postContentRvAdapter.getData().get(position).is_picture()) {
                        // The photo whose path matches the image block is removed from
                        // currentPhotoList, and its img_urls slot is freed.
                        String del_path = postContentRvAdapter.getData().get(position).getContent();
                        for (int k = 0; k < currentPhotoList.size(); k++) {
                            if (del_path != null && del_path.equals(currentPhotoList.get(k).path)) {
                                currentPhotoList.remove(k);
                                break;
                            }
                        }
                        img_urls[postContentRvAdapter.getData().get(position).getIndex()] = null;
                        img_count.setText(String.valueOf(currentPhotoList.size()));
                        if (currentPhotoList.size() == 0) {
                            img_count.setVisibility(View.GONE);
                        }
                    }
                    postContentRvAdapter.setDeleteItem(position);
                }
            }

            @Override
            public void onTouchMove(RecyclerView.ViewHolder viewHolder, int position) {

            }
        });

        postContentRvAdapter.setInputInterface(new PostContentRvAdapter.inputInterface() {
            @Override
            public void inputEt(int position, ExpressionEditText expressionEditText) {
                // The focused block editor becomes the shared emoji target, so emojis go into the
                // block being edited rather than into the title.
                MainActivity.emoji_input = expressionEditText;
            }
        });
    }

    /**
     * Restores a draft into the fields and views. It runs from onEnterAnimationEnd, after the
     * views are bound, and leaves the chip selection to setLabelData, which reads the saved labels
     * when the label panel is first opened.
     */
    private void readRadft() {
        readeSavePostBean = readFile(draft_file);
        // A missing or unreadable draft yields null, and nothing is restored. draft_file keeps the
        // path, so a later save writes over that file.
        if (readeSavePostBean == null) {
            return;
        }
        et_title.setText(readeSavePostBean.getTitle());

        product_name = readeSavePostBean.getProduct_name();
        brand_id = readeSavePostBean.getBrand_id();
        product_id = readeSavePostBean.getProduct_id();
        comment_point = readeSavePostBean.getProduct_gard();
        bbs_content_data = readeSavePostBean.getContent();
        // The voice path and recorder are rebuilt on the saved path, so playback and a new
        // recording both use the draft's file.
        voice_path = new File(readeSavePostBean.getSound_path());
        audioRecoderUtil = new AudioRecoderUtil(voice_path);
        audioRecoderUtil.setOnAudioStatusUpdateListener(this);
        currentPhotoList = readeSavePostBean.getCurrentPhotoList();
        // The saved img_urls come back with the photos, so restored images keep their uploaded
        // tags and are not compressed or uploaded again.
        img_urls = readeSavePostBean.getImg_url();
        voice_time = readeSavePostBean.getSound_time();

        postContentRvAdapter.setmData(bbs_content_data);
        product_name_tv.setText("@" + product_name);
        if (comment_point > 0) {
            for (int i = 0; i < comment_point; i++) {
                point_starts[i].setImageResource(R.mipmap.point_click);
            }
        }
        // Both null and "-1" count as having no clip; any other saved duration restores the voice
        // flag and both duration labels.
        if (voice_time != null && !voice_time.equals("-1")) {
            is_send_voice = true;
            voice_time_tv.setText(voice_time + "″");
            voice_time_tv.setVisibility(View.VISIBLE);
            show_voice_ll.setVisibility(View.VISIBLE);
            show_voice_time.setText(voice_time + "″");
        }
        if (currentPhotoList != null && currentPhotoList.size() > 0) {
            img_count.setVisibility(View.VISIBLE);
            img_count.setText(String.valueOf(currentPhotoList.size()));
        }
        // Only the label counter is restored here. The chips are marked later, when setLabelData
        // compares each label name with the saved list.
        if (readeSavePostBean.getLabels() != null && readeSavePostBean.getLabels().size() > 0) {
            label_count.setText(String.valueOf(readeSavePostBean.getLabels().size()));
            label_count.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (is_save_post) {
            writeFile();
        }
        Log.i(TAG, ">>>>onSupportInvisible");
    }

    private MediaPlayer play_voice_mp;
    private FrameLayout show_voice_play;

    /**
     * A new player is created on every play, after any earlier one is released. It is also
     * released on completion, on a second tap, on failure or when the view goes away, so
     * play_voice_mp is null whenever nothing is playing. A missing or unreadable file ends
     * in the failure toast.
     */
    private void playVoice(String voice_url) {
        try {
            if (play_voice_mp != null) {
                play_voice_mp.release();
                play_voice_mp = null;
            }
            play_voice_mp = new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player is prepared asynchronously, and the listener that runs once it is ready
            // starts playback and switches the button to its playing background.
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_playing_bg);
                }
            });
            // On completion the player is stopped and released, and the button returns to its idle
            // background, so the next tap starts a fresh player.
            play_voice_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_voice_mp != null) {
                        play_voice_mp.stop();
                        play_voice_mp.release();
                        play_voice_mp = null;
                    }
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_bg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (play_voice_mp != null) {
                play_voice_mp.release();
                play_voice_mp = null;
            }
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断软键盘是否显示
     *
     * @param rootView 根视图
     * @return true显示
     */
    private boolean isKeyboardShown(View rootView) {
        // Counts the keyboard as shown when the view's bottom lies more than 100 dp below the
        // visible frame; at density 3 that threshold is 300 px.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    private boolean keyboardShown;

    /**
     * 设置根视图布局监听，用于底部面板隐藏
     */
    private void setListenerToRootView() {
        // Keeps the bottom panel in step with the keyboard. Each layout pass measures the
        // keyboard; while it is open the panel is resized to match, and once it has closed the
        // panel is collapsed when isPackageSoft asks for that.
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                keyboardShown = isKeyboardShown(rl_root);
                // 如果已显示底部面板，得到软键盘的显示和隐藏
                if (fl_emoji != null) {
                    if (keyboardShown) {
                        // Only a change in height triggers a resize, so a layout with an unchanged
                        // keyboard does nothing. Resizing also closes the emoji view and resets
                        // the emoji button icon.
                        if (fl_emoji.getHeight() != getSupportSoftInputHeight()) {
                            ib_emoji.setImageResource(R.drawable.emoji_icon);
                            isEmojiShow = false;
                            // The listener removes itself before changing the panel and adds
                            // itself back afterwards, so the layout pass it causes does not run it
                            // again while it is mid-change.
                            rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            supportSoftInputHeight = getSupportSoftInputHeight();
                            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
                            fl_emoji.requestLayout();
                            fl_emoji.setVisibility(View.VISIBLE);
                            rl_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
                        }
                    } else {
                        // 隐藏底部表情面板
                        if (isPackageSoft && fl_emoji.getLayoutParams().height != 0) {
                            fl_emoji.getLayoutParams().height = 0;
                            fl_emoji.requestLayout();
                        }
                    }
                }


            }
        });
    }

    private SpringScrollView label_fl;

    /**
     * Adds the root touch and layout listeners and the star handlers. It runs after initView,
     * which sets up the root view and point_starts.
     */
    private void initEvent() {
        et_title.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        setRootOnTouchListener();
        setListenerToRootView();
        for (int i = 0; i < 5; i++) {
            int finalI = i;
            point_starts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping star i sets the grade to i + 1 and fills stars 0 to i. Tapping the
                    // third star sets 3, fills stars 0, 1 and 2 and empties stars 3 and 4.
                    comment_point = finalI + 1;
                    for (int j = 0; j < 5; j++) {
                        if (j <= finalI) {
                            point_starts[j].setImageResource(R.mipmap.point_click);
                        } else {
                            point_starts[j].setImageResource(R.mipmap.point);
                        }
                    }
                }
            });
        }
    }

    /**
     * 根视图的触摸事件隐藏键盘
     */
    private void setRootOnTouchListener() {
        // Any touch on the root hides the keyboard. Returning false lets the touch continue to the
        // views beneath.
        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(_mActivity);
                return false;
            }
        });
    }

    private FlowLayout label_content_fl;
    private SavePostBean savePostBean, readeSavePostBean;

    /**
     * Shows the emoji grid in the bottom panel and hides the label area.
     */
    private void replaceEmoji() {
        isEmojiShow = true;
        label_fl.setVisibility(View.GONE);
        fl_emoji.setVisibility(View.VISIBLE);

        Log.i(TAG, ">>>>supportSoftInputHeight:" + getSupportSoftInputHeight());
        // The panel is resized when it is shorter than 300 px or differs from the current keyboard
        // height. With a closed keyboard the measured height is 0, so the y570 dimension is used
        // instead, giving the panel a usable size.
        if (fl_emoji.getLayoutParams().height < 300 || fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }


        // The grid fragment is attached only on the first call, while expressionShowFragment is
        // still null; later calls only show the panel.
        if (expressionShowFragment == null) {
            expressionShowFragment = ExpressionShowFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_emogi, ExpressionShowFragment.newInstance())
                    .commit();
        }
    }

    //获取标签
    private void getLabelData() {
        // Asks for 20 labels. A non-empty answer replaces the fallback list, but chips already
        // built are not rebuilt, since setLabelData builds them only once.
        OkGo.<GankResponse<List<String>>>get("https://api.brandboard.example/" + GET_LABEL_DATA)
                .params("num", 20)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<String>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<String>>> response) {
                        if (response.body().data != null && response.body().data.size() > 0) {
                            labels = response.body().data;
                        }
                    }
                });

    }

    /**
     * Shows the label chips in place of the emoji grid. The keyboard has been hidden by the caller
     * before this runs.
     */
    private void replaceLabel() {
        if (fl_emoji.getLayoutParams().height < 300 || fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }

        isPackageSoft = false;
        isEmojiShow = false;
        // fl_emoji is made INVISIBLE, not GONE, so it keeps the height set above while the label
        // area is shown.
        fl_emoji.setVisibility(View.INVISIBLE);
        label_fl.setVisibility(View.VISIBLE);


        // The flow layout is made only once and reused on each opening, so chip selections survive
        // switching between panels.
        if (label_content_fl == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x35), getResources().getDimensionPixelOffset(R.dimen.x35), getResources().getDimensionPixelOffset(R.dimen.x35), 0);

            label_content_fl = new FlowLayout(getContext());
            label_content_fl.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.y98));
            label_content_fl.setLayoutParams(layoutParams);
            label_content_fl.horizontal_space = getResources().getDimensionPixelOffset(R.dimen.x35);
            label_content_fl.vertical_space = getResources().getDimensionPixelOffset(R.dimen.x35);
        }

        // The label area gets the same height rule as the emoji panel: the keyboard height, or the
        // y570 dimension when that reads 0.
        if (label_fl.getLayoutParams().height < 300 || label_fl.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            label_fl.getLayoutParams().height = supportSoftInputHeight;
            label_fl.requestLayout();
        }

        setLabelData();
    }

    private VoiceLineView voiceLineView;
    private Button voice_bt;
    private AudioRecoderUtil audioRecoderUtil;
    private File voice_path;
    /**
     * Shows the voice recorder in the label area. The recorder view is inflated again on each call
     * and replaces whatever that area held, such as the label chips.
     */
    private void replaceVoiceView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.voice_view, null, false);
        voiceLineView = (VoiceLineView) view.findViewById(R.id.voice_view_vv);
        voice_bt = (Button) view.findViewById(R.id.voice_view_tv);
        if (fl_emoji.getLayoutParams().height < 300 || fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }
        isPackageSoft = false;
        isEmojiShow = false;
        fl_emoji.setVisibility(View.INVISIBLE);
        label_fl.setVisibility(View.VISIBLE);
        if (label_fl.getLayoutParams().height < 300 || label_fl.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) : getSupportSoftInputHeight();
            label_fl.getLayoutParams().height = supportSoftInputHeight;
            label_fl.requestLayout();
        }

        voice_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.voice_view_tv) {
                    // Once a clip exists the button only shows a toast; the clip must be deleted
                    // through show_voice_delete before another can be recorded.
                    if (is_send_voice) {
                        ToastUtil.showToast(_mActivity, Toast.LENGTH_SHORT,"只可发一条语音，请先删除已有语音");
                    } else {
                        Log.i(TAG, ">>>>voice_bt>>" + (System.currentTimeMillis() - voice_touch_time));
                        // A touch within 500 ms of the last release is ignored and moves the
                        // timestamp forward. With a release at t and a press at t + 300 ms, the
                        // press is dropped and t + 300 becomes the new reference.
                        if (System.currentTimeMillis() - voice_touch_time < 500) {
                            voice_touch_time = System.currentTimeMillis();
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.i(TAG, ">>>>voice_bt>>MotionEvent.ACTION_DOWN");
                            startRecord();
                            voice_bt.setText("松开结束");
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Log.i(TAG, ">>>>voice_bt>>MotionEvent.ACTION_UP");
                            voice_bt.setText("按住发语音");
                            voice_touch_time = System.currentTimeMillis();
                            stopRecord();
                        }
                    }
                }
                // Returning false leaves the touch to the button's own handling, which keeps its
                // pressed-state display.
                return false;
            }
        });

        label_fl.removeAllViews();
        label_fl.addView(view);
    }

    private long voice_total_time;

    /**
     * Without the record permission it asks for it with request code 1; onRequestPermissionsResult
     * then calls back here if it is granted. Otherwise recording starts and the start time is kept
     * for stopRecord.
     */
    private void startRecord() {
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            audioRecoderUtil.startRecord();
            voice_total_time = System.currentTimeMillis();
        }
    }

    /**
     * Stops the recorder and turns voice_total_time from the start time into a duration in
     * milliseconds.
     */
    private void stopRecord() {
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            audioRecoderUtil.stopRecord();
            voice_total_time = System.currentTimeMillis() - voice_total_time;
            // Clips of 2000 ms or less are refused with a toast, and the voice flag stays false.
            // Longer clips keep whole seconds: 3700 ms becomes "3", shown with a seconds mark in
            // both labels.
            if (voice_total_time > 2000) {
                is_send_voice = true;
                voice_time = String.valueOf(voice_total_time / 1000);
                voice_time_tv.setText(voice_time + "″");
                voice_time_tv.setVisibility(View.VISIBLE);
                show_voice_ll.setVisibility(View.VISIBLE);
                show_voice_time.setText(voice_time + "″");
            } else {
                Toast.makeText(_mActivity, "时长太短", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        } else {
            Toast.makeText(_mActivity, "拒绝录音权限将不能发语音", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the chips on the first call only and then shows the flow layout in the label area;
     * later calls just show it again.
     */
    private void setLabelData() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x32), getResources().getDimensionPixelOffset(R.dimen.x30), 0, 0);
        int padding_top = getResources().getDimensionPixelOffset(R.dimen.x10);
        int padding_left = getResources().getDimensionPixelOffset(R.dimen.x20);
        if (label_content_fl.getChildCount() == 0) {
            for (String label : labels) {
                PfrTextView view = new PfrTextView(_mActivity);
                view.setText(label);
                view.setTextColor(Color.GRAY);
                view.setPadding(padding_left, padding_top, padding_left, padding_top);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x35));
                view.setBackgroundResource(R.drawable.bg_label_bt_normal);
                // On the first build, a restored draft's labels are marked as selected and added
                // to label_choice, so the saved choice carries on into later sends and saves.
                if (!is_read_labels&&readeSavePostBean!=null&&readeSavePostBean.getLabels() != null && readeSavePostBean.getLabels().size() > 0) {
                    Log.i(TAG, ">>>>>read_labels" + label);
                    if (readeSavePostBean.getLabels().contains(label)) {
                        label_choice.add(view);
                        view.setBackgroundResource(R.drawable.bg_label_bt);
                        view.setTextColor(Color.rgb(249, 184, 73));
                    }
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With three chips selected, a fourth is refused with a toast; tapping a
                        // selected chip always deselects it.
                        if (label_choice.size() == 3 && !label_choice.contains(view)) {
                            Toast.makeText(getContext(), "最多选择3个标签", Toast.LENGTH_SHORT).show();
                        } else {
                            if (label_choice.contains(view)) {
                                label_choice.remove(view);
                                view.setBackgroundResource(R.drawable.bg_label_bt_normal);
                                view.setTextColor(Color.GRAY);
                            } else {
                                label_choice.add(view);
                                view.setBackgroundResource(R.drawable.bg_label_bt);
                                view.setTextColor(Color.rgb(249, 184, 73));
                            }
                            // The counter shows the number of selected chips and is hidden when
                            // that number drops to zero.
                            label_count.setText(String.valueOf(label_choice.size()));
                            label_count.setVisibility(View.VISIBLE);
                            if (label_choice.size() == 0) {
                                label_count.setVisibility(View.GONE);
                            }
                        }


                    }
                });
                label_content_fl.addView(view);
            }
            // From here on, label_choice replaces the draft's saved label list in both sendPost()
            // and writeFile().
            is_read_labels = true;
        }


        label_fl.removeAllViews();
        label_fl.addView(label_content_fl);
    }

    /**
     * Becomes true once the chips have been built. Until then, sendPost() and writeFile() take a
     * restored draft's saved labels in place of label_choice.
     */
    boolean is_read_labels = false;
    int p = 0;
    private MediaRecorder mMediaRecorder;

    /**
     * Records the microphone into an AMR narrow-band file on external storage, capped at ten
     * minutes. MediaRecorder requires source, format, encoder and output file to be set in that
     * order before prepare and start.
     */
    private void startVoice() {
        //录音
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // 设置麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 指定音频编码方式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        //创建文件
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "hello.log");
        Log.i(TAG, "voice>file>>>>" + file.getPath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //设置输出文件
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        //最大录音时长 10分钟
        mMediaRecorder.setMaxDuration(1000*60*10);
        try {
            //准备、开始
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaRecorder.start();
    }

    /**
     * Releases the recorder and drops the reference, so the next startVoice creates a new one.
     */
    private void stopVoice() {
        //停止录音，并释放资源
        mMediaRecorder.release();
        mMediaRecorder = null;
    }


    /**
     * work ： 获取软键盘高度
     * 使用注意 ： 在软键盘弹起时候调用，别的时候在使用的时候，可能会是表情栏高度
     *
     * @return 软键盘或者表情栏高度
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏
         */
        _mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = _mActivity.getWindow().getDecorView().getRootView().getHeight();
        //计算差值
        int softInputHeight = screenHeight - r.bottom;
        // API Level 20 及以上时减去底部虚拟按键栏的高度（如果有的话）
        if (Build.VERSION.SDK_INT >= 20) {
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        return softInputHeight;
    }

    /**
     * work : 底部虚拟按键栏的高度
     *
     * @return 底部虚拟按键栏高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        _mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * work : 隐藏软键盘
     *
     * @param context : activity 依附
     */
    private void hideKeyboard(Activity context) {
        if (context != null) {
            View v = context.getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param context : Activity 依附
     * @param view    ：显示的位置
     */
    private void showKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 只是请求，不一定可以显示成功
        imm.showSoftInput(view, 0);
    }


    private void OnSendImage(String image) {
        if (!TextUtils.isEmpty(image)) {
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    private ImageView[] point_starts = new ImageView[5];
    private boolean is_save_post = true;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Opens the send-mode screen for a result; onFragmentResult reads the model the user
            // picked there.
            case R.id.rl_sendto_fragment_post:
                startForResult(SendModeFragment.newInstance(3, 0), REQ_MODIFY_FRAGMENT);
                break;
            // The emoji button toggles between the grid and the keyboard. From the grid it brings
            // the keyboard back for the current emoji target; otherwise it opens the grid and
            // hides the keyboard.
            case R.id.ib_emotion:
                ib_img.setImageResource(R.mipmap.img_icon);
                ib_label.setImageResource(R.mipmap.tag_icon);
                ib_voice.setImageResource(R.mipmap.voice_icon);
                isPackageSoft = false;
                if (isEmojiShow) {
                    isEmojiShow = false;
                    showSoftInput(MainActivity.emoji_input);
                    ib_emoji.setImageResource(R.mipmap.emoji_icon);

                } else {
                    ib_emoji.setImageResource(R.mipmap.keyboard_icon);
                    replaceEmoji();
                    hideSoftInput();
                }
                break;
            case R.id.ib_image:
                // The album limit is the number of photos still allowed. With nine held only a
                // toast appears; with six held the album may return three.
                if (max_photo - currentPhotoList.size() == 0) {
                    Toast.makeText(_mActivity, "最多只能选择" + max_photo + "张图", Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard(_mActivity);
                    // The panel is collapsed and isPackageSoft is set before the album opens, so
                    // the screen comes back without a panel or keyboard.
                    fl_emoji.getLayoutParams().height = 0;
                    fl_emoji.requestLayout();
                    label_fl.setVisibility(View.GONE);
                    isEmojiShow = false;
                    isPackageSoft = true;
                    ib_emoji.setImageResource(R.drawable.emoji_icon);
                    // Opens the album with a camera button, request code 101; onActivityResult
                    // handles the picked photos.
                    EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                            .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                            .setCount(max_photo - currentPhotoList.size())//参数说明：最大可选图片数
                            .start(101);//参数说明：requestCode
                    ib_emoji.setImageResource(R.mipmap.emoji_icon);
                    ib_img.setImageResource(R.mipmap.img_icon_click);
                    ib_label.setImageResource(R.mipmap.tag_icon);
                    ib_voice.setImageResource(R.mipmap.voice_icon);
                }


                break;
            case R.id.ib_label:
                hideSoftInput();
                replaceLabel();
                ib_emoji.setImageResource(R.mipmap.emoji_icon);
                ib_img.setImageResource(R.mipmap.img_icon);
                ib_label.setImageResource(R.mipmap.tag_icon_click);
                ib_voice.setImageResource(R.mipmap.voice_icon);
                break;
            case R.id.ib_voice:
                ib_emoji.setImageResource(R.mipmap.emoji_icon);
                ib_img.setImageResource(R.mipmap.img_icon);
                ib_label.setImageResource(R.mipmap.tag_icon);
                ib_voice.setImageResource(R.mipmap.voice_icon_click);
                hideSoftInput();
                replaceVoiceView();
                break;
            // Toggles the bottom area through hideKeyboard(): it collapses an open emoji grid, and
            // otherwise opens the grid.
            case R.id.ib_hide:
                isPackageSoft = true;
                hideKeyboard();
                break;
            // In reorder mode, back only leaves that mode and shows the title again; otherwise the
            // keyboard is hidden and the exit dialog appears.
            case R.id.ib_back_fragment_post:
                if (is_sort) {
                    postContentRvAdapter.setLongClick(false);
                    is_sort = false;
                    tv_send.setText("发表");
                    et_title.setVisibility(View.VISIBLE);
                } else {
                    hideSoftInput();
                    showExitPop();
                }
                break;
            case R.id.tv_send_fragment_post:
                sendPost();
                break;
        }
    }

    /**
     * Checks the post and sends it. In reorder mode the tap only ends that mode. Otherwise it
     * builds labels_content and post_content, checks the title and body, and calls the
     * nine-argument sendPost.
     */
    private void sendPost() {
        if (is_sort) {
            postContentRvAdapter.setLongClick(false);
            is_sort = false;
            tv_send.setText("发表");
            et_title.setVisibility(View.VISIBLE);
        } else {
            labels_content = "";
            // Labels are joined with a comma after each one, so A and B give "A,B,", and none
            // gives an empty string. A restored draft's labels are used until the chips have been
            // built.
            if (!is_read_labels&&readeSavePostBean != null && readeSavePostBean.getLabels() != null && readeSavePostBean.getLabels().size() > 0) {
                for (int i = 0; i < readeSavePostBean.getLabels().size(); i++) {
                    labels_content += readeSavePostBean.getLabels().get(i) + ",";
                }
            } else {
                for (int i = 0; i < label_choice.size(); i++) {
                    labels_content += label_choice.get(i).getText().toString() + ",";
                }
            }
            Log.i(TAG, ">>>>>标签" + labels_content);
            post_content = "";
            // Text blocks are joined as typed. Each image adds two br tags and its uploaded img
            // tag, and images whose upload has not finished are left out. Text "Hi", an uploaded
            // image tag T and an empty text block give "Hi<br><br>T".
            for (int i = 0; i < bbs_content_data.size(); i++) {
                if (bbs_content_data.get(i).is_picture()) {
                    Log.i(TAG, ">>sendContent_img:" + bbs_content_data.get(i).getIndex() + ">>>" + img_urls[bbs_content_data.get(i).getIndex()]);
                    post_content = img_urls[(int) bbs_content_data.get(i).getIndex()] == null ? post_content : post_content + "<br><br>" + img_urls[(int) bbs_content_data.get(i).getIndex()] ;
                } else {
                    post_content += bbs_content_data.get(i).getContent();
                }
            }
            Log.i(TAG, ">>sendContent:" + post_content);
            title_content = et_title.getText().toString();
            // The title is checked before the body. A toast for a missing title is placed at the
            // top, level with the content list.
            if (title_content.length() < 1) {
                Toast toast = Toast.makeText(_mActivity, "请输入标题", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, (int) content_rv.getY());
                toast.show();
            } else if (post_content.length() < 1) {
                Toast.makeText(_mActivity, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, ">>>from_id" + model_id);
                sendPost(MainActivity.USER_ID, brand_id, product_id, title_content, post_content, voice_path, voice_time, labels_content,comment_point);
                // The loading overlay is shown only when a grade is set, since sendPost(...)
                // refuses a zero grade with a toast and sends nothing.
                if (comment_point > 0) {
                    post_loading_fl.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public boolean onBackPressedSupport() {
        if (pop_sendResult != null && pop_sendResult.isShowing()) {
            is_save_post = false;
            pop();
        } else {
            showExitPop();
        }
        return true;
    }

    /**
     * Toggles the bottom area. With the emoji grid showing, it hides the keyboard, collapses the
     * panel and requests the collapse on later layouts; otherwise it opens the grid and cancels
     * that request.
     */
    private void hideKeyboard() {
        if (isEmojiShow) {
            ib_img.setImageResource(R.mipmap.img_icon);
            ib_label.setImageResource(R.mipmap.tag_icon);
            ib_voice.setImageResource(R.mipmap.voice_icon);
            hideKeyboard(_mActivity);
            fl_emoji.getLayoutParams().height = 0;
            fl_emoji.requestLayout();
            label_fl.setVisibility(View.GONE);
            isEmojiShow = false;
            isPackageSoft = true;
            ib_emoji.setImageResource(R.drawable.emoji_icon);
            ib_hide.setImageResource(R.drawable.pullup_icon);
        } else {
            replaceEmoji();
            isPackageSoft = false;
            ib_hide.setImageResource(R.drawable.dropdown_icon);
        }
    }

    /**
     * Request code for the send-mode screen, matched in onFragmentResult.
     */
    private static final int REQ_MODIFY_FRAGMENT = 100;
    private ModelBean current_model_bean;

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQ_MODIFY_FRAGMENT && resultCode == Activity.RESULT_OK && data != null) {
            current_model_bean = (ModelBean) data.getSerializable("SEND_MODE_ID");
            model_id = current_model_bean.getId();
            choice_mode_tv.setText(current_model_bean.getName());
        }
    }


    /**
     * Request 101 is the album started from the image button. Each picked photo gets an index
     * that no other image block holds. That index links the
     * image block, the compression task and the img_urls slot. On the first pick the indexes run
     * from 0 to n-1. A later pick takes the lowest free indexes: with 4 photos held at 0 to 3 and
     * 3 picked, the new indexes are 4, 5 and 6.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            // The picked photos arrive under the EasyPhotos result key. A first pick and a later
            // pick go through separate branches, because a later pick must find free indexes.
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (currentPhotoList.size() == 0) {
                currentPhotoList.addAll(resultPhotos);
                if (currentPhotoList.size() > 0) {
                    int j = currentPhotoList.size();
                    for (int i = 0; i < j; i++) {
                        int finalI = i;
                        MyAsyncTask myAsyncTask = new MyAsyncTask();
                        // Compression tasks run on the serial executor, one at a time in pick
                        // order, so uploads start in that order too.
                        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, currentPhotoList.get(finalI).path, String.valueOf(finalI));
                        Toast.makeText(_mActivity, "长按图片进入排版模式", Toast.LENGTH_SHORT).show();
                        // Each photo adds an image block followed by an empty text block with the
                        // same index, so the user can type beneath every image.
                        bbs_content_data.add(new PostContentBean(true, currentPhotoList.get(finalI).path, finalI));
                        bbs_content_data.add(new PostContentBean(false, "", finalI));
                    }
                }
                postContentRvAdapter.setmData(bbs_content_data);
                img_count.setText(String.valueOf(currentPhotoList.size()));
                img_count.setVisibility(View.VISIBLE);
            } else {
                selectedPhotoList.clear();
                selectedPhotoList.addAll(resultPhotos);
                if (selectedPhotoList.size() > 0) {
                    int j = selectedPhotoList.size();
                    for (int i = 0; i < j; i++) {
                        Log.i(TAG, ">>>sendPicture：" + selectedPhotoList.get(i).size + ">>>height;" + selectedPhotoList.get(i).height + "\n>>type" + selectedPhotoList.get(i).type);
                        int finalI = i;
                        // The image block is added before the next call, so successive calls in
                        // this loop return different indexes.
                        int index = nextFreePhotoIndex();
                        MyAsyncTask myAsyncTask = new MyAsyncTask();
                        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, selectedPhotoList.get(finalI).path, String.valueOf(index));
                        Toast.makeText(_mActivity, "长按图片进入排版模式", Toast.LENGTH_SHORT).show();
                        bbs_content_data.add(new PostContentBean(true, selectedPhotoList.get(finalI).path, index));
                        bbs_content_data.add(new PostContentBean(false, "", index));
                        currentPhotoList.add(selectedPhotoList.get(i));
                    }
                }
                postContentRvAdapter.setmData(bbs_content_data);
                img_count.setText(String.valueOf(currentPhotoList.size()));
                img_count.setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Returns the lowest index from 0 to 8 that no image block holds. With blocks at 0, 1 and 3 it
     * returns 2. Text blocks are not counted even though they share their image's index.
     */
    private int nextFreePhotoIndex() {
        for (int k = 0; k < max_photo; k++) {
            boolean used = false;
            for (PostContentBean bean : bbs_content_data) {
                if (bean.is_picture() && bean.getIndex() == k) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return k;
            }
        }
        // Reached only when all nine indexes are held.
        return currentPhotoList.size();
    }

    /**
     * Compresses a photo to JPEG at quality 75, within 640 by 480, into the app's external
     * compress folder. The new name is the current milliseconds plus "compress." and the source's
     * extension, so a.png becomes <millis>compress.png. The result is null if compression throws
     * IOException.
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
            Log.i(TAG, ">>>path:" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "\n" + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImage;
    }

    /**
     * Carries a block index and its compressed file from the background step of MyAsyncTask to
     * onPostExecute, which uploads the file to that index.
     */
    class Pair {
        int index;
        File path;

        private Pair(int index, File path) {
            this.index = index;
            this.path = path;
        }
    }

    @Override
    public void expressionDeleteClick(View v) {
        ExpressionShowFragment.delete(et_title);
    }


    @Override
    public void expressionClick(String content) {
        ExpressionShowFragment.input(et_title, content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
        if (play_voice_mp != null) {
            play_voice_mp.release();
            play_voice_mp = null;
        }

    }


    @Override
    public void onUpdate(double db) {
        if (voiceLineView != null) {
            voiceLineView.setVolume((int) (db));
        }
    }


    private PopupWindow exit_post_pop;
    private View exit_post_pop_view;
    private PfmTextView exit_post_title;
    private PfmTextView exit_no, save_draft_tv;
    private PfmTextView exit_yes;
    private ImageView  save_draft_iv;


    /**
     * 退出发贴
     */
    private void showExitPop() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        exit_post_pop.setAnimationStyle(R.style.market_pop_anim);
        exit_post_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 退出发贴菜单
     */

    private void initCancelPostPop() {
        savePostBean = new SavePostBean();

        exit_post_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_save_draft, null);
        exit_post_title = (PfmTextView) exit_post_pop_view.findViewById(R.id.delete_history_title_tv);
        exit_no = (PfmTextView) exit_post_pop_view.findViewById(R.id.cancel_delete_history_tv);
        save_draft_tv = (PfmTextView) exit_post_pop_view.findViewById(R.id.save_draft_tv);

        exit_yes = (PfmTextView) exit_post_pop_view.findViewById(R.id.delete_history_tv);
        exit_yes.setText("确定");
        exit_no.setText("取消");
        exit_post_title.setText("你确定要退出发帖?");
        exit_post_pop = new PopupWindow(_mActivity);
        exit_post_pop.setClippingEnabled(false);
        exit_post_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        exit_post_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        exit_post_pop.setBackgroundDrawable(new BitmapDrawable());
        exit_post_pop.setTouchable(true);
        exit_post_pop.setOutsideTouchable(false);
        exit_post_pop.setContentView(exit_post_pop_view);
        exit_post_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        // Leaving without saving clears is_save_post before pop(), so onSupportInvisible does not
        // write a draft.
        exit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_post_pop.dismiss();
                is_save_post = false;
                pop();
            }
        });
        // Saving writes the draft once, then clears is_save_post so that leaving does not write it
        // a second time.
        save_draft_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exit_post_pop.dismiss();
                is_save_post = false;
                writeFile();
                pop();
            }
        });
        exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_post_pop.dismiss();
            }
        });
    }

    private TextView tv_wx, tv_qq, tv_wb, tv_seePost, tv_sendResult, tv_shareTo;
    private ImageButton ib_exit;

    private PopupWindow pop_sendResult;
    private LinearLayout pop_share_post_wechat;
    private LinearLayout pop_share_post_weibo;
    private LinearLayout pop_share_post_qq;

    private View view_pop;

    /**
     * Builds the popup shown after a successful send, with three share targets, a view-post action
     * and an exit button. It is created in onEnterAnimationEnd and shown by sendPostPopup.
     */
    public void setSendResultPop() {
        pop_sendResult = new PopupWindow(getContext());
        pop_sendResult.setClippingEnabled(false);
        view_pop = LayoutInflater.from(getContext()).inflate(R.layout.sendpostresult_fragment, null);
        pop_share_post_wechat = (LinearLayout) view_pop.findViewById(R.id.ll_wx_fragment_sendpostresult);
        pop_share_post_qq = (LinearLayout) view_pop.findViewById(R.id.ll_qq_fragment_sendpostresult);
        pop_share_post_weibo = (LinearLayout) view_pop.findViewById(R.id.ll_wb_fragment_sendpostresult);
        pop_share_post_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share strips line breaks from the sent title and passes the img_urls[0] tag
                // when present. That slot belongs to index 0, which may not be the first image in
                // the body.
                String title = title_content;
                title = title.replace("\n", "").trim();
                if (img_urls[0] != null) {
                    WholeUtils.sharePhotoToWX(_mActivity, img_urls[0], title, post_id, "topic", false);
                } else {
                    WholeUtils.sharePhotoToWX(_mActivity, null, title, post_id, "topic", false);
                }

                pop_sendResult.dismiss();
            }
        });
        pop_share_post_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_content;
                title = title.replace("\n", "").trim();
                if (img_urls[0] != null) {
                    WholeUtils.shareToWeibo(_mActivity, img_urls[0], title, post_id, "topic");
                } else {
                    WholeUtils.shareToWeibo(_mActivity, null, title, post_id, "topic");
                }
                pop_sendResult.dismiss();
            }
        });
        pop_share_post_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_content;
                title = title.replace("\n", "").trim();
                if (img_urls[0] != null) {
                    WholeUtils.shareToQQ(img_urls[0], title, post_id, "topic");
                } else {
                    WholeUtils.shareToQQ(null, title, post_id, "topic");
                }
                pop_sendResult.dismiss();
            }
        });
        ImageButton exit = (ImageButton) view_pop.findViewById(R.id.ib_exit_pop_sendresult);
        initPopView(view_pop);
        pop_sendResult.setContentView(view_pop);
        /* 设置弹出框的宽高 */
        pop_sendResult.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_sendResult.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        /* 设置获得焦点 */
        pop_sendResult.setFocusable(true);
        pop_sendResult.setTouchable(true);
        pop_sendResult.setBackgroundDrawable(new BitmapDrawable());
        /* 设置允许点击弹出框以外的区域关闭弹出框 */
        pop_sendResult.setOutsideTouchable(true);
        /* 设置Animation */
        pop_sendResult.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the popup restores focusability and full window opacity.
        pop_sendResult.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop_sendResult.setFocusable(true);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sendResult.dismiss();
                is_save_post = false;
                pop();
            }
        });
    }

    /**
     * Binds the popup's text views, applies the PingFang regular font to them and wires the
     * view-post and exit actions.
     */
    private void initPopView(View view) {
        tv_sendResult = (TextView) view.findViewById(R.id.tv_sendresult_pop_sendresult);
        tv_shareTo = (TextView) view.findViewById(R.id.tv_shareto_pop_sendpostresult);
        tv_qq = (TextView) view.findViewById(R.id.tv_qq_fragment_sendpostresult);
        tv_wx = (TextView) view.findViewById(R.id.tv_weixin_fragment_sendpostresult);
        tv_wb = (TextView) view.findViewById(R.id.tv_weibo_fragment_sendpostresult);
        tv_seePost = (TextView) view.findViewById(R.id.tv_seepost_fragment_sendpostresult);
        ib_exit = (ImageButton) view.findViewById(R.id.ib_exit_pop_sendresult);

        DensityUtil.setPingFangRegular(tv_sendResult, getContext());
        DensityUtil.setPingFangRegular(tv_shareTo, getContext());
        DensityUtil.setPingFangRegular(tv_qq, getContext());
        DensityUtil.setPingFangRegular(tv_wx, getContext());
        DensityUtil.setPingFangRegular(tv_wb, getContext());
        DensityUtil.setPingFangRegular(tv_seePost, getContext());

        // View-post replaces this screen with the detail of the new topic, without saving a draft.
        tv_seePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BrandPostingFragment.this.getContext(), "查看帖子", Toast.LENGTH_SHORT).show();
                pop_sendResult.dismiss();
                is_save_post = false;
                startWithPop(BrandCommentDetailFragment.newInstance(post_id));
            }
        });

        ib_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sendResult.dismiss();
                is_save_post = false;
                pop();
            }
        });
    }

    /**
     * Posts the graded post. The two request branches differ only in carrying the voice file and
     * its duration. Both parse the reply with Gson and share the same handling for forbidden
     * words, failure with retry, a barred user and success.
     */
    private void sendPost(final int user_id, final int brand_id, final int product_id, String title, String content, File voice, String voice_times, String keywords, final int comment_point) {
        hideSoftInput();
        // A zero grade is refused with a toast, and no request is made.
        if (comment_point == 0) {
            Toast.makeText(_mActivity, "请先打分", Toast.LENGTH_SHORT).show();
        } else {
            // can_post is cleared before the request and set again in both onSuccess and onError,
            // so a second tap while waiting sends nothing.
            if (can_post) {
                can_post = false;
                Log.i(TAG, ">>>>sendPost》>>>user_id:" + user_id
                        + ">>>brand_id:" + brand_id
                        + ">>product_id:" + product_id
                        + ">>title:" + title + "\n>>>content:\n" + content + "\n>>voice:" + voice_path + ">>>time:" + voice_times + ">>keywords:" + keywords);
                // Line breaks are removed from the title and the edges trimmed just before
                // sending.
                title = title.replace("\n", "").trim();
                Log.i(TAG, "title=" + title);
                // The voice branch is taken only when a clip was kept and a file reference exists.
                if (is_send_voice && voice != null) {
                    OkGo.<String>post("https://api.brandboard.example/" + GRADE_URL)
                            .params("user_id", user_id)
                            .params("title", title)
                            .params("grade", comment_point)
                            .params("voice", voice)
                            .params("voice_time", voice_times)
                            .params("brand_id", brand_id)
                            .params("product_id", product_id)
                            .params("keywords", keywords)
                            .params("content", content)
                            .params("access_token", HttpsUtils.ACCESS_TOKEN)
                            .execute(new StringCallback() {

                                @Override
                                public void onSuccess(Response<String> response) {
                                    Gson gson = new Gson();
                                    SendPostResultRootBean sendPostResultRootBean = gson.fromJson(response.body(), SendPostResultRootBean.class);
                                    Log.i(TAG, ">>>sendPost:" + response.body());
                                    // A non-zero code is a failure. Code 9000 closes the overlay
                                    // and names the first forbidden word when the reply lists any.
                                    // Other codes turn the overlay text into a retry button.
                                    if (sendPostResultRootBean.getCode() != 0) {
                                        if (sendPostResultRootBean.getCode() == 9000) {
                                            post_loading_fl.setVisibility(View.GONE);
                                            if (sendPostResultRootBean.getData().getForbidden_words() != null) {
                                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词，‘" + sendPostResultRootBean.getData().getForbidden_words().get(0) + "',请您重新编辑", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词,请您重新编辑", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // The retry button sends again with the fields from
                                            // the last tap of the send button: title, body,
                                            // labels, voice and duration.
                                            Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                                            post_loading_pt.setText("发帖失败, 点击重试");
                                            post_loading_sk.getIndeterminateDrawable().stop();
                                            post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    post_loading_sk.getIndeterminateDrawable().start();
                                                    post_loading_pt.setText("正在发帖");
                                                    sendPost(MainActivity.USER_ID, brand_id, product_id, title_content, post_content, voice_path, voice_time, labels_content,comment_point);
                                                }
                                            });
                                        }

                                    } else {
                                        // Code 0 with this exact message means the user may not
                                        // post; the overlay closes and a toast explains. Any other
                                        // message counts as success.
                                        if (sendPostResultRootBean.getMsg().equals("用户被禁止发布帖子")) {
                                            post_loading_fl.setVisibility(View.GONE);
                                            Toast.makeText(_mActivity, "您的发帖功能已被禁用", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // On success the topic id is kept for sharing, the
                                            // local voice file is deleted and the result popup
                                            // opens.
                                            post_id = sendPostResultRootBean.getData().getTopic_id();
                                            post_loading_fl.setVisibility(View.GONE);
                                            if (voice_path.exists()) {
                                                voice_path.delete();
                                            }
                                            sendPostPopup();
                                        }
                                    }
                                    can_post = true;
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    // can_post is set again first, so the retry button or a new
                                    // tap can send.
                                    can_post = true;
                                    Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                                    post_loading_pt.setText("发帖失败, 点击重试");
                                    post_loading_sk.getIndeterminateDrawable().stop();
                                    post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            post_loading_sk.getIndeterminateDrawable().start();
                                            post_loading_pt.setText("正在发帖");
                                            sendPost(MainActivity.USER_ID, brand_id, product_id, title_content, post_content, voice_path, voice_time, labels_content,comment_point);
                                        }
                                    });
                                }
                            });

                } else {

                    // Same request without the voice fields, for posts without a clip.
                    OkGo.<String>post("https://api.brandboard.example/" + GRADE_URL)
                            .params("user_id", user_id)
                            .params("title", title)
                            .params("grade", comment_point)
                            .params("brand_id", brand_id)
                            .params("product_id", product_id)
                            .params("keywords", keywords)
                            .params("content", content)
                            .params("access_token", HttpsUtils.ACCESS_TOKEN)
                            .execute(new StringCallback() {

                                @Override
                                public void onSuccess(Response<String> response) {
                                    Gson gson = new Gson();
                                    SendPostResultRootBean sendPostResultRootBean = gson.fromJson(response.body(), SendPostResultRootBean.class);
                                    Log.i(TAG, ">>>sendPost:" + response.body());
                                    if (sendPostResultRootBean.getCode() != 0) {
                                        if (sendPostResultRootBean.getCode() == 9000) {
                                            post_loading_fl.setVisibility(View.GONE);
                                            if (sendPostResultRootBean.getData().getForbidden_words() != null) {
                                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词，‘" + sendPostResultRootBean.getData().getForbidden_words().get(0) + "',请您重新编辑", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词,请您重新编辑", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                                            post_loading_pt.setText("发帖失败, 点击重试");
                                            post_loading_sk.getIndeterminateDrawable().stop();
                                            post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    post_loading_sk.getIndeterminateDrawable().start();
                                                    post_loading_pt.setText("正在发帖");
                                                    sendPost(MainActivity.USER_ID, brand_id, product_id, title_content, post_content, voice_path, voice_time, labels_content,comment_point);
                                                }
                                            });
                                        }
                                    } else {
                                        if (sendPostResultRootBean.getMsg().equals("用户被禁止发布帖子")) {
                                            post_loading_fl.setVisibility(View.GONE);
                                            Toast.makeText(_mActivity, "您的发帖功能已被禁用", Toast.LENGTH_SHORT).show();
                                        } else {

                                            post_id = sendPostResultRootBean.getData().getTopic_id();
                                            post_loading_fl.setVisibility(View.GONE);
                                            if (voice_path.exists()) {
                                                voice_path.delete();
                                            }
                                            sendPostPopup();

                                        }
                                    }
                                    can_post = true;
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    can_post = true;
                                    Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                                    post_loading_pt.setText("发帖失败, 点击重试");
                                    post_loading_sk.getIndeterminateDrawable().stop();
                                    post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            post_loading_sk.getIndeterminateDrawable().start();
                                            post_loading_pt.setText("正在发帖");
                                            sendPost(MainActivity.USER_ID, brand_id, product_id, title_content, post_content, voice_path, voice_time, labels_content,comment_point);
                                        }
                                    });
                                }
                            });
                }
            }
        }
    }

    /**
     * Hides the keyboard, dims the window, centres the result popup and marks both post lists to
     * refresh.
     */
    private void sendPostPopup() {
        hideSoftInput();
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        pop_sendResult.setAnimationStyle(R.style.market_pop_anim);
        pop_sendResult.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        refreshPostFromThirdChild();
        refreshPostFromHome();
    }

    /**
     * Marks the model detail screen to refresh when it and its child list exist.
     */
    private void refreshPostFromThirdChild() {
        if (findFragment(ThirdTabModelDetailsFragment.class) != null && findFragment(ThirdTabModelDetailsFragment.class).findChildFragment(ThirdTabModelDetailsFragmentChild.class) != null) {
            findFragment(ThirdTabModelDetailsFragment.class).setIsRefresh(true);
        }
    }

    /**
     * Marks the home tab's post list to refresh when the tab and its child list exist.
     */
    private void refreshPostFromHome() {
        if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null && findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).findChildFragment(FirstChildFragment.class) != null) {
            findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).findChildFragment(FirstChildFragment.class).setIsRefresh(true);
        }
    }

    //++++++++++++++++++++上传图片++++++++++++++++++++
    private File compress_file;
    private int compress_index;

    /**
     * Uploads one compressed image. The returned URL is wrapped in an img tag and stored at
     * position in img_urls, which sendPost() then places into the body.
     */
    private void sendPicture(final int user_id, File picture, final int position) {
        Log.i(TAG, ">>>>>图片目录：sendPicture:" + picture.getPath());
        OkGo.<GankResponse<PostContentImgBean>>post("https://api.brandboard.example/" + SEND_PICTURE_URL)
                .params("user_id", user_id)
                .params("picture", picture)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostContentImgBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostContentImgBean>> response) {
                        Log.i(TAG, ">onSuccess>>sendPicture:" + response.body().data.getUrl());
                        String url = "<img src=\"" + response.body().data.getUrl() + "\"/>";
                        // Positions outside the nine slots are dropped.
                        if (position < img_urls.length) {
                            img_urls[position] = url;
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PostContentImgBean>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper2.startDrag(viewHolder);
    }


    /**
     * Queues the same path and index again on the serial executor; MyAsyncTask calls this after
     * running out of memory.
     */
    private void OutMemoryImg(String picturePath, String indexText) {
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, picturePath, indexText);
    }


    /**
     * Compresses one photo off the main thread and uploads the result on the main thread.
     * params[0] is the photo path and params[1] the block index as text.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, Pair> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Pair doInBackground(String... params) {
            Pair pair = null;
            try {
                File compressedImage;
                compressedImage = sendCompressPicture(params[0]);
                pair = new Pair(Integer.valueOf(params[1]), compressedImage);
            }catch (OutOfMemoryError error){
                Log.i(TAG,">>>>outofMemoryError:" + error.getMessage());
                OutMemoryImg(params[0],params[1]);
            }

            return pair;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Pair result) {
            super.onPostExecute(result);
            if (result != null && result.path != null) {
                sendPicture(MainActivity.USER_ID, result.path, result.index);
            }
        }
    }

    /**
     * Writes the whole post state as JSON to draft_file, replacing the file's content.
     * savePostBean must already exist, since initCancelPostPop creates it.
     */
    public void writeFile() {
        //收集已选标签的文字
        List<String> s = new ArrayList<>();
        // Until the label panel has been built, a restored draft's labels are kept. After that,
        // labels are taken from label_choice, the chips selected so far.
        if (!is_read_labels && readeSavePostBean != null && readeSavePostBean.getLabels() != null) {
            s.addAll(readeSavePostBean.getLabels());
        } else {
            for (int i = 0; i < label_choice.size(); i++) {
                s.add(label_choice.get(i).getText().toString());
            }
        }
        savePostBean.setTitle(et_title.getText().toString());
        savePostBean.setContent(bbs_content_data);
        savePostBean.setBrand_id(brand_id);
        savePostBean.setProduct_name(product_name);
        savePostBean.setProduct_id(product_id);
        savePostBean.setSound_time(voice_time);
        savePostBean.setSound_path(voice_path.getPath());
        savePostBean.setLabels(s);
        savePostBean.setCurrentPhotoList(currentPhotoList);
        savePostBean.setImg_url(img_urls);
        savePostBean.setProduct_gard(comment_point);
        savePostBean.setIs_gard(true);
        // serializeNulls keeps null fields, such as an unset voice time, in the JSON as explicit
        // nulls rather than dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String save_post = gson.toJson(savePostBean);
        Log.i(TAG, ">json>>>保存的帖子内容" + save_post);
        BufferedWriter writer = null;
        try {
            // The file is written as UTF-8, and the success toast appears only after the write and
            // close complete; errors are only printed.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(new File(draft_file)), "utf-8");
            writer = new BufferedWriter(write);
            writer.write(save_post);
            writer.close();
            Toast.makeText(_mActivity, "保存草稿成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file and parses it into a SavePostBean. An absent file leaves the text
     * empty, for which Gson gives null, and a read or parse error also returns null.
     */
    public SavePostBean readFile(String fileName) {
        String fileContent = "";
        InputStreamReader read = null;
        try {
            File f = new File(fileName);
            if (f.isFile() && f.exists()) { //判断文件是否存在
                read = new InputStreamReader(
                        new FileInputStream(f), "utf-8");//考虑到编码格式
                BufferedReader reader = new BufferedReader(read);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their breaks, which the JSON written by writeFile
                    // can take.
                    fileContent += line;
                }
                read.close();
            }
            Log.i(TAG, ">readFile>>json：" + fileContent);
            Gson gson = new Gson();
            SavePostBean savePostBean = gson.fromJson(fileContent, SavePostBean.class);
            return savePostBean;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Sends an error text and a fixed event name to the debug endpoint and logs the reply.
     */
    private void sendPostErrot(String errorStr) {
        OkGo.<String>post("https://api.brandboard.example/debug/info")
                .params("error_info", errorStr)
                .params("event", "SendPost Error")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>错误日志目录>onSuccess:" + response.body());
                    }
                });
    }

}
