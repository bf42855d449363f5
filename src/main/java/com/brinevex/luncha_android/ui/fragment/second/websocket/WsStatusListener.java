package com.brinevex.luncha_android.ui.fragment.second.websocket;

import okhttp3.Response;

import okio.ByteString;

/**
 * Callbacks of WsManager, all on the main thread. Override the ones needed.
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
