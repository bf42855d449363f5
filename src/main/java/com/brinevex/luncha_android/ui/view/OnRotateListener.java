package com.brinevex.luncha_android.ui.view;

/**
 * 旋转View时的监听接口
 */
interface OnRotateListener {
    /*
    * 实时监听两手指的位置，与和X轴的夹角大小
    * */
    void onRotate(float degrees, float firstTouchX, float firstTouchY);
}
