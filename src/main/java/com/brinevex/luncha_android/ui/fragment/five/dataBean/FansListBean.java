/*
 * One fans-list row: the follower's profile, a uid and an eachFollow flag, the only field with a
 * setter.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class FansListBean implements Serializable {

    FollowerInf follower_info;
    int uid;
    boolean eachFollow;

    public FollowerInf getFollower_info() {
        return follower_info;
    }

    public int getUid() {
        return uid;
    }

    public boolean isEachFollow() {
        return eachFollow;
    }

    public void setEachFollow(boolean eachFollow) {
        this.eachFollow = eachFollow;
    }
}
