/*
 * Carries a numeric code and a message string, read-only through two getters.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class GiveLeafRootBean implements Serializable {

    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
