package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

/**
 * Serializable holder for an id and six private account strings.
 */
public class SignData implements Serializable {

    private int id;
    private String username,nickname,password,avatar,profile,title;

}
