/*
 * A Serializable wrapper around a single ModeForumInfo, which must itself be serializable for an
 * instance to be written.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class ModeExtra implements Serializable {

ModeForumInfo forumInfo;

public ModeForumInfo getForumInfo() {
return forumInfo;
}

public void setForumInfo(ModeForumInfo forumInfo) {
this.forumInfo = forumInfo;
}

}
