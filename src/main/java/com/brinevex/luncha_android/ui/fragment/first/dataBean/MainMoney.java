/*
 * Serializable holder for one coin's quote: trading pair, exchanger, symbol, display name, rank,
 * percent change and the last price in USD and CNY, each with a getter and setter.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

/**
 * 首页的币信息
 */
public class MainMoney implements Serializable {

    /**
     * pair : ETH_BTC
     * exchanger : okdex
     * symbol : ETH/BTC
     * ename : Ethereum (以太坊)
     * rank : 2
     * percent_change : -0.22
     * usd_last : 416.5
     * cny_last : 2622
     */

    private String pair;
    private String exchanger;
    /**
     * The sample writes the same pair two ways: pair with an underscore (ETH_BTC), symbol with a
     * slash (ETH/BTC).
     */
    private String symbol;
    private String ename;
    private int rank;
    /**
     * Signed, so a fall arrives negative, as -0.22 does in the sample; it is kept as a double
     * exactly as set.
     */
    private double percent_change;
    /**
     * Both last prices are doubles, unlike the String CNY price in BTC and ETH.
     */
    private double usd_last;
    private double cny_last;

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

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getPercent_change() {
        return percent_change;
    }

    public void setPercent_change(double percent_change) {
        this.percent_change = percent_change;
    }

    public double getUsd_last() {
        return usd_last;
    }

    public void setUsd_last(double usd_last) {
        this.usd_last = usd_last;
    }

    public double getCny_last() {
        return cny_last;
    }

    public void setCny_last(double cny_last) {
        this.cny_last = cny_last;
    }
}
