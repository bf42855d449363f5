/*
 * Runs a one-to-one private chat screen with a single peer. It loads pages of message history from
 * the server and puts each older page above the loaded ones on pull-to-refresh. Outgoing text and
 * image bubbles are added to the shared list before their network calls and removed again if the
 * send fails or is refused. Images go through three steps: pick, compress in an AsyncTask, then
 * upload, and the returned URL is sent as an "image" letter. `chatMsgBeanList` backs the adapter,
 * and `bigPicBeanArrayList` maps image messages to their list positions, so it must be rebuilt
 * whenever that list shifts. The bottom area switches between the keyboard, an emoji panel and a
 * "more" panel, each sized to the last measured keyboard height.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.jianxiexpression.ExpressionShowFragment;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.photoUtil.GlideEngine;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandProductDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.msg.adapter.MsgChatAdapter;
import com.brinevex.luncha_android.ui.fragment.msg.databean.ChatMsgBean;
import com.brinevex.luncha_android.ui.fragment.msg.databean.ChatMsgExtra;
import com.brinevex.luncha_android.ui.fragment.msg.databean.ChatMsgRootBean;
import com.brinevex.luncha_android.ui.fragment.msg.databean.Forword;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentImgBean;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendMsgFragment extends BaseBackFragment implements View.OnClickListener,OnRefreshListener, TextView.OnEditorActionListener {


    /**
     * Passed to `MainFragment.setFromTyp` and `NewsDetailsFragment.setNewsFromTyp` just before
     * opening topic or news details from a shared card in the chat.
     */
    public final int FROM_OTHER = -1;
    private TextView tv_name;
    private TextView tv_edit;
    private RecyclerView sv_content;
    private ImageButton ib_emoji;
    private ImageButton ib_more;
    private RelativeLayout rl_root;
    /**
     * Backing list handed to the adapter in `initView`. Indexes into it are the adapter positions
     * that click callbacks report and that `bigPicBeanArrayList` stores.
     */
    private List<ChatMsgBean> chatMsgBeanList = new ArrayList<>();
    private String sendName;
    private ImageView ib_back;

    private ExpressionShowFragment expressionShowFragment;
    /**
     * True while the emoji panel has been chosen over the keyboard. The global layout listener
     * reads it so it won't collapse the emoji frame while the panel is wanted.
     */
    private boolean isEmogiShow;
    private boolean keyboardShown;
    private RelativeLayout rl_collection;
    private ExpressionEditText et_input;
    /**
     * Id of the chat peer, sent as `from_user_id` when loading history and as `to_user_id` when
     * sending. When it is 0, no history is requested.
     */
    private int from_user_id;
    private MsgChatAdapter msgChatAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * One entry per image message, each holding the image address and its position in
     * `chatMsgBeanList`. The picture viewer receives this list plus an index into it.
     */
    private ArrayList<SeeBigPicBean> bigPicBeanArrayList = new ArrayList<>();
    private ArrayList<Photo> selectedPhotoList = new ArrayList<>();
    private ArrayList<String> img_urls = new ArrayList<>();
    private LinearLayout ll_more;
    private final String TAG = "SendMsgFragment";
    private final String LETTER_DETAIL = "Message/private_letter_detail";
    /**
     * Guards the cached history so it is fed into `onSuccess` at most once, and only for a
     * non-refresh load.
     */
    private boolean initLetterDetailCache = false;
    /**
     * Page of history last requested, starting at 1. `onRefresh` increments it before asking, and
     * `onError` steps it back while it is above 1.
     */
    private int currentPage = 1;
    private final String SEND_LETTER_DETAIL = "Message/send_letter";
    private boolean initSendLetterDetailCache = false;
    private static final int TEXT_SENDTYPE = 1;
    private static final int IMG_SENDTYPE = 2;
    private String SEND_PICTURE_URL = "uploads/picture";
    /**
     * Last height, in pixels, applied to the emoji and more panels so they fill the same space the
     * keyboard takes.
     */
    private int supportSoftInputHeight;
    /**
     * Decides what `ib_more` does: IMG_SENDTYPE opens the more panel and TEXT_SENDTYPE sends the
     * input. It starts as IMG because the input begins empty.
     */
    private int sendType = IMG_SENDTYPE;//1:text 2:img
    private FrameLayout fl_bootom;
    private RelativeLayout rl_photo;
    private RelativeLayout rl_cameral;
    private FrameLayout fl_emogi;

    /**
     * Stores the display name and peer id in the arguments, and `initView` reads them back with
     * defaults of "" and 0.
     */
    public static SendMsgFragment newInstance(String name,int from_user_id) {
        SendMsgFragment sendMsgFragment = new SendMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SendName",name);
        bundle.putInt("FromUserId",from_user_id);
        sendMsgFragment.setArguments(bundle);
        return sendMsgFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `initView` must run before `initEvent` because `initEvent` attaches listeners to
        // `rl_root`, which `initView` looks up. The returned view is wrapped for swipe-back.
        View view = inflater.inflate(R.layout.fragment_sendmsg,container,false);

        initView(view);
        initEvent();
        return attachToSwipeBack(view);
    }


    private void initView(View view) {

        // Assumes the fragment was built through `newInstance`, which always sets arguments; any
        // other construction leaves this bundle null.
        Bundle arguments = getArguments();
        sendName = arguments.getString("SendName","");
        from_user_id = arguments.getInt("FromUserId",0);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_fragment_sendmsg);
        et_input = (ExpressionEditText) view.findViewById(R.id.et_content_fragment_sendmsg);
        et_input.setOnEditorActionListener(this);
        // Keeps the send button in step with the input. Whitespace-only text counts as empty, so
        // typing "   " leaves the button as the more icon.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().equals("")) {
                    sendType = IMG_SENDTYPE;
                } else {
                    sendType = TEXT_SENDTYPE;
                }
                setSendBtnImg(sendType);
            }
        });
        // Stores this input in a static field on MainActivity, where it stays until something
        // reassigns it.
        MainActivity.emoji_input = et_input;
        ll_more = (LinearLayout) view.findViewById(R.id.ll_morecontent_fragment_sendmsg);
        fl_bootom = (FrameLayout) view.findViewById(R.id.fl_bootom);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_top_fragment_sendmsg);
        ib_back = (ImageView) view.findViewById(R.id.ib_back_fragment_sendmsg);
        ib_emoji = (ImageButton) view.findViewById(R.id.ib_emoji_framgmet_sendmsg);
        ib_more = (ImageButton) view.findViewById(R.id.ib_more_fragment_sendmsg);
        tv_name = (TextView) view.findViewById(R.id.tv_name_fragment_sendmsg);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit_fragment_sendmsg);
        sv_content = (RecyclerView) view.findViewById(R.id.rv_content_fragment_sendmsg);
        fl_emogi = (FrameLayout) view.findViewById(R.id.fl_emogi_fragment_sendmsg);
        rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo_fragment_sendmsg);
        rl_cameral = (RelativeLayout) view.findViewById(R.id.rl_camera_fragment_sendmsg);
        rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection_fragment_sendmsg);
        // Returns false so the RecyclerView still handles the touch and scrolls normally.
        sv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        DensityUtil.setPingFangMedium(tv_name,_mActivity);
        DensityUtil.setPingFangMedium(tv_edit,_mActivity);
        DensityUtil.setPingFangRegular(et_input,_mActivity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        sv_content.setLayoutManager(layoutManager);
        msgChatAdapter = new MsgChatAdapter(_mActivity, chatMsgBeanList);
        sv_content.setAdapter(msgChatAdapter);

        // Finds the `bigPicBeanArrayList` entry whose stored position equals the tapped adapter
        // position and opens the viewer at that entry's index. For example, with images at
        // positions 2, 5 and 9, tapping position 5 opens index 1.
        msgChatAdapter.setOnPicClickListener(new MsgChatAdapter.OnPicClickListener() {
            @Override
            public void onPicClick(View view, int position, String picPath) {
                for (int i = 0; i < bigPicBeanArrayList.size(); i++) {
                    Log.i("LOG", "点击了图片，地址为=" + picPath + ";pos1=" + position + ";pos2=" + bigPicBeanArrayList.get(i).getPostion());
                    if (position == bigPicBeanArrayList.get(i).getPostion()) {
                        Log.i("LOG", "currentPosition=" + i);
                        start(SeeBigPicFragment.newInstance(bigPicBeanArrayList,i));
                    }
                }
            }

            @Override
            public void onHeadClick(View view, int position, int uid) {
                start(FriendsFragment.newInstance(uid));
            }

            // `pos` is an index into `chatMsgBeanList`. Topic and news cards open only when the
            // message's extra has a non-null `Forword`, while product, forum and brand need only a
            // non-null extra; otherwise a toast is shown.
            @Override
            public void onFavoriteContentclick(String model, int sid, int pos) {//type:news,product,forum,brand,topic
                if (model.equals("topic")) {
                    if (chatMsgBeanList != null && chatMsgBeanList.get(pos).getExtra().getForword() != null) {
                        MainFragment.setFromTyp(FROM_OTHER);
                        start(BrandCommentDetailFragment.newInstance(sid));
                    } else {
                        Toast.makeText(_mActivity,"该帖子已被删除",Toast.LENGTH_SHORT).show();
                    }
                } else if (model.equals("news")) {
                    if (chatMsgBeanList != null && chatMsgBeanList.get(pos).getExtra().getForword() != null) {
                        NewsDetailsFragment.setNewsFromTyp(FROM_OTHER);
                        start(NewsDetailsFragmentForWebView.NewInstance(sid,false));
                    } else {
                        Toast.makeText(_mActivity,"该文章已被删除",Toast.LENGTH_SHORT).show();
                    }
                } else if (model.equals("product")) {
                    if (chatMsgBeanList != null && chatMsgBeanList.get(pos).getExtra() != null) {
                        start(BrandProductDetailFragment.newInstance(sid));
                    } else {
                        Toast.makeText(_mActivity,"产品不存在",Toast.LENGTH_SHORT).show();
                    }
                } else if (model.equals("forum")) {
                    if (chatMsgBeanList != null && chatMsgBeanList.get(pos).getExtra() != null) {
                        start(ThirdTabModelDetailsFragment.newInstance(sid));
                    } else {
                        Toast.makeText(_mActivity,"社区不存在可能被删除了",Toast.LENGTH_SHORT).show();
                    }
                } else if (model.equals("brand")) {
                    if (chatMsgBeanList != null && chatMsgBeanList.get(pos).getExtra() != null) {
                        start(BrandDetailFragment.newInstance(sid));
                    } else {
                        Toast.makeText(_mActivity,"品牌不存在可能被删除了",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Names longer than 8 characters are cut with an ellipsis, so "ABCDEFGHIJ" is shown as
        // "ABCDEFGH...".
        if (sendName.length() > 8) {
            tv_name.setText(sendName.substring(0,8)+"...");
        } else {
            tv_name.setText(sendName);
        }


        rl_photo.setOnClickListener(this);
        rl_cameral.setOnClickListener(this);
        rl_collection.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_emoji.setOnClickListener(this);
        ib_more.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        // When the list's bottom edge moves up, for example as the keyboard or a panel appears, it
        // scrolls to the last message after 100 ms so the newest bubble stays in view once the new
        // layout settles.
        sv_content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(bottom < oldBottom){
                    sv_content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_content.scrollToPosition(chatMsgBeanList.size() - 1);
                        }
                    }, 100);
                }
            }
        });

        // History is requested only when both the signed-in user id and the peer id are nonzero.
        // The first request uses page 1 with isRefresh false, so the result scrolls to the bottom.
        if (MyApplication.USER_ID != 0 && from_user_id != 0) {
            getLetterDetail(MyApplication.USER_ID,from_user_id,currentPage,false);

        }

        // `chatMsgBeanList` is a field, so it can already hold messages when the view is created
        // again. In that case the list jumps straight to the newest one.
        if (sv_content != null && chatMsgBeanList != null && chatMsgBeanList.size() > 0) {
            sv_content.scrollToPosition(chatMsgBeanList.size() - 1);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back_fragment_sendmsg:
                pop();
                break;
            case R.id.tv_edit_fragment_sendmsg:
                Toast.makeText(_mActivity,"编辑",Toast.LENGTH_SHORT).show();
                break;
            // Toggles between the emoji panel and the keyboard. The more panel is always hidden
            // first, so at most one bottom panel is visible, and the icon shows what tapping again
            // will bring up.
            case R.id.ib_emoji_framgmet_sendmsg:
                if (ll_more.getVisibility() == View.VISIBLE) {
                    ll_more.setVisibility(View.GONE);
                }
                Log.i("LOG","isEmogiShow="+isEmogiShow);
                if (isEmogiShow) {
                    ib_emoji.setImageResource(R.drawable.emoji_icon);
                    showSoftInput(et_input);
                    isEmogiShow = false;
                } else {
                    ib_emoji.setImageResource(R.mipmap.keyboard_icon);
                    isEmogiShow = true;
                    ll_more.setVisibility(View.GONE);
                    replaceEmoji();
                    hideSoftInput();

                }
                break;
            // With text entered, this button sends it. Otherwise it hides the emoji panel and the
            // keyboard and opens the more panel. The panel is resized when it is under 300 px or
            // differs from the keyboard height; if the keyboard currently measures 0, it falls
            // back to the y570 dimension.
            case R.id.ib_more_fragment_sendmsg:
                if (sendType == TEXT_SENDTYPE) {
                    sendMsg("text",et_input.getText().toString(),0);
                } else if (sendType == IMG_SENDTYPE) {
                    isEmogiShow = false;
                    fl_emogi.setVisibility(View.GONE);
                    if (ll_more.getLayoutParams().height < 300 || ll_more.getLayoutParams().height != getSupportSoftInputHeight()) {
                        supportSoftInputHeight = getSupportSoftInputHeight() == 0? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
                        ll_more.getLayoutParams().height = supportSoftInputHeight;
                        ll_more.requestLayout();
                    }
                    hideSoftInput();
                    ll_more.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the album for up to 12 photos. The album and the camera both use request code
            // 101, so `onActivityResult` handles their results the same way.
            case R.id.rl_photo_fragment_sendmsg://图片
                EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                        .setCount(12)
                        .start(101);
                break;
            case R.id.rl_camera_fragment_sendmsg://相机
                EasyPhotos.createCamera(this)
                        .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                        .start(101);
                break;
            // Opens the favorites list, built from the user profile held in `FiveTabFragment`
            // statics, with the true flag passed to `MyFavoriteFragment`.
            case R.id.rl_collection_fragment_sendmsg://收藏
                UserInfBean userInfBean = new UserInfBean();
                userInfBean.setNickname(FiveTabFragment.userName);
                userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
                userInfBean.setLevel(FiveTabFragment.level);
                userInfBean.setTitle(FiveTabFragment.identify);
                start(MyFavoriteFragment.newInstance(userInfBean,true));
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    /**
     * Hides the keyboard when the view goes away so it does not stay open over the previous
     * screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
    }


    /**
     * Network first, falling back to the cache stored under a key per peer when the request fails.
     * `isRefresh` tells a first load, which scrolls to the bottom and may use the cache, apart
     * from a pull-to-refresh, which does neither.
     */
    private void getLetterDetail(int user_id,int from_user_id,int page,boolean isRefresh) {

        OkGo.<GankResponse<ChatMsgRootBean>>get("https://api.chatapp.example/" + LETTER_DETAIL)
                .cacheKey("SendMsgFragment" + LETTER_DETAIL + from_user_id)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("user_id", user_id)
                .params("page",page)
                .params("from_user_id",from_user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<ChatMsgRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ChatMsgRootBean>> response) {
                        // The page is reversed and inserted at index 0, in front of the messages
                        // already loaded. For example, a page [a, b] with existing [c] gives [b,
                        // a, c].
                        if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                            List<ChatMsgBean> newChatMsgBeanList = response.body().data.getData();
                            Collections.reverse(newChatMsgBeanList);
                            chatMsgBeanList.addAll(0,newChatMsgBeanList);
                            msgChatAdapter.setmData(chatMsgBeanList);
                            // Inserting at the front shifts every position, so the image index is
                            // rebuilt from scratch on the view's message queue after the adapter
                            // gets the new data.
                            sv_content.post(new Runnable() {
                                @Override
                                public void run() {
                                    bigPicBeanArrayList.clear();
                                    for (int i = 0; i < chatMsgBeanList.size(); i++) {
                                        if (chatMsgBeanList.get(i).getExtra().getType() != null) {
                                            if ("image".equals(chatMsgBeanList.get(i).getExtra().getType())) {
                                                bigPicBeanArrayList.add(new SeeBigPicBean(chatMsgBeanList.get(i).getContent(), i));
                                            }
                                        }
                                    }
                                }
                            });
                            // Only the first load jumps to the newest message; a refresh leaves
                            // the scroll position alone so the reader stays where they were.
                            if (isRefresh == false) {
                                sv_content.scrollToPosition(chatMsgBeanList.size() - 1);
                            }

                        } else {
                            // An empty page on the first load is silent, and only a later page
                            // reports that there is nothing more.
                            if (currentPage > 1) {
                                Toast.makeText(_mActivity,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<ChatMsgRootBean>> response) {
                        super.onError(response);
                        if (_mActivity != null) {
                            Toast.makeText(_mActivity,"获取数据失败",Toast.LENGTH_SHORT).show();
                        }
                        // Rolls the page counter back so the next pull asks for the same page
                        // again rather than skipping it.
                        if (currentPage > 1) {
                            currentPage --;
                        }

                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<ChatMsgRootBean>> response) {
                        super.onCacheSuccess(response);
                        // Cached history fills the screen only once, and never during a refresh,
                        // so stale pages are not prepended again on top of the real data.
                        if (initLetterDetailCache == false && isRefresh == false) {
                            onSuccess(response);
                            initLetterDetailCache = true;
                        }
                    }
                });


    }

    /**
     * Sends one letter to the peer. `chatMsgBean` is the bubble already shown in the list, and it
     * is removed again if the server refuses the letter or the request fails. `sid` is sent with
     * every call, including 0.
     */
    public void sendLetterDetail(int user_id,int from_user_id,String content,String type,int sid,final ChatMsgBean chatMsgBean) {
        OkGo.<GankResponse<ChatMsgRootBean>>post("https://api.chatapp.example/" + SEND_LETTER_DETAIL)
                .params("user_id", user_id)
                .params("to_user_id",from_user_id)
                .params("content",content)
                .params("type",type)
                .params("sid", sid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<ChatMsgRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ChatMsgRootBean>> response) {


                        // A success response can still mean refusal: the body's `msg` is compared
                        // to one exact server text that marks the sender as banned.
                        Log.i(TAG,"send msg response="+response.body().msg);

                        if (response.body().msg.equals("用户被禁止发送私信")){
                            // This drops the bubble that was appended optimistically before the
                            // request.
                            chatMsgBeanList.remove(chatMsgBean);
                            // Removing a bubble shifts the positions of every later message, so
                            // the image index is rebuilt after the adapter refresh.
                            msgChatAdapter.notifyDataSetChanged();
                            refreshBigPicList();
                            Toast.makeText(_mActivity, "您的私信已被禁言", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<ChatMsgRootBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity,"发送失败",Toast.LENGTH_SHORT).show();
                        // Same as the ban case: the pending bubble of this letter goes.
                        chatMsgBeanList.remove(chatMsgBean);
                        msgChatAdapter.notifyDataSetChanged();
                        refreshBigPicList();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<ChatMsgRootBean>> response) {
                        super.onCacheSuccess(response);
                        // Same once-only cache guard as the history request, kept under its own
                        // flag.
                        if (initSendLetterDetailCache == false) {
                            onSuccess(response);
                            initSendLetterDetailCache = true;
                        }
                    }
                });

    }


    /**
     * Uploads the compressed image file as the `picture` parameter. A returned URL is sent on as
     * an "image" letter with sid 0, carrying the same bubble so that later failures remove it. If
     * the URL is null, no letter is sent and the bubble stays.
     */
    private void sendPicture(int user_id,File picture,int position,final ChatMsgBean chatMsgBean) {
        OkGo.<GankResponse<PostContentImgBean>>post("https://api.chatapp.example/" + SEND_PICTURE_URL)
                .params("user_id", user_id)
                .params("picture", picture)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostContentImgBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostContentImgBean>> response) {
                        Log.i(TAG,">>>sendPicture:" + response.body().data.getUrl());
                        if (response.body().data.getUrl() != null) {
                            sendLetterDetail(MyApplication.USER_ID, from_user_id, response.body().data.getUrl(), "image", 0, chatMsgBean);
                        }

                    }

                    @Override
                    public void onError(Response<GankResponse<PostContentImgBean>> response) {
                        super.onError(response);
                        if (_mActivity != null) {
                            Toast.makeText(_mActivity,"发送图片失败",Toast.LENGTH_SHORT).show();
                        }
                        // An upload failure removes the bubble that `onActivityResult` added, then
                        // rebuilds the image index for the shifted positions.
                        chatMsgBeanList.remove(chatMsgBean);
                        msgChatAdapter.notifyDataSetChanged();
                        refreshBigPicList();
                    }


                });
    }


    /**
     * Treats the keyboard as open when the visible window frame ends more than 100 dp above the
     * root's bottom. At a density of 3.0 that threshold is 300 px.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

        return isKeyboardShown;
    }

    /**
     * On every layout pass, an open keyboard sets both panels to its height and shows the emoji
     * frame behind it. When the keyboard later drops, the frame already fills that space. The
     * listener detaches while it resizes and re-attaches afterwards, so it stays registered for
     * later passes.
     */
    private void setListenerToRootView() {
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                keyboardShown = isKeyboardShown(rl_root);
                if (fl_emogi != null) {
                    if (keyboardShown) {
                        if (fl_emogi.getHeight() != getSupportSoftInputHeight() || ll_more.getHeight() != getSupportSoftInputHeight()) {
                            rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            supportSoftInputHeight = getSupportSoftInputHeight();
                            fl_emogi.getLayoutParams().height = supportSoftInputHeight;
                            fl_emogi.requestLayout();
                            ll_more.getLayoutParams().height = supportSoftInputHeight;
                            ll_more.requestLayout();
                            fl_emogi.setVisibility(View.VISIBLE);
                            rl_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
                        }

                    } else {
                        if (!isEmogiShow) {
                            if (ll_more.getVisibility() == View.GONE) {
                                fl_emogi.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initEvent() {
        setRootOnTouchListener();
        setListenerToRootView();

    }

    /**
     * Any touch on the root closes the keyboard. Returning false lets the touch carry on to the
     * views underneath.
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
     * `peekDecorView` does not create a decor view, so it can be null early on; the keyboard can
     * only be hidden through a window token, so nothing happens without one.
     */
    private void hideKeyboard(Activity context) {
        if (context != null) {
            View v = context.getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows the emoji frame and applies the same sizing rule as the more panel. The expression
     * picker is placed into the frame only on the first call, while `expressionShowFragment` is
     * still null.
     */
    private void replaceEmoji() {
        fl_emogi.setVisibility(View.VISIBLE);
        if (fl_emogi.getLayoutParams().height < 300 || fl_emogi.getLayoutParams().height != getSupportSoftInputHeight()) {
            supportSoftInputHeight = getSupportSoftInputHeight() == 0 ? _mActivity.getResources().getDimensionPixelOffset(R.dimen.y570) :getSupportSoftInputHeight();
            fl_emogi.getLayoutParams().height = supportSoftInputHeight;
            fl_emogi.requestLayout();
        }
        if (expressionShowFragment == null) {
            expressionShowFragment = ExpressionShowFragment.newInstance();

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_emogi_fragment_sendmsg, ExpressionShowFragment.newInstance()).commit();

        }

    }

    /**
     * Keyboard height is the root view's height minus the bottom of the visible frame. For
     * example, a root of 2340 px, a visible bottom of 1400 and a 130 px button bar give 810. With
     * the keyboard closed, the gap equals the bar, so the result is 0.
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        /*
         Calculate the display size (without decorations like status bar, home/back button...etc) and compare it with
         the size without subtracting insets. If the keypad is shown, the display size would be smaller on the corresponding edge.
        */

        _mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // 获取屏幕的高度
        int screenHeight = _mActivity.getWindow().getDecorView().getRootView().getHeight();
        // 计算软件盘占位
        int softInputHeight = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= 20) {
            // When SDK Level >= 20, the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }
        return softInputHeight;

    }

    /**
     * 底部虚拟按键栏的高度
     *
     * @return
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


    @Override
    public boolean onBackPressedSupport() {
        super.onBackPressedSupport();
        Log.i("LOG","touch back");
        if (fl_emogi.getVisibility() == View.VISIBLE) {
            fl_emogi.setVisibility(View.GONE);
            isEmogiShow = false;
            return true;
        } else if (ll_more.getVisibility() == View.VISIBLE) {
            ll_more.setVisibility(View.GONE);
            return true;
        } else {

            return false;
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getLetterDetail(MyApplication.USER_ID,from_user_id,++currentPage,true);
        smartRefreshLayout.finishRefresh();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //判断是否是“搜索”键或回车键
        if(actionId == EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER&& event.getAction()== KeyEvent.ACTION_DOWN)){

            sendMsg("text",et_input.getText().toString(),0);

            return true;
        }
        return false;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (-1 == resultCode && requestCode == 101) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
            selectedPhotoList.clear();
            selectedPhotoList.addAll(resultPhotos);

            if (selectedPhotoList.size() > 0) {

                int j = selectedPhotoList.size();
                for (int i = 0; i < j; i++) {
                    Log.i(TAG,">>>file:"+ selectedPhotoList.get(i).path);
                    img_urls.add(selectedPhotoList.get(i).path);

                    ChatMsgBean chatMsgBean = new ChatMsgBean();
                    chatMsgBean.setUid(MyApplication.USER_ID);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    chatMsgBean.setUpdate_time(df.format(System.currentTimeMillis()));
                    chatMsgBean.setContent(Uri.fromFile(new File(selectedPhotoList.get(i).path)) + "");
                    chatMsgBean.setUid(MainActivity.USER_ID);
                    ChatMsgExtra chatMsgExtra = new ChatMsgExtra();
                    chatMsgExtra.setType("image");
                    chatMsgBean.setExtra(chatMsgExtra);
                    chatMsgBeanList.add(chatMsgBean);

                    bigPicBeanArrayList.add(new SeeBigPicBean(Uri.fromFile(new File(selectedPhotoList.get(i).path)) + "", chatMsgBeanList.size() - 1));

                    MyAsyncTask myAsyncTask = new MyAsyncTask(chatMsgBean);
                    myAsyncTask.execute(selectedPhotoList.get(i).path,String.valueOf(i));

                }
                msgChatAdapter.notifyDataSetChanged();
                sv_content.scrollToPosition(chatMsgBeanList.size() - 1);

            }

        }

    }


    /**
     * Shows the more icon in IMG mode and the send icon in TEXT mode; any other value leaves the
     * icon unchanged.
     */
    public void setSendBtnImg(int sendType) {
        if (sendType == IMG_SENDTYPE) {
            ib_more.setImageResource(R.drawable.more_icon);
        } else if (sendType == TEXT_SENDTYPE) {
            ib_more.setImageResource(R.drawable.send_icon);
        }
    }

    /**
     * Rejects only the exact empty string, so whitespace sent by the Enter key still goes out. The
     * bubble gets an empty `Forword`, which lets the shared-card click checks pass, and `sid` is
     * set only when nonzero. The bubble is shown and scrolled to before the request, and the input
     * is cleared afterwards, which also resets the button through the TextWatcher.
     */
    public void sendMsg(String type,String content,int sid) {
        if (content == null || content.equals("")) {
            Toast.makeText(_mActivity,"发送内容不能为空",Toast.LENGTH_SHORT).show();
        } else {
            ChatMsgBean chatMsgBean = new ChatMsgBean();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            chatMsgBean.setUpdate_time(df.format(System.currentTimeMillis()));
            chatMsgBean.setUid(MainActivity.USER_ID);
            chatMsgBean.setContent(content);
            ChatMsgExtra chatMsgExtra = new ChatMsgExtra();
            chatMsgExtra.setForword(new Forword());
            chatMsgExtra.setType(type);
            if (sid != 0) {
                chatMsgExtra.setSid(sid);
            }
            chatMsgBean.setExtra(chatMsgExtra);
            chatMsgBeanList.add(chatMsgBean);
            msgChatAdapter.notifyDataSetChanged();
            sv_content.scrollToPosition(chatMsgBeanList.size() - 1);


            sendLetterDetail(MyApplication.USER_ID, from_user_id, content, type, sid, chatMsgBean);

            et_input.setText("");
            sendType = IMG_SENDTYPE;
            setSendBtnImg(sendType);
        }

    }

    /**
     * Moves image compression off the main thread and keeps the bubble for that photo. If
     * compression or the later upload fails, exactly that bubble can be removed.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, Pair> {
        private final ChatMsgBean chatMsgBean;

        MyAsyncTask(ChatMsgBean chatMsgBean) {
            this.chatMsgBean = chatMsgBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Pair doInBackground(String... params) {


            File compressedPicture = sendCompressPicture(params[0]);

            return new Pair(Integer.valueOf(params[1]),compressedPicture);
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
        protected void onPostExecute(Pair aVoid) {
            super.onPostExecute(aVoid);

            if (aVoid.path == null) {
                if (_mActivity != null) {
                    Toast.makeText(_mActivity,"发送图片失败",Toast.LENGTH_SHORT).show();
                }
                chatMsgBeanList.remove(chatMsgBean);
                msgChatAdapter.notifyDataSetChanged();
                refreshBigPicList();
                return;
            }
            sendPicture(MainActivity.USER_ID, aVoid.path,aVoid.index,chatMsgBean);

        }

    }

    /**
     * Scales the image to fit within 640×480 and writes it as JPEG at quality 75 into the app's
     * external "compress" directory. The file is named with the current millis, then "compress.",
     * then the original extension. It returns null when compression throws `IOException`.
     */
    private File sendCompressPicture(String file) {
        File compressedImage =null;
        try {
            String path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            compressedImage = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75 )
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
     * Rebuilds the image index from the current list order, storing each "image" message with its
     * position. It assumes every message in the list has a non-null extra.
     */
    private void refreshBigPicList() {
        bigPicBeanArrayList.clear();
        for (int i = 0; i < chatMsgBeanList.size(); i++) {
            if ("image".equals(chatMsgBeanList.get(i).getExtra().getType())) {
                bigPicBeanArrayList.add(new SeeBigPicBean(chatMsgBeanList.get(i).getContent(), i));
            }
        }
    }

    /**
     * Result carried from the background work to the main thread: the photo's index in the picked
     * batch, and the compressed file, which is null on failure.
     */
    class Pair {
        int index;
        File path;

        private Pair(int index,File path) {
            this.index = index;
            this.path = path;
        }
    }
}
