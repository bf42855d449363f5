/*
 * Wrapper whose only field is the list of NewsTabBean tabs, with no paging data.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;
import java.util.List;

public class NewsTabRootBean implements Serializable {

    List<NewsTabBean> data;

    public List<NewsTabBean> getData() {
        return data;
    }
}
