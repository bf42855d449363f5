/*
 * Static helpers shared across the app: a login gate, RSA decryption of server strings, app
 * version lookup, a saved chart colour mode, and popups for sharing, token rewards and level
 * upgrades. The share popup sends a tap to WeChat, QQ or Weibo sharing, or copies a link built
 * from rootUrl, the model, the record id and the current user id. Completed WeChat and QQ shares,
 * and Weibo shares once shareWeiBoCallBack is called, post the model, id and platform to the
 * server's share callback. Popup views and windows are kept in static fields and rebuilt when a
 * call comes from a different activity, and each popup dims the caller's window until it is
 * dismissed.
 */
package com.brinevex.luncha_android.WholeUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.encrypt.RSAUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.sina.SinaUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 全局工具类
 */

public class WholeUtils {

    /**
     * Callback that receives three fragment ids; it is only stored by setSendIdInterface, and
     * nothing here calls it.
     */
    public interface SendIdInterface {
        void sendId(int logion_fragment, int find_fragment, int mine_fragment);
    }

    /**
     * The single shared instance, created on first use by getNewStance and never reset here.
     */
    public static WholeUtils wholeUtils;
    public static boolean isBind = false;
    private static int topic_id;
    private static String share_model;

    /**
     * Instance fields that are only assigned by their setters, so they live on the shared instance
     * from getNewStance.
     */
    public BindWechatCallBack bindWechatCallBack;
    public SendIdInterface sendIdInterface;

    public void setBindWechatCallBack(BindWechatCallBack bindWechatCallBack) {
        this.bindWechatCallBack = bindWechatCallBack;
    }

    public interface BindWechatCallBack {
        void onBindWechatCallBack(String json);
    }

    /**
     * Returns true only when the fragment is non-null and MainActivity.USER_ID is 0, and in that
     * case it first pushes a LoginFragment onto that fragment's stack. A null fragment always
     * gives false, even when no user is logged in.
     */
    public static boolean NoLogin(SupportFragment supportFragment) {
        boolean isNoLogin = false;
        Log.i("WholeUtils:", ">>>id:" + MainActivity.USER_ID + ";fragment==null?" + (supportFragment == null));
        if (supportFragment != null) {
            if (MainActivity.USER_ID == 0) {
                supportFragment.start(LoginFragment.newInstance());
                isNoLogin = true;
            }
        }
        return isNoLogin;
    }

