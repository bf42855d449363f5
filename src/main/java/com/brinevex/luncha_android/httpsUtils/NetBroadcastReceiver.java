/*
 * Forwards connectivity-change broadcasts to a single listener, as the integer state from NetUtil.
 */
package com.brinevex.luncha_android.httpsUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化广播：把 NetUtil 给出的状态告诉监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetEvent netEvent;

    public void setEventListener(NetEvent netEvent) {
        this.netEvent = netEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so is any broadcast that arrives before a listener is
        // set.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && netEvent != null) {
            netEvent.onNetChange(NetUtil.getNetWorkState(context));
        }
    }

    public interface NetEvent {
        void onNetChange(int netMobile);
    }
}
