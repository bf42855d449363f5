/*
 * Holds one post of a list: ids, title, description, update time, keywords, picture list, counters
 * and flags, plus the author as a UserInfoBean. The fields are package-private and read through
 * getters. Only praise, is_praised and reply also have setters, so they are the values that can
 * change on an existing object. The class implements Serializable, which covers the whole object
 * only because UserInfoBean implements it too.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class ListPostBean implements Serializable {

    int id;
    int uid;
    int forum_id;
    String title;
    String description;
    String update_time;
    List<String> keywords;
    List<String> picture_lists;
    int praise;
    /**
     * This is an int flag, not a boolean; its setter is is_praised(int) and its getter is
     * getis_praised().
     */
    int is_praised;
    int reply;
    int picked;
    int pictured;
    UserInfoBean user_info;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getForum_id() {
        return forum_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getPicture_lists() {
        return picture_lists;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getis_praised() {
        return is_praised;
    }

    public void is_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getPicked() {
        return picked;
    }

    public int getPictured() {
        return pictured;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }
}
