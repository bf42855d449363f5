/*
 * A serializable post record with text, counters, picture and keyword lists, timestamps as
 * strings, and nested category, forum, product and author objects. Only praise, is_praised and
 * reply can be changed after creation. Every nested type must be serializable for the whole object
 * to serialize.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

    int id;
    int uid;
    String type;
    String title;
    String description;
    String cover;
    int praise;
    int is_praised;
    int reply;
    List<String> picture_lists;
    List<String> keywords;
    String update_time;
    String create_time;
    int picked;
    int pictured;
    int grade;
    Category category;
    ForumBean forum;
    Product product;
    UserInfo user_info;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getType() {
        return type;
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

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getIs_praised() {
        return is_praised;
    }

    /**
     * Both spellings of the getter and the setter read and write the same is_praised field, so
     * either pair gives the same value.
     */
    public int getis_praised() {
        return is_praised;
    }

    public void setIs_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public void setis_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public int getReply() {
        return reply;
    }

    /**
     * No range check; callers keep the count and the praise flags consistent themselves.
     */
    public void setReply(int reply) {
        this.reply = reply;
    }

    public List<String> getPicture_lists() {
        return picture_lists;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getPicked() {
        return picked;
    }

    public int getPictured() {
        return pictured;
    }

    public int getGrade() {
        return grade;
    }

    public Category getCategory() {
        return category;
    }

    public ForumBean getForum() {
        return forum;
    }

    public Product getProduct() {
        return product;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    /**
     * Category and Product each wrap a single read-only string.
     */
    public static class Category implements Serializable {

        String name;

        public String getName() {
            return name;
        }
    }

    public static class Product implements Serializable {

        String title;

        public String getTitle() {
            return title;
        }
    }
}
