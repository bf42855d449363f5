// Plain stand-in for ShareSDK's WechatMoments platform (share/sign-in service not rebuilt).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";
}
