/*
 * Response wrapper pairing an integer code with a list of NewsDetailsComBean comments. It has no
 * last_page field.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;
import java.util.List;

public class NewsMoreReplyRootBean implements Serializable {

    int code;
    List<NewsDetailsComBean> data;

    public int getCode() {
        return code;
    }

    public List<NewsDetailsComBean> getData() {
        return data;
    }
}
