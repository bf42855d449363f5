/*
 * Pairs an image URL with an int position; as a Serializable object it can travel as one extra in
 * an Intent or Bundle.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import java.io.Serializable;

public class SeeBigPicBean implements Serializable {
    private String imgUrl;
    private int postion;

    public SeeBigPicBean(String imgUrl, int postion) {
        this.imgUrl = imgUrl;
        this.postion = postion;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
