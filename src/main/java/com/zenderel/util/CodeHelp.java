package com.zenderel.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CodeHelp {

	/** Writes the JPEG bytes to name.jpg in the app's files folder and returns its path. */
	public static String saveJPGFile(Context context, byte[] jpeg, String name) throws IOException {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(jpeg);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
