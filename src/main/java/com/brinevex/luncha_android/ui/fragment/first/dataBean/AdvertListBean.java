/*
 * A serializable, read-only advert with a picture, a title and a nested Url. Url holds a model
 * string and an id rather than a link string.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class AdvertListBean implements Serializable {

    String picture;
    String title;
    Url url;

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public Url getUrl() {
        return url;
    }

    public static class Url implements Serializable {

        String model;
        int id;

        public String getModel() {
            return model;
        }

        public int getId() {
            return id;
        }
    }
}
