/*
 * Renders the personal tab and switches between a logged-out layout and a logged-in profile, using
 * MainActivity.USER_ID (zero means nobody is signed in). When an id is present, getUserInf fetches
 * the profile through OkGo and fills the counters, avatar, level and moderator badges. It also
 * copies several profile fields into public static fields, so their values outlive this fragment
 * instance. A LocalBroadcastManager receiver is registered in initView and unregistered in
 * onDestroy; it feeds unread-message, level-up and fans events into the badge and popups. Two
 * popups hang off the screen: a full-screen invite-code card whose content can be saved to the
 * gallery, and a list of every moderator badge.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.CheckPermissionUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.jpush.TagAliasOperatorHelper;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandAddProductFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.LoginRootBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.msg.MsgFragment;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * One View.OnClickListener serves every tappable view in the layout, and onClick tells them apart
 * by view id. Views inside the popups get their own anonymous listeners instead.
 */
public class FiveTabFragment extends BaseMainFragment implements View.OnClickListener {
    private final String TAG = "FiveTabFragment";
    private ImageButton ib_setting;
    private ImageButton ib_scaning;
    private ImageButton ib_addFriends;
    private TextView tv_service;
    private TextView tv_advance;
    private TextView tv_score;
    private TextView tv_login;
    private TextView tv_regist;
    private TextView tv_coinNum;
    private TextView tv_integralNum;
    private TextView tv_version;
    private TextView tv_focus;
    private TextView tv_fans;
    private TextView tv_noLogin;
    private TextView tv_toLogin;
    private TextView tv_coin;
    private TextView tv_knowCoin;
    private TextView tv_post;
    private TextView tv_reply;
    private TextView tv_collection;
    private TextView tv_integral;
    private TextView tv_community;
    private TextView tv_msg;
    private TextView tv_other;
    private LinearLayout ll_scaning;
    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    private RefreshMsgNumReceive refreshMsgNumReceive;

    private RelativeLayout rl_coin;
    private RelativeLayout rl_post;
    private RelativeLayout rl_reply;
    private RelativeLayout rl_collection;
    private RelativeLayout rl_atention;
    private RelativeLayout rl_fans;
    private LinearLayout ll_award;
    private LinearLayout ll_now;
    private LinearLayout ll_read;
    private RelativeLayout ll_advance; // 意见反馈
    private LinearLayout ll_grade; // 应用市场
    private LinearLayout ll_addProduct; // 添加新产品
    private ImageView iv_star;
    /**
     * Static, so it holds the level from the last successful profile load across fragment
     * instances. It is written only in getUserInf's success path.
     */
    public static int level;
    private TextView tv_focusNum;
    private TextView tv_fansNum;
    /**
     * Static login flag shared by all instances. initView only ever sets it to true;
     * refreshUserInfo sets it either way from MainActivity.USER_ID, and a successful profile load
     * sets it to true.
     */
    public static boolean isLogin = false;
    /**
     * Starts empty and is overwritten with the nickname on each successful profile load.
     * getHandSetInfo treats the empty string as "no user name" when it builds the feedback mail.
     */
    public static String userName = "";
    private ImageView iv_bg;
    private ImageView iv_circle;
    /**
     * Avatar address of the last image actually loaded into iv_circle. getUserInf compares it with
     * the fetched avatar and skips the two Glide loads when they are equal.
     */
    public static String userHeadImgPath = "";
    /**
     * Written only when the profile has a non-empty title, so an empty title leaves the previous
     * value in place.
     */
    public static String identify = "";
    public static String phoneNum = "";
    public static String wechat = "";
    public static String qq = "";
    private TextView tv_identity;
    private LinearLayout ll_moderator;
    private LinearLayout ll_nameAndLevel;
    private LinearLayout ll_number;
    private RelativeLayout rl_actionAndFans;
    private RelativeLayout rl_msg;
    private RelativeLayout draft_rl;
    private TextView draft_count_tv;
    // 二维码弹窗
    private PopupWindow pop_zxing;
    private View view_pop_zxing;
    private ImageView iv_exit_zxing;
    private TextView tv_save_zxing;
    private TextView tv_scan_zxing;
    private ImageView iv_head_zxing;
    private TextView tv_name_zxing;
    private ImageView iv_star_zxing;
    private TextView tv_level_zxing;
    private ImageView iv_zxing_zxing;
    private TextView tv_title_zxing;
    private LinearLayout ll_zxingcontent;

    // 版主功能
    private ImageButton iv_moderator;
    private View moderatorView;
    private PopupWindow moderatorPop;
    private LinearLayout ll_moreModerator;
    private ImageView iv_upModerator;
    /**
     * Unread-message badge. setUnreadMsgNum controls its text, size and visibility, and both the
     * broadcast receiver and the message row call it.
     */
    private PfrTextView tv_unreadMsgNum;
    private PfrTextView tv_copperNum;
    private PfrTextView tv_awardNum;
    private LinearLayout ll_service;

