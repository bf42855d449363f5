/*
 * Shows a toast after canceling the one shown before, so rapid calls replace each other instead of
 * queuing.
 */
package com.brinevex.luncha_android.WholeUtils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    /**
     * 复用同一个Toast，连续提示时只显示最新的一条
     */
    public static void showToast(Context context, int duration, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // Uses the application context, so the static toast does not hold on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
