/*
 * Read-only pair of Cny and Usd objects; either is null when not filled.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class Price implements Serializable {

    private Cny cny;
    private Usd usd;

    public Cny getCny() {
        return cny;
    }

    public Usd getUsd() {
        return usd;
    }
}
