/*
 * A serializable page of Data items plus last_page. It has the same shape as the generic
 * PageRootBean but is fixed to Data.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;
import java.util.List;

public class DataRoot implements Serializable {

    int last_page;
    List<Data> data;

    public int getLast_page() {
        return last_page;
    }

    public List<Data> getData() {
        return data;
    }
}
