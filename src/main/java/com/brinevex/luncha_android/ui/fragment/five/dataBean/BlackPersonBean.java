/*
 * Serializable entry with its own id and the reported user's profile in a nested BlackUserInfo.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class BlackPersonBean implements Serializable {

    /**
     * Entry id, separate from the reported user's id in BlackUserInfo.
     */
    int id;
    BlackUserInfo reported_user_info;

    public int getId() {
        return id;
    }

    public BlackUserInfo getReported_user_info() {
        return reported_user_info;
    }

    /**
     * Has the same fields as FollowerInf but is declared as its own nested type.
     */
    public static class BlackUserInfo implements Serializable {

        int id;
        String avatar;
        String nickname;
        int level;
        String title;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }
    }
}
