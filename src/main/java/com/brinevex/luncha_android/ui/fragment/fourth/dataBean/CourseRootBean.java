/*
 * A page of CourseBean items plus a last_page integer, both read-only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;
import java.util.List;

public class CourseRootBean implements Serializable {

    int last_page;
    List<CourseBean> data;

    public int getLast_page() {
        return last_page;
    }

    public List<CourseBean> getData() {
        return data;
    }
}
