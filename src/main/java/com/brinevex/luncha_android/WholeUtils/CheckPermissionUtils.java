/*
 * Checks the camera and storage permissions against the given activity. It reports the ones not
 * yet granted so the caller can request them.
 */
package com.brinevex.luncha_android.WholeUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码与保存二维码所需的运行时权限
 */
public class CheckPermissionUtils {

    /**
     * The order here is the order of the returned array.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 返回尚未授予的权限，全部已授予时返回空数组
     */
    public static String[] checkPermission(Activity activity) {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty array means all three are granted, so callers can test for length 0.
        return denied.toArray(new String[0]);
    }
}
