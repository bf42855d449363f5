// Plain stand-in for the Weibo SDK's WbShareCallback (Weibo share not rebuilt).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
