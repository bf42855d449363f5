/*
 * Composes a forum topic, or a brand review when is_brand is set. The user edits a title and a
 * drag-sortable RecyclerView of text and picture items, and adds up to 9 photos, 3 labels and one
 * voice clip. Each photo is compressed on a background task and uploaded at once. Its returned tag
 * lands in img_urls at the picture's slot index, and sending joins the text items and those tags
 * into one content string. A bottom panel sized to the soft keyboard switches among emoji, label
 * and voice views. Editor state is saved as a JSON draft whenever the fragment leaves view, unless
 * is_save_post was cleared.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mabeijianxi.jianxiexpression.ExpressionGridFragment;
import com.mabeijianxi.jianxiexpression.ExpressionShowFragment;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.CarUtils;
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
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstChildFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.SavePostBean;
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
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as the listener for the toolbar buttons, the emoji grid's insert and delete
 * callbacks, the recorder's volume callback through AudioRecoderUtil, and the adapter's drag-start
 * callback, so most user actions arrive at methods of this one fragment.
 */
public class PostingFragment extends BaseBackFragment implements View.OnClickListener,
        ExpressionGridFragment.ExpressionClickListener, ExpressionGridFragment.ExpressionDeleteClickListener,
        AudioRecoderUtil.OnAudioStatusUpdateListener,OnStartDragListener {

    private String TAG="PostingFragment";

    /**
     * Endpoint paths are appended to the API host at request time. SEND_POST_URL is an instance
     * field because onCreateView swaps it, together with send_type, for the brand review path
     * before any send can run.
     */
    private String SEND_POST_URL="forum/post_topic";
    private String SEND_PICTURE_URL="uploads/picture";
    private String GET_LABEL_DATA="forum/get_topic_tag";

    private View view_pop;
    private TextView tv_sendResult,tv_shareTo,tv_qq,tv_wx,tv_wb,tv_seePost;
    private ImageButton ib_exit;

    /**请求修改模块码**/
    private static final int REQ_MODIFY_FRAGMENT = 100;

    private LinearLayout pop_share_post_wechat,pop_share_post_qq,pop_share_post_weibo;

    /**
     * Result popup shown after a successful post; onBackPressedSupport checks whether it is
     * showing to tell a finished post from an unfinished one.
     */
    private PopupWindow pop_sendResult;

    private TextView mode_tv,tv_send,choice_mode_tv;
    private RelativeLayout rl_sendto,rl_top;

    /**
     * Topic id from the last successful send. The share buttons and the see-post action pass it
     * on, so it stays 0 until a send succeeds.
     */
    private int post_id;

    private LinearLayout ll_tab;

    public static int mInsertedImgWidth=200;

    private ImageView ib_emoji,ib_img,ib_label,ib_voice,ib_back,ib_hide;
    private PfrTextView img_count,label_count,voice_time_tv;
    private LinearLayout show_voice_ll;
    private PfrTextView show_voice_time;
    private ImageView show_voice_delete;
    private FrameLayout show_voice_play;
    /**
     * Public because MainActivity.emoji_input points at it by default; touching it makes it the
     * emoji target again after a content item took that role.
     */
    public ExpressionEditText et_title;

    /**post_loading fl*/
    private FrameLayout post_loading_fl;
    private PfmTextView post_loading_pt;
    private SpinKitView post_loading_sk;
    /**post_loading fl**/

    private RelativeLayout rl_root;
    private FrameLayout fl_emoji;

    private ExpressionShowFragment expressionShowFragment;

    private PostContentRvAdapter postContentRvAdapter;

    private RecyclerView content_rv;

    private SpringScrollView label_fl;//标签内容容器
    private FlowLayout label_content_fl;

    /**
     * Last keyboard height in pixels, or the y570 fallback when none was measured; the emoji,
     * label and voice panels all take this height.
     */
    private int supportSoftInputHeight;
    /**
     * keyboardShown is refreshed on every layout pass; isEmojiShow tells the emoji button whether
     * to open the panel or go back to the keyboard.
     */
    private boolean keyboardShown;
    private boolean isEmojiShow;

    /**当前选择的model**/
    private ModelBean current_model_bean;
    private String model_name;
    /**
     * -1 means no board is chosen; both sendPost methods refuse to post while it is -1, and
     * onFragmentResult or readRadft put a real id here.
     */
    private int model_id=-1;
    /**
     * 发布内容数据bean
     * */
    private String title_content="",labels_content="",post_content="";

    /**
     * Argument keys shared by the newInstance variants and onCreateView.
     */
    private static String IS_BRAND="is_brand";//是否是品牌的点评
    private static String DRAFT_FILE="draft_file";//草稿文件路径

    /**
     * recycler_view 编辑部分
     * */
    private final int max_photo=9;//最大可选择照片张数
    /**
     * Holds only the latest album result, and only when pictures already exist; its photos are
     * then copied into currentPhotoList one by one.
     */
    private ArrayList<Photo> selectedPhotoList=new ArrayList<>();//当前新选择的照片集合
    /**
     * Every picture still in the post. Its size drives the count badge and how many photos the
     * album may still return, which is 9 minus this size.
     */
    private ArrayList<Photo> currentPhotoList=new ArrayList<>();//当前选择的照片集合
    private Photo[] currentPhotos=new Photo[max_photo];//记录当前选择的照片
    /**
     * Indexed by a picture item's slot index, not by its place in the list. Each entry holds the
     * uploaded <img> tag, or null before the upload succeeds or after the picture is deleted;
     * sendPost skips null entries.
     */
    private String[] img_urls=new String[max_photo];

    private int compress_index;//需要压缩图片脚标
    private File compress_file;//压缩好的图片

    /**
     * 存储上传得到的图片链接和统计文字
     * */
    private List<PostContentBean> bbs_content_data=new ArrayList<>();//发送内容
    /**
     * Cleared when a post request starts and set again in both the success and the error callback,
     * so a second tap while a request is pending returns without sending.
     */
    private boolean can_post=true;//是否可以发送

    private ItemTouchHelper touchHelper2;
    /**
     * True while the content list is in sort mode, entered by a long press on a picture; back and
     * send then leave sort mode instead of doing their usual action.
     */
    private boolean is_sort=false;

    /**
     * Holds the label views, not strings; their text is read at send and save time. The click
     * handler keeps the list at 3 or fewer.
     */
    private List<TextView> label_choice=new ArrayList<>();//已选择的标签

    private Button voice_bt;
    private VoiceLineView voiceLineView;

    /**
     * True after the user collapses the bottom area through the image button or the hide button.
     * While it is true, the layout listener shrinks fl_emoji to 0 once the keyboard closes.
     * Opening the emoji, label or voice panel sets it false so the panel can stay below a closed
     * keyboard.
     */
    private boolean isPackageSoft;

    /**
     * Holds the start time in milliseconds while recording and the elapsed milliseconds after
     * stopRecord.
     */
    private long voice_total_time;//语音总时长
    private File voice_path;
    private MediaRecorder mMediaRecorder;

    private PfmTextView exit_post_title,exit_no,save_draft_tv,exit_yes;
    private PopupWindow exit_post_pop;
    private View exit_post_pop_view;

    private AudioRecoderUtil audioRecoderUtil;
    /**
     * A touch within 500 ms of this time is ignored and moves the time forward, so quick repeated
     * taps cannot start and stop the recorder back to back.
     */
    private long voice_touch_time=0;//防止录音快速录制

    private MediaPlayer play_voice_mp;

    /**
     * Clip length in whole seconds as text; "-1" means there is no clip, which readRadft and the
     * delete button both rely on.
     */
    private String voice_time="-1";
    /**
     * True once a clip longer than 2 s exists; it blocks a second recording and decides whether
     * the request carries the voice file.
     */
    private boolean is_send_voice=false;

    /**
     * Labels offered until getLabelData replaces them with a non-empty server list; the views are
     * built from whichever list is current when the label panel is first opened.
     */
    private List<String> labels= Arrays.asList("Qtum","智能物流","巴比特","维权","链调查","股票","褥羊毛","投资","市场","IFO","加密的货币","万维链","行情",
            "褥羊毛","投资","市场","IFO","加密的货币","万维链","行情");

    private ImageView save_draft_iv;
    private boolean is_brand=false;//品牌点评进入
    /**
     * Name of the request parameter that carries model_id: forum_id for topics, brand_id for brand
     * reviews.
     */
    private String send_type="forum_id";//发送主题时类型
    /**
     * Cleared by every path that leaves on purpose, before pop or startWithPop, so
     * onSupportInvisible does not write another draft on the way out.
     */
    private boolean is_save_post=true;//是否需要保存草稿

    /**
     * Path of the draft file. When no draft is passed in, onEnterAnimationEnd picks a new
     * timestamped path, and every later save overwrites that same file.
     */
    private String draft_file;//草稿文件路径
    private SavePostBean savePostBean;
    /**
     * The draft as read on entry, or null for a new post; its labels stand in for label_choice
     * until the label panel is built.
     */
    private SavePostBean readeSavePostBean;
    private String save_json;



    /**
     * Starts a new topic in the given board; the fragment then picks a fresh draft path and posts
     * to the forum endpoint.
     */
    public static PostingFragment newInstance(int model_id,String model_name) {

        Bundle args = new Bundle();
        args.putInt("SEND_MODE_ID",model_id);
        args.putString("SEND_MODE_NAME",model_name);

        PostingFragment fragment = new PostingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *  品牌评论进入
     * */
    public static PostingFragment newInstance(int model_id,String model_name,boolean is_brand) {

        // With is_brand set, onCreateView switches to the brand review endpoint and parameter, and
        // the board row no longer opens the board chooser.
        Bundle args = new Bundle();
        args.putInt("SEND_MODE_ID",model_id);
        args.putString("SEND_MODE_NAME",model_name);
        args.putBoolean(IS_BRAND,is_brand);

        PostingFragment fragment = new PostingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *   草稿文件进入
     * */
    public static PostingFragment newInstance(String file,boolean is_brand) {

        // No board is stored here, so onCreateView reads 0 from getInt and null from getString;
        // readRadft later replaces both with the draft's board.
        Bundle args = new Bundle();
        args.putString(DRAFT_FILE,file);
        args.putBoolean(IS_BRAND,is_brand);
        PostingFragment fragment = new PostingFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Reads the arguments, wires the views and creates a recorder aimed at a new timestamped mp3
     * in the app's external voice folder. Draft loading waits for onEnterAnimationEnd, so until
     * then the screen shows a new post.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_bbs, container, false);

        model_id=getArguments().getInt("SEND_MODE_ID");
        model_name=getArguments().getString("SEND_MODE_NAME");
        is_brand=getArguments().getBoolean(IS_BRAND);
        // The empty default lets onEnterAnimationEnd use equals to choose between loading a draft
        // and creating a new file.
        draft_file=getArguments().getString(DRAFT_FILE,"");

        initView(view);

        voice_path=new File(_mActivity.getExternalFilesDir("voice")+"/"
                +String.valueOf(System.currentTimeMillis())
                +"recoder.mp3");
        // The recorder keeps voice_path; readRadft builds a new recorder when the draft names
        // another file.
        audioRecoderUtil=new AudioRecoderUtil(voice_path);
        audioRecoderUtil.setOnAudioStatusUpdateListener(this);

        initEvent();

        // A null name, as with the draft constructor, shows a placeholder until readRadft sets the
        // draft's board.
        if(model_name!=null){
            choice_mode_tv.setText(model_name);
        }else{
            choice_mode_tv.setText("选择板块");
        }

        /**
         * 品牌点评
         * 设置地址与选择板块地址
         * */
        if(is_brand){
            // These overrides happen before any send, so both request branches post to the brand
            // endpoint with brand_id.
            SEND_POST_URL="products/grade";
            send_type="brand_id";
        }
        showSoftInput(et_title);
        return attachToSwipeBack(view);
    }

    /**
     * Heavier setup waits for the enter animation: the draft load or a new draft path, the two
     * popups, the label request and the emoji panel. initCancelPostPop creates savePostBean, which
     * writeFile fills, so a save must not run before this point.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        if(!draft_file.equals("")){
            readRadft();
        }else {
            // mkdir creates only the last folder; the external files root above it comes from
            // getExternalFilesDir.
            File appDir = new File(_mActivity.getExternalFilesDir(null), "SavePost");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            // The timestamp name keeps drafts apart, and this path is kept for the life of the
            // fragment.
            String save_img_name = System.currentTimeMillis() + ".txt";
            draft_file= new File(appDir, save_img_name).getPath();
        }

        setSendResultPop();
        getLabelData();
        initCancelPostPop();
        showSoftInput(et_title);
        // Opens the emoji panel; replaceEmoji falls back to the y570 height if no keyboard has
        // been measured yet.
        replaceEmoji();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears whichever field emoji_input points at now, either the title or a content item.
        MainActivity.emoji_input.setText("");
    }

    /**
     * Binds views and listeners and builds the content list with one empty text item, so there is
     * a place to type before any picture is added.
     */
    private void initView(View view) {
        save_draft_iv=view.findViewById(R.id.save_draft_iv);
        mode_tv=view.findViewById(R.id.tv_sendtopic_fragment_post);
        tv_send=view.findViewById(R.id.tv_send_fragment_post);
        rl_sendto=view.findViewById(R.id.rl_sendto_fragment_post);
        ll_tab=view.findViewById(R.id.ll_tab_fragment_post);

        ib_emoji=view.findViewById(R.id.ib_emotion);
        ib_img=view.findViewById(R.id.ib_image);
        ib_label=view.findViewById(R.id.ib_label);
        ib_voice=view.findViewById(R.id.ib_voice);
        ib_back=view.findViewById(R.id.ib_back_fragment_post);
        ib_hide=view.findViewById(R.id.ib_hide);
        img_count=view.findViewById(R.id.ib_image_count);
        label_count=view.findViewById(R.id.ib_label_count);
        voice_time_tv=view.findViewById(R.id.ib_voice_time);
        show_voice_ll=view.findViewById(R.id.show_voice_ll);
        show_voice_time=view.findViewById(R.id.show_voice_time_tv);
        show_voice_delete=view.findViewById(R.id.show_voice_delete_iv);
        show_voice_play=view.findViewById(R.id.show_voice_play_fl);

        /**发布时loading**/
        post_loading_fl=view.findViewById(R.id.spin_kit_loading_fl);
        post_loading_pt=view.findViewById(R.id.tv_load);
        post_loading_sk=view.findViewById(R.id.spin_kit_loading);
        /**发布时loading**/

        et_title=view.findViewById(R.id.et_title_fragment_post);
        choice_mode_tv=view.findViewById(R.id.tv_sendpath_fragment_post);
        rl_root=view.findViewById(R.id.fl_container);
        fl_emoji=view.findViewById(R.id.fl_emogi);
        label_fl=view.findViewById(R.id.post_bbs_label_fl);
        content_rv=view.findViewById(R.id.post_bbs_edit_content_rv);
        // emoji_input is a static field on MainActivity; emoji input and the emoji button's
        // showSoftInput go to whichever field it holds.
        MainActivity.emoji_input=et_title;
        DensityUtil.setPingFangRegular(et_title,getContext());

        show_voice_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the clip hides it and allows a new recording; the file stays on
                // disk, and voice_time goes back to "-1" so a draft does not bring it back.
                show_voice_ll.setVisibility(View.GONE);
                voice_time_tv.setVisibility(View.GONE);
                is_send_voice=false;
                voice_time="-1";
            }
        });

        // Toggles playback: a playing clip is stopped, released and nulled; otherwise playVoice
        // prepares voice_path afresh.
        show_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(play_voice_mp!=null&&play_voice_mp.isPlaying()){
                    play_voice_mp.stop();
                    play_voice_mp.release();
                    play_voice_mp=null;
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_bg);
                    Log.i(TAG, ">>>>停止语音");
                }else{
                    playVoice(voice_path.getPath());
                    Log.i(TAG, ">>>>播放语音");
                }
            }
        });

        // Returning false lets the field handle the touch as usual; this listener only makes the
        // title the emoji target and turns focus back on.
        et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.emoji_input=et_title;
                if (!et_title.isFocused()) {
                    et_title.setFocusable(true);
                    et_title.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        save_draft_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeFile();
            }
        });

        // Limits the title to a weight of 80, where a character from ' ' to 'z' weighs 1 and any
        // other character weighs 2.
        et_title.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Counting runs on the trimmed text, and a cut replaces the field with a prefix of
                // that trimmed text.
                int mTextMaxlenght=0;
                editable = et_title.getText();
                String str=editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);

                // Example: 41 characters outside ' '..'z' reach 80 at i=39 and 82 at i=40, so the
                // title becomes the first 40; 80 ASCII letters plus one more give substring(0,
                // 80).
                for(int i=0;i<str.length();i++){
                    char temp=str.charAt(i);
                    if(temp>=' '&&temp<='z'){//英文和数字
                        mTextMaxlenght++;
                    }else{//中文
                        mTextMaxlenght+=2;
                    }

                    if(mTextMaxlenght>80){
                        String newStr=str.substring(0, i);
                        // setText runs this watcher again; the new text weighs 80 or less, so that
                        // second pass changes nothing.
                        et_title.setText(newStr);
                        editable = et_title.getText();
                        int newLen = editable.length();
                        // The caret end is clamped to the new length, e.g. a caret at 45 in text
                        // cut to 40 moves to 40.
                        if(selEndIndex > newLen){
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        Toast.makeText(_mActivity, "标题最多不超过40个文字",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        });

        ib_back.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        ib_img.setOnClickListener(this);
        ib_label.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        et_title.setOnClickListener(this);
        rl_sendto.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ib_hide.setOnClickListener(this);

        // After this first item, bbs_content_data alternates picture and text items; the adapter
        // gets this same list object.
        bbs_content_data.add(new PostContentBean(false,"",0));

        postContentRvAdapter=new PostContentRvAdapter(bbs_content_data,_mActivity,this);
        content_rv.setHasFixedSize(true);
        content_rv.setAdapter(postContentRvAdapter);
        content_rv.setNestedScrollingEnabled(false);
        content_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // SimpleItemTouchHelperCallback routes drags to the adapter; onStartDrag below starts one
        // when the adapter asks.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(postContentRvAdapter);
        touchHelper2=new ItemTouchHelper(callback);
        touchHelper2.attachToRecyclerView(content_rv);
        postContentRvAdapter.SetOnClickListener(new OnItemOnclickListener() {
            @Override
            public void OnItemLongClick(View view, int position) {
                // A long press on a picture's root or zoom view enters sort mode: the title and
                // board row are hidden and the send button becomes a finish button.
                if(view.getId()==R.id.root_rl||view.getId()==R.id.image_zoom){
                    Log.i(TAG, "move>>>>long click"+position);
                    postContentRvAdapter.setLongClick(true);
                    is_sort=true;
                    mode_tv.setText("排序模式");
                    rl_sendto.setVisibility(View.GONE);
                    et_title.setVisibility(View.GONE);
                    tv_send.setText("完成");
                }
            }
            @Override
            public void OnItemClick(View view, int position) {

                /**点击删除图片**/
                if(view.getId()==R.id.img_toprecycle_delete){
                    Log.i(TAG, ">>>>delete_img:p:"+position+">>>index:"+postContentRvAdapter.getData().get(position).getIndex());
                    // Only picture items touch currentPhotoList and img_urls; a text item is
                    // removed by setDeleteItem alone.
                    if(postContentRvAdapter.getData().get(position).is_picture()){
                        // The photo with this picture's path leaves currentPhotoList, and its
                        // img_urls slot is freed. The count badge follows the list size and
                        // hides at zero.
                        for(int i=0;i<currentPhotoList.size();i++){
                            // Photos are matched by file path and the first match is removed, so
                            // of two photos with the same path only one leaves the list.
                            if(currentPhotoList.get(i).path.equals(postContentRvAdapter.getData().get(position).getContent())){
                                currentPhotoList.remove(i);
                                break;
                            }
                        }
                        // getIndex is the picture's slot; clearing it keeps sendPost from adding a
                        // tag for this picture.
                        img_urls[postContentRvAdapter.getData().get(position).getIndex()]=null;
                        img_count.setText(String.valueOf(currentPhotoList.size()));
                        if(currentPhotoList.size()==0){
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
                // The content item that takes focus becomes the emoji target.
                MainActivity.emoji_input=expressionEditText;
            }
        });
    }

    /**
     * 有草稿进入时设置view数据
     * */
    private void readRadft() {
        // readFile returns null for a missing or unparsable file, and the screen then stays a new
        // post.
        readeSavePostBean=readFile(draft_file);
        if(readeSavePostBean==null){
            return;
        }
        et_title.setText(readeSavePostBean.getTitle());
        model_name=readeSavePostBean.getModelName();
        model_id=readeSavePostBean.getModelId();
        is_brand=readeSavePostBean.getIs_brand();
        // These fields now refer to the draft's own list and array. slotTaken, sendPost and
        // writeFile all read these fields, so the adapter must get the same list, as setmData
        // below does.
        bbs_content_data=readeSavePostBean.getContent();
        voice_path= new File(readeSavePostBean.getSound_path());
        // A new recorder aimed at the draft's sound path; the draft's voice_time decides below
        // whether a clip is shown.
        audioRecoderUtil=new AudioRecoderUtil(voice_path);
        audioRecoderUtil.setOnAudioStatusUpdateListener(this);
        currentPhotoList=readeSavePostBean.getCurrentPhotoList();
        img_urls=readeSavePostBean.getImg_url();
        voice_time=readeSavePostBean.getSound_time();
        postContentRvAdapter.setmData(bbs_content_data);
        choice_mode_tv.setText(model_name);
        // A null or "-1" time means the draft had no clip; otherwise the clip row and both time
        // labels reappear and further recording is blocked.
        if(voice_time!=null&&!voice_time.equals("-1")){
            is_send_voice=true;
            voice_time_tv.setText(voice_time+"″");
            voice_time_tv.setVisibility(View.VISIBLE);
            show_voice_ll.setVisibility(View.VISIBLE);
            show_voice_time.setText(voice_time+"″");
        }
        // A draft without photos leaves the badge hidden.
        if(currentPhotoList!=null&&currentPhotoList.size()>0){
            img_count.setVisibility(View.VISIBLE);
            img_count.setText(String.valueOf(currentPhotoList.size()));
        }
        // Only the badge is set here; the label views, with the draft's labels marked, are built
        // later by setLabelData.
        if(readeSavePostBean.getLabels()!=null&&readeSavePostBean.getLabels().size()>0){
            label_count.setText(String.valueOf(readeSavePostBean.getLabels().size()));
            label_count.setVisibility(View.VISIBLE);
        }
    }

    private void setLabelData(List<String> read_label) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x32),getResources().getDimensionPixelOffset(R.dimen.x30),
                0,0);
        int padding_top=getResources().getDimensionPixelOffset(R.dimen.x10);
        int padding_left=getResources().getDimensionPixelOffset(R.dimen.x20);
        if(label_content_fl.getChildCount()==0) {
            for (String label:labels){
                PfrTextView view = new PfrTextView(_mActivity);
                view.setText(label);
                view.setTextColor(Color.GRAY);
                view.setPadding(padding_left, padding_top, padding_left, padding_top);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x35));
                view.setBackgroundResource(R.drawable.bg_label_bt_normal);

                /**
                 * 设置默认标签
                 * */
                if(read_label.contains(label)){
                    label_choice.add(view);
                    view.setBackgroundResource(R.drawable.bg_label_bt);
                    view.setTextColor(Color.rgb(249, 184,73));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(label_choice.size()==3&&!label_choice.contains(view)){
                            Toast.makeText(getContext(), "最多选择3个标签", Toast.LENGTH_SHORT).show();
                        }else {
                            if(label_choice.contains(view)){
                                label_choice.remove(view);

                                view.setBackgroundResource(R.drawable.bg_label_bt_normal);
                                view.setTextColor(Color.GRAY);
                            }else{
                                label_choice.add(view);

                                view.setBackgroundResource(R.drawable.bg_label_bt);
                                view.setTextColor(Color.rgb(249, 184,73));
                            }
                            label_count.setText(String.valueOf(label_choice.size()));
                            label_count.setVisibility(View.VISIBLE);
                            if(label_choice.size()==0){
                                label_count.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                label_content_fl.addView(view);
            }
        }
        label_fl.removeAllViews();
        label_fl.addView(label_content_fl);
    }

    /**
     * Writes a draft each time the fragment leaves view, unless a leaving path cleared
     * is_save_post first.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        if(is_save_post){
            writeFile();
        }
        Log.i(TAG, ">>>>onSupportInvisible");

    }

    /**
     * Releases any earlier player and prepares the file asynchronously; playback and the playing
     * background start only in onPrepared. On completion the player is released and nulled, which
     * the play button reads to choose between stop and play.
     */
    private void playVoice(String voice_url){
        try {
            if(play_voice_mp!=null){
                play_voice_mp.release();
            }
            play_voice_mp=new MediaPlayer();
            play_voice_mp.setDataSource(voice_url);
            play_voice_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            play_voice_mp.prepareAsync();
            play_voice_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_voice_mp.start();
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_playing_bg);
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
                    show_voice_play.setBackgroundResource(R.drawable.show_voice_bg);
                }
            });


        }catch (Exception e){
            // Any exception during setup, such as an unreadable path, releases the half-built
            // player and shows a failure toast.
            e.printStackTrace();
            if(play_voice_mp!=null){
                play_voice_mp.release();
                play_voice_mp=null;
            }
            Toast.makeText(_mActivity, "播放失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Counts the keyboard as open when the root view's bottom sits more than 100 dp below the
     * visible frame's bottom; at density 3 that means more than 300 px.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEY_BOARD_MIN_HEIGHT = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top). */
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density. */
        return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density;
    }

    /**
     * Runs on every layout pass of rl_root. When the keyboard is open and the panel has another
     * height, the panel takes the keyboard's height and the emoji state resets, because the
     * keyboard, not the panel, is now in use.
     */
    private void setListenerToRootView() {
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                keyboardShown = isKeyboardShown(rl_root);
                if(fl_emoji==null)return;
                if (keyboardShown) {
                    if (fl_emoji.getHeight() != getSupportSoftInputHeight()) {
                        /*输入法开启时，表情面板高度与输入法高度保持一致*/
                        ib_emoji.setImageResource(R.drawable.emoji_icon);
                        isEmojiShow = false;
                        // The listener removes itself while it changes the panel's size and adds
                        // itself back afterwards.
                        rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        supportSoftInputHeight = getSupportSoftInputHeight();
                        fl_emoji.getLayoutParams().height = supportSoftInputHeight;
                        fl_emoji.requestLayout();
                        fl_emoji.setVisibility(View.VISIBLE);
                        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
                    }
                } else {
                    // isPackageSoft marks a panel the user has collapsed. Once the keyboard goes,
                    // that panel shrinks to 0, once: asking again on every layout would lay the
                    // screen out again on every frame.
                    if (isPackageSoft && fl_emoji.getLayoutParams().height != 0) {
                        /*输入法收起时，收起表情面板*/
                        fl_emoji.getLayoutParams().height = 0;
                        fl_emoji.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * Must run after initView, since it uses rl_root and the buttons bound there.
     */
    private void initEvent() {
        ib_emoji.setOnClickListener(this);
        et_title.setOnClickListener(this);
        setRootOnTouchListener();
        setListenerToRootView();
    }

    /**
     * Any touch on the root hides the keyboard; returning false leaves the touch to the usual
     * handling.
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
     * Shows the emoji panel in place of the label area and creates the emoji fragment only on the
     * first call.
     */
    private void replaceEmoji() {
        isEmojiShow = true;
        label_fl.setVisibility(View.GONE);
        fl_emoji.setVisibility(View.VISIBLE);

        Log.i(TAG, ">>>>supportSoftInputHeight:"+getSupportSoftInputHeight());
        // Resizes when the panel is under 300 px or differs from the keyboard. Example: with no
        // keyboard getSupportSoftInputHeight gives 0, so the panel takes the y570 dimension; with
        // a 700 px keyboard it takes 700.
        if(fl_emoji.getLayoutParams().height < 300 ||fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()){
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }

        if(expressionShowFragment==null){
            expressionShowFragment=ExpressionShowFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_emogi, ExpressionShowFragment.newInstance())
                    .commit();
        }

    }

    /**
     * Asks for 20 tags. A non-empty reply replaces labels, but setLabelData builds views only
     * once, so a reply that arrives after the label panel has opened changes nothing on screen.
     */
    private void getLabelData(){
        GetRequest<GankResponse<List<String>>> getLabels=
                (GetRequest<GankResponse<List<String>>>)((GetRequest)((GetRequest<GankResponse<List<String>>>)
                OkGo.<GankResponse<List<String>>>get("https://api.forum.example/"+GET_LABEL_DATA)
                .params("num", 20,new boolean[0]))
                .params("access_token",HttpsUtils.ACCESS_TOKEN,new boolean[0]));
        getLabels.execute(new NewsCallback<GankResponse<List<String>>>() {

            @Override
            public void onSuccess(Response<GankResponse<List<String>>> response) {
                if(response.body().data!=null&&response.body().data.size()>0){
                    labels=response.body().data;
                }

            }
        });
    }

    /**
     * Shows the label area at keyboard height and makes fl_emoji INVISIBLE rather than GONE, so it
     * still holds its height in the layout. The FlowLayout is built on the first call and reused,
     * so selections survive switching panels.
     */
    private void replaceLabel() {
        if(fl_emoji.getLayoutParams().height < 300 ||fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()){
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }
        isPackageSoft=false;
        isEmojiShow = false;
        fl_emoji.setVisibility(View.INVISIBLE);
        label_fl.setVisibility(View.VISIBLE);
        if(label_content_fl==null){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x35),getResources().getDimensionPixelOffset(R.dimen.x35),
                    getResources().getDimensionPixelOffset(R.dimen.x35),0);

            label_content_fl=new FlowLayout(getContext());
            label_content_fl.setPadding(0,0,0,getResources().getDimensionPixelOffset(R.dimen.y98));
            label_content_fl.setLayoutParams(layoutParams);
            label_content_fl.horizontal_space=getResources().getDimensionPixelOffset(R.dimen.x35);
            label_content_fl.vertical_space=getResources().getDimensionPixelOffset(R.dimen.x35);
        }
        // label_fl is sized by the same rule as fl_emoji: when it is under 300 px or does not
        // match the keyboard, it takes the keyboard height or y570.
        if(label_fl.getLayoutParams().height < 300 ||label_fl.getLayoutParams().height != getSupportSoftInputHeight()){
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            label_fl.getLayoutParams().height = supportSoftInputHeight;
            label_fl.requestLayout();
        }

        setLabelData();
    }

    /**
     * Inflates a new voice view on each call and puts it into label_fl in place of the labels; the
     * FlowLayout stays in label_content_fl for the next replaceLabel.
     */
    private void replaceVoiceView(){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.voice_view,null,false);
        voiceLineView=view.findViewById(R.id.voice_view_vv);
        voice_bt=view.findViewById(R.id.voice_view_tv);

        if(fl_emoji.getLayoutParams().height < 300 ||fl_emoji.getLayoutParams().height != getSupportSoftInputHeight()){
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            fl_emoji.getLayoutParams().height = supportSoftInputHeight;
            fl_emoji.requestLayout();
        }

        isPackageSoft=false;
        isEmojiShow = false;
        fl_emoji.setVisibility(View.INVISIBLE);
        label_fl.setVisibility(View.VISIBLE);
        if(label_fl.getLayoutParams().height < 300 ||label_fl.getLayoutParams().height != getSupportSoftInputHeight()){
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            label_fl.getLayoutParams().height = supportSoftInputHeight;
            label_fl.requestLayout();
        }

        // Checks run in order: an existing clip blocks recording; a touch within 500 ms of
        // voice_touch_time is dropped and moves that time forward; then DOWN starts and UP stops.
        // Returning false lets the button handle the touch too, which sets the pressed state that
        // onRequestPermissionsResult reads.
        voice_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(v.getId()==R.id.voice_view_tv){
                    if(is_send_voice){//只允许录制一条语音
                        ToastUtil.showToast(_mActivity, Toast.LENGTH_SHORT, "只可发一条语音，请先删除已有语音");
                        Log.i(TAG, ">>>>voice_bt>>"+is_send_voice);
                        return false;
                    }
                    Log.i(TAG, ">>>>voice_bt>>"+(System.currentTimeMillis()-voice_touch_time));
                    // Example: after a release at 10 000 ms, a press at 10 300 ms is dropped and
                    // voice_touch_time becomes 10 300; the next press goes through only at 10 800
                    // ms or later.
                    if(System.currentTimeMillis()-voice_touch_time<500){
                        voice_touch_time=System.currentTimeMillis();
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.i(TAG, ">>>>voice_bt>>"+"MotionEvent.ACTION_DOWN");
                        startRecord();
                        voice_bt.setText("松开结束");
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.i(TAG, ">>>>voice_bt>>"+"MotionEvent.ACTION_UP");
                        voice_bt.setText("按住发语音");

                        voice_touch_time=System.currentTimeMillis();
                        stopRecord();
                    }
                }
                return false;
            }
        });

        label_fl.removeAllViews();
        label_fl.addView(view);
    }

    /**
     * Without the permission only a request is made, and recording starts later only if
     * onRequestPermissionsResult finds the button still held. With the permission the recorder
     * starts and voice_total_time takes the start time.
     */
    private void startRecord(){
        if(ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            // Request code 1 matches the check in onRequestPermissionsResult, which starts
            // recording on a grant only while the button is still held.
            ActivityCompat.requestPermissions(_mActivity,new String[]{Manifest.permission.RECORD_AUDIO},1);
        }else {
          audioRecoderUtil.startRecord();
          voice_total_time=System.currentTimeMillis();
        }
    }
    /**
     * voice_total_time becomes the elapsed time. Over 2000 ms the clip is kept and shown in whole
     * seconds, e.g. 3700 ms gives 3; at 2000 ms or less only a toast appears and is_send_voice
     * stays false, so the user can record again.
     */
    private void stopRecord(){
        if(ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(_mActivity,new String[]{Manifest.permission.RECORD_AUDIO},1);
        }else {
            audioRecoderUtil.stopRecord();
            voice_total_time=System.currentTimeMillis()-voice_total_time;
            if(voice_total_time>2000){
                is_send_voice=true;
                voice_time=String.valueOf(voice_total_time/1000);
                voice_time_tv.setText(voice_time+"″");
                voice_time_tv.setVisibility(View.VISIBLE);
                show_voice_ll.setVisibility(View.VISIBLE);
                show_voice_time.setText(voice_time+"″");
            }else{
                Toast.makeText(_mActivity, "时长太短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The else branch covers a denial, an empty result and any other request code, and each shows
     * the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==1&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            if(voice_bt!=null&&voice_bt.isPressed()){
                startRecord();
            }
        }else{
            Toast.makeText(_mActivity, "拒绝录音权限将不能发语音", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*标签*/
    private void setLabelData() {
        // Builds one toggle view per entry of labels only while the FlowLayout is empty, and
        // attaches the FlowLayout to label_fl on every call. On the first build, labels saved in
        // the draft are marked as chosen and added to label_choice; is_read_labels then flips so
        // sendPost and writeFile read label_choice instead of the draft's list.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x32),getResources().getDimensionPixelOffset(R.dimen.x30),
                0,0);
        int padding_top=getResources().getDimensionPixelOffset(R.dimen.x10);
        int padding_left=getResources().getDimensionPixelOffset(R.dimen.x20);
        if(label_content_fl.getChildCount()==0) {
            for (String label:labels){
                PfrTextView view = new PfrTextView(_mActivity);
                view.setText(label);
                view.setTextColor(Color.GRAY);
                view.setPadding(padding_left, padding_top, padding_left, padding_top);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x35));
                view.setBackgroundResource(R.drawable.bg_label_bt_normal);

                /**
                 * 设置默认标签
                 * */
                if(!is_read_labels&&readeSavePostBean!=null){
                    if(readeSavePostBean.getLabels()!=null&&readeSavePostBean.getLabels().size()>0){
                        Log.i(TAG, ">>>>>read_labels"+label);
                        if(readeSavePostBean.getLabels().contains(label)){
                            label_choice.add(view);
                            view.setBackgroundResource(R.drawable.bg_label_bt);
                            view.setTextColor(Color.rgb(249, 184,73));
                        }
                    }
                }

                // Toggles the label. With 3 chosen, a tap on a fourth only shows a toast, while a
                // tap on a chosen one still removes it. The badge shows the count and hides at 0.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(label_choice.size()==3&&!label_choice.contains(view)){
                            Toast.makeText(getContext(), "最多选择3个标签", Toast.LENGTH_SHORT).show();
                        }else {
                            if(label_choice.contains(view)){
                                label_choice.remove(view);

                                view.setBackgroundResource(R.drawable.bg_label_bt_normal);
                                view.setTextColor(Color.GRAY);
                            }else{
                                label_choice.add(view);

                                view.setBackgroundResource(R.drawable.bg_label_bt);
                                view.setTextColor(Color.rgb(249, 184,73));
                            }
                            label_count.setText(String.valueOf(label_choice.size()));
                            label_count.setVisibility(View.VISIBLE);
                            if(label_choice.size()==0){
                                label_count.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                label_content_fl.addView(view);
            }
            // Set only on the first build; from then on the draft's labels are no longer read.
            is_read_labels=true;
        }
        // removeAllViews drops the voice view if it was showing, before the FlowLayout is
        // attached.
        label_fl.removeAllViews();
        label_fl.addView(label_content_fl);
    }

    /**
     * False until setLabelData builds the label views; while false, the draft's labels stand in
     * for label_choice.
     */
    boolean is_read_labels=false;
    int p=0;

    private void startVoice() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        //过程和顺序不能变
        //第一步：获取音频资源
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        //第二步:设置音频输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

        //第三步:设置音频编码
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        //设置输出文件
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "hello.log");
        Log.i(TAG, "voice>file>>>>"+file.getPath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //第四步:指定音频输出文件
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        //设置录音最大时长
        mMediaRecorder.setMaxDuration(10 * 60 * 1000);
        try {
            //准备工作，为开始录制做准备
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaRecorder.start();
    }

    private void stopVoice() {
        //停止录制
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    /**
     * Keyboard height is the root height minus the visible frame's bottom, less the navigation bar
     * on API 20 and above. Example: root 2340, visible bottom 1500 and bar 130 give 710; visible
     * bottom 2210 with the same bar gives 0, and callers then use y570.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        /*
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        _mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = _mActivity.getWindow().getDecorView().getRootView().getHeight();
        //计算软键盘的高度
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= 20) {
            /* 减去虚拟按键区域的高度 */
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        return softInputHeight;
    }

    /**
     * Height of a navigation bar, found as the real display height minus the usable height that
     * getMetrics reports, e.g. 2340 minus 2210 gives 130; the result is 0 when they match.
     * getRealMetrics needs API 17.
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        _mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * peekDecorView does not create a decor view; with none, or with no window token yet, nothing
     * is hidden.
     */
    private void hideKeyboard(Activity context) {
        if (context == null) return;
        View v = context.getWindow().peekDecorView();
        if (null != v && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void showKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);

    }

    private void OnSendImage(String imgPath) {


        if (!TextUtils.isEmpty(imgPath)) {

        }
    }

    /**
     * Routes toolbar clicks. Each panel button shows its own highlighted icon and resets the
     * others.
     */
    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.rl_sendto_fragment_post:
                // Brand reviews keep the board they came with; for topics the chooser's answer
                // comes back through onFragmentResult with REQ_MODIFY_FRAGMENT.
                if(!is_brand){
                    startForResult(SendModeFragment.newInstance(3, 0),
                            REQ_MODIFY_FRAGMENT);
                }
                break;
            case R.id.ib_emotion:
                ib_img.setImageResource(R.mipmap.img_icon);
                ib_label.setImageResource(R.mipmap.tag_icon);
                ib_voice.setImageResource(R.mipmap.voice_icon);
                isPackageSoft=false;
                // Toggles between the keyboard, opened for whichever field emoji_input holds, and
                // the emoji panel.
                if (isEmojiShow) {
                    isEmojiShow=false;
                    showSoftInput(MainActivity.emoji_input);
                    ib_emoji.setImageResource(R.mipmap.emoji_icon);
                } else {
                    ib_emoji.setImageResource(R.mipmap.keyboard_icon);
                    replaceEmoji();
                    hideSoftInput();
                }
                break;

            case R.id.ib_image:
                // The album may return 9 minus the pictures already held, e.g. 2 when 7 are held;
                // at 9 a toast shows and the method returns before any layout change.
                if(max_photo-currentPhotoList.size()==0){
                    Toast.makeText(_mActivity, "最多只能选择9张图", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(_mActivity);
                // Collapses the panel to height 0 and sets isPackageSoft so the layout listener
                // keeps it collapsed while the album is open.
                fl_emoji.getLayoutParams().height=0;
                fl_emoji.requestLayout();
                label_fl.setVisibility(View.GONE);
                isEmojiShow = false;
                isPackageSoft=true;
                ib_emoji.setImageResource(R.drawable.emoji_icon);

                // Request code 101 is matched in onActivityResult.
                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                        .setCount(max_photo-currentPhotoList.size())
                        .start(101);//单独处理回调
                ib_emoji.setImageResource(R.mipmap.emoji_icon);
                ib_img.setImageResource(R.mipmap.img_icon_click);
                ib_label.setImageResource(R.mipmap.tag_icon);
                ib_voice.setImageResource(R.mipmap.voice_icon);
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
            case R.id.ib_hide:
                // hideKeyboard() with no arguments toggles between collapsing the bottom area and
                // reopening the emoji panel.
                isPackageSoft=true;
                hideKeyboard();
                break;
            case R.id.ib_back_fragment_post:
                /**是否是排序模式**/
                if(is_sort){
                    // Leaving sort mode restores the header exactly as sendPost does.
                    postContentRvAdapter.setLongClick(false);
                    is_sort=false;
                    mode_tv.setText("发表话题");
                    tv_send.setText("发表");
                    rl_sendto.setVisibility(View.VISIBLE);
                    et_title.setVisibility(View.VISIBLE);
                }else{
                    hideSoftInput();
                    showExitPop();
                }
                break;
            case R.id.tv_send_fragment_post:
                sendPost();
                break;

            default:
                break;
        }
    }

    /**发送帖子**/
    private void sendPost() {
        /**是否是排序模式**/
        if(is_sort){
            // In sort mode this button is the finish button: it leaves sort mode and sends
            // nothing.
            postContentRvAdapter.setLongClick(false);
            is_sort=false;
            mode_tv.setText("发表话题");
            tv_send.setText("发表");
            rl_sendto.setVisibility(View.VISIBLE);
            et_title.setVisibility(View.VISIBLE);
        }else{
            // Labels are joined with a trailing comma, e.g. A and B give "A,B,". The draft's
            // labels are used only if the label panel was never built; otherwise label_choice is
            // read.
            labels_content="";
            if(!is_read_labels&&readeSavePostBean!=null&&readeSavePostBean.getLabels()!=null
                    &&readeSavePostBean.getLabels().size()>0){
                for(int i=0;i<readeSavePostBean.getLabels().size();i++){
                    labels_content=labels_content+readeSavePostBean.getLabels().get(i)+",";
                }
            }else{
                for(int i=0;i<label_choice.size();i++){
                    labels_content=labels_content+label_choice.get(i).getText().toString()+",";
                }
            }

            Log.i(TAG, ">>>>>标签"+labels_content);

            /**把之前添加图片常量设置成正常图片**/
            post_content="";
            // Content is built in list order: a text item adds its text as is, and a picture item
            // adds "<br><br>" and the tag in its slot, or nothing when the slot is null. Example:
            // text "hi", an uploaded picture, empty text, a picture not yet uploaded and text
            // "end" give "hi<br><br><img .../>end".
            for(int i=0;i<bbs_content_data.size();i++){
                /**替换图片标签*/
                if(bbs_content_data.get(i).is_picture()){
                    Log.i(TAG, ">>sendContent_img:"+bbs_content_data.get(i).getIndex()+">>>"+img_urls[bbs_content_data.get(i).getIndex()]);
                    post_content=img_urls[bbs_content_data.get(i).getIndex()]==null?post_content
                            :post_content+"<br><br>"+img_urls[bbs_content_data.get(i).getIndex()];
                }else{
                    /**替换非图片显示内容*/
                    post_content=post_content+bbs_content_data.get(i).getContent();
                }
            }
            Log.i(TAG, ">>sendContent:"+post_content);

            title_content=et_title.getText().toString();

            // Checks run in the order title, content, board; the first failure shows a toast and
            // nothing is sent. Example: one picture whose upload has not finished and no text give
            // empty content, so the content toast shows.
            if(title_content.length()<1){
                Toast toast = Toast.makeText(_mActivity, "请输入标题", Toast.LENGTH_LONG);
                // The title toast is moved to the top, at the content list's y position.
                toast.setGravity(Gravity.TOP,0, (int) content_rv.getY());
                toast.show();
            }else if(post_content.length()<1){
                Toast.makeText(_mActivity, "请输入内容", Toast.LENGTH_SHORT).show();
            }else if(model_id==-1){
                Toast.makeText(_mActivity, "请选择板块", Toast.LENGTH_SHORT).show();
            }else{
                Log.i(TAG, ">>>from_id"+ model_id);
                // voice_path always goes along; the request method adds it only when is_send_voice
                // is true.
                sendPost(MainActivity.USER_ID,model_id, title_content,post_content,voice_path,voice_time,labels_content);
                post_loading_fl.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Dims the window to 30% alpha, which the popup's dismiss listener restores, shows the result
     * popup and flags the board detail and home lists to refresh.
     */
    private void sendPostPopup() {
        hideSoftInput();
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        pop_sendResult.setAnimationStyle(R.style.market_pop_anim); // 设置动画
        pop_sendResult.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        refreshPostFromThirdChild();
        refreshPostFromHome();
    }

    /**
     * 设置板块详情页的刷新
     * */
    private void refreshPostFromThirdChild(){
        // Flags the board detail screen only when it and its child list are both in the fragment
        // stack.
        if(findFragment(ThirdTabModelDetailsFragment.class) != null){
            if((findFragment(ThirdTabModelDetailsFragment.class)).findChildFragment(ThirdTabModelDetailsFragmentChild.class)!=null ){
                ((ThirdTabModelDetailsFragment)findFragment(ThirdTabModelDetailsFragment.class)).setIsRefresh(true);
            }
        }
    }

    /**
     * Follows MainFragment, then FirstTabFragment, then FirstChildFragment, and flags the last one
     * to refresh when every level is present.
     */
    private void refreshPostFromHome(){
        if(findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class)!=null){

            if(findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).findChildFragment(FirstChildFragment.class)!=null){
                ((FirstTabFragment)findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class))
                        .findChildFragment(FirstChildFragment.class)
                        .setIsRefresh(true);
            }

        }
    }

    /**
     * Always consumes back. With the result popup showing, the post is done and the fragment
     * leaves without a draft; otherwise the exit popup asks what to do.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (pop_sendResult != null && pop_sendResult.isShowing()) {
            /**不需要保存草稿**/
            is_save_post=false;
            pop();
        } else {
            showExitPop();
        }
        return true;
    }

    /**
     * Toggles the bottom area. With the emoji panel open, it hides the keyboard, shrinks the panel
     * to 0, hides the label area and sets isPackageSoft; otherwise it reopens the emoji panel and
     * clears isPackageSoft.
     */
    private void hideKeyboard() {
        if (isEmojiShow) {
            ib_img.setImageResource(R.mipmap.img_icon);
            ib_label.setImageResource(R.mipmap.tag_icon);
            ib_voice.setImageResource(R.mipmap.voice_icon);
            hideKeyboard(_mActivity);
            fl_emoji.getLayoutParams().height=0;
            fl_emoji.requestLayout();
            label_fl.setVisibility(View.GONE);
            isEmojiShow = false;
            isPackageSoft=true;
            ib_emoji.setImageResource(R.drawable.emoji_icon);
            ib_hide.setImageResource(R.drawable.pullup_icon);
        } else {
            replaceEmoji();
            isPackageSoft=false;
            ib_hide.setImageResource(R.drawable.dropdown_icon);
        }
    }

    /**
     * 设置修改其他fragment返回值，此时modeId已经回传到此
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only an OK result with data changes the board. The ModelBean arrives under the key
        // SEND_MODE_ID, and a cancel keeps the current board.
        super.onFragmentResult(requestCode, resultCode, data);
        if(requestCode == REQ_MODIFY_FRAGMENT && resultCode == Activity.RESULT_OK){
            if(data != null) {
                current_model_bean = (ModelBean) data.getSerializable("SEND_MODE_ID");
                model_id=current_model_bean.getId();
                model_name=current_model_bean.getName();
                choice_mode_tv.setText(current_model_bean.getName());
            }
        }
    }

    /**
     * 多选发帖图片
     * */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, and 101 is the album request from onClick. Each photo gets a
        // picture item followed by an empty text item with the same index, is queued for
        // compression on the serial executor, and uploads when its compression ends.
        super.onActivityResult(requestCode, resultCode, data);
        if (-1==resultCode&&requestCode==101) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            // In the first batch photo i takes slot i. Example: 3 photos make the list [seed text,
            // P0, T0, P1, T1, P2, T2], with slots 0, 1 and 2.
            if(currentPhotoList.size()==0){
                currentPhotoList.addAll(resultPhotos);
                if (currentPhotoList.size() > 0) {

                    int j=currentPhotoList.size();
                    for(int i=0;i<j;i++) {
                        int finalI=i;
                        MyAsyncTask myAsyncTask=new MyAsyncTask();
                        // The path and slot travel as strings; doInBackground parses the slot
                        // back.
                        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[]{currentPhotoList.get(finalI).path,String.valueOf(finalI)});
                        Toast.makeText(_mActivity, "长按图片进入排版模式", Toast.LENGTH_SHORT).show();
                        bbs_content_data.add(new PostContentBean(true,currentPhotoList.get(finalI).path,finalI));
                        bbs_content_data.add(new PostContentBean(false,"",finalI));
                    }
                }
                postContentRvAdapter.setmData(bbs_content_data);
                img_count.setText(String.valueOf(currentPhotoList.size()));
                img_count.setVisibility(View.VISIBLE);
            }else{
                selectedPhotoList.clear();
                selectedPhotoList.addAll(resultPhotos);
                if(selectedPhotoList.size()>0){
                    int j=selectedPhotoList.size();
                    for(int i=0;i<j;i++){
                        Log.i(TAG, ">>>sendPicture："+selectedPhotoList.get(i).size+">>>height;"+selectedPhotoList.get(i).height+"\n>>type"+selectedPhotoList.get(i).type);

                        int finalI=i;
                        // Each new pick takes the first img_urls slot no picture holds, e.g.
                        // with slots 0 and 2 held, two new ones get indices 1 and 3.
                        int index=0;
                        while(slotTaken(index)){
                            index++;
                        }
                        MyAsyncTask myAsyncTask=new MyAsyncTask();
                        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[]{selectedPhotoList.get(finalI).path,String.valueOf(index)});
                        Toast.makeText(_mActivity, "长按图片进入排版模式", Toast.LENGTH_SHORT).show();
                        // The picture item joins bbs_content_data before the next turn of the
                        // loop, so slotTaken sees this slot as taken and the next photo gets
                        // another one.
                        bbs_content_data.add(new PostContentBean(true,selectedPhotoList.get(finalI).path,index));
                        bbs_content_data.add(new PostContentBean(false,"",index));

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
     * 同步压缩图片，在后台任务中调用
     */
    private  File sendCompressPicture(String file_name) {
        // Output is a JPEG of at most 640x480 at quality 75 in the app's "compress" folder. Its
        // name is the current time plus the text after the last '.' in the path. Returns null if
        // compression throws IOException.
        File compressedImage = null;
        // Runs on the AsyncTask worker thread, one call at a time, because every task uses the
        // serial executor.
        try {
            String path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            compressedImage = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(path)
                    .compressToFile(new File(file_name),System.currentTimeMillis()+"compress."+file_name.substring(file_name.lastIndexOf(".")+1));
            Log.i(TAG, ">>>path:"+Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath()+"\n"+path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImage;
    }

    /**
     * Both emoji callbacks act on et_title itself, not on MainActivity.emoji_input.
     */
    @Override
    public void expressionDeleteClick(View v) {
        ExpressionShowFragment.delete(et_title);
    }

    @Override
    public void expressionClick(String character) {
        ExpressionShowFragment.input(et_title,character);
    }

    /**
     * Sets the host window back to adjust-pan and hides the keyboard as the view goes.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        _mActivity.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                );
        hideSoftInput();

    }


    /**
     * The decibel value is cast to int, e.g. 42.9 becomes 42; before the voice panel is opened
     * there is no view to update.
     */
    @Override
    public void onUpdate(double db) {
        if(voiceLineView!=null){
            voiceLineView.setVolume((int) (db));
        }
    }

    /**
     * Carries the slot index and the compressed file from doInBackground to onPostExecute.
     */
    class Pair{
        int index;
        File path;
        private Pair(int index,File path){
            this.index=index;
            this.path=path;
        }
    }

    /**
     * Takes [path, slot as decimal text] and returns the compressed file with its slot;
     * onPostExecute runs on the main thread and starts the upload.
     */
    class MyAsyncTask extends AsyncTask<String,Integer,Pair>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * On OutOfMemoryError the same path and slot are queued again through OutMemoryImg and
         * null is returned, which onPostExecute ignores.
         */
        @Override
        protected Pair doInBackground(String... params) {
            Pair pair;
            try {
                File s=sendCompressPicture(params[0]);
                pair=new Pair(Integer.valueOf(params[1]),s);
            }catch (OutOfMemoryError error){
                Log.i(TAG, ">>>>outofMemoryError:"+error.getMessage());
                OutMemoryImg(params[0],params[1]);
                pair=null;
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
        protected void onPostExecute(Pair s) {
            super.onPostExecute(s);
            // A null result means the attempt ran out of memory and was queued again. A null
            // path means compression failed, and the picture is left out.
            if(s!=null&&s.path!=null){
                sendPicture(MainActivity.USER_ID,s.path,s.index);
            }
        }
    }

    /**
     * Dims the window to 30% alpha and shows the full-screen exit popup; its dismiss listener
     * restores full alpha.
     */
    private void showExitPop() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        exit_post_pop.setAnimationStyle(R.style.market_pop_anim); // 设置动画
        exit_post_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Builds the exit popup and savePostBean. Confirm leaves without saving, the draft button
     * saves and then leaves, and cancel only closes. Both leaving paths clear is_save_post before
     * pop, so onSupportInvisible makes no second write.
     */
    private void initCancelPostPop() {
        savePostBean=new SavePostBean();
        exit_post_pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_save_draft, null);
        exit_post_title=exit_post_pop_view.findViewById(R.id.delete_history_title_tv);
        exit_no=exit_post_pop_view.findViewById(R.id.cancel_delete_history_tv);
        save_draft_tv=exit_post_pop_view.findViewById(R.id.save_draft_tv);
        exit_yes=exit_post_pop_view.findViewById(R.id.delete_history_tv);
        exit_yes.setText("确定");
        exit_no.setText("取消");
        exit_post_title.setText("你确定要退出发帖?");
        exit_post_pop=new PopupWindow(_mActivity);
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
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        exit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_post_pop.dismiss();
                is_save_post=false;
                pop();
            }
        });

        save_draft_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_post_pop.dismiss();
                is_save_post=false;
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

    /**
     * 设置发布结果popwindow**/
    public void setSendResultPop() {
        // Built once, from onEnterAnimationEnd. The share buttons read title_content and post_id
        // from the last send, so they reflect what was actually posted.
        pop_sendResult = new PopupWindow(getContext());
        pop_sendResult.setClippingEnabled(false);
        view_pop = LayoutInflater.from(getContext()).inflate(R.layout.sendpostresult_fragment, null);

        pop_share_post_wechat=(LinearLayout) view_pop.findViewById(R.id.ll_wx_fragment_sendpostresult);
        pop_share_post_qq=(LinearLayout) view_pop.findViewById(R.id.ll_qq_fragment_sendpostresult);
        pop_share_post_weibo=(LinearLayout) view_pop.findViewById(R.id.ll_wb_fragment_sendpostresult);

        pop_share_post_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title=title_content;
                title = title.replace("\n", "").trim();
                // img_urls[0] is the slot of the first picture picked, not the first one in the
                // sorted content; imgSrc takes the URL out of the <img> tag built in sendPicture.
                if(img_urls[0]!=null) {
                    WholeUtils.sharePhotoToWX(_mActivity, imgSrc(img_urls[0]),title,post_id,"topic",false);
                }else{
                    WholeUtils.sharePhotoToWX(_mActivity, null,title,post_id,"topic",false);
                }
                pop_sendResult.dismiss();
            }
        });
        pop_share_post_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_content.replace("\n", "").trim();
                if(img_urls[0]!=null) {
                    WholeUtils.shareToWeibo(_mActivity,imgSrc(img_urls[0]),title,post_id,"topic");
                }else{
                    WholeUtils.shareToWeibo(_mActivity, null,title,post_id,"topic");
                }
                pop_sendResult.dismiss();
            }
        });
        pop_share_post_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_content.replace("\n", "").trim();
                if(img_urls[0]!=null) {
                    WholeUtils.shareToQQ(imgSrc(img_urls[0]),title, post_id,"topic");
                }else{
                    WholeUtils.shareToQQ( null, title, post_id,"topic");
                }
                pop_sendResult.dismiss();
            }
        });

        ImageButton exit=(ImageButton) view_pop.findViewById(R.id.ib_exit_pop_sendresult);
        initPopView(view_pop);

        pop_sendResult.setContentView(view_pop);
        pop_sendResult.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_sendResult.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key events while it shows; the dismiss listener restores
        // the window's alpha.
        pop_sendResult.setFocusable(true);
        pop_sendResult.setTouchable(true);
        pop_sendResult.setBackgroundDrawable(new BitmapDrawable());
        pop_sendResult.setOutsideTouchable(true);
        pop_sendResult.setAnimationStyle(R.style.popupwindowannimo_bootom);

        pop_sendResult.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop_sendResult.setFocusable(true);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Closing the result means the post is done, so no draft is written before leaving.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sendResult.dismiss();
                is_save_post=false;
                pop();
            }
        });
    }

    /**
     * Binds the popup's texts, sets their font and wires the see-post and close actions; both
     * clear is_save_post before leaving.
     */
    private void initPopView(View view){
        tv_sendResult=view.findViewById(R.id.tv_sendresult_pop_sendresult);
        tv_shareTo=view.findViewById(R.id.tv_shareto_pop_sendpostresult);
        tv_qq=view.findViewById(R.id.tv_qq_fragment_sendpostresult);
        tv_wx=view.findViewById(R.id.tv_weixin_fragment_sendpostresult);
        tv_wb=view.findViewById(R.id.tv_weibo_fragment_sendpostresult);
        tv_seePost=view.findViewById(R.id.tv_seepost_fragment_sendpostresult);
        ib_exit=view.findViewById(R.id.ib_exit_pop_sendresult);


        DensityUtil.setPingFangRegular(tv_sendResult,getContext());
        DensityUtil.setPingFangRegular(tv_shareTo,getContext());

        DensityUtil.setPingFangRegular(tv_qq,getContext());
        DensityUtil.setPingFangRegular(tv_wx,getContext());
        DensityUtil.setPingFangRegular(tv_wb,getContext());

        DensityUtil.setPingFangRegular(tv_seePost,getContext());

        // startWithPop opens the detail screen for post_id and removes this fragment.
        tv_seePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "查看帖子", Toast.LENGTH_SHORT).show();
                pop_sendResult.dismiss();
                is_save_post=false;
               if(is_brand){
                   startWithPop(BrandCommentDetailFragment.newInstance(post_id));
               }else{
                   startWithPop(BrandCommentDetailFragment.newInstance(post_id));
               }
            }
        });
        ib_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sendResult.dismiss();
                is_save_post=false;
                pop();
            }
        });
    }

    /** Whether a picture of the content holds this img_urls slot. */
    private boolean slotTaken(int slot){
        // Linear scan of bbs_content_data; only picture items count, although text items carry an
        // index too. Example: a single picture at slot 3 makes this true only for 3.
        for(PostContentBean bean:bbs_content_data){
            if(bean.is_picture()&&bean.getIndex()==slot){
                return true;
            }
        }
        return false;
    }

    /** The URL of an <img src="..."/> tag. */
    private String imgSrc(String tag){
        // Takes the text between src=" and the next quote, e.g. <img src="U"/> gives U; the tag
        // format comes from sendPicture.
        return tag.substring(tag.indexOf("src=\"")+5,tag.indexOf('"',tag.indexOf("src=\"")+5));
    }

    /**发送帖子网络请求**/
    private void sendPost(int user_id,int forum_id,String title,String content,File voice,String voice_times,String keywords){
        // Runs the post request. It stops without a board or while another request is pending, and
        // otherwise blocks further posts until a callback runs. With a clip and a file it also
        // sends the voice file and its length; without one it sends the text fields only.
        // send_type names the board parameter.
        hideSoftInput();

        if(forum_id==-1){
            Toast.makeText(_mActivity, "请选择板块", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!can_post){
            return;
        }
        can_post=false;
        Log.i(TAG, ">>>>sendPost》>>user_id:"+user_id+">>>forum_id:"+forum_id
                +">>title:"+title+"\n>>>content:\n"+content
                +"\n>>voice:"+voice_path+">>>time:"+voice_times
                +">>keywords:"+keywords);
        // Newlines are removed and the ends trimmed before sending; the share buttons clean
        // title_content the same way.
        title=title.replace("\n","").trim();
        Log.i(TAG, "title="+title);

        if(is_send_voice&&voice!=null){
            PostRequest<String> sendPost=(PostRequest<String>)
            (((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest<String>)
                    OkGo.<String>post("https://api.forum.example/"+SEND_POST_URL)
                            .params("user_id", user_id,new boolean[0]))
                            .params("title", title,new boolean[0]))
                            .params("content",content,new boolean[0]))
                            .params("voice",voice))
                            .params("voice_time", voice_times,new boolean[0]))
                            .params(send_type, forum_id,new boolean[0]))
                            .params("keywords", keywords,new boolean[0]))
                            .params("access_token",HttpsUtils.ACCESS_TOKEN,new boolean[0])));
            sendPost.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Gson gson=new Gson();
                    SendPostResultRootBean sendPostResultRootBean=gson.fromJson(response.body(),SendPostResultRootBean.class);
                    Log.i(TAG, ">>>sendPost:" +response.body());
                    // A non-zero code is a failure: 9000 reports forbidden words, hides the
                    // overlay and names the first of them; any other code keeps the overlay with a
                    // retry prompt. Code 0 is a success, except that one specific message text
                    // hides the overlay and shows a toast instead of the result popup.
                    if(sendPostResultRootBean.getCode()!=0){
                        if(sendPostResultRootBean.getCode()==9000){
                            post_loading_fl.setVisibility(View.GONE);
                            if(sendPostResultRootBean.getData().getForbidden_words()!=null){
                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词，‘" + sendPostResultRootBean.getData().getForbidden_words().get(0) + "',请您重新编辑", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词,请您重新编辑", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                            post_loading_pt.setText("发帖失败, 点击重试");
                            post_loading_sk.getIndeterminateDrawable().stop();
                            // Retry resends the fields stored by sendPost(), and by then can_post
                            // is true again.
                            post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    post_loading_sk.getIndeterminateDrawable().start();
                                    post_loading_pt.setText("正在发帖");
                                    sendPost(MainActivity.USER_ID, model_id, title_content, post_content, voice_path, voice_time, labels_content);
                                }
                            });
                        }
                    }else{
                        if(sendPostResultRootBean.getMsg().equals("用户被禁止发布帖子")){
                            post_loading_fl.setVisibility(View.GONE);
                            Toast.makeText(_mActivity,"您的发帖功能已被禁用", Toast.LENGTH_SHORT).show();
                        }else {
                            // On success the topic id is kept for sharing, the local voice file is
                            // deleted and the result popup opens.
                            post_id = sendPostResultRootBean.getData().getTopic_id();
                            post_loading_fl.setVisibility(View.GONE);
                            if(voice_path.exists()){
                                voice_path.delete();
                            }
                            sendPostPopup();
                        }
                    }
                    // Reset after every reply, so a retry or another send can go through.
                    can_post=true;
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    can_post=true;

                    Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                    post_loading_pt.setText("发帖失败, 点击重试");
                    post_loading_sk.getIndeterminateDrawable().stop();
                    post_loading_pt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            post_loading_sk.getIndeterminateDrawable().start();
                            post_loading_pt.setText("正在发帖");
                            sendPost(MainActivity.USER_ID, model_id, title_content, post_content, voice_path, voice_time, labels_content);
                        }
                    });
                }
            });
        }else{
            // Same request without the voice fields; the reply handling below matches the branch
            // above.
            PostRequest<String> sendPost=(PostRequest<String>)(
                    (((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest<String>)
                            OkGo.<String>post("https://api.forum.example/"+SEND_POST_URL)
                                    .params("user_id", user_id,new boolean[0]))
                                    .params("title", title,new boolean[0]))
                                    .params("content",content,new boolean[0]))
                                    .params(send_type, forum_id,new boolean[0]))
                                    .params("keywords", keywords,new boolean[0]))
                                    .params("access_token",HttpsUtils.ACCESS_TOKEN,new boolean[0]))));
            sendPost.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Gson gson=new Gson();
                    SendPostResultRootBean sendPostResultRootBean=gson.fromJson(response.body(),SendPostResultRootBean.class);
                    Log.i(TAG, ">>>sendPost:" +response.body());
                    if(sendPostResultRootBean.getCode()!=0){
                        if(sendPostResultRootBean.getCode()==9000){
                            post_loading_fl.setVisibility(View.GONE);
                            if(sendPostResultRootBean.getData().getForbidden_words()!=null){
                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词，‘" + sendPostResultRootBean.getData().getForbidden_words().get(0) + "',请您重新编辑", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(_mActivity, "您当前发布的帖子中含有屏蔽词,请您重新编辑", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                            post_loading_pt.setText("发帖失败, 点击重试");
                            post_loading_sk.getIndeterminateDrawable().stop();
                            post_loading_pt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    post_loading_sk.getIndeterminateDrawable().start();
                                    post_loading_pt.setText("正在发帖");
                                    sendPost(MainActivity.USER_ID, model_id, title_content, post_content, voice_path, voice_time, labels_content);
                                }
                            });
                        }
                    }else{
                        if(sendPostResultRootBean.getMsg().equals("用户被禁止发布帖子")){
                            post_loading_fl.setVisibility(View.GONE);
                            Toast.makeText(_mActivity,"您的发帖功能已被禁用", Toast.LENGTH_SHORT).show();
                        }else {
                            post_id = sendPostResultRootBean.getData().getTopic_id();
                            post_loading_fl.setVisibility(View.GONE);
                            if (voice_path.exists()) {
                                voice_path.delete();
                            }
                            sendPostPopup();
                        }
                    }
                    can_post=true;
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    can_post=true;

                    Toast.makeText(_mActivity, "发帖失败", Toast.LENGTH_SHORT).show();
                    post_loading_pt.setText("发帖失败, 点击重试");
                    post_loading_sk.getIndeterminateDrawable().stop();
                    post_loading_pt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            post_loading_sk.getIndeterminateDrawable().start();
                            post_loading_pt.setText("正在发帖");
                            sendPost(MainActivity.USER_ID, model_id, title_content, post_content, voice_path, voice_time, labels_content);
                        }
                    });
                }
            });
        }
    }

    /**发送图片网络请求**/
    private void sendPicture(int user_id,File picture,int position){
        // Uploads one compressed file. On success the returned URL is wrapped as <img src="..."/>
        // and stored at img_urls[position]; on error the slot stays null, and sendPost then leaves
        // that picture out.
        Log.i(TAG, ">>>>>图片目录：sendPicture:"+picture.getPath());
        PostRequest<GankResponse<PostContentImgBean>> sendPicture=(PostRequest<GankResponse<PostContentImgBean>>)
                ((PostRequest)((PostRequest)((PostRequest<GankResponse<PostContentImgBean>>)
                        OkGo.<GankResponse<PostContentImgBean>>post("https://api.forum.example/"+SEND_PICTURE_URL)
                                .params("user_id", user_id,new boolean[0]))
                                .params("picture", picture))
                                .params("access_token",HttpsUtils.ACCESS_TOKEN,new boolean[0]));
        sendPicture.execute(new NewsCallback<GankResponse<PostContentImgBean>>() {
            @Override
            public void onError(Response<GankResponse<PostContentImgBean>> response) {
                super.onError(response);
            }
            @Override
            public void onSuccess(Response<GankResponse<PostContentImgBean>> response) {
                Log.i(TAG, ">onSuccess>>sendPicture:"+response.body().data.getUrl());
                String url="<img src=\""+response.body().data.getUrl()+"\"/>";
                if(position<img_urls.length){
                    img_urls[position]=url;
                }

            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called when the adapter asks for a drag; the helper attached in initView moves the item.
        touchHelper2.startDrag(viewHolder);
    }

    /**内存溢出*/
    private void OutMemoryImg(String path, String position){
        // Queues the same path and slot on the serial executor again.
        MyAsyncTask myAsyncTask=new MyAsyncTask();
        myAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[]{path,position});
    }

    /**
     * 请求错误上传
     * */
    private void sendPostErrot(String errorStr){
        PostRequest<String> errorSend=(PostRequest<String>)OkGo.<String>post("https://api.forum.example/debug/info")
                .params("error_info",errorStr,new boolean[0])
                .params("event","SendPost Error",new boolean[0]);
        errorSend.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i(TAG, ">>错误日志目录>onSuccess:" +response.body());
            }
        });
    }

    /**
     * 保存发送内容到json文件
     * */
    private void  savePostJson(String json){

        File appDir = new File(_mActivity.getExternalFilesDir(null), "SavePost");
        if(!appDir.exists()){
            appDir.mkdir();
        }
        String save_img_name = System.currentTimeMillis() + ".json";
        File file = new File(appDir, save_img_name);

        String save_png_destination = file.getPath();
        save_json=save_png_destination;

        try {
            file.createNewFile();
            byte[] b = json.getBytes();
            int l = json.length();
            OutputStream os = new FileOutputStream(file);
            os.write(b, 0, l);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void  writeToFile(String result){
        try{
            File appDir = new File(_mActivity.getExternalFilesDir(null), "SavePost");
            if(!appDir.exists()){

                appDir.mkdir();
            }
            String save_img_name = System.currentTimeMillis() + ".txt";
            File file = new File(appDir, save_img_name);
            save_json=file.getPath();
            if(!file.isFile()) {
                file.createNewFile();
                DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
                out.writeBytes(result);
            }
        }catch(IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Snapshots the whole editor into savePostBean and overwrites draft_file in UTF-8. Relies on
     * onEnterAnimationEnd having set draft_file and created savePostBean. Labels are stored as the
     * text of the selected views, or as the draft's labels until the label panel is first opened.
     */
    public void writeFile(){
        List<String> labels=new ArrayList<>();
        // Draft labels are copied only before the panel is built; after that, setLabelData has
        // already put them into label_choice, so copying both would list them twice.
        if(!is_read_labels&&readeSavePostBean!=null&&readeSavePostBean.getLabels()!=null){
            labels.addAll(readeSavePostBean.getLabels());
        }
        for(int i=0;i<label_choice.size();i++){
            labels.add(label_choice.get(i).getText().toString());
        }

        savePostBean.setTitle(et_title.getText().toString());
        savePostBean.setContent(bbs_content_data);
        savePostBean.setModelId(model_id);
        savePostBean.setModelName(model_name);
        savePostBean.setSound_time(voice_time);
        savePostBean.setSound_path(voice_path.getPath());
        savePostBean.setLabels(labels);
        savePostBean.setCurrentPhotoList(currentPhotoList);
        savePostBean.setImg_url(img_urls);
        savePostBean.setIs_brand(is_brand);
        savePostBean.setIs_gard(false);

        // serializeNulls keeps null fields, such as a missing board name, in the JSON.
        Gson gson=new GsonBuilder().serializeNulls().create();
        String save_post=gson.toJson(savePostBean);
        Log.i(TAG, ">json>>>保存的帖子内容"+save_post);
        try {
            // FileOutputStream truncates the file, so each save replaces the whole draft; a
            // failure is only logged, and no toast is shown.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(
                    new File(draft_file)), "utf-8");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(save_post);
            writer.close();
            Toast.makeText(_mActivity, "保存草稿成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file as UTF-8 and joins its lines without separators, which fits the single-line
     * JSON that writeFile writes, then parses the text with Gson. A missing file leaves the text
     * empty, for which Gson returns null; parse errors are caught and also give null.
     */
    public SavePostBean readFile(String fileName){
        String fileContent="";
        SavePostBean bean = null;
        try {  
            File f = new File(fileName);
            if (f.isFile()&&f.exists()){
                InputStreamReader read = new InputStreamReader(  
                        new FileInputStream(f), "utf-8");
                BufferedReader reader=new BufferedReader(read);
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent += line;
                }  
                read.close();
            }
            Log.i(TAG, ">readFile>>json："+fileContent);

            Gson gson=new Gson();
            bean=gson.fromJson(fileContent,SavePostBean.class);
        } catch (Exception e) {  
            e.printStackTrace();  
        } 

        return bean;
    }

    private SavePostBean readPostJson(String json){
        SavePostBean bean;
        try {

            Reader reader = new FileReader(json);
            Log.i(TAG, ">>>>读取的json>>"+reader.toString());
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = (JsonObject) parser.parse(reader).getAsJsonObject();
           bean = gson.fromJson(jsonObject, SavePostBean.class);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bean=null;
        }
        return bean;
    }

    private SavePostBean cardatas(String json_path){
        SavePostBean bean;
        try {
            FileInputStream inputStream = new FileInputStream(json_path);
            String json = CarUtils.carToStr(inputStream);
            Log.i(TAG, ">>>读取的json："+json);
            Gson gson=new Gson();
            bean=gson.fromJson(json,SavePostBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            bean=null;
        }
        return bean;
    }

}
