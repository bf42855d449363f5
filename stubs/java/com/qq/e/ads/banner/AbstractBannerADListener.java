// Plain stand-in for the Tencent GDT ad SDK's banner listener (ad service not rebuilt).
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}
