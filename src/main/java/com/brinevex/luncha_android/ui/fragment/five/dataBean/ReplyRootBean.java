/*
 * A page of ReplyContent items plus a last_page integer, both read-only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class ReplyRootBean implements Serializable {

    int last_page;
    List<ReplyContent> data;

    public int getLast_page() {
        return last_page;
    }

    public List<ReplyContent> getData() {
        return data;
    }
}
