// Plain stand-in for ShareSDK's QQ platform (share/sign-in service not rebuilt).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";
}
