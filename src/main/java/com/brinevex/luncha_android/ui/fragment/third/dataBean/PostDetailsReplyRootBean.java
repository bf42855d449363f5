/*
 * One page of replies: the PostDetailsReplyBean list in data, plus the current_page and last_page
 * numbers, all read through getters.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class PostDetailsReplyRootBean implements Serializable {

    int current_page;
    int last_page;
    List<PostDetailsReplyBean> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<PostDetailsReplyBean> getData() {
        return data;
    }
}
