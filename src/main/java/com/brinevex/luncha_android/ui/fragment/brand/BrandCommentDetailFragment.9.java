package com.brinevex.luncha_android.ui.fragment.brand;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.sina.SinaUtils;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Topic detail screen with a share sheet and two popups that show a shareable image card. Each
 * popup dims the window to 0.3 alpha when shown, and its dismiss listener sets the alpha back to
 * 1.
 */
@TargetApi(23)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener,View.OnClickListener{
    private PostDetailsRootBean postDetailsRootBean;
    private int topic_id;
    //share
    private FrameLayout loading_share_fl;
    private PopupWindow pop_share;
    private int type_share;//判断是截图分享 还是 点击按钮分享
    //topic_share_style2
    private RelativeLayout shoot_kline_share_view;
    private ExpressionTextView shoot_post_content;
    private ImageView shoot_code_iv;
    private PopupWindow shoot_style2_popup;
    private TextView shoot_title;
    private long start_time;
    private Bitmap share_bitmap;


    //topic_share_style1
    private View shoot_kline_popup_view;
    private PopupWindow shoot_kline_popup;
    private ImageView shoot_kline_img_iv;
    private ImageView shoot_code_img_iv;
    private PfrTextView shoot_kline_share_pt;
    private ImageView shoot_kline_cancel_share;
    private PfmTextView shoot_topic_time;
    /**
     * 初始化K线图分享弹窗
     */
    private void initShootKlinePopup() {
        // Inflated with no parent, because the view becomes the content of a full-screen,
        // focusable popup.
        shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_topic_shoot, null, false);
        shoot_kline_popup = new PopupWindow(_mActivity);
        shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setFocusable(true);
        shoot_kline_popup.setOutsideTouchable(true);
        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_kline_popup.setContentView(shoot_kline_popup_view);
        shoot_kline_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_share_view = shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);

        shoot_topic_time = (PfmTextView)shoot_kline_popup_view.findViewById(R.id.shoot_topic_time);
        // The date is formatted once, when the popup is built. A popup reopened on a later day
        // keeps the old date.
        SimpleDateFormat longTimeFormat  =  new SimpleDateFormat("yyyy-MM-dd");
        shoot_topic_time.setText(longTimeFormat.format(System.currentTimeMillis()));

        shoot_kline_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;    //设置消失之后的背景透明度
                getActivity().getWindow().setAttributes(lp);

            }
        });
        shoot_kline_share_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start_time = System.currentTimeMillis();
                // The card view is drawn into a bitmap first. The share sheet then opens on top of
                // the still-visible card popup, and the buttons share that bitmap.
                share_bitmap = createViewBitmap(shoot_kline_share_view);
                // Logs how many milliseconds the bitmap took to build.
                Log.i("BrandCommentDetail",">>>生成bitmap耗时>>"+(System.currentTimeMillis()-start_time));
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }
        });
        shoot_kline_cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot_kline_popup.dismiss();

            }
        });
    }

    /**
     * 初始化分享弹窗
     */
    private void initSharePop(Activity activity) {
        View shareView = LayoutInflater.from(activity).inflate(R.layout.popup_shoot_share, null);
        pop_share = new PopupWindow(activity);
        LinearLayout ll_weixin = (LinearLayout) shareView.findViewById(R.id.ll_weixin_pop_share);
        LinearLayout ll_wxfriends = (LinearLayout) shareView.findViewById(R.id.ll_weixin_friends_pop_share);
        LinearLayout ll_qq = (LinearLayout) shareView.findViewById(R.id.ll_qq_pop_share);
        LinearLayout ll_weibo = (LinearLayout) shareView.findViewById(R.id.ll_weibo_pop_share);
        LinearLayout ll_copylink = (LinearLayout) shareView.findViewById(R.id.ll_copy_pop_share);
        LinearLayout ll_report = (LinearLayout) shareView.findViewById(R.id.ll_report_pop_share);
        PfrTextView tv_cancle = (PfrTextView) shareView.findViewById(R.id.tv_cancle_pop_share);

        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same WeChat client check covers both buttons. The last argument picks a chat
                // (false) or Moments (true).
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                if (weixin.isClientValid()) {
                    try {
                        // With no topic data nothing is sent, but the sheet still closes.
                        if(postDetailsRootBean!=null){
                            sharePhotoToWX(_mActivity, postDetailsRootBean.getCover(),postDetailsRootBean.getTitle(), topic_id, "topic",false);
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(_mActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                }

            }
        });
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform wxcircle = ShareSDK.getPlatform(Wechat.NAME);
                if (wxcircle.isClientValid()) {
                    try {
                        if(postDetailsRootBean!=null){
                            sharePhotoToWX(_mActivity, postDetailsRootBean.getCover(),postDetailsRootBean.getTitle(), topic_id, "topic",true);
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(activity, "你未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq.isClientValid()) {
                    // Nothing is sent without topic data. The sheet closes either way, as long as
                    // it is showing.
                    if(postDetailsRootBean!=null){
                        shareToQQ(postDetailsRootBean.getCover(), postDetailsRootBean.getTitle(),topic_id, "topic");
                    }

                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装QQ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo has no installed-client check. The sheet closes whether or not topic data
                // exists.
                if(postDetailsRootBean!=null){
                    shareToWeibo(_mActivity,postDetailsRootBean.getCover(), postDetailsRootBean.getTitle(),topic_id, "topic");
                }
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }

            }
        });

        ll_copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied link uses the same model&id&user_id shape as the shared links, with
                // the model fixed to "topic".
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData clipData = ClipData.newPlainText("Label", WholeUtils.rootUrl + "topic&id=" + topic_id+"&user_id="+MainActivity.USER_ID);
                cm.setPrimaryClip(clipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                // Dismissing here also runs the sheet's dismiss listener, which restores the
                // alpha.
                pop_share.dismiss();

            }
        });

        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first because PopupWindow calls the dismiss listener inside
                // dismiss(). That listener sets the alpha back to 1, and showShootStyle2Pop below
                // then dims to 0.3 again. If the order were swapped, the card would show over an
                // undimmed window.
                pop_share.dismiss();
                //    type 0外部截图分享，1圆形button分享
                type_share = 1;
                createViewBitmap(_mActivity.getWindow().getDecorView());
                Log.i("BrandCommentDetail",">>>生成bitmap耗时>>"+(System.currentTimeMillis()-start_time));
                // Title and content fill the card before showShootStyle2Pop displays it.
                shoot_title.setText(postDetailsRootBean.getTitle());
                LoadingWebView(shoot_post_content,postDetailsRootBean.getContent());
                showShootStyle2Pop();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        pop_share.setContentView(shareView);
        pop_share.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        pop_share.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_share.setFocusable(true);
        pop_share.setTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older platform versions. The same holds for the card popup.
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the share sheet also closes the full-screen card popup behind it. One tap
        // outside therefore returns to the page, and the alpha goes back to 1.
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shoot_kline_popup != null && shoot_kline_popup.isShowing()) {
                    shoot_kline_popup.dismiss();
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;    //设置消失之后的背景透明度
                activity.getWindow().setAttributes(lp);
            }
        });
    }
