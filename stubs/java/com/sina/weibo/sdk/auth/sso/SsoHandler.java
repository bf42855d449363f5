// Plain stand-in for the Weibo SDK's SsoHandler (Weibo sign-in not rebuilt): the stand-in acts as the Weibo client and hands over the account it holds.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    /** The account the Weibo client would hand over (token and uid); none unless set (e.g. by a test). */
    public static volatile Oauth2AccessToken account;
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /** Hands over the held account, or cancels when none is held; on the main thread. */
    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken held = account;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (held == null) listener.cancel();
                else listener.onSuccess(held);
            }
        });
    }

    /** The stand-in answers authorize itself, so there is no activity result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