    /**
     * Null until the first profile response arrives, whether from the cache or the network. The
     * post and favorite screens are started with whatever value it holds at the moment of the tap.
     */
    protected UserInfBean userInfBean;
    /**
     * Path segment appended to the API base when getUserInf builds the profile request.
     */
    private final String USERINF_URL = "users/profile";
    private int REQUEST_CODE = 101;
    private int SUCCESS_CODE = 103;
    private LoginRootBean loginRootBean;
    /**
     * Set once a cached profile has been applied, so later cache deliveries to this instance do
     * not overwrite the screen again.
     */
    private boolean initUserInfCache = false;
    /**
     * Together with SettingInfoFragment.isChangeUserInf, it decides whether getUserInf may reload
     * the avatar images. If either is set to allow it, the reload still happens only when the
     * avatar address has changed. refreshUserInfo resets it to false on each logged-in refresh.
     */
    private boolean isAddHeadView = false;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment. The save-picture runnable runs through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Last QR bitmap built by initPermission(1). The save handler puts it back into iv_zxing_zxing
     * before it takes the snapshot.
     */
    public Bitmap mBitmap = null;

    public FiveTabFragment() {
    }

    /**
     * Passes an empty Bundle as arguments; nothing in this class reads them.
     */
    public static FiveTabFragment newInstance() {
        Bundle args = new Bundle();

        FiveTabFragment fragment = new FiveTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; the caller places the returned view.
        // initView must run before tv_version is used, because it is the step that looks
        // tv_version up.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        initView(view);
        // Wraps the version name in square brackets, so a version name of 2.1 shows as [2.1].
        tv_version.setText("[" + DensityUtil.getVerName(_mActivity) + "]");
        return view;
    }

