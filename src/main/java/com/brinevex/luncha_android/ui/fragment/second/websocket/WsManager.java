/*
 * Connection state lives in mCurrentStatus under the object's lock. connect opens a socket only
 * when not already connecting or connected, and gives each socket its own SocketListener. onOpen,
 * message delivery and tryReconnect compare their socket with mWebSocket, so events from a
 * replaced socket are dropped. onClosed and onFailure go through tryReconnect, which posts
 * reconnectRunnable; stopConnect cancels that and closes with code 1000.
 */
package com.brinevex.luncha_android.ui.fragment.second.websocket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brinevex.luncha_android.MyApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * One OkHttp websocket to wsUrl (pointed at this machine by MyApplication.toServer). The listener
 * is called on the main thread. With needReconnect it reconnects after a failure or a close it did
 * not ask for, waiting 1, 2, 4 … up to 30 seconds, until stopConnect.
 */
public class WsManager implements IWsManager {
    private static final String TAG = "WsManager";
    /**
     * RECONNECT marks a pending delayed retry, which connect allows because it refuses only
     * CONNECTING and CONNECTED.
     */
    private static final int DISCONNECTED = -1;
    private static final int CONNECTING = 0;
    private static final int CONNECTED = 1;
    private static final int RECONNECT = 2;
    private static final long RECONNECT_MAX_MILLIS = 30000;

    private final String wsUrl;
    private final OkHttpClient mOkHttpClient;
    private final boolean isNeedReconnect;
    private final Handler mainHandler;
    private WebSocket mWebSocket;
    private WsStatusListener wsStatusListener;
    private int mCurrentStatus = DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect; while set, connect, tryReconnect, onOpen and
     * message delivery all do nothing.
     */
    private boolean isManualClose;
    /**
     * Attempts since the last successful open; onOpen resets it to 0.
     */
    private int reconnectCount;

    /**
     * One shared Runnable, so stopConnect can cancel a pending retry with removeCallbacks.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        mOkHttpClient = builder.mOkHttpClient;
        isNeedReconnect = builder.needReconnect;
        // The builder's context must be non-null; only its main looper is used.
        mainHandler = new Handler(builder.mContext.getMainLooper());
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    @Override
    public synchronized void startConnect() {
        isManualClose = false;
        connect();
    }

    private synchronized void connect() {
        // Prevents a second socket, e.g. when a pending retry fires after startConnect has already
        // opened one.
        if (isManualClose || mCurrentStatus == CONNECTED || mCurrentStatus == CONNECTING) {
            return;
        }
        setCurrentStatus(CONNECTING);
        // toServer is applied on every attempt, so a retry uses its current result.
        Request request = new Request.Builder().url(MyApplication.toServer(wsUrl)).build();
        // Replacing mWebSocket makes callbacks from any earlier socket stale.
        mWebSocket = mOkHttpClient.newWebSocket(request, new SocketListener());
    }

    @Override
    public synchronized void stopConnect() {
        isManualClose = true;
        mainHandler.removeCallbacks(reconnectRunnable);
        if (mWebSocket != null) {
            // 1000 is the normal-closure code; the reference is kept, and isManualClose makes its
            // later callbacks schedule nothing.
            mWebSocket.close(1000, "normal close");
        }
        setCurrentStatus(DISCONNECTED);
    }

    private synchronized void tryReconnect(WebSocket webSocket) {
        // A close or failure of a socket that connect has since replaced changes nothing.
        if (webSocket != mWebSocket) {
            return;
        }
        setCurrentStatus(DISCONNECTED);
        if (!isNeedReconnect || isManualClose) {
            return;
        }
        setCurrentStatus(RECONNECT);
        // Counts 0 to 4 give 1, 2, 4, 8 and 16 s; from count 5 the shift stays at 5, and 32 s is
        // capped to 30 s.
        long delay = Math.min(RECONNECT_MAX_MILLIS, 1000L << Math.min(reconnectCount, 5));
        reconnectCount++;
        Log.i(TAG, ">>>reconnect in " + delay + "ms");
        mainHandler.postDelayed(reconnectRunnable, delay);
    }

    @Override
    public synchronized boolean isWsConnected() {
        return mCurrentStatus == CONNECTED;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    @Override
    public boolean sendMessage(String msg) {
        // Reads the field once, so the null check and send use the same socket even if connect
        // replaces it meanwhile.
        WebSocket webSocket = mWebSocket;
        // Returns false instead of queuing while not connected; OkHttp's send also returns false
        // if the socket is closing or its queue is full.
        return isWsConnected() && webSocket != null && webSocket.send(msg);
    }

    @Override
    public boolean sendMessage(ByteString byteString) {
        WebSocket webSocket = mWebSocket;
        return isWsConnected() && webSocket != null && webSocket.send(byteString);
    }

    @Override
    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            synchronized (WsManager.this) {
                // A late open from a replaced socket, or one after stopConnect, neither sets
                // CONNECTED nor is reported.
                if (webSocket != mWebSocket || isManualClose) {
                    return;
                }
                setCurrentStatus(CONNECTED);
                reconnectCount = 0;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since connect may replace the socket
                    // before the post runs.
                    if (wsStatusListener != null && webSocket == mWebSocket) {
                        wsStatusListener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null && webSocket == mWebSocket && !isManualClose) {
                        wsStatusListener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null && webSocket == mWebSocket && !isManualClose) {
                        wsStatusListener.onMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            // Answers the peer's close so OkHttp can finish with onClosed.
            webSocket.close(1000, null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            // State and any retry are settled before the listener hears of the close.
            tryReconnect(webSocket);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosed(code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            tryReconnect(webSocket);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onFailure(t, response);
                    }
                }
            });
        }
    }

    public static final class Builder {
        private final Context mContext;
        private String wsUrl;
        /**
         * Reconnecting is on unless the caller turns it off.
         */
        private boolean needReconnect = true;
        /**
         * connect calls newWebSocket on this client, so it has to be set before startConnect.
         */
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder wsUrl(String val) {
            wsUrl = val;
            return this;
        }

        public Builder client(OkHttpClient val) {
            mOkHttpClient = val;
            return this;
        }

        public Builder needReconnect(boolean val) {
            needReconnect = val;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
