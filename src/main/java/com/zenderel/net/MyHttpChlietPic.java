/*
 * Uses the same request and reply scheme as MyHttpChliet, but posts to STSURLPIC with an _sc
 * header instead of _on, and reacts further to the reply's _rd code. Codes "8000" and "0001" log
 * the user out: the stored userId, jpushId and token are cleared, ScreenManager is asked to finish
 * all activities, and a "loginsucceed" broadcast with success "0" is sent. Code "8001" reaches the
 * callback as that literal string, so callers must tell it apart from a JSON body. When offline,
 * it reports null without a toast.
 */
package com.zenderel.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenderel.util.Contans;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.ScreenManager;
import com.zenderel.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpChlietPic {
	// android-async-http 1.4.4 holds a handler only weakly while its reply waits for the main thread.
	private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

	public MyHttpChlietPic(final Activity context, final String code,
			JSONObject jsonbody, final NetcallBack back) {
		// This PermissionUtils is the one in this package. Without the permission nothing is sent
		// and back is not called.
		if(PermissionUtils.getREAD_PHONE_STATE(context)) {
			if (context != null && !NetUtil.isNetworkConnected(context)) { // 判断是否有网路
				back.onResult(null);
			} else {
				AsyncHttpClient client = new AsyncHttpClient();

				client.addHeader("_tm", String.valueOf(System.currentTimeMillis()));
				client.addHeader("_cn", "02");

				try {
					client.addHeader("versionNumber", Utils.getVersionName(context));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				client.addHeader("_si", code);
				client.addHeader("_ci", Contans.getDeviceId(context));

				client.addHeader("_ui", PreferencesUtils.getSharePreStr(context, "userId"));
				client.addHeader("_tn", PreferencesUtils.getSharePreStr(context, "token"));
				client.addHeader("_sc", "007");

				Log.i("aaa", "userId===" + PreferencesUtils.getSharePreStr(context, "userId"));

				client.setTimeout(30000);

				ByteArrayEntity entity1 = null;
				String enFlag = PreferencesUtils.getSharePreStr(context, "enFlag");
				if (TextUtils.isEmpty(enFlag)) {
					enFlag = "0";
				}
				// 非"0000"请求且enFlag为"0"时，请求体加密并签名
				if (!code.equals("0000") && !TextUtils.isEmpty(enFlag)
						&& enFlag.equals("0")) {
					String jsondata = jsonbody.toString();
					// jsonbody is replaced, so the original fields never go out in plain form next
					// to dataReq.
					jsonbody = new JSONObject();
					String data = AESUtils.aesEncryptToBase64(jsondata);
					data = data.replace("\n", "").replace("\r", "").replace("\t","").trim();
					String req = MD5Utils.MD5(jsondata + "0102030405060708");
					try {
						jsonbody.put("dataReq", data);
						jsonbody.put("dataSign", req);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					entity1 = new ByteArrayEntity(jsonbody.toString().getBytes("UTF-8"));
					entity1.setContentType(new BasicHeader("Content-Type",
							"application/json"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("aaa", "====="+Contans.STSURLPIC + "02_" + code + ".do");
				client.post(context, Contans.STSURLPIC + "02_" + code + ".do",
						entity1, "application/json",
						new AsyncHttpResponseHandler() {
							{ pending.add(this); }

							@Override
							public void onFinish() {
								pending.remove(this);
							}

							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								Log.i("aaa", code+"aaaaaaaaas" + response);
								if (code.equals("0000")) {
									back.onResult(response);
								} else {
									String enFlag = PreferencesUtils.getSharePreStr(
											context, "enFlag");
									if (TextUtils.isEmpty(enFlag)) {
										enFlag = "0";
									}
									try {
										Log.i("aaa", enFlag+"aaaaaaaaas" + response);
										JSONObject object;
										// A null or empty reply dismisses the loading dialog and
										// shows a publish-failed toast instead of being parsed.
										if(!TextUtils.isEmpty(response)){
											object = new JSONObject(response);
											// As in MyHttpChliet, the flag read at reply time
											// decides whether the envelope is decrypted.
											if (enFlag.equals("0")) {
												String dataResq = object
														.getString("dataResp");
												dataResq = AESUtils.aesDecryptFromBase64(dataResq);
												Log.i("aaa","解密" + dataResq);
												String sign = object.getString("dataSign");
												String req = MD5Utils.MD5(dataResq
														+ "0102030405060708");
												Log.i("aaa", "签" + sign);
												if (sign.equals(req)) {
													Log.i("aaa", "验签成功");
													// On a signature mismatch, object stays the outer
													// envelope, and head is read from it.
													object = new JSONObject(dataResq);
												}
											}
											JSONObject head = object.getJSONObject("head");
											String rd = head.getString("_rd");
											// getString throws when _rm is missing, so a head
											// without it ends in the catch and a null result even
											// when _rd is "0000".
											String _rm = head.getString("_rm");
											if (rd.equals("0000")) {
												JSONObject body = object.getJSONObject("body");
												back.onResult(body.toString());
											} else if(rd.equals("8000")||rd.equals("0001")){
												// 强制退出，重新登录
												LoadingDialog.showLoadingDialog(context).dismiss();
												Toast.makeText(context,"请重新登录", Toast.LENGTH_SHORT).show();
												PreferencesUtils.putSharePre(context, "userId", "");
												PreferencesUtils.putSharePre(context, "jpushId", "");
												PreferencesUtils.putSharePre(context, "token", "");
												ScreenManager.getScreenManager()
														.finishAllActivity();
												Intent mIntent = new Intent();
												mIntent.setAction("loginsucceed");
												mIntent.putExtra("success", "0");
												context.sendBroadcast(mIntent);
												back.onResult(null);
											}else if (rd.equals("8001")) {
												back.onResult(rd);
											} else {
												back.onResult(null);
											}
										}else{
											LoadingDialog.showLoadingDialog(context).dismiss();
											Toast.makeText(context,"文章发布失败", Toast.LENGTH_SHORT).show();
											back.onResult(null);
										}

									} catch (Exception e) {
										// Any parse, decrypt or field-lookup failure lands here
										// and yields null.
										e.printStackTrace();
										Log.i("aaa", "aaaaaaaaas" + e.toString());
										back.onResult(null);
									}
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// 超时、连不上或错误状态码：同样以null回调
								back.onResult(null);
							}
						});

			}
		}
	}
}
