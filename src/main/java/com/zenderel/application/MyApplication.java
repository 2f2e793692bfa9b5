/*
 * Application subclass that, once Android creates it, keeps the application context in a static
 * field for callers without a Context, and starts the JPush SDK with debug logging on.
 */
package com.zenderel.application;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.Bean.Material;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static ArrayList<ImageFolderBean> mImageFolderList = new ArrayList<ImageFolderBean>();
	private static ArrayList<ImageFolderBean> mvideoFolderList = new ArrayList<ImageFolderBean>();
	private List<Material> list = new ArrayList<Material>();
	private List<Material> listm = new ArrayList<Material>();
	private ArrayList<ImageFolderBean> mlist = new ArrayList<ImageFolderBean>();
	private List<Material> lista=new ArrayList<Material>();
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything reads getAppContext; until onCreate has run, that method returns
		// null.
		context = getApplicationContext();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}

	public static Context context;
}
