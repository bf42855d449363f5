/*
 * A serializable, read-only product summary with an id, title, picture, description, float grade,
 * comment count and a nested ProductBrandID. It has no setters, so values can't be changed through
 * this class. Serializing it also serializes the ProductBrandID, which is why that type is
 * Serializable too.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;

public class BrandProductBean implements Serializable {

    int product_id;
    String product_title;
    String product_picture;
    String product_desc;
    float product_grade;
    int product_comments;
    ProductBrandID product_brand;

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_title() {
        return product_title;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public float getProduct_grade() {
        return product_grade;
    }

    public int getProduct_comments() {
        return product_comments;
    }

    public ProductBrandID getProduct_brand() {
        return product_brand;
    }
}
