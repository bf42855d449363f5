/*
 * A serializable activity record with a model string, remark, creation time and nested Info. Info
 * holds a second level of content fields and points to a Root, which carries an id, title and
 * UserInfo. All nested types are Serializable, so the whole chain can be serialized.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class DynamicData implements Serializable {

    String model;
    String remark;
    String create_time;
    Info info;

    public String getModel() {
        return model;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Read-only; voice_time is an int with no unit given in code.
     */
    public static class Info implements Serializable {

        int id;
        String title;
        String description;
        String type;
        String content;
        String picture;
        String voice;
        int voice_time;
        Root root;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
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

        public Root getRoot() {
            return root;
        }
    }

    /**
     * Declared at top level inside DynamicData, not inside Info, even though Info is what
     * references it.
     */
    public static class Root implements Serializable {

        int id;
        String title;
        UserInfo user_info;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public UserInfo getUser_info() {
            return user_info;
        }
    }
}
