package com.brinevex.luncha_android.ui.fragment.first;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示时间
 */

public class Time {
    /**
     * Formats "yyyy-MM-dd HH:mm:ss" as elapsed time, counting a month as 30 days and a year as 12
     * months. For example, 90,000,000 ms is 25 hours, which gives "1天前", and 400 days gives "1年前".
     * A time in the future, or one that does not parse, returns the error text.
     */
    public static String CalculateTime(String time) {
        long nowTime = System.currentTimeMillis();
        String msg=null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date setTime=null;
        try {
            setTime = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return msg="输入的时间不对";
        }

        final long reset = setTime.getTime();

        //计算时间差
        final long dateDiff = nowTime - reset;

        if(dateDiff<0){
            return msg="输入的时间不对";
        }

        //秒
        final long dateTemp1 = dateDiff / 1000;

        //分
       final long dateTemp2 = dateTemp1 / 60;

        //时
        final long dateTemp3 = dateTemp2 / 60;

        //日
        final long dateTemp4 = dateTemp3 / 24;

        //月
        final long dateTemp5 = dateTemp4 / 30;

        //年
        final long dateTemp6 = dateTemp5 / 12;

        if(dateTemp6>0){
            msg = dateTemp6+"年前";
        }else if(dateTemp5>0){
            msg = dateTemp5+"个月前";
        }else if(dateTemp4>0){
            msg = dateTemp4+"天前";
        }else if(dateTemp3>0){
            msg = dateTemp3+"小时前";
        }else if(dateTemp2>0){
            msg = dateTemp2+"分钟前";
        }else if(dateTemp1>=0){
            msg = "刚刚";
        }

        return msg;
    }
}
