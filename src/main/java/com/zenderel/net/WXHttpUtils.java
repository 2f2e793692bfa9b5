/*
 * Runs the WeChat code exchange on one background thread with two GET calls in sequence. The
 * second call uses the access_token and openid parsed from the first, and each raw reply goes to
 * the caller's handler.
 */
package com.zenderel.net;

import android.content.Context;
import android.os.Handler;

import com.zenderel.util.Contans;
import com.zenderel.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信登录：用code换access_token（回复106），再取用户信息（回复104），obj均为返回的JSON字符串
 */
public class WXHttpUtils {

	public static void getWXaccess_token(Context context, final String code, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = get(Contans.WXURL + "oauth2/access_token?appid=" + Contans.WXAPP_ID
						+ "&secret=" + Contans.WXAPP_SECRET + "&code=" + code
						+ "&grant_type=authorization_code");
				// The token reply is posted before it is parsed, so the handler receives it even
				// when it is an error.
				handler.obtainMessage(106, token).sendToTarget();
				try {
					// An error reply lacks access_token, so getString throws; the failure is
					// logged and no 104 message follows.
					JSONObject object = new JSONObject(token);
					String info = get(Contans.WXURL + "userinfo?access_token="
							+ object.getString("access_token") + "&openid=" + object.getString("openid"));
					handler.obtainMessage(104, info).sendToTarget();
				} catch (Exception e) {
					LogUtil.i("MYTAG", "获取access_token失败" + token);
				}
			}
		}).start();
	}

	/**
	 * GET请求，返回响应正文；网络失败时返回{"errcode":-1,"errmsg":...}
	 */
	private static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// HttpURLConnection throws here for error statuses, so a 4xx or 5xx answer also ends
			// in the fallback below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.i("MYTAG", "请求失败" + url + e);
			// quote escapes the exception text, which keeps the fallback valid JSON with an
			// errcode key, the same marker a server rejection carries.
			return "{\"errcode\":-1,\"errmsg\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
	}
}
