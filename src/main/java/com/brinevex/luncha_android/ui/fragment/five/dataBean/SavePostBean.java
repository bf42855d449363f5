/*
 * Holds a post draft while it is being built. It covers the title, a list of PostContentBean
 * blocks, a model id and name, a voice path and duration, labels, the picked Photo list, image URL
 * strings, brand and product choices, and a create time. Unlike the response beans, nearly every
 * field has a setter, so screens can fill the draft step by step. The fields are package-private,
 * so code in this package can also touch them directly.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentBean;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavePostBean implements Serializable {

    String title;
    List<PostContentBean> content;
    int modelId;
    String modelName;
    /**
     * The sound duration is stored as a String rather than a number, so callers format and parse
     * it themselves.
     */
    String sound_time;
    String sound_path;
    List<String> labels;
    /**
     * Declared as ArrayList rather than List, so the setter needs a concrete ArrayList. Photo is
     * the album entity from the EasyPhotos library.
     */
    ArrayList<Photo> currentPhotoList;
    /**
     * The getter returns the stored array itself, not a copy, so writing into it changes this
     * bean.
     */
    String[] img_url;
    /**
     * Both booleans start false, so a draft with no brand choice reads false from getIs_brand.
     */
    boolean is_brand;
    boolean is_gard;
    int brand_id;
    int product_id;
    String product_name;
    int product_gard;
    String create_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PostContentBean> getContent() {
        return content;
    }

    public void setContent(List<PostContentBean> content) {
        this.content = content;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
    }

    public String getSound_path() {
        return sound_path;
    }

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public ArrayList<Photo> getCurrentPhotoList() {
        return currentPhotoList;
    }

    public void setCurrentPhotoList(ArrayList<Photo> currentPhotoList) {
        this.currentPhotoList = currentPhotoList;
    }

    public String[] getImg_url() {
        return img_url;
    }

    public void setImg_url(String[] img_url) {
        this.img_url = img_url;
    }

    public boolean getIs_brand() {
        return is_brand;
    }

    public void setIs_brand(boolean is_brand) {
        this.is_brand = is_brand;
    }

    /**
     * is_gard has only this setter. Outside this package its value cannot be read through the
     * class.
     */
    public void setIs_gard(boolean is_gard) {
        this.is_gard = is_gard;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_gard() {
        return product_gard;
    }

    public void setProduct_gard(int product_gard) {
        this.product_gard = product_gard;
    }

    /**
     * create_time has no setter, so it stays null unless code in this package or deserialization
     * assigns the field.
     */
    public String getCreate_time() {
        return create_time;
    }
}
