/*
 * Classifies the active network from ConnectivityManager into the three values listed below.
 */
package com.brinevex.luncha_android.httpsUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态：1 wifi，0 移动数据，-1 没有网络
 */
public class NetUtil {

    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return -1;
        // Any connected type other than mobile reports 1. That includes Wi-Fi and other types such
        // as Ethernet.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }
}
