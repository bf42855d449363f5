/*
 * Stores the alias from a set-alias request in local preferences and marks
 * MyApplication.isAddAlias. A bean that is not an alias action, or any action other than
 * ACTION_SET, is only logged.
 */
package com.brinevex.luncha_android.jpush;

import android.content.Context;
import android.util.Log;

import com.brinevex.luncha_android.MyApplication;

/**
 * Sets the push alias. There is no push service here, so the alias is kept locally, in the
 * preferences "jpush_alias_sp_key" under "alias".
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    public static final int ACTION_SET = 2;
    public static int sequence = 1;
    private static TagAliasOperatorHelper instance;

    /**
     * Request passed to handleAction. Only isAliasAction set to true together with action
     * ACTION_SET is acted on.
     */
    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (!bean.isAliasAction || bean.action != ACTION_SET) {
            Log.i(TAG, "sequence=" + sequence + ": unsupported action");
            return;
        }
        context.getSharedPreferences("jpush_alias_sp_key", Context.MODE_PRIVATE).edit()
                .putString("alias", bean.alias).apply();
        MyApplication.isAddAlias = true;
        Log.i(TAG, "sequence=" + sequence + ": alias set to " + bean.alias);
    }
}
