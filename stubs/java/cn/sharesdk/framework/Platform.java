// Plain stand-in for ShareSDK's Platform (share/sign-in service not rebuilt): the stand-in acts as the installed client app.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * No key and no server. A share completes and a sign-in hands over the account held in getDb()
 * (cancelled when it is empty). Results reach the listener on the main thread (waiting up to 2 s for one to be set).
 */
public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;
    private boolean authorized;

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The stand-in is the client app. */
    public boolean isClientValid() {
        return true;
    }

    public synchronized boolean isAuthValid() {
        return authorized && db.getUserId() != null;
    }

    public synchronized void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /** Only the client's own (SSO) sign-in exists here, whatever is set. */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        if (db.getUserId() == null) {
            report(ACTION_USER_INFOR, null);
        } else {
            synchronized (this) {
                authorized = true;
            }
            report(ACTION_USER_INFOR, db.toMap());
        }
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** Completes with res, else cancels; on the main thread, to the listener set by then. */
    private void report(final int action, final HashMap<String, Object> res) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int waits = 100;

            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    // as the client app answers later, a listener set on another thread meanwhile still gets it
                    if (waits-- > 0) handler.postDelayed(this, 20);
                    return;
                }
                if (res != null) {
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }
    }
}
