/*
 * One conversation row in the letter list: an unread count, the latest content, a string update
 * time, and sender and receiver UserInfo objects holding an id, avatar and nickname. Everything is
 * read-only. MsgFragment.getOther picks which side is the other party by comparing the sender's id
 * with the current user id.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class MsgBean implements Serializable {

    private int unread;
    private String content;
    private String update_time;
    private UserInfo sender_info;
    private UserInfo receiver_info;

    public int getUnread() {
        return unread;
    }

    public String getContent() {
        return content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public UserInfo getSender_info() {
        return sender_info;
    }

    public UserInfo getReceiver_info() {
        return receiver_info;
    }

    public static class UserInfo implements Serializable {

        private int id;
        private String avatar;
        private String nickname;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
