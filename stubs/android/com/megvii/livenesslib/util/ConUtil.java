// Stand-in for Face++ livenesslib's ConUtil (com.megvii.livenesslib.util): this device's id for licence requests.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {
    /** A random UUID made on first use and kept in SharedPreferences "megvii". */
    public static String getUUIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("megvii", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
