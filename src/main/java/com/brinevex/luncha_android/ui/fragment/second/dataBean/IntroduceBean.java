/*
 * Carries a coin introduction: symbol, names, icon, profile, market value, quantities, rates, a
 * time string, sort order and a list of url entries. Numbers are typed here, with quantities and
 * market value as long and percentages as float, unlike the String fields of CoinInf. The fields
 * are package-private, so same-package code can set them without going through the setters.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;
import java.util.List;

public class IntroduceBean implements Serializable {

String symbol;
String name_cn;
String name_en;
String icon;
long market_value;
String profile;

long tradable_quantity;
long total_quantity;

/**
 * float keeps only about seven significant digits, so a value like 12.345678 is stored
 * approximately.
 */
float global_percent;

String ttm_time;
float turnover_rate;

int sort;

/**
 * Each element is a String array, and the class fixes neither its length nor its layout.
 */
List<String[]> url;

public long getMarket_value() {
return market_value;
}

public void setMarket_value(long market_value) {
this.market_value = market_value;
}

public float getGlobal_percent() {
return global_percent;
}

public void setGlobal_percent(float global_percent) {
this.global_percent = global_percent;
}

public float getTurnover_rate() {
return turnover_rate;
}

public void setTurnover_rate(float turnover_rate) {
this.turnover_rate = turnover_rate;
}

public int getSort() {
return sort;
}

public void setSort(int sort) {
this.sort = sort;
}

public String getTtm_time() {
return ttm_time;
}

public void setTtm_time(String ttm_time) {
this.ttm_time = ttm_time;
}

public String getSymbol() {
return symbol;
}

public void setSymbol(String symbol) {
this.symbol = symbol;
}

public String getName_cn() {
return name_cn;
}

public void setName_cn(String name_cn) {
this.name_cn = name_cn;
}

public String getName_en() {
return name_en;
}

public void setName_en(String name_en) {
this.name_en = name_en;
}

public String getIcon() {
return icon;
}

public void setIcon(String icon) {
this.icon = icon;
}

public List<String[]> getUrl() {
return url;
}

public void setUrl(List<String[]> url) {
this.url = url;
}

public String getProfile() {
return profile;
}

public void setProfile(String profile) {
this.profile = profile;
}

public long getTotal_quantity() {
return total_quantity;
}

public void setTotal_quantity(long total_quantity) {
this.total_quantity = total_quantity;
}

public long getTradable_quantity() {
return tradable_quantity;
}

public void setTradable_quantity(long tradable_quantity) {
this.tradable_quantity = tradable_quantity;
}

}
