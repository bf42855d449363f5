/*
 * A read-only account profile with a string id, large and small avatar URLs, a name and a
 * description, and three integer counts for statuses, friends and followers. The id is kept as the
 * String idstr rather than a number. All fields have getters only.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class SinaBean implements Serializable {

    String idstr;
    String avatar_large;
    String description;
    String name;
    String profile_image_url;
    int statuses_count;
    int friends_count;
    int followers_count;

    public String getIdstr() {
        return idstr;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public int getStatuses_count() {
        return statuses_count;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public int getFollowers_count() {
        return followers_count;
    }
}
