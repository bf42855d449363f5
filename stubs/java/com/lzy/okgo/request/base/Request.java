// Stand-in for OkGo's base Request (com.lzy.okgo, not served by any registry): url, tag, params and cache policy of one call,
// and its run: cache as the CacheMode says, the HTTP on OkHttp's dispatcher, the callbacks on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, File> files = new LinkedHashMap<>();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /**
     * isReplace is ignored in this stub: a key holds one value and a later call replaces it,
     * whereas OkGo adds the value beside the earlier ones when isReplace is false.
     */
    public R params(String key, String value, boolean... isReplace) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, File file) {
        files.put(key, file);
        return (R) this;
    }

    /** The key set with cacheKey, else the url with its params. */
    public String getCacheKey() {
        if (cacheKey != null) return cacheKey;
        StringBuilder key = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            key.append(key.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
        }
        return key.toString();
    }

    public void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final String key = getCacheKey();
        callback.onStart(this);
        final okhttp3.Request request;
        try {
            request = generateRequest().tag(tag).build();
        } catch (RuntimeException e) {
            okGo.runOnMain(() -> {
                callback.onError(new Response<>(null, e, null));
                callback.onFinish();
            });
            return;
        }
        if ((cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST || cacheMode == CacheMode.IF_NONE_CACHE_REQUEST)
                && replayCache(callback, key, request) && cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
            okGo.runOnMain(callback::onFinish);
            return;
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) fail(callback, key, request, e, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                if (call.isCanceled()) {
                    raw.close();
                    return;
                }
                try {
                    // Any code outside 200 to 299 fails here, so the body of a 401 or 403 is never
                    // converted, whereas OkGo fails only on 404 and on codes from 500 up and
                    // converts the rest.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    final T body;
                    if (cacheMode == CacheMode.NO_CACHE) {
                        body = callback.convertResponse(raw);
                    } else {
                        CacheEntity entity = new CacheEntity(raw.body().contentType(), raw.body().bytes());
                        body = callback.convertResponse(fromCache(request, entity));
                        // The answer is kept only in this in-memory map and is gone when the
                        // process ends, whereas OkGo keeps its cache in a database across
                        // launches.
                        okGo.cache().put(key, entity);
                    }
                    okGo.delivering.add(call);
                    okGo.runOnMain(() -> {
                        okGo.delivering.remove(call);
                        if (call.isCanceled()) return;
                        callback.onSuccess(new Response<>(body, null, raw));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    raw.close();
                    fail(callback, key, request, t, raw);
                }
            }
        });
    }

    private void fail(AbsCallback<T> callback, String key, okhttp3.Request request, Throwable t, okhttp3.Response raw) {
        if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && replayCache(callback, key, request)) {
            OkGo.getInstance().runOnMain(callback::onFinish);
            return;
        }
        OkGo.getInstance().runOnMain(() -> {
            callback.onError(new Response<>(null, t, raw));
            callback.onFinish();
        });
    }

    /** Parses the cached answer and posts onCacheSuccess; false when there is none that parses. */
    private boolean replayCache(AbsCallback<T> callback, String key, okhttp3.Request request) {
        CacheEntity entity = OkGo.getInstance().cache().get(key);
        if (entity == null) return false;
        final T body;
        try {
            body = callback.convertResponse(fromCache(request, entity));
        } catch (Throwable t) {
            return false;
        }
        OkGo.getInstance().runOnMain(() -> callback.onCacheSuccess(new Response<>(body, null, null)));
        return true;
    }

    private static okhttp3.Response fromCache(okhttp3.Request request, CacheEntity entity) {
        return new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(entity.contentType, entity.body)).build();
    }
}
