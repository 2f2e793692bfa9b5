// Stand-in for JPush's JPushInterface (cn.jpush.android.api): the push service's servers can't be had here. It keeps
// the alias locally (SharedPreferences "jpush", key "alias") and names the broadcast and extra the push receiver reads.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    /** Sets this device's alias ("" clears it); like the real service, only after init. */
    public static void setAlias(Context c, int sequence, String alias) {
        if (context == null) {
            Log.w(TAG, "setAlias before init, alias not set");
            return;
        }
        c.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        if (debugMode) {
            Log.d(TAG, "alias set, sequence " + sequence + ": " + alias);
        }
    }
}