//分享截图
    public void sharePhotoToWX(Bitmap bitmapStr, String title, boolean isCicle) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setImageData(bitmapStr);
        params.setTitle(title);
        params.setShareType(Platform.SHARE_IMAGE);
        Platform plat ;
        if(isCicle){
            plat= ShareSDK.getPlatform(WechatMoments.NAME);
        }else{
            plat= ShareSDK.getPlatform(Wechat.NAME);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            if (loading_share_fl != null) {
                loading_share_fl.setVisibility(View.GONE);
            }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }

            }
        });
        plat.share(params);
    }


    /**
     * QQ image sharing is given a path, so the bitmap goes through getBitmapUrl first. The title
     * is not sent.
     */
    public void shareToQQ(Bitmap bitmapStr, String title) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (loading_share_fl != null) {
                    loading_share_fl.setVisibility(View.GONE);
                }
            }
        });
        qq.share(sp);
    }



    /**
     * Sends the title and bitmap together as one Weibo post.
     */
    public void shareToWeibo(Bitmap bitmapStr, String title) {
        SinaUtils.getInstance(_mActivity).sendImageText(title, bitmapStr);
    }
    //分享网页
    public void sharePhotoToWX(Context context,String bitmapStr, String title,int id,String model, boolean isCicle) {
        // Final so the Glide callback can write the loaded bitmap into this same params object.
        // That callback runs when Glide delivers the image, not at this line.
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        // A null or empty cover falls back to a fixed image URL, so the load always has a source.
        if(bitmapStr  == null || "".equals(bitmapStr)){
            bitmapStr = "https://www.shop.example/favicon.png";
        }
        Glide.with(context)
                .asBitmap()
                .load(bitmapStr)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            params.setImageData(resource);

                    }
                });
        // The model name "fast" maps to "flash" in the shared link path. All other names pass
        // through unchanged.
        if(model.equals("fast")){
            model = "flash";
        }
        // Link shape is rootUrl + model + "&id=" + id + "&user_id=" + USER_ID. For example, model
        // "topic" with id 42 gives rootUrl + "topic&id=42&user_id=" followed by the current user
        // id.
        String urlStr = WholeUtils.rootUrl +  model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        params.setTitle(title);
        params.setUrl(urlStr);
        // The anonymous listener can only capture effectively final locals. model is reassigned
        // above, so a final copy is captured instead.
        String finalModel = model;
        Log.i("LOG","bitmapStr="+bitmapStr+";urlStr="+urlStr);
        Platform plat ;
        // isCicle true posts to Moments, and false sends to a single WeChat chat.
        if(isCicle){
            plat= ShareSDK.getPlatform(WechatMoments.NAME);
        }else{
            plat= ShareSDK.getPlatform(Wechat.NAME);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG","share to wechat onComplete");
                // Only a completed share is reported back. An error or a cancel is just logged.
                shareCallBack(finalModel, id, "wechat");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG","share to wechat onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG","share to wechat onCancel");

            }
        });
        plat.share(params);
    }


    public void shareToQQ(String bitmapStr, String title,int id,String model) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Same empty-cover fallback as the WeChat web share.
        if(bitmapStr  == null || "".equals(bitmapStr)){
            bitmapStr = "https://www.shop.example/favicon.png";
        }
        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);
        String urlStr = WholeUtils.rootUrl +model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        sp.setTitleUrl(urlStr);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG","share to QQ onComplete");
                // model is never reassigned here, so the listener can capture it directly.
                shareCallBack(model, id, "qq");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG","share to QQ onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG","share to QQ onCancel");
            }
        });
        qq.share(sp);
    }



    /**
     * The URL built here has no rootUrl prefix, unlike the WeChat and QQ web shares.
     */
    public void shareToWeibo(Context context, String bitmapStr, String title,int id,String model) {
        String urlStr = model+"&id="+id+"&user_id="+ MainActivity.USER_ID;
        SinaUtils.getInstance(_mActivity).shareWebPageToWeibo(bitmapStr,urlStr,title);

    }
    ///shoot_style2
    private void showShootStyle2Pop() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;    //设置以某种透明度显示底层
        getActivity().getWindow().setAttributes(lp);

        // A 200 x 200 QR code is created each time the card is shown.
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.shop.example/downloads.html", 200, 200);
        shoot_code_iv.setImageBitmap(bitmap);
        shoot_style2_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_style2_popup.showAtLocation(_mActivity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }
    // 显示话题分享弹窗
    private void showShootKlinePop(String name, String shoot_img_path, Bitmap bmp_kline) {

        // Dims the page before showing. The card popup's own dismiss listener sets the alpha back
        // to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;    //设置以某种透明度显示底层
        getActivity().getWindow().setAttributes(lp);

        // The passed bitmap fills the card image. The name and shoot_img_path arguments are not
        // read.
        shoot_kline_img_iv.setImageBitmap(bmp_kline);

        Bitmap bitmap = ZXingUtils.createQRImage("https://www.shop.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);

        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

    }

}
