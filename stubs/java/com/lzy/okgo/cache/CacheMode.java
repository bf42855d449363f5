// Stand-in for OkGo's CacheMode (com.lzy.okgo, not served by any registry): the cache policies the app picks per request.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    FIRST_CACHE_THEN_REQUEST,
    IF_NONE_CACHE_REQUEST,
    REQUEST_FAILED_READ_CACHE
}
