package com.brinevex.luncha_android.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brinevex.luncha_android.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push SDK's broadcasts (the push service itself is not part of this build). A custom
 * message whose extras are {"event": "message"|"level"|"fans", "num": count} is handed on as the
 * local "REFRESH_MSG_UNREAD" that FiveTabFragment listens for; a tapped notification opens
 * MainActivity with the push's extras, which MainActivity.receiveWarning reads.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    private static final String NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private static final String EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NOTIFICATION_OPENED.equals(intent.getAction())) {
            context.startActivity(new Intent(context, MainActivity.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        try {
            JSONObject extras = new JSONObject(String.valueOf(intent.getStringExtra(EXTRA)));
            String event = extras.getString("event");
            String key = event.equals("message") ? "UNREAD_NUM" : event.equals("level") ? "LEVEL_NUM" : event.equals("fans") ? "FANS_NUM" : null;
            if (key != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("REFRESH_MSG_UNREAD").putExtra("EVENT", event).putExtra(key, extras.getInt("num")));
            }
        } catch (JSONException e) {
            Log.i(TAG, "push extras: " + e.getMessage());
        }
    }
}
