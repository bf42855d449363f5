package com.brinevex.luncha_android.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Weibo sign-in and share for one activity. Share results come back to that activity as a new
 * intent (doResultIntent); sign-in results as an activity result (authorizeCallBack).
 */
public class SinaUtils {
    private static SinaUtils instance;
    private final Activity activity;
    private final SsoHandler ssoHandler;
    private final WbShareHandler shareHandler;

    private SinaUtils(Activity activity) {
        this.activity = activity;
        ssoHandler = new SsoHandler(activity);
        shareHandler = new WbShareHandler(activity);
    }

    public static SinaUtils getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new SinaUtils(activity);
        }
        return instance;
    }

    public void authorize(WbAuthListener listener) {
        ssoHandler.authorize(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        shareHandler.doResultIntent(intent, callback);
    }

    /** Shares the title and link as a post; the cover image is not sent. */
    public void shareWebPageToWeibo(String imageUrl, String url, String title) {
        shareHandler.shareMessage(title + " " + url, null);
    }

    public void sendImageText(String title, Bitmap bitmap) {
        shareHandler.shareMessage(title, bitmap);
    }
}
