/*
 * One chat message: sender uid, text, a string update time, a ChatMsgExtra, and the sender's
 * avatar inside SenderInfo. Every top-level field except sender_info has a setter, so a message
 * can be assembled locally. sender_info is private with no setter, so it stays null unless
 * reflection-based deserialization fills it.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class ChatMsgBean implements Serializable {

    private int uid;
    private String content;
    private String update_time;
    private ChatMsgExtra extra;
    private SenderInfo sender_info;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public ChatMsgExtra getExtra() {
        return extra;
    }

    public void setExtra(ChatMsgExtra extra) {
        this.extra = extra;
    }

    public SenderInfo getSender_info() {
        return sender_info;
    }

    public static class SenderInfo implements Serializable {

        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
