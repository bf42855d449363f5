/*
 * Serializable type with no fields or behaviour of its own.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class ModeForumInfo implements Serializable {
}
