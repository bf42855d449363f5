/*
 * Read-only result row with name, exchanger, symbol and pair strings, filled only reflectively or
 * by same-package code.
 */
package com.brinevex.luncha_android.ui.fragment.search.dataBean;

import java.io.Serializable;

public class SearchItemBean implements Serializable {

    String name;
    String exchanger;
    String symbol;
    String pair;

    public String getName() {
        return name;
    }

    public String getExchanger() {
        return exchanger;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPair() {
        return pair;
    }
}
