/*
 * Wraps a single PostDetailsReplyBean in data, with an int code and a msg string;
 * PostDetailsReplyRootBean is the form that holds a list.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class PostDetailsReplyBeanRoot implements Serializable {

    int code;
    String msg;
    PostDetailsReplyBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PostDetailsReplyBean getData() {
        return data;
    }
}
