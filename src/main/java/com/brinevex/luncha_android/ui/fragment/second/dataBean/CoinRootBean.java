/*
 * Pairs an int code with a CoinDetalRootBean payload. Unlike the beans it holds, it does not
 * implement Serializable.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

public class CoinRootBean {

    int code;
    CoinDetalRootBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CoinDetalRootBean getData() {
        return data;
    }

    public void setData(CoinDetalRootBean data) {
        this.data = data;
    }


}
