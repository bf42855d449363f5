/*
 * Declares an empty type with no fields or methods, so its instances carry no data.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

public class GetGoldBackBean {

}
