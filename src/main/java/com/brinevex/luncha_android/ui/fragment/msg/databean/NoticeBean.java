/*
 * Read-only holder of one notice's type, user id, content, update time and Extra object; with no
 * setters or constructor, its private fields are filled only reflectively.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class NoticeBean implements Serializable {

    private int type;
    private int uid;
    private String content;
    private String update_time;
    private Extra extra;

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public Extra getExtra() {
        return extra;
    }
}
