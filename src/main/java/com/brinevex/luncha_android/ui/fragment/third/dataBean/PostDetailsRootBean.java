/*
 * Holds one post in full: text fields, voice with voice_time, keywords, praise and favourite
 * counts with their flags, and a followed-author flag. It also holds total_reward, the reply
 * count, the users in favorite_list, the author and its forum. Setters exist only for praise,
 * is_praised, favorite, is_favorited, is_followed_user and favorite_list, the values that can
 * change on an existing object. Serializing it also serializes forum, which needs ForumBean to
 * implement Serializable.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import com.brinevex.luncha_android.ui.fragment.first.dataBean.ForumBean;

import java.io.Serializable;
import java.util.List;

public class PostDetailsRootBean implements Serializable {

    int id;
    String title;
    String content;
    String cover;
    String update_time;
    String voice;
    /**
     * This is a String here, unlike the int voice_time of PostDetailsReplyBean, so code that
     * compares the two must convert.
     */
    String voice_time;
    List<String> keywords;
    int praise;
    /**
     * is_praised, is_favorited and is_followed_user are ints, not booleans; is_praised uses the
     * lowercase accessors getis_praised and setis_praised.
     */
    int is_praised;
    int favorite;
    int is_favorited;
    int is_followed_user;
    int total_reward;
    int reply;
    List<UserInfoBean> favorite_list;
    UserInfoBean user_info;
    ForumBean forum;

    public int getId() {
        return id;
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

    public String getUpdate_time() {
        return update_time;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public List<String> getKeywords() {
        return keywords;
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

    public void setis_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getIs_favorited() {
        return is_favorited;
    }

    public void setIs_favorited(int is_favorited) {
        this.is_favorited = is_favorited;
    }

    public int getIs_followed_user() {
        return is_followed_user;
    }

    public void setIs_followed_user(int is_followed_user) {
        this.is_followed_user = is_followed_user;
    }

    public int getTotal_reward() {
        return total_reward;
    }

    public int getReply() {
        return reply;
    }

    public List<UserInfoBean> getFavorite_list() {
        return favorite_list;
    }

    public void setFavorite_list(List<UserInfoBean> favorite_list) {
        this.favorite_list = favorite_list;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public ForumBean getForum() {
        return forum;
    }
}
