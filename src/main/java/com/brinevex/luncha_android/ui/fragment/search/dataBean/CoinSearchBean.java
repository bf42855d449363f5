/*
 * Mutable holder for a coin search: a free-text query plus exchanger, symbol and pair strings,
 * each set on its own; package-private fields also let same-package code read them directly.
 */
package com.brinevex.luncha_android.ui.fragment.search.dataBean;

import java.io.Serializable;

public class CoinSearchBean implements Serializable {

    /**
     * All four fields stay null until a setter runs, so readers must allow for null.
     */
    String normalSearchContent;
    String exchanger;
    String symbol;
    String pair;

    public String getNormalSearchContent() {
        return normalSearchContent;
    }

    public void setNormalSearchContent(String normalSearchContent) {
        this.normalSearchContent = normalSearchContent;
    }

    public String getExchanger() {
        return exchanger;
    }

    public void setExchanger(String exchanger) {
        this.exchanger = exchanger;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }
}
