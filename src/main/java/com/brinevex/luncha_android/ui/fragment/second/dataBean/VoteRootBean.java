/*
 * Pairs an int code, a VoteBean payload and a msg string. It has getters only, so its
 * package-private fields are filled from the same package or by reflection.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

public class VoteRootBean {
    int code;
    VoteBean data;
    String msg;

    public int getCode() {
        return code;
    }

    public VoteBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }


}
