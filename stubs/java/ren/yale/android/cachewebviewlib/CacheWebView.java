// Stand-in for CacheWebView: a WebView whose cache strategy maps to the WebView's own cache mode.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Both settings go straight to the WebView's own WebSettings; FORCE becomes
 * LOAD_CACHE_ELSE_NETWORK.
 */
public class CacheWebView extends WebView {

    public CacheWebView(Context context) {
        super(context);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheStrategy(WebViewCache.CacheStrategy strategy) {
        if (strategy == WebViewCache.CacheStrategy.FORCE) {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public void setBlockNetworkImage(boolean block) {
        getSettings().setBlockNetworkImage(block);
    }
}
