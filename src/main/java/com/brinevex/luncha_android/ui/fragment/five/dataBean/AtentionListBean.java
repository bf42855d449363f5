package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class AtentionListBean implements Serializable {

    FollowerInf follower_info;
    /** Every listed user starts followed; set when this user is unfollowed from the list. */
    boolean unfollowed;

    public FollowerInf getFollower_info() {
        return follower_info;
    }

    public boolean isUnfollowed() {
        return unfollowed;
    }

    public void setUnfollowed(boolean unfollowed) {
        this.unfollowed = unfollowed;
    }
}
