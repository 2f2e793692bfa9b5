/*
 * Reads an MP4's duration from its movie header, and sums the size of a file or of a whole folder
 * tree, converted to the unit asked for.
 */
package com.zenderel.util;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class VideoUtils {

	/**
	 * 读取MP4头中的时长，单位毫秒；失败时为"0"
	 */
	public static String getVideoDuration(String path) {
		try {
			// 只解析以ftyp盒开头的MP4文件（isoparser遇到其他格式会一直读下去）
			byte[] head = new byte[8];
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			in.readFully(head);
			in.close();
			if (!"ftyp".equals(new String(head, 4, 4, "ISO-8859-1"))) {
				return "0";
			}
			IsoFile isoFile = new IsoFile(path);
			MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
			// The header's duration is counted in timescale units per second. Example: 90000 at
			// timescale 600 gives 150000 ms. Multiplying before dividing keeps the fraction of a
			// second.
			long ms = header.getDuration() * 1000 / header.getTimescale();
			isoFile.close();
			return String.valueOf(ms);
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * 文件或文件夹的大小，unitType：1 B，2 KB，3 MB，4 GB
	 */
	public static double getFileOrFilesSize(String path, int unitType) {
		// Each unit step divides by 1024 once more. Example: unitType 3 turns 5242880 bytes into
		// 5.0.
		return getSize(new File(path)) / Math.pow(1024, unitType - 1);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
