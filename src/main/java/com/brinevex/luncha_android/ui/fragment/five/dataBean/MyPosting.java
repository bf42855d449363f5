/*
 * Describes one entry in a post list: identity, title, description, cover, a string update time,
 * integer flags and counters, keyword and picture string lists, and the author as a UserInfBean.
 * Most fields are read-only. Only the praise flag, the praise count and the reply count have
 * setters, so a list can change those three in place without a reload.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class MyPosting implements Serializable {

    int id;
    String title;
    String description;
    String cover;
    String update_time;
    int picked;
    int pictured;
    int settop;
    int view;
    int is_praised;
    int praise;
    int reply;
    List<String> keywords;
    List<String> picture_lists;
    UserInfBean user_info;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getPicked() {
        return picked;
    }

    public int getPictured() {
        return pictured;
    }

    public int getSettop() {
        return settop;
    }

    public int getView() {
        return view;
    }

    public int getis_praised() {
        return is_praised;
    }

    /**
     * Writes the praise flag even though the name has no set prefix, so callers must use
     * is_praised(int) to change it.
     */
    public void is_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getPicture_lists() {
        return picture_lists;
    }

    public UserInfBean getUser_info() {
        return user_info;
    }
}