    public static String decryptString(String str) {
        // Returned unchanged if decryption throws, so callers get the literal "error" instead of
        // an exception; if the decrypt call itself returns null, that null is returned.
        String decry = "error";
        // All backslashes are removed before decrypting, so escaped characters in the incoming
        // string are unescaped first.
        str = str.replaceAll("\\\\", "");
        Log.i("解密前>token>>JSON", str);
        // Decrypts with the application's private key; any exception is only printed, and the
        // default result is kept.
        try {
            //解密
            decry = RSAUtils.decrypt(MyApplication.PRIVATE_KEY, str);
            Log.i("解密   后>token>>JSON", "解密后：" + "cao:" + (decry == null ? 0 : decry.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decry;
    }

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static WholeUtils getNewStance() {
        if (wholeUtils == null)
            wholeUtils = new WholeUtils();
        return wholeUtils;
    }

    /**
     * Static, so the mode is shared by every instance and every caller; 1 selects one colour
     * mapping and any other value selects the swapped one.
     */
    public static int kline_mode = 0;

    public void getKlineMode(Context context) {
        // Reads the saved mode from a private preferences file and falls back to 0 when nothing
        // has been saved yet.
        SharedPreferences sp = context.getSharedPreferences("kline_mode_key", Context.MODE_PRIVATE);
        kline_mode = sp.getInt("kline_mode_content_key", 0);
    }

    public void setKline_mode(Context context, int model) {
        kline_mode = model;
        SharedPreferences sp = context.getSharedPreferences("kline_mode_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("kline_mode_content_key", kline_mode);
        // commit() writes synchronously, so the mode is stored on disk before this method returns;
        // the static field is updated first, so colours change at once.
        ed.commit();
    }

    /**
     * With mode 1 rises use chart_rise_color; with any other mode, for example the default 0,
     * rises get chart_fall_color. getKlineFallColor is the mirror image, so the two never return
     * the same resource.
     */
    public int getKlineRiseColor(Context context) {
        if (kline_mode == 1) {
            return ContextCompat.getColor(context, R.color.chart_rise_color);
        } else
            return ContextCompat.getColor(context, R.color.chart_fall_color);
    }

    public int getKlineFallColor(Context context) {
        if (kline_mode == 1) {
            return ContextCompat.getColor(context, R.color.chart_fall_color);
        } else
            return ContextCompat.getColor(context, R.color.chart_rise_color);
    }

    public int getKineMode() {
        return kline_mode;
    }

    public void setSendIdInterface(SendIdInterface sendIdInterface) {
        this.sendIdInterface = sendIdInterface;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context mContext) {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).
                    versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 获得版本名(String类型)
    public static String getVerName(Context context) {
        // Stays empty when the package lookup fails.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Static popup windows and views, kept between calls and replaced when a later call comes from
     * another activity.
     */
    private static PopupWindow pop_share;
    private static PopupWindow pop_token;
    private static View view_pop_share;
    private static View view_pop_token;

    /**
     * Base of every shared link; the model follows directly, then "&id=" and "&user_id=" are
     * appended.
     */
    public static String rootUrl = "https://www.share-app.example/share?model=";

    /**
     * Inflates the share view only when there is none yet or it belongs to another activity, so
     * the popup never holds a view from an older activity.
     */
    public static void showSharePopup(final Activity activity, String imgUrl, String title,
                                      int aimId, String flag, SupportFragment parentFragment) {
        if (view_pop_share == null || view_pop_share.getContext() != activity) {
            view_pop_share = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        }
        // The view is inflated once for each activity and reused, but listeners are bound again on
        // every call so they capture this call's image, title, id, model and fragment.
        initSharePopup(view_pop_share, activity, imgUrl, title, aimId, flag, parentFragment);
        // Dims the window to 30% alpha; the dismiss listener set in initSharePopup puts it back to
        // 1.0.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.30f;
        activity.getWindow().setAttributes(lp);
        pop_share.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds every option in the share view to this call's arguments and sets the popup's size,
     * focus, animation and dismiss behaviour. model must be non-null, because equals is called on
     * it directly.
     */
    private static void initSharePopup(final View shareView, final Activity activity,
                                       final String bitmapStr, final String title, final int id,
                                       final String model, final SupportFragment parentFragment) {
        if (pop_share == null || pop_share.getContentView() != shareView) {
            // The popup is created once for each activity's share view. The dismiss listener set
            // at the end of this method is replaced on each call, so the alpha restore targets
            // the current activity.
            pop_share = new PopupWindow(activity);
        }
        LinearLayout ll_weixin = (LinearLayout) shareView.findViewById(R.id.ll_weixin_pop_share);
        LinearLayout ll_wxfriends = (LinearLayout) shareView.findViewById(R.id.ll_weixin_friends_pop_share);
        LinearLayout ll_qq = (LinearLayout) shareView.findViewById(R.id.ll_qq_pop_share);
        LinearLayout ll_weibo = (LinearLayout) shareView.findViewById(R.id.ll_weibo_pop_share);
        LinearLayout ll_copylink = (LinearLayout) shareView.findViewById(R.id.ll_copy_pop_share);
        LinearLayout ll_report = (LinearLayout) shareView.findViewById(R.id.ll_report_pop_share);
        PfrTextView tv_cancle = (PfrTextView) shareView.findViewById(R.id.tv_cancle_pop_share);
        // Reporting is hidden for the "fast", "flash" and "news" models and shown for every other
        // model.
        if (model.equals("fast") || "flash".equals(model) || "news".equals(model)) {
            ll_report.setVisibility(View.GONE);
        } else
            ll_report.setVisibility(View.VISIBLE);
        // WeChat chat share; the popup closes only after sharePhotoToWX returns without throwing,
        // and any exception is swallowed, leaving the popup open.
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mm")) {
                    try {
                        sharePhotoToWX(activity, bitmapStr, title, id, model, false);
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the chat option, but shares to Moments and shows a toast when the
                // required package is missing.
                if (isAvilible(activity, "com.tencent.mm")) {
                    try {
                        sharePhotoToWX(activity, bitmapStr, title, id, model, true);
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // QQ sharing runs only when its package is installed; otherwise a toast is shown and the
        // popup stays open.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible(activity, "com.tencent.mobileqq")) {
                    shareToQQ(bitmapStr, title, id, model);
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
            }
        });
        // Weibo sharing has no installed-package check here and goes straight to SinaUtils through
        // shareToWeibo.
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeibo(activity, bitmapStr, title, id, model);
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        ll_copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "fast" is sent as "flash" in links, so model "fast", id 42 and user 7 give
                // rootUrl + "flash&id=42&user_id=7".
                String useModelStr = model;
                if (useModelStr.equals("fast"))
                    useModelStr = "flash";
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is put on the system clipboard as plain text, replacing whatever was
                // there before.
                ClipData clipData = ClipData.newPlainText("Label", rootUrl + useModelStr + "&id=" + id + "&user_id=" + MainActivity.USER_ID);
                cm.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "举报", Toast.LENGTH_SHORT).show();
                // Applies the same "fast" to "flash" mapping before opening the report screen on
                // the fragment passed in. The option is only visible for models other than "fast",
                // "flash" and "news".
                String modelUse = model;
                if (modelUse.equals("fast"))
                    modelUse = "flash";
                parentFragment.start(ReportFragment.newInstance(modelUse, id));
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        // The content view, size and flags are set again on each call, even when the popup object
        // is reused.
        pop_share.setContentView(shareView);
        pop_share.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop_share.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pop_share.setFocusable(true);
        pop_share.setTouchable(true);
        // An empty background drawable lets outside touches and the back key dismiss the popup.
        pop_share.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出窗体的背景
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Sends plain text through ACTION_SEND, limited to the given package, and shows a toast
     * instead when that package is not installed.
     */
    public static void share(String packgeName, String shareContent, Activity activity) {
        if (isAvilible(activity, packgeName)) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setPackage(packgeName);
            //设置分享内容的类型
            share_intent.setType("text/plain");
            //设置分享文字
            share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            activity.startActivity(share_intent);
        } else {
            Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans every installed package and compares names without regard to case, returning on the
     * first match.
     */
    public static boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the level badge and replaces the nickname view's text, colour and background with a
     * level label. For example, level 3 displays "   LV.3" with the leading spaces.
     */
    public static void setUserLever(TextView tv_nickname, int level, ImageView iv_level) {
        iv_level.setVisibility(View.VISIBLE);
        iv_level.setImageResource(R.drawable.level_leaves);
        tv_nickname.setBackgroundResource(R.drawable.level_border);
        tv_nickname.setTextColor(Color.parseColor("#ff6699"));
        tv_nickname.setText("   LV." + level);
    }

    /**
     * 分享到微信
     */
    public static void sharePhotoToWX(final Context context, String bitmapStr, final String title,
                                      final int id, final String model, boolean isFriendCircle) {
        final Platform.ShareParams params = new Platform.ShareParams();
        // Shares as a web page, so the link, title and thumbnail are what the recipient sees.
        params.setShareType(Platform.SHARE_WEBPAGE);//微信分享URL的类型是分享图片还是网页
        // A null or empty image address is replaced with a default icon before loading.
        if (bitmapStr == null || bitmapStr.equals("")) {
            bitmapStr = "https://www.share-app.example/favicon.png";
        }
        // Glide loads the bitmap asynchronously and puts it on the shared params in
        // onResourceReady.
        Glide.with(context).asBitmap().load(bitmapStr).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                params.setImageData(resource);
            }
        });

        // Same "fast" to "flash" mapping as the copy-link option, so both links point to the same
        // place.
        String useModelStr = model;
        if (useModelStr.equals("fast"))
            useModelStr = "flash";
        String url = rootUrl + useModelStr + "&id=" + id + "&user_id=" + MainActivity.USER_ID;
        params.setTitle(title);
        params.setUrl(url);
        Log.i("LOG", "bitmapStr=" + bitmapStr + ";urlStr=" + url);
        Platform wechat;
        if (isFriendCircle) {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        }
        // The anonymous listener can only capture effectively final locals, so the mapped model is
        // copied into a final variable first.
        final String finalModel = useModelStr;
        // 设置分享事件回调
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 回调信息，可以在这里获取详细信息
                Log.i("LOG", "share to wechat onComplete");
                // Only a completed share reports to the server; errors and cancellations are just
                // logged.
                shareCallBack(finalModel, id, "wechat");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to wechat onError");

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to wechat onCancel");

            }
        });


        // Whether the share goes to chat or Moments depends on isFriendCircle, which selected the
        // platform above.
        wechat.share(params);

    }

    /**
     * 分享到QQ
     */
    public static void shareToQQ(String bitmapStr, final String title, final int id, final String model) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Same default icon as the WeChat share when no image address is given.
        if (bitmapStr == null || bitmapStr.equals("")) {
            bitmapStr = "https://www.share-app.example/favicon.png";
        }
        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);
        // Unlike the WeChat and copy-link paths, the model goes into this link as given, with no
        // "fast" mapping.
        String urlStr = rootUrl + model + "&id=" + id + "&user_id=" + MainActivity.USER_ID;//最终分享出去的链接
        sp.setTitleUrl(urlStr);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG", "share to QQ onComplete");
                // Reports the completed share with the model as given and the platform name "qq".
                shareCallBack(model, id, "qq");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to QQ onError");

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to QQ onCancel");

            }
        });
        qq.share(sp);
    }

    public static void shareToWeibo(Activity context, String bitmapStr, String title, int id, String model) {
        // The model goes into this link as given, like the QQ path.
        String urlStr = rootUrl + model + "&id=" + id + "&user_id=" + MainActivity.USER_ID;
        // Only the most recent Weibo share is remembered, so a second share before
        // shareWeiBoCallBack overwrites the first one's id and model.
        topic_id = id;//为了微博分享成功的回调
        share_model = model;
        Log.i("WholeUtils", "share_weibo" + urlStr);
        // SinaUtils does the actual share; nothing here reports success, so the reward call
        // depends on shareWeiBoCallBack being called later.
        SinaUtils.getInstance(context).shareWebPageToWeibo(bitmapStr, urlStr, title);

    }

    /**
     * Endpoint path appended to the API base for both share-report requests.
     */
    private static final String SHARE_CALLBACK = "Share/callback";

    /**
     * Shows the token popup centred over the dimmed window.
     */
    public static void showTokenPopup(Activity activity) {
        if (view_pop_token == null || view_pop_token.getContext() != activity) {
            view_pop_token = LayoutInflater.from(activity).inflate(R.layout.popup_gettoken, null);
            // The token view and popup are set up on the first call from each activity, with
            // copper_num 0. The reason text therefore stays visible and the count keeps its layout
            // value. Later calls from the same activity reuse them unchanged.
            initTokenPop(view_pop_token, activity, 0);
        }
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.30f;
        activity.getWindow().setAttributes(lp);
        pop_token.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private static void initTokenPop(View tokenPopView, final Activity activity, double copper_num) {
        // A new PopupWindow is created each time, and the old one in pop_token is replaced.
        pop_token = new PopupWindow(activity);
        // Uses the static view_pop_token rather than the tokenPopView argument; showTokenPopup
        // passes that same view, so both are the same object.
        initPop(pop_token, view_pop_token, activity);
        PfrTextView tv_reasy = (PfrTextView) tokenPopView.findViewById(R.id.tv_reason_pop_token);
        PfrTextView tv_num = (PfrTextView) tokenPopView.findViewById(R.id.tv_tokennum_pop_token);
        // A non-zero amount hides the reason text and shows the amount via String.valueOf(double),
        // so 5 shows as "叶子x5.0".
        if (copper_num != 0) {
            tv_reasy.setVisibility(View.INVISIBLE);
            tv_num.setText("叶子x" + String.valueOf(copper_num));
        }
        PfmTextView tv_sure = (PfmTextView) tokenPopView.findViewById(R.id.tv_sure_pop_token);
        ImageView iv_exit = (ImageView) tokenPopView.findViewById(R.id.iv_exit_pop_token);
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_token.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_token.dismiss();
            }
        });
    }

    /////////////////////////////////////升级弹窗
    private static PopupWindow pop_upgrade;
    /**
     * Upgrade popup widgets, looked up once for each inflated view and reused on later calls.
     */
    private static View view_pop_upgrade;
    private static TextView tv_level;
    private static PfmTextView tv_sureUpGrade;
    private static ImageView iv_exitUpGrade;
    private static PfmTextView tv_toLevel;

    /**
     * Sets up the popup for this activity and level, then dims the window and shows it centred.
     */
    public static void showUpGradePopup(Activity activity, int currentLevel) {
        initUpGradePop(activity, currentLevel);
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.30f;
        activity.getWindow().setAttributes(lp);
        pop_upgrade.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public static void initUpGradePop(Activity activity, final int currentLevel) {
        // When pop_upgrade is null the check stops early, so a null view is never read; otherwise
        // a popup from another activity is replaced.
        if (pop_upgrade == null || view_pop_upgrade.getContext() != activity)
            pop_upgrade = new PopupWindow(activity);
        if (view_pop_upgrade == null || view_pop_upgrade.getContext() != activity) {
            view_pop_upgrade = LayoutInflater.from(activity).inflate(R.layout.popup_upgrade, null);
            // Popup setup and view lookups happen only when the view is first inflated for an
            // activity, so its dismiss listener lights that activity's window again. The
            // listeners and texts below are refreshed on every call.
            initPop(pop_upgrade, view_pop_upgrade, activity);
            tv_level = (TextView) view_pop_upgrade.findViewById(R.id.tv_level_pop_upgrade);
            tv_toLevel = (PfmTextView) view_pop_upgrade.findViewById(R.id.tv_toleve_pop_upgrade);
            DensityUtil.setHelvetical(tv_level, activity);
            iv_exitUpGrade = (ImageView) view_pop_upgrade.findViewById(R.id.iv_exit_pop_upgrade);
            tv_sureUpGrade = (PfmTextView) view_pop_upgrade.findViewById(R.id.tv_sure_pop_upgrade);
        }
        // Listeners are bound again on every call, but both only dismiss the popup.
        iv_exitUpGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_upgrade.dismiss();
            }
        });
        tv_sureUpGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_upgrade.dismiss();
            }
        });
        // Both labels show the new level, so level 5 gives "LV.5" and "等级升级至LV.5".
        tv_level.setText("LV." + currentLevel);
        tv_toLevel.setText("等级升级至LV." + currentLevel);
    }

    /**
     * Shared setup for the token and upgrade popups: a full-screen window that can be touched,
     * closed from outside, and lights the owning activity's window again when dismissed.
     */
    private static void initPop(PopupWindow pop, View popView, final Activity activity) {
        pop.setContentView(popView);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Full height here, unlike the share popup's WRAP_CONTENT, so these popups cover the whole
        // window.
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出窗体的背景
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.market_pop_anim);
        // The listener captures the activity passed in, so it restores the alpha of that
        // activity's window only.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Reports a completed share for reward purposes; the reply body is ignored, and errors go to
     * the callback's default handling.
     */
    private static void shareCallBack(String model, int id, String platform) {

        // Sends the access token, current user id, model, record id and platform name, and skips
        // OkGo's cache, so every report reaches the server.
        PostRequest postRequest = OkGo.<GankResponse<GoldBean>>post("https://api.share-app.example/" + SHARE_CALLBACK)
                .cacheMode(CacheMode.NO_CACHE).params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", MainActivity.USER_ID).params("model", model).
                        params("record_id", id).params("platform", platform);
        // Uses a callback type whose name says the response is not encrypted; onSuccess does
        // nothing, so any reward in the reply is not shown here.
        postRequest.execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<GoldBean>> response) {

            }

            @Override
            public void onError(Response<GankResponse<GoldBean>> response) {
                super.onError(response);
            }
        });

    }

    /**
     * Reports a Weibo share using the id and model saved by the last shareToWeibo call; called
     * before any Weibo share, it sends 0 and a null model.
     */
    public static void shareWeiBoCallBack() {
        // Same request as shareCallBack except that the platform is fixed to "weibo" and the
        // values come from the static fields.
        PostRequest postRequest = OkGo.<GankResponse<GoldBean>>post("https://api.share-app.example/" + SHARE_CALLBACK)
                .cacheMode(CacheMode.NO_CACHE).params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", MainActivity.USER_ID).params("model", share_model).
                        params("record_id", topic_id).params("platform", "weibo");
        postRequest.execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<GoldBean>> response) {

            }

            @Override
            public void onError(Response<GankResponse<GoldBean>> response) {
                super.onError(response);
            }
        });
    }


}
