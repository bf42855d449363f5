// Stand-in for CacheWebView's WebViewCache: the cache strategies.
package ren.yale.android.cachewebviewlib;

public class WebViewCache {
    public enum CacheStrategy {
        /** Use a cached copy whenever one exists, whatever its age; else load from the network. */
        FORCE
    }
}
