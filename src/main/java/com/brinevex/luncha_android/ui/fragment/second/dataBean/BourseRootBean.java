/*
 * Read-only wrapper around a list of BourseDataBean; the list stays null until filled.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;
import java.util.List;

public class BourseRootBean implements Serializable {

    private List<BourseDataBean> data;

    public List<BourseDataBean> getData() {
        return data;
    }
}
