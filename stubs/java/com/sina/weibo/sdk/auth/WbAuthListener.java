// Plain stand-in for the Weibo SDK's WbAuthListener (Weibo sign-in not rebuilt).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
