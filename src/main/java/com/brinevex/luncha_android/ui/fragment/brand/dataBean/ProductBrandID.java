/*
 * Pairs an id with a name; BrandProductBean holds one as product_brand.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;

public class ProductBrandID implements Serializable {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
