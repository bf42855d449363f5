/*
 * Holds the server's common reply envelope, whose code and msg NewsCallback reads to decide
 * success.
 */
package com.brinevex.luncha_android.superCache;

import java.io.Serializable;

/**
 * 服务器返回的统一格式：{"code":0,"msg":"...","data":...}，code 0 表示成功
 */
public class GankResponse<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
}
