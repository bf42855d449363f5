/*
 * Read-only market profile: name, logo and profile strings, an integer sort key and a list of
 * MarketInfoPerBean shares, each null or 0 until filled.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;
import java.util.List;

public class MarketInfoBean implements Serializable {

    private String name;
    private String logo;
    private String profile;
    private int sort;
    private List<MarketInfoPerBean> coin_percent;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getProfile() {
        return profile;
    }

    public int getSort() {
        return sort;
    }

    public List<MarketInfoPerBean> getCoin_percent() {
        return coin_percent;
    }
}
