/*
 * Root object for a brand detail response: the brand's info plus two lists of users under the
 * moderator and vice_moderator keys. The getters return the stored references themselves, so a
 * caller that edits a returned list edits the list this bean holds.
 */
package com.brinevex.luncha_android.ui.fragment.brand.dataBean;

import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;

import java.util.List;

public class BrandDetailRootBean {


    /**
     * vice_moderator : [{"name":"test","nickname":"test",
     * "avatar":"test.png","sex":"0","province":"test","city":"test","blood_type":"AB"}]
     * info : {"name":"test","id":1,"cover":"test.png","is_followed":0,"peoples":100,"comments":1000}
     * moderator : [{"name":"test","avatar":"test.png","nickname":"test","sex":"0",
     *      "province":"test","city":"test","blood_type":"AB"}]
     */

    List<UserInfoBean> vice_moderator;
    /**
     * Stays null until it is set, so callers should check it before reading brand fields.
     */
    BrandDetailInfoBean info;
    /**
     * Like vice_moderator, this may be null or empty when the response lists no users.
     */
    List<UserInfoBean> moderator;

    public List<UserInfoBean> getVice_moderator() {
        return vice_moderator;
    }

    public void setVice_moderator(List<UserInfoBean> vice_moderator) {
        this.vice_moderator = vice_moderator;
    }

    public BrandDetailInfoBean getInfo() {
        return info;
    }

    public void setInfo(BrandDetailInfoBean info) {
        this.info = info;
    }

    public List<UserInfoBean> getModerator() {
        return moderator;
    }

    public void setModerator(List<UserInfoBean> moderator) {
        this.moderator = moderator;
    }
}
