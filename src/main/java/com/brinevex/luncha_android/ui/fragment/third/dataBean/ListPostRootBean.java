/*
 * Wraps a list of ListPostBean posts in data, together with a last_page number; both are read-only
 * through getters.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class ListPostRootBean implements Serializable {

    int last_page;
    List<ListPostBean> data;

    public int getLast_page() {
        return last_page;
    }

    public List<ListPostBean> getData() {
        return data;
    }
}
