/*
 * Read-only page of notices plus the last page number; the list stays null until filled.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;
import java.util.List;

public class NoticeRootBean implements Serializable {

    private int last_page;
    private List<NoticeBean> data;

    public int getLast_page() {
        return last_page;
    }

    public List<NoticeBean> getData() {
        return data;
    }
}
