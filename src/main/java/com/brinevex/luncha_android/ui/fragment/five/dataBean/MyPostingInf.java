/*
 * A page of MyPosting items plus a last_page integer, both read-only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class MyPostingInf implements Serializable {

    int last_page;
    List<MyPosting> data;

    public int getLast_page() {
        return last_page;
    }

    public List<MyPosting> getData() {
        return data;
    }
}
