/*
 * Four double quote values, each 0 until its setter runs. Since the class is Serializable and has
 * only primitive fields, any instance can be written with Java serialization.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class Cny implements Serializable {

    /**
     * No range checks apply: the setters store any double unchanged, including negative values and
     * NaN.
     */
    private double last;
    private double quote_volume;
    private double increase;
    private double marketcap;

    public double getMarketcap() {
        return marketcap;
    }

    public void setMarketcap(double marketcap) {
        this.marketcap = marketcap;
    }

    public double getLast() {
        return last;
    }

    public void setLast(double last) {
        this.last = last;
    }

    public double getIncrease() {
        return increase;
    }

    public void setIncrease(double increase) {
        this.increase = increase;
    }

    public double getQuote_volume() {
        return quote_volume;
    }

    public void setQuote_volume(double quote_volume) {
        this.quote_volume = quote_volume;
    }
}
