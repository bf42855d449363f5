/*
 * Plain data holder for one brand's details, with direct getters and setters and no checks. The
 * accessors use a Brand_ prefix while the fields keep the short key names, so, for example,
 * getBrand_logo returns cover. Implementing Serializable lets the bean be passed wherever Java
 * serialization is used.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;

public class BrandDetailInfoBean implements Serializable {

    /**
     * name : test
     * id : 1
     * cover : test.png
     * is_followed : 0
     * peoples : 100
     * comments : 1000
     */

    int comments;
    /**
     * Read and written through getBrand_logo and setBrand_logo, not through an accessor named
     * after cover.
     */
    String cover;
    int id;
    /**
     * Kept as an int, shown as 0 in the sample keys. Nothing here limits it to 0 or 1.
     */
    int is_followed;
    String name;
    int peoples;

    public String getBrand_name() {
        return name;
    }

    public void setBrand_name(String name) {
        this.name = name;
    }

    public int getBrand_id() {
        return id;
    }

    public void setBrand_id(int id) {
        this.id = id;
    }

    public String getBrand_logo() {
        return cover;
    }

    public void setBrand_logo(String cover) {
        this.cover = cover;
    }

    public int getBrand_is_followed() {
        return is_followed;
    }

    public void setBrand_is_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    public int getBrand_peoples() {
        return peoples;
    }

    public void setBrand_peoples(int peoples) {
        this.peoples = peoples;
    }

    public int getBrand_comments() {
        return comments;
    }

    public void setBrand_comments(int comments) {
        this.comments = comments;
    }
}
