/*
 * A serializable, read-only holder for update data. getInfo returns the stored list itself rather
 * than a copy, so changes made through it reach this object.
 */
package com.brinevex.luncha_android.ui.fragment.commonBean;

import java.io.Serializable;
import java.util.List;

/**
 * 新版本信息：版本号、更新说明（每条一行）、下载地址
 */
public class UpdateAppBean implements Serializable {

    private String version;
    private List<String> info;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public List<String> getInfo() {
        return info;
    }

    public String getDownload_url() {
        return download_url;
    }
}
