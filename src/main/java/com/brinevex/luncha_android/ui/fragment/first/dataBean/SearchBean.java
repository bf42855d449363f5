/*
 * Holds one keyword. FirstTabFragment makes each one a home tab placed after the fixed first tab.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class SearchBean implements Serializable {

    String keyword;

    public String getKeyword() {
        return keyword;
    }
}
