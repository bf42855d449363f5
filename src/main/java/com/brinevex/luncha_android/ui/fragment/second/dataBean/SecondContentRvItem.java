/*
 * Holds one row for SecondContentRvAdapter as six Strings ready to show: buy_count, two price and
 * count pairs, and sell_count.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

/**
 * Not Serializable, unlike most other beans in this package.
 */
public class SecondContentRvItem {
    /**
     * Every field is text, so any number formatting must happen before a setter runs, because the
     * adapter passes each value straight to setText.
     */
    private String buy_count;
    private String price_one;
    private String count_one;
    private String price_two;
    private String count_two;
    private String sell_count;


    public String getPrice_one() {
        return price_one;
    }

    public void setPrice_one(String price_one) {
        this.price_one = price_one;
    }

    public String getBuy_count() {
        return buy_count;
    }

    public void setBuy_count(String buy_count) {
        this.buy_count = buy_count;
    }

    public String getCount_one() {
        return count_one;
    }

    public void setCount_one(String count_one) {
        this.count_one = count_one;
    }

    public String getPrice_two() {
        return price_two;
    }

    public void setPrice_two(String price_two) {
        this.price_two = price_two;
    }

    public String getCount_two() {
        return count_two;
    }

    public void setCount_two(String count_two) {
        this.count_two = count_two;
    }

    public String getSell_count() {
        return sell_count;
    }

    public void setSell_count(String sell_count) {
        this.sell_count = sell_count;
    }

}
