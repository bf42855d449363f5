/*
 * One row of a news list: id, author uid, title, cover, a string update time, a reply count, a
 * nested Category with a name, and the author's UserInfo. Only reply has a setter, so a list can
 * adjust that count in place. This Category is a separate class from NewsDetailsData.Category,
 * though both hold just a name.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;

import java.io.Serializable;

public class NewsListBean implements Serializable {

    int id;
    int uid;
    String title;
    String cover;
    String update_time;
    int reply;
    Category category;
    UserInfo user_info;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public Category getCategory() {
        return category;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public static class Category implements Serializable {

        String name;

        public String getName() {
            return name;
        }
    }
}
