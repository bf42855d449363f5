// Stand-in for OkGo's cache entry (com.lzy.okgo, not served by any registry): an answer kept by cache key, parsed anew on each
// replay so that no screen sees another's changes to it.
package com.lzy.okgo.cache;

import okhttp3.MediaType;

public final class CacheEntity {
    public final MediaType contentType;
    public final byte[] body;

    public CacheEntity(MediaType contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }
}
