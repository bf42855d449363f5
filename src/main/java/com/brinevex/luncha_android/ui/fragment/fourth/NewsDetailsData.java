/*
 * Detail record of one news item. It holds its id and the author uid, title, content, cover, a
 * long create_time and a string post_time, reply and favorite counts, is_favorite and is_follow
 * flags, a nested Category carrying a name, and the author's UserInfo. Only favorite and is_follow
 * have setters, so those two can change in place. is_favorite has no setter, so the flag and the
 * count can disagree after a local update.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;

import java.io.Serializable;

public class NewsDetailsData implements Serializable {

    int id;
    int uid;
    String title;
    String content;
    String cover;
    /**
     * Unlike post_time this is a long, so it carries a number whose unit is set by whatever fills
     * it.
     */
    long create_time;
    String post_time;
    int reply;
    int favorite;
    int is_favorite;
    int is_follow;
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

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getPost_time() {
        return post_time;
    }

    public int getReply() {
        return reply;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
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
