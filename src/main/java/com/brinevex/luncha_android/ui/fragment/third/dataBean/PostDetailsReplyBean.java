/*
 * Holds one reply: id, floor, content, picture, voice with voice_time, update time, praise count
 * and flag, and the users in praise_comment. It also carries the author, a ParentContent block, a
 * forbidden_words list and add_score. praise, is_praised and praise_comment have setters, so a
 * reply's praise state can change on the existing object. Every nested type implements
 * Serializable, which Java serialization of the whole reply needs.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class PostDetailsReplyBean implements Serializable {

    int id;
    int floor;
    String content;
    String picture;
    String voice;
    /**
     * This is an int here, while PostDetailsRootBean keeps voice_time as a String.
     */
    int voice_time;
    String update_time;
    int praise;
    int is_praised;
    List<UserInfoBean> praise_comment;
    UserInfoBean user_info;
    ParentContent parent_content;
    List<String> forbidden_words;
    int add_score;

    public int getId() {
        return id;
    }

    public int getFloor() {
        return floor;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public String getVoice() {
        return voice;
    }

    public int getVoice_time() {
        return voice_time;
    }

    public String getUpdate_time() {
        return update_time;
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

    public List<UserInfoBean> getPraise_comment() {
        return praise_comment;
    }

    public void setPraise_comment(List<UserInfoBean> praise_comment) {
        this.praise_comment = praise_comment;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public ParentContent getParent_content() {
        return parent_content;
    }

    public List<String> getForbidden_words() {
        return forbidden_words;
    }

    public int getAdd_score() {
        return add_score;
    }

    /**
     * A second reply-shaped block with author, time, content, picture and voice, but no id, floor
     * or praise fields. It is static, so it holds no reference to an outer reply.
     */
    public static class ParentContent implements Serializable {

        UserInfoBean user_info;
        String update_time;
        String content;
        String picture;
        String voice;
        int voice_time;

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getContent() {
            return content;
        }

        public String getPicture() {
            return picture;
        }

        public String getVoice() {
            return voice;
        }

        public int getVoice_time() {
            return voice_time;
        }
    }
}
