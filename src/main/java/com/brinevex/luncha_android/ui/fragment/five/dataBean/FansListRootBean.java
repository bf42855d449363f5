/*
 * Holds the data list of FansListBean rows; it is null when absent.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class FansListRootBean implements Serializable {

    List<FansListBean> data;

    public List<FansListBean> getData() {
        return data;
    }
}
