/*
 * Holds an id, name, cover, description, two counts (peoples and comments) and an isFollowed int
 * flag. Only isFollowed has a setter, so it is the one value that can change on an existing
 * object.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class ModelBean implements Serializable {

    int id;
    String name;
    String cover;
    String description;
    int peoples;
    int comments;
    int isFollowed;

    public int getId() {
        return id;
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

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
