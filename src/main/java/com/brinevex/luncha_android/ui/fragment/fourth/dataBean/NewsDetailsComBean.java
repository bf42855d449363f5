/*
 * One comment on a news item: id, content, favorite and reply counts, a string create_time, a
 * praise flag and the commenter's UserInfo. Only the praise flag has a setter, setis_praised, so
 * it can be toggled in place while the counts stay as received.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;

import java.io.Serializable;

public class NewsDetailsComBean implements Serializable {

    int id;
    String content;
    int favorite;
    int reply;
    String create_time;
    int is_praised;
    UserInfo user_info;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getReply() {
        return reply;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getis_praised() {
        return is_praised;
    }

    public void setis_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
