/*
 * One read-only detail row: a float price, a remark and a create_time string.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class CoinDetail implements Serializable {

    float price;
    String remark;
    String create_time;

    public float getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreate_time() {
        return create_time;
    }
}
