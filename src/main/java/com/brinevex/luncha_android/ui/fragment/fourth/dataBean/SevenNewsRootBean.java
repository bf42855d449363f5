/*
 * A page of SevenNewsBean items plus a last_page integer, both read-only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;
import java.util.List;

public class SevenNewsRootBean implements Serializable {

    int last_page;
    List<SevenNewsBean> data;

    public int getLast_page() {
        return last_page;
    }

    public List<SevenNewsBean> getData() {
        return data;
    }
}
