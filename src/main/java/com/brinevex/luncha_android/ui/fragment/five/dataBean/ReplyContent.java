/*
 * Describes one reply entry: its integer sid, a type string, a string time, and its own text,
 * picture, voice clip and voice length. It also holds two nested objects. Parent repeats the text,
 * picture and voice fields and adds its own UserInfBean. Root holds another UserInfBean and a
 * title. Every field is read-only through getters, and each reference stays null unless the data
 * filled it.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;

public class ReplyContent implements Serializable {

    int sid;
    String type;
    String update_time;
    String content;
    String picture;
    String voice;
    int voice_time;
    Parent parent;
    Root root;

    public int getSid() {
        return sid;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public String getVoice() {
        return voice;
    }

    public int getVoice_time() {
        return voice_time;
    }

    public Parent getParent() {
        return parent;
    }

    public Root getRoot() {
        return root;
    }

    /**
     * Static nested class that is itself Serializable, so a whole ReplyContent can be serialized.
     * It has no sid or type of its own.
     */
    public static class Parent implements Serializable {

        UserInfBean user_info;
        String content;
        String picture;
        String voice;
        int voice_time;

        public UserInfBean getUser_info() {
            return user_info;
        }

        public String getContent() {
            return content;
        }

        public String getPicture() {
            return picture;
        }

        public String getVoice() {
            return voice;
        }

        public int getVoice_time() {
            return voice_time;
        }
    }

    public static class Root implements Serializable {

        UserInfBean user_info;
        String title;

        public UserInfBean getUser_info() {
            return user_info;
        }

        public String getTitle() {
            return title;
        }
    }
}
