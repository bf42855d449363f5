/*
 * Contract that HtmlText uses to fetch <img> bitmaps asynchronously. It also supplies the
 * placeholder, the error image and the sizing rules.
 */
package com.brinevex.luncha_android.WholeUtils.htmltext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * HtmlText用来加载<img>图片的加载器
 */
public interface HtmlImageLoader {

    /**
     * HtmlText resizes the image and resets the TextView's text after either method. It must
     * therefore be called on the main thread.
     */
    interface Callback {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }

    /**
     * Called once for each <img> while the HTML is parsed. The placeholder stays in place until
     * the callback arrives.
     */
    void loadImage(String url, Callback callback);

    /**
     * 加载中显示的图片
     */
    Drawable getDefaultDrawable();

    Drawable getErrorDrawable();

    /**
     * 图片最大显示宽度（px）
     */
    int getMaxWidth();

    /**
     * true时图片缩放到最大宽度，否则只缩小超宽的图片
     */
    boolean fitWidth();
}
