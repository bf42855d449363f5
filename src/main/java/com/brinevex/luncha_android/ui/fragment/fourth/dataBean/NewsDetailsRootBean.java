/*
 * Wrapper whose only field is the NewsDetailsBean payload, read through getData.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;

public class NewsDetailsRootBean implements Serializable {

    NewsDetailsBean data;

    public NewsDetailsBean getData() {
        return data;
    }
}
