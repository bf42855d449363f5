/*
 * Static helpers for dp-to-px conversion, fonts, the app version, navigation bar height and colors
 * chosen by index. Fonts apply the one bundled font to TextViews, and the setters differ only in
 * the style flag they pass. That font is loaded lazily, once, into pingFang and shared by every
 * setter. The color helpers wrap any index onto a fixed list of resources.
 */
package com.brinevex.luncha_android.WholeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.brinevex.luncha_android.R;

/**
 * 尺寸、字体、版本号与标签配色工具
 */
public class DensityUtil {

    /**
     * Cached typeface, loaded on first use from the application context's assets.
     */
    private static Typeface pingFang;

    /**
     * Ten backgrounds, chosen by getTabBackGround using the index modulo 10.
     */
    private static final int[] TAB_BACKGROUNDS = {R.drawable.bg_number_one, R.drawable.bg_number_two,
            R.drawable.bg_number_three, R.drawable.bg_number_fourth, R.drawable.bg_number_five,
            R.drawable.bg_number_six, R.drawable.bg_number_seven, R.drawable.bg_number_eight,
            R.drawable.bg_number_nine, R.drawable.bg_number_ten};

    private static final int[] COIN_PER_COLORS = {R.color.color_per_1, R.color.color_per_2, R.color.color_per_3,
            R.color.color_per_4, R.color.color_per_5, R.color.color_per_6};

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel before truncating. Example: 10 dp at density 2.75
        // is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Typeface pingFang(Context context) {
        if (pingFang == null) {
            pingFang = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/PingFang_Regular.ttf");
        }
        return pingFang;
    }

    public static void setPingFangRegular(TextView textView, Context context) {
        textView.setTypeface(pingFang(context), Typeface.NORMAL);
    }

    // 只有一个字体文件，中粗与粗体都用它的加粗样式
    public static void setPingFangMedium(TextView textView, Context context) {
        textView.setTypeface(pingFang(context), Typeface.BOLD);
    }

    public static void setPingFangBold(TextView textView, Context context) {
        textView.setTypeface(pingFang(context), Typeface.BOLD);
    }

    // 等级数字字体，同样使用唯一的字体文件
    public static void setHelvetical(TextView textView, Activity activity) {
        textView.setTypeface(pingFang(activity), Typeface.NORMAL);
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package is not found, so callers can display the
            // result without a null check.
            return "";
        }
    }

    /**
     * 底部虚拟导航栏高度：屏幕真实高度减去可用高度，没有导航栏时为0
     */
    public static int getVirtualBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Example: a real height of 2340 px and a usable height of 2214 px give 126. max keeps the
        // result at 0 or above.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /**
     * 标签文字颜色，配合getTabBackGround的色块使用
     */
    @ColorRes
    public static int getTabColor(int index) {
        return R.color.white;
    }

    /**
     * 标签背景，index 0..10 循环取10种色块
     */
    @DrawableRes
    public static int getTabBackGround(int index) {
        // Math.abs makes negative indexes wrap too. Index 13 and index -3 both give the fourth
        // drawable.
        return TAB_BACKGROUNDS[Math.abs(index) % TAB_BACKGROUNDS.length];
    }

    /**
     * 币种占比饼图第index块的颜色
     */
    @ColorRes
    public static int getCoinPerColor(int index) {
        // The six colors repeat. Slice 6 reuses the first color and slice 7 the second.
        return COIN_PER_COLORS[Math.abs(index) % COIN_PER_COLORS.length];
    }
}
