/*
 * Declares no fields, so an instance carries only its type and serializes with no data.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;

public class Forword implements Serializable {
}
