package com.brinevex.luncha_android.superCache;

/**
 * code 不为 0 的回答也交给 onSuccess（如检查更新的 10001），调用者自己判断 code
 */
public abstract class NewsCallbackOtherCode<T> extends NewsCallback<T> {

    @Override
    boolean acceptsCode() {
        return true;
    }
}
