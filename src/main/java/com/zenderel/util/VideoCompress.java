/*
 * Builds a compression command with LOW_BITRATE, runs it through FFmpegCmd and relays its begin
 * and end events to the listener. A Handler on the main looper posts each callback, so the
 * listener always runs on the main thread.
 */
package com.zenderel.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 视频压缩：用ffmpeg以较低码率重新编码，结果在主线程回调
 */
public class VideoCompress {
	private static final int LOW_BITRATE = 500000;

	public interface CompressListener {
		void onStart();

		void onSuccess();

		void onFail();

		void onProgress(float percent);
	}

	public static void compressVideoLow(String src, String dst, final CompressListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The output folder is created first, because the encoder cannot write into a directory
		// that does not exist.
		new File(dst).getParentFile().mkdirs();
		FFmpegCmd.execute(FFmpegUtil.compressVideo(src, dst, LOW_BITRATE), new FFmpegCmd.OnHandleListener() {
			@Override
			public void onBegin() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart();
						listener.onProgress(0);
					}
				});
			}

			@Override
			public void onEnd(final int result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A result of 0 counts as success. Progress is only ever reported as 0 and
						// 100, never anything in between.
						if (result == 0) {
							listener.onProgress(100);
							listener.onSuccess();
						} else {
							listener.onFail();
						}
					}
				});
			}
		});
	}
}