    private void initView(View view) {
        Log.i("FiveTabFragment", "onCreateView");
        // Looks up every view, attaches this fragment as their click listener, applies the login
        // layout and prepares the invite popup. It runs each time onCreateView builds a new view.
        draft_count_tv = (TextView) view.findViewById(R.id.tv_draft_fragment_personal);
        // Registered the first time the view is created and unregistered in onDestroy. The two must stay
        // paired to the same receiver object.
        if (refreshMsgNumReceive == null) {
            refreshMsgNumReceive = new RefreshMsgNumReceive();
            intentFilter = new IntentFilter();
            intentFilter.addAction("REFRESH_MSG_UNREAD");
            localBroadcastManager = LocalBroadcastManager.getInstance(_mActivity);
            localBroadcastManager.registerReceiver(refreshMsgNumReceive, intentFilter);
        }
        // Every findViewById below must succeed: each view gets a listener or a visibility change
        // right away, and a missing id would throw a NullPointerException here.
        ll_grade = (LinearLayout) view.findViewById(R.id.ll_grade_fragment_personal);
        ll_advance = (RelativeLayout) view.findViewById(R.id.rl_suggest_fragment_personal);
        ll_addProduct = (LinearLayout) view.findViewById(R.id.ll_addproduct_fragment_personal);
        iv_star = (ImageView) view.findViewById(R.id.iv_star_fragment_personal);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg_fragment_personal);
        iv_circle = (ImageView) view.findViewById(R.id.iv_circle_fragment_personal);
        ib_setting = (ImageButton) view.findViewById(R.id.ib_setting_fragment_personal);
        ib_addFriends = (ImageButton) view.findViewById(R.id.ib_initfriends_fragment_personal);
        ib_scaning = (ImageButton) view.findViewById(R.id.ib_scaning_fragment_personal);
        tv_login = (TextView) view.findViewById(R.id.tv_login_fragment_personal);
        tv_regist = (TextView) view.findViewById(R.id.tv_register_fragment_personal);
        tv_coinNum = (TextView) view.findViewById(R.id.tv_coinNum_fragment_personal);
        tv_integralNum = (TextView) view.findViewById(R.id.tv_integralNum_fragment_personal);
        tv_focus = (TextView) view.findViewById(R.id.tv_focus_fragment_personal);
        tv_fans = (TextView) view.findViewById(R.id.tv_fans_fragment_personal);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_service = (TextView) view.findViewById(R.id.tv_service_fragment_personal);
        tv_advance = (TextView) view.findViewById(R.id.tv_suggest);
        tv_score = (TextView) view.findViewById(R.id.tv_grade_fragment_personal);
        tv_identity = (TextView) view.findViewById(R.id.tv_identify_fragment_personal);
        tv_version = (TextView) view.findViewById(R.id.tv_version_fragment_personal);
        tv_focusNum = (TextView) view.findViewById(R.id.tv_focusnum_fragment_personal);
        tv_fansNum = (TextView) view.findViewById(R.id.tv_fansnumber_fragment_personal);
        tv_coin = (TextView) view.findViewById(R.id.tv_coint);
        tv_knowCoin = (TextView) view.findViewById(R.id.tv_knowcoin_fragment_personal);
        tv_post = (TextView) view.findViewById(R.id.tv_post);
        tv_reply = (TextView) view.findViewById(R.id.tv_reply);
        tv_collection = (TextView) view.findViewById(R.id.tv_collection);
        rl_coin = (RelativeLayout) view.findViewById(R.id.rl_coins_fragment_personal);
        rl_post = (RelativeLayout) view.findViewById(R.id.rl_post_fragment_personal);
        rl_reply = (RelativeLayout) view.findViewById(R.id.rl_Reply_fragment_personal);
        rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection_fragment_personal);
        rl_actionAndFans = (RelativeLayout) view.findViewById(R.id.rl_num_actionandfans_fragment_personal);
        rl_msg = (RelativeLayout) view.findViewById(R.id.rl_msg_fragment_personal);
        ll_nameAndLevel = (LinearLayout) view.findViewById(R.id.ll_nameandlevel_fragment_personal);
        ll_number = (LinearLayout) view.findViewById(R.id.ll_num_fragment_personal);
        tv_noLogin = (TextView) view.findViewById(R.id.tv_nologin_fragment_personal);
        tv_toLogin = (TextView) view.findViewById(R.id.tv_tologin_fragment_personal);
        rl_atention = (RelativeLayout) view.findViewById(R.id.rl_focus_fragment_personal);
        draft_rl = (RelativeLayout) view.findViewById(R.id.rl_draft_fragment_personal);
        rl_fans = (RelativeLayout) view.findViewById(R.id.rl_fans_fragment_personal);
        tv_integral = (TextView) view.findViewById(R.id.tv_treasure);
        tv_community = (TextView) view.findViewById(R.id.tv_community);
        tv_other = (TextView) view.findViewById(R.id.tv_other);
        ll_service = (LinearLayout) view.findViewById(R.id.ll_service_fragment_personal);
        ll_scaning = (LinearLayout) view.findViewById(R.id.ll_scaning_fragment_personal);
        ll_moderator = (LinearLayout) view.findViewById(R.id.ll_moderator_fragment_personal);
        iv_moderator = (ImageButton) view.findViewById(R.id.iv_moderator_more_fragment_personal);
        tv_unreadMsgNum = (PfrTextView) view.findViewById(R.id.tv_unreadnum_fragment_personal);
        tv_copperNum = (PfrTextView) view.findViewById(R.id.tv_readnum_fragment_pesonal);
        tv_awardNum = (PfrTextView) view.findViewById(R.id.tv_awardnum_fragment_personal);
        ll_award = (LinearLayout) view.findViewById(R.id.ll_award_fragment_personal);
        ll_now = (LinearLayout) view.findViewById(R.id.ll_know_coin_fragment_personal);
        ll_read = (LinearLayout) view.findViewById(R.id.ll_read_coin_fragment_personal);
        ib_setting.setOnClickListener(this);
        ib_addFriends.setOnClickListener(this);
        ib_scaning.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        rl_coin.setOnClickListener(this);
        rl_post.setOnClickListener(this);
        rl_reply.setOnClickListener(this);
        rl_collection.setOnClickListener(this);
        rl_msg.setOnClickListener(this);
        tv_toLogin.setOnClickListener(this);
        iv_circle.setOnClickListener(this);
        rl_atention.setOnClickListener(this);
        rl_fans.setOnClickListener(this);
        iv_moderator.setOnClickListener(this);
        ll_award.setOnClickListener(this);
        ll_now.setOnClickListener(this);
        ll_read.setOnClickListener(this);
        ll_advance.setOnClickListener(this);
        ll_grade.setOnClickListener(this);
        ll_scaning.setOnClickListener(this);
        ll_service.setOnClickListener(this);
        ll_addProduct.setOnClickListener(this);
        draft_rl.setOnClickListener(this);
        // A non-zero user id marks the user as logged in. A zero id leaves the static flag as it
        // was; refreshUserInfo, called from onSupportVisible, sets it from the id either way.
        if (MainActivity.USER_ID != 0) {
            isLogin = true;
        }
        Log.i(TAG, "isLogin=" + isLogin);
        // The layout is switched before the network request, so the logged-in rows show at once
        // and are filled in when the response arrives.
        isLoginByBoolean(isLogin);
        if (isLogin)
            getUserInf(MainActivity.USER_ID);

        // Prepared during view setup so the scan button can show the popup without first building
        // it.
        initZxingPop();
    }

    /**
     * The popup and its inflated view are created only if still null, but the listeners and window
     * settings below are applied again on every call. Calling the method twice therefore just
     * replaces the listeners.
     */
    private void initZxingPop() {
        if (pop_zxing == null) {
            pop_zxing = new PopupWindow(_mActivity);
        }
        if (view_pop_zxing == null) {
            view_pop_zxing = LayoutInflater.from(_mActivity).inflate(R.layout.popup_zxing, null);
            iv_exit_zxing = (ImageView) view_pop_zxing.findViewById(R.id.iv_exit_pop_zxing);
            iv_head_zxing = (ImageView) view_pop_zxing.findViewById(R.id.iv_head_pop_zxing);
            tv_name_zxing = (TextView) view_pop_zxing.findViewById(R.id.tv_name_pop_zxing);
            iv_star_zxing = (ImageView) view_pop_zxing.findViewById(R.id.iv_star_pop_zxing);
            tv_level_zxing = (TextView) view_pop_zxing.findViewById(R.id.tv_level_pop_zxing);
            tv_title_zxing = (TextView) view_pop_zxing.findViewById(R.id.tv_identity_pop_zxing);
            iv_zxing_zxing = (ImageView) view_pop_zxing.findViewById(R.id.iv_zxing_pop_zxing);
            tv_save_zxing = (TextView) view_pop_zxing.findViewById(R.id.tv_savepic_fragment_zxing);
            tv_scan_zxing = (TextView) view_pop_zxing.findViewById(R.id.tv_zxing_fragment_zxing);
            ll_zxingcontent = (LinearLayout) view_pop_zxing.findViewById(R.id.ll_zxingcontent_fragment_zxing);
        }
        iv_exit_zxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_zxing.dismiss();
            }
        });
        // Saving enables the drawing cache on the card content, then captures it in a posted
        // runnable instead of synchronously inside this click.
        tv_save_zxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置可以获取截图
                ll_zxingcontent.setDrawingCacheEnabled(true);
                // 根据设置获取截图所生成的位图，类型Bitmap
                ll_zxingcontent.buildDrawingCache();
                // A delay of zero still queues the capture behind work already waiting on the
                // handler's looper. The runnable restores the QR bitmap, crops a copy of the card
                // with subImg and writes it to the gallery.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_zxing_zxing.setImageBitmap(mBitmap);
                        Bitmap bmp = subImg();
                        // A null crop shows a failure toast instead of calling saveImageToGallery.
                        if (bmp != null) {
                            saveImageToGallery(_mActivity, bmp);
                        } else {
                            Toast.makeText(_mActivity, "二维码获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 0);
            }
        });
        tv_scan_zxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens the scanner screen once permissions are granted. The popup is
                // dismissed either way, which also restores the window alpha.
                initPermission(2);
                pop_zxing.dismiss();
            }
        });
        pop_zxing.setContentView(view_pop_zxing);
        pop_zxing.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop_zxing.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop_zxing.setFocusable(true);
        pop_zxing.setTouchable(true);
        // A non-null background lets outside touches and the back key dismiss a PopupWindow on
        // older platform versions, together with setOutsideTouchable.
        pop_zxing.setBackgroundDrawable(new BitmapDrawable());
        pop_zxing.setOutsideTouchable(true);
        pop_zxing.setAnimationStyle(R.style.market_pop_anim);
        // Undoes the dimming that initPermission(1) applies, by setting the activity window alpha
        // back to 1.0 on every dismissal.
        pop_zxing.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                _mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * CheckPermissionUtils.checkPermission returns the permissions not yet granted. An empty array
     * runs the action: type 1 shows the invite card and type 2 opens ScanZxingFragment; any other
     * type does nothing. Otherwise the missing permissions are requested with request code 100 and
     * this method returns without running the action.
     */
    private void initPermission(int type) {
        String permissions[] = CheckPermissionUtils.checkPermission(_mActivity);
        if (permissions.length == 0) {// 所有权限都已允许
            if (type == 1) {
                // Without a loaded profile, the card is still shown, but with whatever content its
                // views held before.
                if (userInfBean != null) {
                    RequestOptions requestOptions = RequestOptions
                            .circleCropTransform()
                            .error(R.drawable.head_default)
                            .placeholder(R.drawable.head_default);
                    Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(requestOptions).into(iv_head_zxing);
                    WholeUtils.setUserLever(tv_level_zxing, userInfBean.getLevel(), iv_star_zxing);
                    tv_name_zxing.setText(userInfBean.getNickname());
                    tv_title_zxing.setText(userInfBean.getTitle());
                    // The QR image encodes the invite address plus MainActivity.USER_ID, drawn at
                    // 600 by 600 pixels. It is also kept in mBitmap for the save handler.
                    mBitmap = ZXingUtils
                            .createQRImage("https://api.app.example//users/invite?user_id=" + MainActivity.USER_ID, 600, 600);
                    iv_zxing_zxing.setImageBitmap(mBitmap);
                }
                // Dims the whole activity window to 30 percent opacity behind the card; the
                // popup's dismiss listener sets it back to 1.0.
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 0.3f;
                _mActivity.getWindow().setAttributes(lp);
                // Anchored to the decor view at the top, pushed down by the y133 dimension so the
                // card sits below the top area.
                pop_zxing.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.TOP, 0, _mActivity.getResources().getDimensionPixelSize(R.dimen.y133));
            } else if (type == 2) {
                ((MainFragment) getParentFragment()).startBrotherFragment(ScanZxingFragment.newInstance());
            }
        } else {
            //使用ActivityCompat.requestPermissions（）方法向用户请求授权
            ActivityCompat.requestPermissions(_mActivity, permissions, 100);
        }
    }

    /**
     * Copies the card's drawing cache at full measured width and at the measured height minus the
     * bottom padding. For example, a card 900 pixels tall with 40 pixels of bottom padding yields
     * an 860-row bitmap. Afterwards the cache is disabled and destroyed.
     */
    private Bitmap subImg() {
        ll_zxingcontent.setDrawingCacheEnabled(true);
        // 根据设置获取截图所生成的位图，类型Bitmap
        ll_zxingcontent.buildDrawingCache();
        // 获取位图
        Bitmap bitmap = Bitmap.createBitmap(ll_zxingcontent.getDrawingCache(), 0, 0, ll_zxingcontent.getMeasuredWidth(), ll_zxingcontent.getMeasuredHeight() - ll_zxingcontent.getPaddingBottom());
        // 销毁截图，释放内存空间
        ll_zxingcontent.setDrawingCacheEnabled(false);
        ll_zxingcontent.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Static, so it needs only a Context: it writes the bitmap as a JPEG, registers it with
     * MediaStore and broadcasts a media-scan intent for the file. Failures in the write or the
     * insert show a toast and print the stack trace.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "tea");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds plus .jpg, so two saves in the same
        // millisecond would target the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. flush and close run only when compress does
            // not throw.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // insertImage adds the image to the system media store with the file name as its title
            // and no description. A success toast follows if it returns without throwing.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            Toast.makeText(context, "已成功保存到相册", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(file.getPath()))));
    }

    /**
     * Only toggles visibility in the logged-in branch; names, counters and avatar are filled later
     * by getUserInf. The logged-out branch also hides the moderator row and arrow, restores the
     * default background and avatar, and zeroes two counters.
     */
    private void isLoginByBoolean(boolean isLogin) {
        if (isLogin) {
            ll_nameAndLevel.setVisibility(View.VISIBLE);
            ll_number.setVisibility(View.VISIBLE);
            rl_actionAndFans.setVisibility(View.VISIBLE);
            tv_noLogin.setVisibility(View.GONE);
            tv_toLogin.setVisibility(View.GONE);
        } else {
            ll_nameAndLevel.setVisibility(View.GONE);
            ll_moderator.setVisibility(View.GONE);
            ll_number.setVisibility(View.GONE);
            iv_moderator.setVisibility(View.GONE);
            rl_actionAndFans.setVisibility(View.GONE);
            tv_noLogin.setVisibility(View.VISIBLE);
            tv_toLogin.setVisibility(View.VISIBLE);
            iv_bg.setImageResource(R.drawable.logot_bg);
            iv_circle.setImageResource(R.drawable.personalicon);
            tv_copperNum.setText("0");
            tv_awardNum.setText("0");
        }

    }

    /**
     * Hooked through BaseMainFragment. With no user id, it clears the message tab's count and this
     * screen's badge before refreshing the profile and the draft badge.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (MainActivity.USER_ID == 0) {
            ((MainFragment) getParentFragment()).setMsgTabCanSee(0);
            setUnreadMsgNum(0);
        }
        Log.i("FiveTabFragment", "onSupportVisible");
        refreshUserInfo();
        // The draft badge shows the number of saved drafts when there is at least one and is
        // hidden at zero.
        int count = getDraftCount();
        if (count > 0) {
            draft_count_tv.setVisibility(View.VISIBLE);
            draft_count_tv.setText(String.valueOf(count));
        } else {
            draft_count_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Static helper that acts on the activity's window. On API 21 and later it removes the
     * translucent bar flags, lets content lay out behind the status bar and makes that bar
     * transparent; on older versions it does nothing.
     */
    public static void translucentStatusBar(Activity activity) {
        // 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    public void onClick(View view) {
        // Cases wrapped in WholeUtils.NoLogin run their action only when that call returns false.
        // The settings, login, focus, fans, moderator, scan-row, feedback, grade, service and
        // add-product cases run without that check.
        switch (view.getId()) {
            // Tapping the avatar or the name line opens SettingInfoFragment.
            case R.id.iv_circle_fragment_personal:
            case R.id.tv_login_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(SettingInfoFragment.newInstance());
                }
                break;
            case R.id.ib_setting_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(SettingFragment.newInstance());
                break;
            case R.id.ib_scaning_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    initPermission(1);
                }
                break;
            case R.id.ib_initfriends_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(InviteFriendsFragment.newInstance());
                }
                break;
            case R.id.tv_tologin_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance());
                break;
            // MyAtentionFragment is started with 1 from the focus row, 2 from the fans row and 3
            // from the service row.
            case R.id.rl_focus_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(MyAtentionFragment.newInstance(1));
                break;
            case R.id.rl_fans_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(MyAtentionFragment.newInstance(2));
                break;
            // Hides the inline badge row and arrow while the full list is open; moderatorPop's
            // dismiss listener shows them again. getUserInf shows this arrow only for more than
            // four moderator entries, so userInfBean is set by the time initPopup reads it.
            case R.id.iv_moderator_more_fragment_personal:
                ll_moderator.setVisibility(View.GONE);
                iv_moderator.setVisibility(View.GONE);
                initPopup();
                // A fresh popup is built on each tap, so the list always matches the latest
                // profile.
                moderatorPop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
                break;
            case R.id.rl_coins_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MyCointsFragment.newInstance());
                }
                break;
            case R.id.rl_post_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MyPostFragment.newInstance(userInfBean));
                }
                break;
            case R.id.rl_Reply_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MyReplyFragment.newInstance());
                }
                break;
            case R.id.rl_collection_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MyFavoriteFragment.newInstance(userInfBean,false));
                }
                break;
            // Opening messages clears the unread count in three places: the parent's message tab,
            // this screen's badge and the launcher icon badge through ShortcutBadger.
            case R.id.rl_msg_fragment_personal:
                if (!WholeUtils.NoLogin((MainFragment) getParentFragment())) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MsgFragment.newInstance());
                    ((MainFragment) getParentFragment()).setMsgTabCanSee(0);
                    setUnreadMsgNum(0);
                    ShortcutBadger.removeCount(_mActivity);
                }
                break;
            case R.id.rl_draft_fragment_personal:
                if (!WholeUtils.NoLogin(((MainFragment) getParentFragment()))) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(DraftFragment.newInstance());
                }
                break;
            // Unlike the header scan button, this row does not check login and goes straight to
            // the permission check with type 2.
            case R.id.ll_scaning_fragment_personal:
                initPermission(2);
                break;
            // Builds a SENDTO mail intent with a preset address and subject. The body starts with
            // seven blank lines, so the user types above the device details from getHandSetInfo.
            case R.id.rl_suggest_fragment_personal:
                _mActivity.getIntent();
                Intent email_data = new Intent(Intent.ACTION_SENDTO);
                email_data.setData(Uri.parse("mailto:feedback@mail.example"));//设置邮件默认地址
                email_data.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");//设置邮件默认标题
                email_data.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n" + getHandSetInfo());//设置要默认发送的内容
                // resolveActivity returns null when no installed app handles the mail intent, and
                // a toast replaces the launch. This avoids the ActivityNotFoundException that
                // startActivity would throw.
                if (email_data.resolveActivity(_mActivity.getPackageManager()) != null) {//如果有邮箱就执行
                    startActivity(email_data);
                } else {
                    Toast.makeText(_mActivity, "手机未安装邮箱", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_grade_fragment_personal:
                openApplicationMarket(_mActivity.getPackageName());
                break;
            case R.id.ll_service_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(MyAtentionFragment.newInstance(3));
                break;
            case R.id.ll_addproduct_fragment_personal:
                ((MainFragment) getParentFragment()).startBrotherFragment(BrandAddProductFragment.newInstance());
                break;
        }
    }

    /**
     * The first line depends on the static userName: empty gives the contact-details prompt, and
     * "abc" gives "用户名：abc". App version code, device model and platform release follow, each on
     * its own line.
     */
    private String getHandSetInfo() {
        String handseString = "";
        String firstLineContent = "";
        if (userName.equals("")) {
            firstLineContent = "您的联系方式：";
        } else {
            firstLineContent = "用户名：" + userName;
        }
        handseString = firstLineContent + "\n" +
                "   App版本： " + WholeUtils.getVersionCode(_mActivity) + "\n" +
                "   设备类型： " + android.os.Build.MODEL + "\n" + // 手机型号
                "   Android版本：" + android.os.Build.VERSION.RELEASE + "\n" +
                "  我们非常重视您给我们提出的意见和建议，帮助我们不断完善产品，谢谢！";
        return handseString;
    }

    /**
     * Opens the market details URI for this package. If no installed app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void openApplicationMarket(String pkgname) {
        Uri uri = Uri.parse("market://details?id=" + pkgname);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(_mActivity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the login flag and isAddHeadView from MainActivity.USER_ID and applies the matching
     * layout. For a non-zero id it also starts a new profile request, whose callback later fills
     * the views.
     */
    public void refreshUserInfo() {
        Log.i("FiveTabFragment", ">>>>>>id:" + MainActivity.USER_ID);
        if (MainActivity.USER_ID == 0) {
            isLogin = false;
            isAddHeadView = true;
        } else {
            isLogin = true;
            isAddHeadView = false;
            getUserInf(MainActivity.USER_ID);
        }
        isLoginByBoolean(isLogin);
    }


    /**
     * GET request carrying user_id and the current HttpsUtils.ACCESS_TOKEN. The callback fills the
     * header, counters, static profile fields and moderator badges. onCacheSuccess forwards one
     * cached response per instance into the same onSuccess path.
     */
    private void getUserInf(int userId) {
        Log.i("FiveTabFragment", "getUserInf=" + userId);
        OkGo.<GankResponse<UserInfBean>>get("https://api.app.example/" + USERINF_URL)
                .params("user_id", userId)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        // A null data payload skips the whole update, so the screen keeps its
                        // previous content.
                        userInfBean = response.body().data;
                        if (userInfBean != null) {
                            Log.i("FiveTabFragment", ">>>>>getUserInf>" + userInfBean.getNickname());
                            isLogin = true;
                            MyApplication.USER_ID = userInfBean.getId();
                            // The alias is registered through TagAliasOperatorHelper with the
                            // profile id as a string and action 2. This happens only while
                            // MyApplication.isAddAlias is false.
                            if (!MyApplication.isAddAlias) {
                                setTagOrAlias(true, 2, userInfBean.getId() + "");
                            }
                            // Names longer than eight characters are cut to the first eight plus
                            // an ellipsis. For example, a ten-character name "abcdefghij" shows as
                            // "abcdefgh...".
                            if (userInfBean.getNickname().length() > 8) {
                                tv_login.setText(userInfBean.getNickname().substring(0, 8) + "...");
                            } else
                                tv_login.setText(userInfBean.getNickname());
                            tv_copperNum.setText(userInfBean.getShares_view() + "");
                            tv_awardNum.setText(userInfBean.getReward() + "");
                            if (userInfBean.getGold() == 0)
                                tv_coinNum.setText("0");
                            else
                                tv_coinNum.setText(userInfBean.getGold() + "");
                            tv_integralNum.setText(userInfBean.getScore() + "");
                            tv_focusNum.setText(userInfBean.getFollow_number() + "");
                            tv_fansNum.setText(userInfBean.getFans_number() + "");
                            // WholeUtils.setUserLever writes the level into tv_regist and updates
                            // the star image next to it.
                            WholeUtils.setUserLever(tv_regist, userInfBean.getLevel(), iv_star);
                            level = userInfBean.getLevel();
                            userName = userInfBean.getNickname();
                            phoneNum = userInfBean.getMobile();
                            wechat = userInfBean.getWechat();
                            qq = userInfBean.getQq();
                            // The title row is shown only for a non-null, non-empty title and is
                            // hidden otherwise.
                            if (userInfBean.getTitle() != null && !userInfBean.getTitle().equals("")) {
                                tv_identity.setVisibility(View.VISIBLE);
                                tv_identity.setText(userInfBean.getTitle());
                                identify = userInfBean.getTitle();
                            } else {
                                tv_identity.setVisibility(View.GONE);
                            }
                            // Either a settings change or a header not yet loaded allows a reload.
                            // Even then, the two Glide loads run only when the avatar address
                            // differs from userHeadImgPath.
                            if (SettingInfoFragment.isChangeUserInf || !isAddHeadView) {
                                Log.i(TAG, "userHeadImgPath=" + userHeadImgPath + ";userInfBean=" + userInfBean.getAvatar());
                                if (!userHeadImgPath.equals(userInfBean.getAvatar())) {
                                    RequestOptions requestOptions = RequestOptions
                                            .circleCropTransform()
                                            .error(R.drawable.head_default)
                                            .placeholder(R.drawable.head_default);
                                    Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(requestOptions).into(iv_circle);
                                    // The background is the same avatar, blurred with
                                    // BlurTransformation at radius 8.
                                    Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(RequestOptions.bitmapTransform(new BlurTransformation(8))).into(iv_bg);
                                    SettingInfoFragment.isChangeUserInf = false;
                                    // Recording the loaded address and raising isAddHeadView keeps
                                    // a later cached or network response with the same avatar from
                                    // loading it again.
                                    isAddHeadView = true;
                                    userHeadImgPath = userInfBean.getAvatar();
                                }
                            }
                            // The moderator block changes nothing when the list is null or empty,
                            // so existing badges stay in place in that case.
                            if (userInfBean.getModerator() != null && userInfBean.getModerator().size() > 0) {
                                ll_service.setVisibility(View.VISIBLE);
                                // More than four entries shows the expand arrow. For example, five
                                // entries give four inline badges plus the arrow.
                                if (userInfBean.getModerator().size() > 4) {
                                    iv_moderator.setVisibility(View.VISIBLE);
                                } else {
                                    iv_moderator.setVisibility(View.GONE);
                                }
                                // The row is cleared first because both the cached and the network
                                // responses can run this code, and badges would otherwise pile up.
                                ll_moderator.removeAllViews();
                                // The loop stops after index 3, so at most four badges are added
                                // inline; the rest appear only in moderatorPop.
                                for (int i = 0; i < userInfBean.getModerator().size(); i++) {
                                    if (i > 3)
                                        break;
                                    ll_moderator.setVisibility(View.VISIBLE);
                                    TextView moderatorTextView = new TextView(_mActivity);
                                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.y40));
                                    label_lp.gravity = Gravity.LEFT;
                                    label_lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.y20));
                                    moderatorTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.x16), 0, getResources().getDimensionPixelSize(R.dimen.x16), 0);
                                    moderatorTextView.setGravity(Gravity.CENTER);
                                    moderatorTextView.setAlpha(0.6f);
                                    moderatorTextView.setEllipsize(TextUtils.TruncateAt.END);
                                    // With i capped at 3, pos equals i, so each of the four inline
                                    // badges gets a different background from the first four
                                    // cases.
                                    int pos = i % 4;
                                    Log.i("LOG", "pos=" + pos);
                                    switch (pos) {
                                        case 0:
                                            moderatorTextView.setBackgroundResource(R.drawable.bg_identify);
                                            break;
                                        case 1:
                                            moderatorTextView.setBackgroundResource(R.drawable.bg_identify_two);
                                            break;
                                        case 2:
                                            moderatorTextView.setBackgroundResource(R.drawable.bg_identify_three);
                                            break;
                                        case 3:
                                            moderatorTextView.setBackgroundResource(R.drawable.bg_identify_four);
                                            break;
                                        case 4:
                                            moderatorTextView.setBackgroundResource(R.drawable.bg_identify_five);
                                            break;
                                        default:
                                            break;
                                    }
                                    moderatorTextView.setTextColor(getResources().getColor(R.color.personal_text_white));
                                    moderatorTextView.setLayoutParams(label_lp);
                                    // An entry without a forum still gets a badge, with a
                                    // background but no text.
                                    if (userInfBean.getModerator().get(i).getForum() != null)
                                        moderatorTextView.setText(userInfBean.getModerator().get(i).getForum().getName() + "版主");
                                    // The size is given in raw pixels from the x24 dimension, so
                                    // setTextSize applies no extra density scaling.
                                    moderatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x24));
                                    DensityUtil.setPingFangMedium(moderatorTextView, _mActivity);
                                    ll_moderator.addView(moderatorTextView);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        // Only a toast is shown; views and static fields keep their earlier
                        // values.
                        super.onError(response);
                        Toast.makeText(_mActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<UserInfBean>> response) {
                        super.onCacheSuccess(response);
                        Log.i("FiveTabFragment", "onCacheSuccess>advert:" + response.body() + "");
                        if (!initUserInfCache) {
                            onSuccess(response);
                            initUserInfCache = true;
                        }
                    }
                });
    }


    /**
     * Builds a new wrap-content popup on every call, listing every moderator entry, unlike the
     * inline row, which stops at four. It reads userInfBean.getModerator() without a null check,
     * so it relies on the arrow being shown only after a profile has loaded.
     */
    private void initPopup() {
        moderatorPop = new PopupWindow(_mActivity);
        moderatorView = LayoutInflater.from(_mActivity).inflate(R.layout.pop_moderator, null, false);
        moderatorPop.setContentView(moderatorView);
        moderatorPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moderatorPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moderatorPop.setTouchable(true);
        moderatorPop.setFocusable(true);
        moderatorPop.setBackgroundDrawable(new BitmapDrawable());
        // Restores the inline row and arrow that the arrow's click handler hid before opening this
        // popup.
        moderatorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_moderator.setVisibility(View.VISIBLE);
                ll_moderator.setVisibility(View.VISIBLE);

            }
        });
        ll_moreModerator = (LinearLayout) moderatorView.findViewById(R.id.ll_moderator_more_pop_moderator);
        iv_upModerator = (ImageView) moderatorView.findViewById(R.id.iv_pullup_pop_moderator);
        ll_moreModerator.removeAllViews();
        for (int i = 0; i < userInfBean.getModerator().size(); i++) {
            TextView moderatorTextView = new TextView(_mActivity);
            LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.y40));
            label_lp.gravity = Gravity.START;
            label_lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.x30));
            moderatorTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.x16), 0, getResources().getDimensionPixelSize(R.dimen.x16), 0);
            moderatorTextView.setGravity(Gravity.CENTER);
            moderatorTextView.setEllipsize(TextUtils.TruncateAt.END);
            moderatorTextView.setAlpha(0.6f);
            moderatorTextView.setMaxLines(1);
            // Backgrounds cycle through five drawables by index modulo 5. For example, index 6
            // gives pos 1 and the second background.
            int pos = i % 5;
            Log.i("LOG", "pos=" + pos);
            switch (pos) {
                case 0:
                    moderatorTextView.setBackgroundResource(R.drawable.bg_identify);
                    break;
                case 1:
                    moderatorTextView.setBackgroundResource(R.drawable.bg_identify_two);
                    break;
                case 2:
                    moderatorTextView.setBackgroundResource(R.drawable.bg_identify_three);
                    break;
                case 3:
                    moderatorTextView.setBackgroundResource(R.drawable.bg_identify_four);
                    break;
                case 4:
                    moderatorTextView.setBackgroundResource(R.drawable.bg_identify_five);
                    break;
                default:
                    break;
            }
            moderatorTextView.setTextColor(getResources().getColor(R.color.personal_text_white));
            moderatorTextView.setLayoutParams(label_lp);
            if (userInfBean.getModerator().get(i).getForum() != null)
                moderatorTextView.setText(userInfBean.getModerator().get(i).getForum().getName() + "版主");
            moderatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.x24));
            DensityUtil.setPingFangMedium(moderatorTextView, _mActivity);
            ll_moreModerator.addView(moderatorTextView);
            // The pull-up image dismisses the popup, which brings the inline row back through the
            // dismiss listener.
            iv_upModerator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moderatorPop.dismiss();
                }
            });
        }
    }

    /**
     * Bumps the shared static TagAliasOperatorHelper.sequence before use, so each request is
     * handed a new number. The bean carries the action code, the alias and whether it is an alias
     * action.
     */
    public void setTagOrAlias(boolean isAliasAction, int action, String alias) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        tagAliasBean.alias = alias;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.isAliasAction = isAliasAction;
        TagAliasOperatorHelper.getInstance().handleAction(_mActivity, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * Counts of zero or below hide the badge. Counts of 1 to 9 show the number at the x30 size, 10
     * to 99 at the x24 size, and anything above 99 shows "99+" at the x20 size. For example, 150
     * gives "99+" and 42 gives "42".
     */
    public void setUnreadMsgNum(int unreadMsgNum) {
        if (unreadMsgNum > 0) {
            if (tv_unreadMsgNum.getVisibility() == View.GONE) {
                tv_unreadMsgNum.setVisibility(View.VISIBLE);
            }
            if (unreadMsgNum > 99) {
                tv_unreadMsgNum.setText("99+");
                tv_unreadMsgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x20));
            } else if (unreadMsgNum > 9) {
                tv_unreadMsgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x24));
            } else {
                tv_unreadMsgNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x30));
            }
            if (unreadMsgNum <= 99) {
                tv_unreadMsgNum.setText(unreadMsgNum + "");
            }
        } else {
            tv_unreadMsgNum.setVisibility(View.GONE);
        }


    }

    /**
     * Counts plain files, not folders, in SavePost under the app's external files directory. When
     * the directory is missing, listFiles returns null and the count is 0.
     */
    public int getDraftCount() {
        int post_count = 0;

        File file = new File(_mActivity.getExternalFilesDir(null), "SavePost");
        File subFile[] = file.listFiles();
        if (subFile != null && subFile.length != 0) {
            for (File aSubFile : subFile) {
                if (!aSubFile.isDirectory()) {
                    post_count++;
                }
            }
        }
        return post_count;
    }

    /**
     * Removes the receiver registered in initView, using the same LocalBroadcastManager instance
     * and receiver object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(refreshMsgNumReceive);
    }

    /**
     * Handles the REFRESH_MSG_UNREAD local broadcast by reading the EVENT extra. "message" updates
     * the unread badges, "level" shows the upgrade popup and "fans" shows the token popup; any
     * other value does nothing.
     */
    class RefreshMsgNumReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String event = bundle.getString("EVENT", "");
            if (event.equals("message")) {
                int unreadMsgNum = bundle.getInt("UNREAD_NUM");
                Log.i("FiveTabFragment", "receive broadcast,unread=" + unreadMsgNum);
                // The badge view exists only after onCreateView has run; before that, the message
                // update is dropped.
                if (tv_unreadMsgNum != null) {
                    setUnreadMsgNum(unreadMsgNum);
                    ((MainFragment)getParentFragment()).setMsgTabCanSee(unreadMsgNum);
                }
            } else if (event.equals("level")) {
                // 是否显示了签到弹窗
                final int levelNum = bundle.getInt("LEVEL_NUM");
                // If MainActivity's login reward popup is still showing, the upgrade popup waits
                // until that popup is dismissed. Setting this listener replaces any dismiss
                // listener already on the reward popup.
                if (getActivity() != null && ((MainActivity) getActivity()).login_reward_pop.isShowing()) {
                    ((MainActivity) getActivity()).login_reward_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WholeUtils.showUpGradePopup(_mActivity, levelNum);
                        }
                    });
                } else {
                    WholeUtils.showUpGradePopup(_mActivity, levelNum);
                }
            } else if (event.equals("fans")) {
                bundle.getInt("FANS_NUM");
                // A fans event shows WholeUtils.showTokenPopup over the current activity.
                WholeUtils.showTokenPopup(_mActivity);
            }
        }
    }

}
