/*
 * One short news item: id, content, a string update time, a reply count and an integer important
 * marker. Only reply has a setter, so its count can be changed in place.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;

public class SevenNewsBean implements Serializable {

    int id;
    String content;
    String update_time;
    int reply;
    int important;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getImportant() {
        return important;
    }
}
