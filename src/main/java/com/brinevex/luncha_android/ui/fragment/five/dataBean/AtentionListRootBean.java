/*
 * Holds the data list of AtentionListBean entries, each wrapping one followed user's FollowerInf.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class AtentionListRootBean implements Serializable {

    List<AtentionListBean> data;

    public List<AtentionListBean> getData() {
        return data;
    }
}
