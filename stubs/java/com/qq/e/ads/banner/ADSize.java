// Plain stand-in for the Tencent GDT ad SDK's ADSize (ad service not rebuilt).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
