/*
 * Serializable holder of a single user_id, typed as a String, not an int.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class CleanResultData implements Serializable {

    String user_id;

    public String getUser_id() {
        return user_id;
    }
}
