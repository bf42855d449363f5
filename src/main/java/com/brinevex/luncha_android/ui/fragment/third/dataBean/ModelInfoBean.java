/*
 * Holds an id, name, cover, the peoples and comments counts, an is_followed int flag and a sub_nav
 * list of strings. Only is_followed has a setter. getSub_nav returns the stored list itself, so
 * callers share it.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class ModelInfoBean implements Serializable {

    int id;
    String name;
    String cover;
    int peoples;
    int comments;
    int is_followed;
    List<String> sub_nav;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getPeoples() {
        return peoples;
    }

    public int getComments() {
        return comments;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    public List<String> getSub_nav() {
        return sub_nav;
    }
}
