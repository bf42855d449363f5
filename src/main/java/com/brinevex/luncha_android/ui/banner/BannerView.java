/*
 * Namespace for ViewFactory, which builds the view for one banner item at its position in the
 * container.
 */
package com.brinevex.luncha_android.ui.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播图条目的视图工厂接口（轮播控件本身见ThirdBanner.BannerLayout）
 */
public final class BannerView {

    private BannerView() {
    }

    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }
}
