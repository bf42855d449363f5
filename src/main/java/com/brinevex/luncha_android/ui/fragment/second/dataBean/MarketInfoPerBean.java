/*
 * One named share with a float value y, read-only and filled only reflectively.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class MarketInfoPerBean implements Serializable {

    private String name;
    private float y;

    public String getName() {
        return name;
    }

    public float getY() {
        return y;
    }
}
