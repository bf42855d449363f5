/*
 * A read-only course entry with an id, cover, title, address, view count and price. The price is
 * an int, so only whole units can be held.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;

public class CourseBean implements Serializable {

    int id;
    String cover;
    String title;
    String address;
    int view;
    int price;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public int getView() {
        return view;
    }

    public int getPrice() {
        return price;
    }
}
