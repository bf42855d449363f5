/*
 * Wraps a SendPostResultBean in data, with an int code and a msg string, the same shape as
 * PostDetailsReplyBeanRoot.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class SendPostResultRootBean implements Serializable {

    int code;
    String msg;
    SendPostResultBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public SendPostResultBean getData() {
        return data;
    }
}
