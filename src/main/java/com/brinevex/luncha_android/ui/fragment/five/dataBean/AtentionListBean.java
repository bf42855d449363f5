package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class AtentionListBean implements Serializable {

    FollowerInf follower_info;

    public FollowerInf getFollower_info() {
        return follower_info;
    }
}
