/*
 * Sends articles, orders and token refreshes to the server through MyHttpChlietPic and reports the
 * outcome to a Handler. publishArticle and publishOrder first make a "0000" request, save the
 * reply's enFlag in preferences, and only inside that callback send their main request ("0205" or
 * "0230"). A "8001" reply becomes message 8001; "8000" finishes every screen through ScreenManager
 * and broadcasts "loginsucceed" with success "0". publishArticleSha stores a fresh token from a
 * "0002" reply, and fileBase64String reads a whole file as Base64 so gif images can be embedded in
 * article content.
 */
package com.zenderel.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zenderel.Bean.content_been;
import com.zenderel.net.MyHttpChlietPic;
import com.zenderel.net.NetcallBack;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Builds the content array and the position array before any request; both are captured by the
	 * nested callbacks and sent only after the "0000" reply arrives.
	 */
	public static void publishArticle(final Handler handler, final Activity activity, 
			final String userId, 
			final String title, 
			final String topicName, 
			final String topicId, 
			final String anonymousFlag, 
			final String evaluationFlag, 
			final String orderid, 
			final String address, 
			final String Latitudes, 
			final String LonTitudes,  
			final ArrayList<content_been> list, 
			final String type) {
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		// An empty list leaves artContentList as an empty array.
		if (list.size() > 0) {
			// When type is anything but "1", every item becomes an entry; with "1" only the first
			// item's text and still image are sent.
			if (!type.equals("1")) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject json = new JSONObject();
					content_been dt = list.get(i);
					try {
						// Only the first entry carries the edited text; later entries get a single
						// space, so every entry still has a text key.
						if (i == 0) {
							json.put("text", dt.getEdit());
						} else {
							json.put("text", " ");
						}
						if (TextUtils.isEmpty(dt.getView())) {
							json.put("img", dt.getBitmap64());
						} else {							
							// Only the last character of the path is checked, so "a.gif" takes
							// this branch; the subtype is the part after the last dot, giving
							// "data:image/gif;base64," followed by the file contents.
							if (dt.getView().substring(dt.getView().length() - 1).equals("f")) {
								// A gif file that cannot be read goes as the item's still image.
								String file = fileBase64String(dt.getView());
								json.put("img", file == null ? dt.getBitmap64() : "data:image/" 
								+ dt.getView().substring(dt.getView().lastIndexOf(".") + 1, dt.getView().length())
								+ ";base64,"
								+ file);	
							} else {
								json.put("img", dt.getBitmap64());								
							}
						}						
						
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				JSONObject jsons = new JSONObject();
				content_been first = list.get(0);
				try {
					jsons.put("text", first.getEdit());
					jsons.put("img", first.getBitmap64());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(jsons);
			}
		}
		
		// The position is wrapped as a one-element array and attached only when address is
		// non-empty.
		JSONArray arrayaddress = new JSONArray();
		JSONObject jsonaddress = new JSONObject();
		try {
			jsonaddress.put("address", address);
			jsonaddress.put("lat", Latitudes);
			jsonaddress.put("lng", LonTitudes);
			arrayaddress.put(jsonaddress);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// If the "0000" reply is not JSON or lacks enFlag, the exception is caught below and the
		// article request is never made.
		new MyHttpChlietPic(activity, "0000", new JSONObject(), new NetcallBack() {
			public void onResult(String str) {
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsobj = new JSONObject(str);
						final String enFlag = jsobj.getString("enFlag");
						PreferencesUtils.putSharePre(activity, "enFlag", enFlag);
						Log.i("aaa", "------enFlag-----" + enFlag);
						JSONObject object = new JSONObject();
						try {
							object.put("userId", userId);
							object.put("title", title);
							object.put("topicId", topicId);
							object.put("topicName", topicName);
							// goodsId is sent only when an order id is given.
							if (!TextUtils.isEmpty(orderid)) {
								object.put("goodsId", orderid);	
							}							
							if (!TextUtils.isEmpty(address)) {
								object.put("positionList",arrayaddress);	
							}	
							object.put("anonymousFlag", anonymousFlag );
							object.put("evaluationFlag", evaluationFlag);
							object.put("artContentList", array);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.i("aaa", "------object-----" + object.toString());
						new MyHttpChlietPic(activity, "0205", object, new NetcallBack() {
							public void onResult(String str) {
								Log.i("aaa", "------str-----null" + str);
								if (!TextUtils.isEmpty(str)) {
									if (str.equals("8001")) {
										Message message = handler.obtainMessage();
										message.what = 8001;
										message.obj = str;
										handler.sendMessage(message);
									} else if (str.equals("8000") || str.equals("0001")) {
										ScreenManager.getScreenManager().finishAllActivity();
										Intent mIntent = new Intent();
										mIntent.setAction("loginsucceed");
										mIntent.putExtra("success", "0");
										activity.sendBroadcast(mIntent);
									} else {
										// Any other non-empty reply counts as success: the stored
										// "article" draft under the current user's mobile is
										// cleared and message 822 is sent.
										if (handler != null) {
											String mobile = PreferencesUtils.getSharePreStr(activity, "userMobile");
											PreferencesUtils.putSharePre( mobile, activity, "article", "");
											Message message = handler.obtainMessage();
											message.what = 822;
											handler.sendMessage(message); 						
										} else {
											Log.i("aaa", "------str-----" + str);
										}	
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});	
	}
	
	public static void publishOrder(final Handler handler, final Activity activity) {
		// The "0230" request is sent with this empty object, so it carries no fields.
		final JSONObject object = new JSONObject();
		new MyHttpChlietPic(activity, "0000", new JSONObject(), new NetcallBack() {
			public void onResult(String str) {
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsobj = new JSONObject(str);
						final String enFlag = jsobj.getString("enFlag");
						PreferencesUtils.putSharePre(activity, "enFlag", enFlag);
						Log.i("aaa", "------enFlag-----" + enFlag);
						new MyHttpChlietPic(activity, "0230", object, new NetcallBack() {
							@Override
							public void onResult(String str) {
								Log.i("aaa", "str=====" + str);
								if (!TextUtils.isEmpty(str)) {
									if (str.equals("8001")) {
										Message message = handler.obtainMessage();
										message.what = 8001;
										message.obj = str;
										handler.sendMessage(message);
									} else if (str.equals("8000")) {
										ScreenManager.getScreenManager().finishAllActivity();
										Intent mIntent = new Intent();
										mIntent.setAction("loginsucceed");
										mIntent.putExtra("success", "0");
										activity.sendBroadcast(mIntent);
									} else {
										// Any other reply is forwarded unparsed as message 2, with
										// the raw string in obj.
										try {
											Message message = handler.obtainMessage();
											message.what = 2;
											message.obj = str;
											handler.sendMessage(message);
										} catch (Exception e) {
											e.printStackTrace();
										}	
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});	
	}
	/**
	 * Requests "0002" with an empty body, saves newToken under "token", and passes the same token
	 * to the handler as message 8002; a reply without newToken throws, is caught, and nothing is
	 * saved or sent.
	 */
	public static void publishArticleSha(final Handler handler, final Activity activity) {
		JSONObject object = new JSONObject();
		new MyHttpChlietPic(activity, "0002", object, new NetcallBack() {
			
			@Override
			public void onResult(String str) {
				Log.i("aaa", "str=====" + (TextUtils.isEmpty(str) ? "empty" : "received"));
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsobj = new JSONObject(str);
						String newToken  = jsobj.getString("newToken");
						PreferencesUtils.putSharePre(activity, "token", newToken);
						Log.i("aaa", "newToken=====received");
						Message message = handler.obtainMessage();
						message.what = 8002;
						message.obj = newToken;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks and returns null if opening or reading
	 * fails. Base64.DEFAULT inserts line breaks into the encoded text.
	 */
	public static String fileBase64String(String path) {
		String base64Str=null;
		try (FileInputStream inputFile = new FileInputStream(path)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];  
			int length;  
			// read returns -1 only at end of file; a zero-length read writes nothing and the loop
			// continues.
			while ((length = inputFile.read(buffer)) >= 0) {  
			        baos.write(buffer, 0, length);  
			}  
			base64Str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);			
		} catch (Exception e) {}
		return base64Str;
	}

}
