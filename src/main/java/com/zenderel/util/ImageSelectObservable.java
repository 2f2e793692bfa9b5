package com.zenderel.util;

import android.graphics.Bitmap;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.adapter.LocationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Process-wide holder of what the publish screens hand each other: the grid selection, the
 * cropped bitmaps, their JPEG bytes and the address list. "Add" twins are used when pref ifadd is
 * "1" (photos added to an article already being written).
 */
public class ImageSelectObservable {
	private static ImageSelectObservable instance;

	private final List<ImageFolderBean> selectImages = new ArrayList<ImageFolderBean>();
	private List<ImageFolderBean> selectImages2 = new ArrayList<ImageFolderBean>();
	private ArrayList<ImageFolderBean> allImages = new ArrayList<ImageFolderBean>();
	private final List<ImageFolderBean> folderImages = new ArrayList<ImageFolderBean>();
	private List<Bitmap> selectBitmap = new ArrayList<Bitmap>();
	private List<Bitmap> selectBitmapAdd = new ArrayList<Bitmap>();
	private List<byte[]> selectByte = new ArrayList<byte[]>();
	private List<byte[]> selectByteAdd = new ArrayList<byte[]>();
	private List<LocationInfo> addressInfo = new ArrayList<LocationInfo>();

	public static synchronized ImageSelectObservable getInstance() {
		if (instance == null) {
			instance = new ImageSelectObservable();
		}
		return instance;
	}

	public static void clearSelectImgs() {
		getInstance().selectImages.clear();
	}

	/** The live selection list: the grid adapters add and remove entries directly. */
	public List<ImageFolderBean> getSelectImages() {
		return selectImages;
	}

	public List<ImageFolderBean> getSelectImages2() {
		return selectImages2;
	}

	public void SetSelectImages2(List<ImageFolderBean> list) {
		selectImages2 = list;
	}

	public ArrayList<ImageFolderBean> getAllImages() {
		return allImages;
	}

	public void allImagesList(ArrayList<ImageFolderBean> list) {
		allImages = list;
	}

	public void addFolderImagesAndClearBefore(Collection<? extends ImageFolderBean> list) {
		folderImages.clear();
		folderImages.addAll(list);
	}

	public Collection<? extends ImageFolderBean> getFolderAllImages() {
		return folderImages;
	}

	public List<Bitmap> getSelectBitmap() {
		return selectBitmap;
	}

	public void SetSelectBitmap(List<Bitmap> list) {
		selectBitmap = list;
	}

	public List<Bitmap> getSelectBitmapAdd() {
		return selectBitmapAdd;
	}

	public void SetSelectBitmapAdd(List<Bitmap> list) {
		selectBitmapAdd = list;
	}

	public List<byte[]> getSelectByte() {
		return selectByte;
	}

	public void SetSelectByte(List<byte[]> list) {
		selectByte = list;
	}

	public List<byte[]> getSelectByteAdd() {
		return selectByteAdd;
	}

	public void SetSelectByteAdd(List<byte[]> list) {
		selectByteAdd = list;
	}

	/** The list the address was picked from; pref "noposition" holds the index ("100": none). */
	public List<LocationInfo> getAddressInfo() {
		return addressInfo;
	}

	public void SetAddressInfo(List<LocationInfo> list) {
		addressInfo = list;
	}
}
