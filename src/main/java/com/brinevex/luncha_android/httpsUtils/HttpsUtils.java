/*
 * Keeps a process-wide access token in ACCESS_TOKEN. The token comes from preferences while it is
 * still valid, or else from a fetch through OkGo whose data is decrypted. The fetch is
 * asynchronous: getACCESS_TOKEN returns at once, and ACCESS_TOKEN keeps its old value until
 * onSuccess runs. The stored expiry is an absolute time in ms, checked against the clock on the
 * next call with useSaved.
 */
package com.brinevex.luncha_android.httpsUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.brinevex.luncha_android.WholeUtils.ConstantPool;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局 access token：服务器的回答 data 是 RSA 加密的 token JSON {"access_token":"...","expires_in":秒}，
 * 用 WholeUtils.decryptString 解密后保存到 ACCESS_TOKEN 和本地（内容与过期时间）
 */
public class HttpsUtils {

    /**
     * Empty until a saved or fetched token has been set.
     */
    public static String ACCESS_TOKEN = "";
    private static final String GET_ACCESS_TOKEN = "token/get_access_token";
    private static HttpsUtils httpsUtils;

    public static HttpsUtils getNewInstance() {
        if (httpsUtils == null)
            httpsUtils = new HttpsUtils();
        return httpsUtils;
    }

    /**
     * useSaved 为 true 时先用本地保存且未过期的 token，没有才向服务器获取
     */
    public void getACCESS_TOKEN(boolean useSaved, Activity activity) {
        final SharedPreferences sp = activity.getSharedPreferences(ConstantPool.ACCESS_TOKEN_CACHE_KEY_1, 0);
        String saved = sp.getString(ConstantPool.ACCESS_TOKEN_CONTENT_KEY, "");
        // A saved token is used only if it is non-empty and the current time is before its stored
        // expiry. A missing expiry reads as 0, so the token counts as expired.
        if (useSaved && !saved.equals("") && System.currentTimeMillis() < sp.getLong(ConstantPool.ACCESS_TOKEN_TIME_KEY, 0)) {
            ACCESS_TOKEN = saved;
            return;
        }
        // NO_CACHE keeps a cached token response from ever being reused.
        OkGo.<GankResponse<String>>get("https://api.app.example/" + GET_ACCESS_TOKEN)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new NewsCallbackForNoEncry<GankResponse<String>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<String>> response) {
                        try {
                            JSONObject token = new JSONObject(WholeUtils.decryptString(response.body().data));
                            ACCESS_TOKEN = token.getString("access_token");
                            // Example: expires_in 7200 received at time T is stored as T +
                            // 7,200,000 ms. A missing expires_in gives 0, so the token is already
                            // expired at the next useSaved check.
                            sp.edit().putString(ConstantPool.ACCESS_TOKEN_CONTENT_KEY, ACCESS_TOKEN)
                                    .putLong(ConstantPool.ACCESS_TOKEN_TIME_KEY, System.currentTimeMillis() + token.optLong("expires_in") * 1000)
                                    .apply();
                        } catch (JSONException e) {
                            // When the JSON cannot be read, ACCESS_TOKEN and the saved values stay
                            // unchanged.
                            Log.e("HttpsUtils", "access token not readable", e);
                        }
                    }
                });
    }
}
