package com.brinevex.luncha_android.superCache;

/**
 * 不加密的回答：与 NewsCallback 一样直接解析 JSON（只有 access token 的回答是 RSA 加密的，见 HttpsUtils）
 */
public abstract class NewsCallbackForNoEncry<T> extends NewsCallback<T> {
}
