/*
 * Relays the link from a tapped push notification to whichever handler was registered most
 * recently through the static setter.
 */
package com.zenderel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenderel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Push receiver: an opened notification's "url" goes to MainActivity's handler, as 13 (open it in
 * a new page) when "newPage" is "1", else as 2 (load it in the main page).
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Static, so it outlives any one receiver instance. It is null until setHandler is called, and
     * links are dropped while it is null.
     */
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // Any other push action is ignored, and so is an opened notification without extras.
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) || TextUtils.isEmpty(extras)) {
            return;
        }
        try {
            JSONObject extra = new JSONObject(extras);
            // optString gives "" when the key is missing, so a notification without a url sends
            // nothing.
            String url = extra.optString("url");
            LogUtil.i("MyReceiver", "opened notification, url=" + url);
            if (handler != null && !TextUtils.isEmpty(url)) {
                Message msg = handler.obtainMessage();
                // For example, newPage "1" gives 13, while "0", any other value or a missing key
                // gives 2.
                msg.what = "1".equals(extra.optString("newPage")) ? 13 : 2;
                msg.obj = url;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            // Malformed extras are logged and dropped.
            LogUtil.i("MyReceiver", "bad notification extra: " + e);
        }
    }
}
