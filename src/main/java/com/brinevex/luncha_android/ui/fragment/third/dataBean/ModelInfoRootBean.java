package com.brinevex.luncha_android.ui.fragment.third.dataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one info object and two moderator lists. Each getter returns null until its setter has
 * been called, so check before iterating.
 */
public class ModelInfoRootBean implements Serializable {

    ModelInfoBean info;
    List<UserInfoBean> moderator;
    List<UserInfoBean> vice_moderator;

    public List<UserInfoBean> getVice_moderator() {
        return vice_moderator;
    }

    public void setVice_moderator(List<UserInfoBean> vice_moderator) {
        this.vice_moderator = vice_moderator;
    }
    public ModelInfoBean getInfo() {
        return info;
    }

    public void setInfo(ModelInfoBean info) {
        this.info = info;
    }
    public List<UserInfoBean> getModerator() {
        return moderator;
    }

    public void setModerator(List<UserInfoBean> moderator) {
        this.moderator = moderator;
    }


}
