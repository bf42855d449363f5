/*
 * Mutable holder of one symbol string, null until setSymbol runs or it is filled reflectively.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class CoinType implements Serializable {

    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
