// Stand-in for the livedetect SDK's FileUtils (com.livedetect.utils): image and resource helpers.
package com.livedetect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileUtils {
    /** Decodes an image, shrunk by the sample size {@code scale} (1 = full size). */
    public static Bitmap getBitmapByBytesAndScale(byte[] bytes, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** The id of the resource {@code name} of {@code type} ("string", ...) in the app's package, 0 if none. */
    public static int getResIdByTypeAndName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
