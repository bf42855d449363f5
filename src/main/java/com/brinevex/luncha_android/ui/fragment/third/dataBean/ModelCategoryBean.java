/*
 * Pairs an id with a name, both set by the constructor and exposed only through getters.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class ModelCategoryBean implements Serializable {

    int id;
    String name;

    public ModelCategoryBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
