/*
 * Posts one multipart form with a text part delta and a file part image_best to Contans.VERIFYURL,
 * then logs the status and the response body. The network call blocks the calling thread, so it
 * cannot run on Android's main thread, and every failure ends in a log line instead of an
 * exception.
 */
package com.zenderel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把活体检测的最佳照片和delta上传到校验地址
 */
public class Verify {

	public static void testUploadImage(String imgPath, String delta) {
		// The time-stamped boundary is unlikely to occur inside the delta or the image bytes,
		// where it would end a part early.
		String boundary = "----zenderel" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Contans.VERIFYURL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"delta\"\r\n\r\n"
					+ delta + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"image_best\"; filename=\""
					+ new File(imgPath).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(imgPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// From 400 up the body is on the error stream, which may be null; the loop condition
			// then skips reading.
			InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			while (body != null && (n = body.read(buf)) != -1) {
				res.write(buf, 0, n);
			}
			LogUtil.i("Verify", code + " " + res.toString("UTF-8"));
			conn.disconnect();
		} catch (Exception e) {
			LogUtil.i("Verify", "上传失败" + e);
		}
	}
}
