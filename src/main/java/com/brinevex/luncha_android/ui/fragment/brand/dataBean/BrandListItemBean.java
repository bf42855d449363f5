/*
 * Plain data holder for one row of a brand list. It has the same brand fields as the detail bean
 * plus heat, description and index, all read and written directly. The accessors keep the Brand_
 * prefix, mapping for example getBrand_desc to description. Only index uses its own name.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;

public class BrandListItemBean implements Serializable {

    /**
     * name : test
     * id : 1
     * cover : test.png
     * is_followed : 0
     * peoples : 100
     * comments : 1000
     * heat :
     * description :
     */

    int comments;
    String cover;
    String description;
    /**
     * heat and description have empty values in the sample keys. Being an int, heat reads as 0 on
     * a new bean until it is set.
     */
    int heat;
    int id;
    /**
     * Not among the sample keys and only reachable through getIndex and setIndex, so its content
     * depends entirely on whatever sets it.
     */
    String index;
    int is_followed;
    String name;
    int peoples;

    public int getBrand_heat() {
        return heat;
    }

    public void setBrand_heat(int heat) {
        this.heat = heat;
    }

    public String getBrand_desc() {
        return description;
    }

    public void setBrand_desc(String description) {
        this.description = description;
    }

    public int getBrand_id() {
        return id;
    }

    public void setBrand_id(int id) {
        this.id = id;
    }

    public String getBrand_name() {
        return name;
    }

    public void setBrand_name(String name) {
        this.name = name;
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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
