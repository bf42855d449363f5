/*
 * A serializable comment entry with text fields, picture and keyword lists, counters and flags, a
 * nested Product title and a UserInfoBean author. Most values are read-only. praise, is_praised
 * and reply also have setters, so those three can be changed in place after the object is built.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;
import java.util.List;

public class ProductCommentListBean implements Serializable {

    int id;
    String title;
    String description;
    String content;
    String update_time;
    /**
     * The getters hand out these lists themselves, not copies; the runtime list class must be
     * serializable for the object to serialize.
     */
    List<String> picture_lists;
    List<String> keywords;
    int praise;
    int is_praised;
    int reply;
    int picked;
    int pictured;
    int grade;
    Product product;
    UserInfoBean user_info;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public List<String> getPicture_lists() {
        return picture_lists;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getPraise() {
        return praise;
    }

    /**
     * Writes straight to the field with no range check, so callers keep praise and is_praised
     * consistent themselves.
     */
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getIs_praised() {
        return is_praised;
    }

    public void setIs_praised(int is_praised) {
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

    public int getGrade() {
        return grade;
    }

    public Product getProduct() {
        return product;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    /**
     * Serializable because ProductCommentListBean holds one and Java serialization walks every
     * non-transient field.
     */
    public static class Product implements Serializable {

        String title;

        public String getTitle() {
            return title;
        }
    }
}
