/*
 * Read-only public profile with id, avatar, nickname, level and title, used as follower_info by
 * AtentionListBean and FansListBean.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class FollowerInf implements Serializable {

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
