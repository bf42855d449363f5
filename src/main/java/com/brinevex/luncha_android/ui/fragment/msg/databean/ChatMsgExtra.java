/*
 * Extra data attached to a chat message: a type string, an integer sid and a Forword object. Each
 * has a getter and a setter, so the extra can be built or changed locally.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class ChatMsgExtra implements Serializable {

    private String type;
    private int sid;
    private Forword forword;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public Forword getForword() {
        return forword;
    }

    public void setForword(Forword forword) {
        this.forword = forword;
    }
}
