/*
 * A serializable page of DynamicData items plus last_page, shaped like DataRoot.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;
import java.util.List;

public class DynamicRootBean implements Serializable {

    int last_page;
    List<DynamicData> data;

    public int getLast_page() {
        return last_page;
    }

    public List<DynamicData> getData() {
        return data;
    }
}
