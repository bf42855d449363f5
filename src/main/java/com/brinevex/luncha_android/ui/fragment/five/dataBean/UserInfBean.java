/*
 * Profile of a user. It holds an id, nickname, avatar, level and title, a float gold amount, and
 * integer counters for score, shares, reward, follows and fans. It also holds mobile, wechat and
 * qq strings, a list of Moderator entries, and two relationship flags. Nickname, avatar, level,
 * title and is_follow have setters, so a displayed profile can be edited or its follow state
 * flipped locally. The counters, contact strings and is_fans are read-only.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import com.brinevex.luncha_android.ui.fragment.first.dataBean.ForumBean;

import java.io.Serializable;
import java.util.List;

public class UserInfBean implements Serializable {

    int id;
    String nickname;
    String avatar;
    int level;
    String title;
    /**
     * gold is a float, so it keeps fractions, but large amounts lose precision in their low
     * digits.
     */
    float gold;
    int score;
    int shares_view;
    int reward;
    int follow_number;
    int fans_number;
    String mobile;
    String wechat;
    String qq;
    /**
     * Not initialized, so it is null unless the data supplied it. Callers should check it before
     * iterating.
     */
    List<Moderator> moderator;
    int is_follow;
    int is_fans;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getGold() {
        return gold;
    }

    public int getScore() {
        return score;
    }

    public int getShares_view() {
        return shares_view;
    }

    public int getReward() {
        return reward;
    }

    public int getFollow_number() {
        return follow_number;
    }

    public int getFans_number() {
        return fans_number;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWechat() {
        return wechat;
    }

    public String getQq() {
        return qq;
    }

    public List<Moderator> getModerator() {
        return moderator;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getIs_fans() {
        return is_fans;
    }

    /**
     * Each entry wraps a single ForumBean from the first-tab data package, read-only.
     */
    public static class Moderator implements Serializable {

        ForumBean forum;

        public ForumBean getForum() {
            return forum;
        }
    }
}
