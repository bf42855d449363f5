/*
 * Read-only article detail: title, content, a long updatetime and a list of NewsDetailsComBean
 * comments. The list stays null unless filled.
 */
package com.brinevex.luncha_android.ui.fragment.fourth.dataBean;

import java.io.Serializable;
import java.util.List;

public class NewsDetailsBean implements Serializable {

    String title;
    String content;
    long updatetime;
    List<NewsDetailsComBean> comment_list;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public List<NewsDetailsComBean> getComment_list() {
        return comment_list;
    }
}
