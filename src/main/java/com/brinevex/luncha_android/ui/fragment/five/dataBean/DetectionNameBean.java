/*
 * Serializable reply with an int code and a nested Data whose optional field is a list of strings.
 */
package com.brinevex.luncha_android.ui.fragment.five.dataBean;

import java.io.Serializable;
import java.util.List;

public class DetectionNameBean implements Serializable {

    int code;
    Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        List<String> optional;

        public List<String> getOptional() {
            return optional;
        }
    }
}
