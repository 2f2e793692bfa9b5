/*
 * Creates its folder as a side effect of construction; the instance holds no state afterwards.
 */
package com.zenderel.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * 确保应用存放视频文件的目录存在
	 */
	public FileUtil(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
