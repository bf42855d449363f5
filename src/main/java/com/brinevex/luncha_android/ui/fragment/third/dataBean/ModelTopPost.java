/*
 * Read-only record of a post: an id and a title, plus three ints (settop, picked and pictured),
 * each exposed through its own getter.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class ModelTopPost implements Serializable {

    int id;
    String title;
    int settop;
    int picked;
    int pictured;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSettop() {
        return settop;
    }

    public int getPicked() {
        return picked;
    }

    public int getPictured() {
        return pictured;
    }
}
