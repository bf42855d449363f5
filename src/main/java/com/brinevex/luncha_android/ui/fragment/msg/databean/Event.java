/*
 * A read-only record of a sid, title and type. The sid is a String here, unlike the int sid in the
 * other beans.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class Event implements Serializable {

    private String sid;
    private String title;
    private String type;

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
