/*
 * Builder collects file sources and options, and launch() runs one background thread that walks
 * the sources in the order they were loaded. For each source, compress() first decides whether to
 * skip it. If not, it reads only the image bounds, picks a power-of-two sample size, decodes again
 * with that size and writes the result. All listener calls are posted to a main-looper Handler, so
 * they arrive on the UI thread in source order.
 */
package com.zenderel.Luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compressor. launch() works through the images on a worker thread and reports each one on
 * the main thread: onStart, then onSuccess with the output file or onError. An image the filter
 * rejects, or one of at most ignoreBy KB, is handed back as it is; a larger one is sampled down
 * and saved as JPEG (PNG when focusAlpha is set and it has alpha) into the target folder under
 * the rename listener's name.
 */
public class Luban {
    /**
     * Longest side, in pixels, that a decoded image may keep; the sample size doubles until the
     * long side is at or below this.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Quality passed to Bitmap.compress; the PNG format ignores it.
     */
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<InputStreamProvider> sources = new ArrayList<>();
        /**
         * Bound to the main looper, so launch() may be called from any thread and callbacks still
         * run on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Default threshold: files of up to 100 KB (102400 bytes) are returned uncompressed.
         */
        private int ignoreKb = 100;
        private String targetDir;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnRenameListener renameListener;
        private OnCompressListener compressListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<File> files) {
            for (final File file : files) {
                // Every open() makes a new stream, which the two decode passes in compress() need
                // because each pass consumes its stream.
                sources.add(new InputStreamProvider() {
                    @Override
                    public InputStream open() throws IOException {
                        return new FileInputStream(file);
                    }

                    @Override
                    public String getPath() {
                        return file.getAbsolutePath();
                    }
                });
            }
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setRenameListener(OnRenameListener renameListener) {
            this.renameListener = renameListener;
            return this;
        }

        public Builder setCompressListener(OnCompressListener compressListener) {
            this.compressListener = compressListener;
            return this;
        }

        public void launch() {
            new Thread() {
                @Override
                public void run() {
                    // Sources are handled one after another on this single thread; an exception
                    // for one image is reported through onError and the loop goes on with the
                    // next.
                    for (final InputStreamProvider source : sources) {
                        // Posted before the work starts; the handler runs posts in order, so each
                        // onStart reaches the listener before that image's onSuccess or onError.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                compressListener.onStart();
                            }
                        });
                        try {
                            final File result = compress(source);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    compressListener.onSuccess(result);
                                }
                            });
                        } catch (final Exception e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    compressListener.onError(e);
                                }
                            });
                        }
                    }
                }
            }.start();
        }

        private File compress(InputStreamProvider source) throws IOException {
            File original = new File(source.getPath());
            // The size test multiplies in long, so a large kb value cannot overflow int. With the
            // default 100, a 102400-byte file is kept and a 102401-byte one is compressed. A
            // source the predicate rejects is kept whatever its size.
            if ((predicate != null && !predicate.apply(source.getPath())) || original.length() <= ignoreKb * 1024L) {
                return original;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only width and height into options; no pixels are allocated.
            options.inJustDecodeBounds = true;
            decode(source, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // Example: a 4000x3000 photo has a long side of 4000. 4000/1 and 4000/2=2000 are above
            // 1280, but 4000/4=1000 is not, so the sample size is 4 and the bitmap comes out about
            // 1000x750.
            while (longSide / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(source, options);
            // Also reached when the bounds could not be read: the loop then leaves the sample size
            // at 1 and this second decode returns null.
            if (bitmap == null) {
                throw new IOException("cannot decode " + source.getPath());
            }
            // PNG only when the option is set and the decoded bitmap has an alpha channel;
            // otherwise JPEG, which keeps no transparency.
            boolean png = focusAlpha && bitmap.hasAlpha();
            // Without a target folder, the output goes to the app's cache directory.
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
            dir.mkdirs();
            // The rename listener gets the source path, and its returned name is used as is,
            // extension included. Without a listener, the name is the current time in milliseconds
            // plus the chosen extension.
            String name = renameListener != null ? renameListener.rename(source.getPath())
                    : System.currentTimeMillis() + (png ? ".png" : ".jpg");
            File out = new File(dir, name);
            FileOutputStream fos = new FileOutputStream(out);
            // The finally block closes the stream and recycles the bitmap whether or not writing
            // succeeds.
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out;
        }

        private Bitmap decode(InputStreamProvider source, BitmapFactory.Options options) throws IOException {
            // In the bounds pass, decodeStream returns null and only fills options; the stream is
            // closed either way.
            InputStream in = source.open();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
    }
}
