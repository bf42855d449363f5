/*
 * Read-only float thresholds high, low, rate_up and rate_down, each 0 by default and set only by
 * reflective filling.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class WarnBean implements Serializable {

    private float high;
    private float low;
    private float rate_up;
    private float rate_down;

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getRate_up() {
        return rate_up;
    }

    public float getRate_down() {
        return rate_down;
    }
}
