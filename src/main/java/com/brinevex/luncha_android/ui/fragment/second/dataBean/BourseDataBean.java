/*
 * Holds one quote row for a coin pair: exchange name, coin symbol and names, a percent change kept
 * as a String, a numeric volume, a nested price and a currency. SecondTabRvAdapter reads
 * exchanger, coin_symbol, volume, percent and the CNY and USD values under price. Because the
 * class implements Serializable, Java serialization of an instance also needs the object behind
 * price to be serializable.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class BourseDataBean implements Serializable {

    private String pair;
    private String exchanger;
    private String coin_symbol;
    private String coin_name_cn;
    private String coin_name_en;
    /**
     * Stored as text, so readers must parse it, as SecondTabRvAdapter does with
     * Double.parseDouble.
     */
    private String percent;
    private double volume;
    /**
     * Holds the per-currency quotes that are reached through getPrice().getCny() and
     * getPrice().getUsd().
     */
    private Price price;
    private String currency;
    private String _sort;

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public String getExchanger() {
        return exchanger;
    }

    public void setExchanger(String exchanger) {
        this.exchanger = exchanger;
    }

    public String getCoin_symbol() {
        return coin_symbol;
    }

    public void setCoin_symbol(String coin_symbol) {
        this.coin_symbol = coin_symbol;
    }

    public String getCoin_name_cn() {
        return coin_name_cn;
    }

    public void setCoin_name_cn(String coin_name_cn) {
        this.coin_name_cn = coin_name_cn;
    }

    public String getCoin_name_en() {
        return coin_name_en;
    }

    public void setCoin_name_en(String coin_name_en) {
        this.coin_name_en = coin_name_en;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String get_sort() {
        return _sort;
    }

    public void set_sort(String _sort) {
        this._sort = _sort;

    }

}
