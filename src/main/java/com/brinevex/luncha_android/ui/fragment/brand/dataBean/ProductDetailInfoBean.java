/*
 * Plain data holder for one product's details, with accessors named exactly after the fields,
 * unlike the Brand_ style of the brand beans. It carries keywords as a list of strings, a nested
 * product_brand object (sample {"name":"test","id":1}), text fields, counters and a fractional
 * grade. The getters return the stored references, and no value is checked or defaulted beyond
 * Java's defaults of null, 0 and 0.0f.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import java.io.Serializable;
import java.util.List;

public class ProductDetailInfoBean  implements Serializable {


    /**
     * product_keywords : ["test"]
     * product_brand : {"name":"test","id":1}
     * specifications : test
     * is_favorited : 1
     * product_name : 产品名称
     * product_id : 1
     * product_title :
     * product_picture : test.png
     * technology : mp3
     * product_grade : 1.5
     * product_comments : 1000
     */

    List<String> product_keywords;
    /**
     * Holds the nested brand object from the sample keys. It stays null unless it is set.
     */
    ProductBrandID product_brand;
    String specifications;
    /**
     * An int flag, 1 in the sample. Code that reads it compares numbers, not booleans.
     */
    int is_favorited;
    String product_name;
    int product_id;
    String product_title;
    String product_picture;
    String technology;
    /**
     * A float so that fractional grades such as the sample 1.5 are kept, not truncated to 1.
     */
    float product_grade;
    /**
     * A count, 1000 in the sample, held separately from the brand-level comment counts.
     */
    int product_comments;

    public List<String> getProduct_keywords() {
        return product_keywords;
    }

    public void setProduct_keywords(List<String> product_keywords) {
        this.product_keywords = product_keywords;
    }

    public ProductBrandID getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(ProductBrandID product_brand) {
        this.product_brand = product_brand;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public int getIs_favorited() {
        return is_favorited;
    }

    public void setIs_favorited(int is_favorited) {
        this.is_favorited = is_favorited;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public void setProduct_picture(String product_picture) {
        this.product_picture = product_picture;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public float getProduct_grade() {
        return product_grade;
    }

    public void setProduct_grade(float product_grade) {
        this.product_grade = product_grade;
    }

    public int getProduct_comments() {
        return product_comments;
    }

    public void setProduct_comments(int product_comments) {
        this.product_comments = product_comments;
    }

}
