/*
 * Read-only name and remark strings, with no setters, so only reflective filling sets them.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class BourseTypeBean implements Serializable {

    private String name;
    private String remark;

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }
}
