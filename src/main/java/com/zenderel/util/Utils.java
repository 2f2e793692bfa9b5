/*
 * Small helpers around app info, sharing, push and local media. Media lists come from the private
 * query, which turns each media-store row into a Material of path, type and time: photos get type
 * 0 and videos type 1, so a merged list stays distinguishable. The invert methods re-sort such
 * lists in place by time. Durations are passed around as strings of milliseconds.
 */
package com.zenderel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.Bean.Material;
import com.zenderel.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

public class Utils {

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static IWXAPI getWXAPI(Context context) {
		// The third argument turns on the SDK's signature check.
		return WXAPIFactory.createWXAPI(context, Contans.WXAPP_ID, true);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored. Recycling comes only after compress,
		// because the pixels are read until then.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** The push alias of this device: the user's jpushId, or "" on logout. */
	public static void setAlias(String alias) {
		// The 1 is the sequence number that JPush hands back with the result of this call.
		JPushInterface.setAlias(MyApplication.getAppContext(), 1, alias);
	}

	/** Paths and dates added (seconds) of the media-store rows of uri, oldest first. */
	private static List<Material> query(Context context, Uri uri, int type) {
		List<Material> list = new ArrayList<Material>();
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED },
				null, null, MediaStore.MediaColumns.DATE_ADDED + " ASC");
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			list.add(new Material(cursor.getString(0), type, cursor.getLong(1)));
		}
		cursor.close();
		return list;
	}

	/** Every local photo as a grid entry (type ""), oldest first. */
	public static ArrayList<ImageFolderBean> getAllLocalPhoto(Context context) {
		ArrayList<ImageFolderBean> list = new ArrayList<ImageFolderBean>();
		for (Material m : getAllLocalPhotos(context)) {
			list.add(new ImageFolderBean(m.getFilePath(), null, m.getType(), m.getTime(), ""));
		}
		return list;
	}

	/** Newest first. */
	public static ArrayList<ImageFolderBean> invertOrderList(ArrayList<ImageFolderBean> list) {
		Collections.sort(list, new Comparator<ImageFolderBean>() {
			@Override
			public int compare(ImageFolderBean a, ImageFolderBean b) {
				// The comparison is reversed, so a larger time sorts first. Example: compare(5, 9)
				// returns 1, so the entry with time 9 comes before the one with time 5. The list
				// is sorted in place and returned.
				return a.time < b.time ? 1 : (a.time == b.time ? 0 : -1);
			}
		});
		return list;
	}

	public static List<Material> getAllLocalPhotos(Context context) {
		return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
	}

	public static List<Material> getAllLocalVideos(Context context) {
		return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
	}

	/** Newest first, photos and videos mixed. */
	public static List<Material> invertOrderLists(List<Material> list) {
		Collections.sort(list, new Comparator<Material>() {
			@Override
			public int compare(Material a, Material b) {
				// This is the same descending comparison; Collections.sort is stable, so entries
				// with equal times keep their input order.
				return a.getTime() < b.getTime() ? 1 : (a.getTime() == b.getTime() ? 0 : -1);
			}
		});
		return list;
	}

	/** Decodes the image file at path, scaled down to at most 1280 px a side. */
	public static Bitmap stringToBitmap(String path) {
		// The sample size is a power of two, so a side may end up well under 1280. Example: a 5000
		// px side gets sample 4 and decodes to 1250 px. BitmapFactory returns null when the file
		// cannot be decoded.
		return ImageUtils.decodeFile(path, 1280);
	}

	/** Duration in milliseconds, "0" when it cannot be read. */
	public static String getVideoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration key gives null, and a bad path makes setDataSource throw; both
			// end as "0".
			return duration == null ? "0" : duration;
		} catch (RuntimeException e) {
			return "0";
		} finally {
			try {
				// release sits in finally so the retriever is freed on every path; its IOException
				// is only printed.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** mm:ss */
	public static String stringForTime(int ms) {
		// Integer division drops the leftover milliseconds: 125999 ms gives 125 s, shown as 02:05.
		// Minutes are not capped, so one hour shows as 60:00.
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
