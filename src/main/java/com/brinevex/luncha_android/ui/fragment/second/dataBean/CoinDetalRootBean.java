/*
 * Groups one CoinInf with a list of BourseDataBean quote rows. Both are null until their setters
 * run, and the list is stored as given, not copied.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;
import java.util.List;

public class CoinDetalRootBean implements Serializable {

    private CoinInf coinInfo;
    private List<BourseDataBean> list;

    public CoinInf getCoinInfo() {
        return coinInfo;
    }

    public void setCoinInfo(CoinInf coinInfo) {
        this.coinInfo = coinInfo;
    }

    public List<BourseDataBean> getList() {
        return list;
    }

    public void setList(List<BourseDataBean> list) {
        this.list = list;
    }

}
