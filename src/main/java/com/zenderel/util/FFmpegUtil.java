/*
 * Builds argument arrays that begin with the program name and end with the output path, ready for
 * FFmpegCmd.execute.
 */
package com.zenderel.util;

import java.util.Locale;

/**
 * 生成ffmpeg命令行参数
 */
public class FFmpegUtil {

	/**
	 * 提取视频轨（去掉音频）
	 */
	public static String[] extractVideo(String srcMp4, String outPath) {
		return new String[]{"ffmpeg", "-i", srcMp4, "-vcodec", "copy", "-an", outPath};
	}

	/**
	 * 截取从startSec开始、长durationSec秒的一段（重新编码，时长准确）
	 */
	public static String[] cutVideo(String src, double startSec, double durationSec, String out) {
		// -ss and -t come before -i, so they apply to the input: ffmpeg seeks first, then reads
		// durationSec seconds.
		return new String[]{"ffmpeg", "-ss", sec(startSec), "-t", sec(durationSec), "-i", src,
				"-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", out};
	}

	/**
	 * 以指定的视频码率(bit/s)重新编码
	 */
	public static String[] compressVideo(String src, String out, int bitrate) {
		return new String[]{"ffmpeg", "-i", src, "-c:v", "libx264", "-preset", "veryfast",
				"-b:v", String.valueOf(bitrate), "-c:a", "aac", "-b:a", "64k", out};
	}

	private static String sec(double s) {
		// Locale.US keeps a point as the decimal separator whatever the device locale, so 2.5
		// becomes "2.500".
		return String.format(Locale.US, "%.3f", s);
	}
}
