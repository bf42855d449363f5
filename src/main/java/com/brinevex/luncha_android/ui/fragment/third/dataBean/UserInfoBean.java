/*
 * Holds a user's id, avatar, nickname, level, title, is_follow flag and reward. id, avatar,
 * nickname and is_follow have setters, so an object can be filled in or changed after creation;
 * level, title and reward are read-only. ListPostBean, PostDetailsReplyBean and
 * PostDetailsRootBean hold it, so it must stay Serializable for them to serialize.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    int id;
    String avatar;
    String nickname;
    int level;
    String title;
    int is_follow;
    int reward;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getReward() {
        return reward;
    }
}
