/*
 * Callback that HtmlText calls when an image or a link is tapped. An image tap passes all image
 * URLs and the tapped index, and a link tap passes the link's URL.
 */
package com.brinevex.luncha_android.WholeUtils.htmltext;

import android.content.Context;

import java.util.List;

/**
 * HtmlText中图片与链接的点击回调
 */
public interface OnTagClickListener {

    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
