/*
 * Read-only user profile with nickname, avatar string, integer level and title; having no setters,
 * it is filled only reflectively.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class PostUserInfo implements Serializable {

    private String nickname;
    private String avatar;
    private int level;
    private String title;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }
}
