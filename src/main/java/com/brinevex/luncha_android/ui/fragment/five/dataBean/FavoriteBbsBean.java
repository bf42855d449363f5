/*
 * Read-only record of one favourite board: id, is_brand as an int, name, cover, description, and
 * the int counts peoples, comments and heat.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class FavoriteBbsBean implements Serializable {

    int id;
    int is_brand;
    String name;
    String cover;
    String description;
    int peoples;
    int comments;
    int heat;

    public int getId() {
        return id;
    }

    public int getIs_brand() {
        return is_brand;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public int getPeoples() {
        return peoples;
    }

    public int getComments() {
        return comments;
    }

    public int getHeat() {
        return heat;
    }
}
