package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class FavoriteBean implements Serializable {

    /**
     * Stays 0 until setIsFavorite is called.
     */
    int isFavorite;

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
