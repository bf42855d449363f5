package com.brinevex.luncha_android.kchartlib.utils;

import java.text.SimpleDateFormat;

/**
 * Date formats shared by the market charts. They are used on the main thread only.
 */
public class DateUtil {
    public static SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat shortDateFormat2 = new SimpleDateFormat("MM/dd");
}
