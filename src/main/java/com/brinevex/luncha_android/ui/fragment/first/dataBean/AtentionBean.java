/*
 * An empty serializable type with no fields or methods.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class AtentionBean implements Serializable {
}
