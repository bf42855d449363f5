/*
 * Declares the contract a WebSocket manager fulfils: start and stop a connection, read or set an
 * integer connection status, send text or binary messages reporting success as a boolean, and
 * expose the underlying OkHttp WebSocket.
 */
package com.brinevex.luncha_android.ui.fragment.second.websocket;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * <p>描述：WebSocketManager接口</p>
 */
interface IWsManager {
    /**
     * 开始连接
     */
    void startConnect();

    /**
     * 停止连接
     */
    void stopConnect();

    /**
     * 是否已连接
     */
    boolean isWsConnected();

    /**
     * 获取连接状态
     */
    int getCurrentStatus();

    /**
     * 设置连接状态
     */

    void setCurrentStatus(int currentStatus);

    /**
     * 发送消息
     */
    boolean sendMessage(String msg);

    /**
     * 发送消息
     */

    boolean sendMessage(ByteString byteString);


    WebSocket getWebSocket();
}
