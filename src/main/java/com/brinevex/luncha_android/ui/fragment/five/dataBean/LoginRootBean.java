/*
 * Wraps a login response: an integer code, a message string and the nested LoginBean payload, all
 * read-only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class LoginRootBean implements Serializable {

    int code;
    String msg;
    LoginBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginBean getData() {
        return data;
    }
}
