/*
 * Describes one coin: id, symbol, Chinese and English names, icon, profile text, url, quantities,
 * rates, a time value, sort order and an is_nav flag. Most values are Strings, including
 * quantities and percentages, while id, sort and is_nav are ints that default to 0. Each of the
 * fifteen fields has a plain getter and setter with no conversion or validation.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class CoinInf implements Serializable {

    /**
     * This is a single String here, while IntroduceBean keeps url as a List of String arrays.
     */
    private String url;
    private int sort;
    /**
     * Quantities are kept as text here, unlike IntroduceBean, which holds tradable_quantity and
     * total_quantity as long, so any arithmetic on them needs parsing first.
     */
    private String tradable_quantity;
    private String total_quantity;
    private String coin_name_cn;
    private int id;
    /**
     * turnover_rate, global_percent and flow_rate are Strings as well, so a numeric comparison on
     * them must parse the text and handle null.
     */
    private String turnover_rate;
    private String coin_icon;
    /**
     * An int flag that is 0 when unset; this class only stores it and gives it no further meaning.
     */
    private int is_nav;
    private String global_percent;
    private String profile;
    /**
     * A time value kept as raw text, with no parsing or format check.
     */
    private String ttm_time;
    private String flow_rate;
    private String coin_symbol;
    private String coin_name_en;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoin_symbol() {
        return coin_symbol;
    }

    public void setCoin_symbol(String coin_symbol) {
        this.coin_symbol = coin_symbol;
    }

    public String getCoin_name_en() {
        return coin_name_en;
    }

    public void setCoin_name_en(String coin_name_en) {
        this.coin_name_en = coin_name_en;
    }

    public String getCoin_name_cn() {
        return coin_name_cn;
    }

    public void setCoin_name_cn(String coin_name_cn) {
        this.coin_name_cn = coin_name_cn;
    }

    public String getCoin_icon() {
        return coin_icon;
    }

    public void setCoin_icon(String coin_icon) {
        this.coin_icon = coin_icon;
    }

    public int getIs_nav() {
        return is_nav;
    }

    public void setIs_nav(int is_nav) {
        this.is_nav = is_nav;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getTtm_time() {
        return ttm_time;
    }

    public void setTtm_time(String ttm_time) {
        this.ttm_time = ttm_time;
    }

    public String getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(String total_quantity) {
        this.total_quantity = total_quantity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTradable_quantity() {
        return tradable_quantity;
    }

    public void setTradable_quantity(String tradable_quantity) {
        this.tradable_quantity = tradable_quantity;
    }

    public String getGlobal_percent() {
        return global_percent;
    }

    public void setGlobal_percent(String global_percent) {
        this.global_percent = global_percent;
    }

    public String getFlow_rate() {
        return flow_rate;
    }

    public void setFlow_rate(String flow_rate) {
        this.flow_rate = flow_rate;
    }

    public String getTurnover_rate() {
        return turnover_rate;
    }

    public void setTurnover_rate(String turnover_rate) {
        this.turnover_rate = turnover_rate;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
