/*
 * A page of CoinDetail entries plus a last_page integer, read-only through getters. CoinDetail
 * resolves from this same package.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class TokenRootBean implements Serializable {

    int last_page;
    List<CoinDetail> data;

    public int getLast_page() {
        return last_page;
    }

    public List<CoinDetail> getData() {
        return data;
    }
}
