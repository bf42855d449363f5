package com.brinevex.luncha_android.kchartlib.chart.formatter;

import com.brinevex.luncha_android.kchartlib.utils.DateUtil;

import java.util.Date;

/**
 * Time labels of minute and hour candles, e.g. "06-02 16:00".
 */
public class DateFormatter {
    public String format(Date date) {
        return DateUtil.shortTimeFormat.format(date);
    }
}
