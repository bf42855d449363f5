/*
 * Parses each response with Gson into the type named by the anonymous subclass. A GankResponse
 * with a nonzero code becomes an error unless acceptsCode returns true, and its parsed body is
 * kept for onError.
 */
package com.brinevex.luncha_android.superCache;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把返回的 JSON 解析成匿名子类写明的类型（GankResponse<X>）。
 * code 不为 0 的回答走 onError，response.body() 仍是解析出的回答，可读 code 和 msg。
 */
public abstract class NewsCallback<T> extends AbsCallback<T> {
    private T errorBody;

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // Needs a direct subclass with a concrete type argument, as in new
        // NewsCallback<GankResponse<X>>() {}.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T body = new Gson().fromJson(response.body().string(), type);
        if (body == null) throw new IllegalStateException("empty body");
        if (!acceptsCode() && body instanceof GankResponse && ((GankResponse) body).code != 0) {
            errorBody = body;
            throw new IllegalStateException("code " + ((GankResponse) body).code + ": " + ((GankResponse) body).msg);
        }
        return body;
    }

    /** true: 任何 code 都交给 onSuccess，由调用者判断 */
    boolean acceptsCode() {
        return false;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // Puts the parsed error reply back, e.g. code 1 with its msg, so handlers can show that
        // msg.
        if (response.body() == null) response.setBody(errorBody);
    }
}
