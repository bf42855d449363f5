/*
 * Wrapper whose only field is the list of ChatMsgBean messages, with no paging data.
 */
package com.brinevex.luncha_android.ui.fragment.msg.databean;

import java.io.Serializable;
import java.util.List;

public class ChatMsgRootBean implements Serializable {

    private List<ChatMsgBean> data;

    public List<ChatMsgBean> getData() {
        return data;
    }
}
