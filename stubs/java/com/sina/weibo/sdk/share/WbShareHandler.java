// Plain stand-in for the Weibo SDK's WbShareHandler (Weibo share not rebuilt): the stand-in acts as the Weibo client, and a share completes.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** The result of a share comes back to the activity as a new intent, which doResultIntent reads. */
public class WbShareHandler {
    public static final String RESP_CODE = "_weibo_resp_errcode";
    public static final int RESP_OK = 0;
    public static final int RESP_CANCEL = 1;
    public static final int RESP_FAIL = 2;
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** image may be null. */
    public void shareMessage(String text, Bitmap image) {
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(RESP_CODE, RESP_OK));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESP_CODE)) {
            return;
        }
        switch (intent.getIntExtra(RESP_CODE, RESP_FAIL)) {
            case RESP_OK:
                callback.onWbShareSuccess();
                break;
            case RESP_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
