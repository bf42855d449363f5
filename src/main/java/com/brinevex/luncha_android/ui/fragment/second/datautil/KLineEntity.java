/*
 * Candle values are fixed by the constructor, while the public indicator fields are overwritten by
 * every calculate run and read 0 before the first one.
 */
package com.brinevex.luncha_android.ui.fragment.second.datautil;

/**
 * One candle: time in milliseconds, prices in USD, volume, and the indicator values that
 * DataRequest.calculate fills in for the chart.
 */
public class KLineEntity {

    /**
     * Raw time text kept as given, including any surrounding spaces that longDate drops.
     */
    private String datetime;
    private long longDate;
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float volume;

    public float MA5Price;
    public float MA10Price;
    public float MA20Price;
    public float MA5Volume;
    public float MA10Volume;
    /**
     * BOLL bands: mb equals MA20, and up and dn lie two standard deviations above and below it.
     */
    public float up;
    public float mb;
    public float dn;
    public float dif;
    public float dea;
    public float macd;
    public float k;
    public float d;
    public float j;
    public float rsi1;
    public float rsi2;
    public float rsi3;
    public float wr;
    public float obv;
    public float cci;
    public float roc;
    public float maroc;

    public KLineEntity(String datetime, float open, float high, float low, float close, float volume) {
        this.datetime = datetime;
        // The time must be a whole number after trimming, or Long.parseLong throws
        // NumberFormatException, which getALL catches.
        this.longDate = Long.parseLong(datetime.trim());
        this.openPrice = open;
        this.highPrice = high;
        this.lowPrice = low;
        this.closePrice = close;
        this.volume = volume;
    }

    public String getDatetime() {
        return datetime;
    }

    public long getLongDate() {
        return longDate;
    }

    public float getOpenPrice() {
        return openPrice;
    }

    public float getHighPrice() {
        return highPrice;
    }

    public float getLowPrice() {
        return lowPrice;
    }

    public float getClosePrice() {
        return closePrice;
    }

    public float getVolume() {
        return volume;
    }
}
