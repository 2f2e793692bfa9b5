package com.zenderel.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.zenderel.Bean.ImageFolderBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {

	/** Scales the bitmap down until its JPEG (quality 100) is about 100 KB or less. */
	public static Bitmap imageZoom(Bitmap bitmap) {
		double maxSize = 100;
		double size = Bitmap2Bytes(bitmap).length / 1024.0;
		if (size <= maxSize) {
			return bitmap;
		}
		double scale = Math.sqrt(size / maxSize);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / scale)),
				Math.max(1, (int) (bitmap.getHeight() / scale)), true);
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		return compress(bitmap, 100);
	}

	/** The bitmap as a JPEG data URL, as the page takes a picture. */
	public static String bitmapToString(Bitmap bitmap) {
		return "data:image/jpg;base64," + Base64.encodeBase64String(compress(bitmap, 100));
	}

	public static File saveBitmapFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	public static byte[] getBytesByBitmap(Bitmap bitmap) {
		return compress(bitmap, 100);
	}

	/**
	 * The image at uri, decoded at most 1280 px a side, as JPEG bytes: the quality is lowered in
	 * steps of 10 until they are 100 KB or less (or the quality is 10).
	 */
	public static byte[] getBitmapFormUri(Activity activity, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = activity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options, 1280);
		options.inJustDecodeBounds = false;
		in = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}
		int quality = 100;
		byte[] bytes = compress(bitmap, quality);
		while (bytes.length > 100 * 1024 && quality > 10) {
			quality -= 10;
			bytes = compress(bitmap, quality);
		}
		bitmap.recycle();
		return bytes;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int orientationDegree) {
		return rotaingImageView(orientationDegree, bitmap);
	}

	/**
	 * On a worker thread: one entry per folder holding photos (fileName = folder name, pisNum =
	 * photo count, path = its newest photo, thumbnail = a small bitmap of it), then posts what
	 * with the entries as obj.
	 */
	public static void loadLocalFolderContainsImage(final Activity activity, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				Map<String, ImageFolderBean> folders = new LinkedHashMap<String, ImageFolderBean>();
				for (String path : queryImages(activity, null, null)) {
					File dir = new File(path).getParentFile();
					if (dir == null) {
						continue;
					}
					ImageFolderBean folder = folders.get(dir.getAbsolutePath());
					if (folder == null) {
						folder = new ImageFolderBean(decodeFile(path, 100), path);
						folder.fileName = dir.getName();
						folders.put(dir.getAbsolutePath(), folder);
					}
					folder.pisNum++;
				}
				handler.obtainMessage(what, new ArrayList<ImageFolderBean>(folders.values())).sendToTarget();
			}
		}.start();
	}

	/** On a worker thread: the photos directly inside dirPath, newest first, posted as what. */
	public static void queryGalleryPicture(final Activity activity, final String dirPath, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				List<ImageFolderBean> images = new ArrayList<ImageFolderBean>();
				for (String path : queryImages(activity, MediaStore.Images.Media.DATA + " like ?",
						new String[] { dirPath + "/%" })) {
					if (dirPath.equals(new File(path).getParent())) {
						images.add(new ImageFolderBean(null, path));
					}
				}
				handler.obtainMessage(what, images).sendToTarget();
			}
		}.start();
	}

	/** Paths of the media-store photos matching selection, newest first. */
	private static List<String> queryImages(Activity activity, String selection, String[] args) {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, selection, args,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return paths;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
		return paths;
	}

	/** Decodes the file scaled down by a power of two to at most maxSide px a side. */
	static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, maxSide);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int maxSide) {
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		return sample;
	}

	private static byte[] compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
