package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

public class SendPostResultBean implements Serializable {

    /**
     * topic_id : 0
     * forbidden_words : ["a","b","c"]
     */

    int topic_id;
    /**
     * Null until set. The getter returns the stored list itself, so changes a caller makes to it
     * show up here.
     */
    List<String> forbidden_words;

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public List<String> getForbidden_words() {
        return forbidden_words;
    }

    public void setForbidden_words(List<String> forbidden_words) {
        this.forbidden_words = forbidden_words;
    }
}
