/*
 * One piece of post content: the content string, an is_picture boolean that tells callers how to
 * read it, and an index. All three are set in the constructor and have no setters.
 */
package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;

public class PostContentBean implements Serializable {

    boolean is_picture;
    String content;
    int index;

    public PostContentBean(boolean is_picture, String content, int index) {
        this.is_picture = is_picture;
        this.content = content;
        this.index = index;
    }

    public boolean is_picture() {
        return is_picture;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }
}
