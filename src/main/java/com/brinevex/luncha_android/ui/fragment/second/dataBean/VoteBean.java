/*
 * Read-only float rise and fall values, both 0 until filled, with no setters.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class VoteBean implements Serializable {

    private float rise;
    private float fall;

    public float getRise() {
        return rise;
    }

    public float getFall() {
        return fall;
    }
}
