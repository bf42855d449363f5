/*
 * Holds a single url string, readable only through getUrl.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class PostContentImgBean implements Serializable {

    String url;

    public String getUrl() {
        return url;
    }
}
