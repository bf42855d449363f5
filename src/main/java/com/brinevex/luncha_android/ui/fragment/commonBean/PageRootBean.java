/*
 * A generic, serializable page holder that carries its item list and the page count.
 */
package com.brinevex.luncha_android.ui.fragment.commonBean;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表：data 为本页数据，last_page 为总页数
 */
public class PageRootBean<T> implements Serializable {

    private int last_page;
    /**
     * Type T has no Serializable bound, so the items must be serializable at runtime for this
     * object to serialize.
     */
    private List<T> data;

    public int getLast_page() {
        return last_page;
    }

    public List<T> getData() {
        return data;
    }
}
