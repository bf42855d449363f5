/*
 * Serializable holder pairing an Event with a PostUserInfo through plain getters and setters; both
 * fields stay null until set, and serializing a set field needs its type to be Serializable too.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class Extra  implements Serializable {
    private Event event;
    private PostUserInfo post_user_info;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public PostUserInfo getPost_user_info() {
        return post_user_info;
    }

    public void setPost_user_info(PostUserInfo post_user_info) {
        this.post_user_info = post_user_info;
    }
}
