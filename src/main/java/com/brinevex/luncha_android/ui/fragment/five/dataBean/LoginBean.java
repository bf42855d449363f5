/*
 * A read-only login result holding an id, two integer counters and a token string. The fields are
 * package-private and there are getters only.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    int id;
    int sign_today;
    int login_series;
    String reg_token;

    public int getId() {
        return id;
    }

    public int getSign_today() {
        return sign_today;
    }

    public int getLogin_series() {
        return login_series;
    }

    public String getReg_token() {
        return reg_token;
    }
}
