/*
 * Holds two float values, usd_cny and usd_krw, each 0 until set; as floats they keep only about
 * seven significant digits.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class PairBean implements Serializable {

float usd_cny;
float usd_krw;


public void setUsd_krw(float usd_krw) {
this.usd_krw = usd_krw;
}


public float getUsd_cny() {
return usd_cny;
}

public void setUsd_cny(float usd_cny) {
this.usd_cny = usd_cny;
}

public float getUsd_krw() {
return usd_krw;
}

}
