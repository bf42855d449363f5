/*
 * Serializable holder for a record of name, is_brand flag and id, with plain getters and setters;
 * the comment above the fields shows a sample record.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class ForumBean implements Serializable{

    /**
     * name : 刺客 暗杀者
     * is_brand : 0
     * id : 20
     */
    String name;
    int is_brand;
    int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_brand() {
        return is_brand;
    }

    public void setIs_brand(int is_brand) {
        this.is_brand = is_brand;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
