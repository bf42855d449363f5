// Plain stand-in for the Weibo SDK's Oauth2AccessToken (Weibo sign-in not rebuilt): a token, its user and its expiry.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final String refreshToken;
    private final long expiresTime;

    public Oauth2AccessToken(String token, String uid, String refreshToken, long expiresTime) {
        this.token = token;
        this.uid = uid;
        this.refreshToken = refreshToken;
        this.expiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
