/*
 * Receives responses from the WeChat SDK, handed over through handleIntent in both onCreate and
 * onNewIntent. onResp first posts what 7 to the static handler set by setHandler. On ERR_OK it
 * passes the auth code to WXHttpUtils.getWXaccess_token together with the private handler. That
 * handler then relays results back out to the static handler. Every other error code hides the
 * system bars and closes the screen.
 */
package com.zenderel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenderel.net.WXHttpUtils;
import com.zenderel.util.LogUtil;
import com.zenderel.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Static, so it is shared by every instance and stays set until replaced. While it is null,
	 * all messages meant for it are dropped.
	 */
	public static Handler handlera;
	public static  void setHandler(Handler handler){
		handlera=handler;
	}

	private  Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Relays what 104 as 119 and what 106 as 120, with the same string payload. Any other
			// code is ignored.
			switch (msg.what){
				case 104:
					String ss=(String) msg.obj;
					LogUtil.i("MYTAG","获取微信个人信息成功======="+ss);
					if(handlera!=null){
						Message message=handlera.obtainMessage();
						message.what=119;
						message.obj=ss;
						handlera.sendMessage(message);
					}
					break;
				case 106:
					String s=(String) msg.obj;
					LogUtil.i("MYTAG","获取微信个人信息成功======="+s);
					if(handlera!=null){
						Message message=handlera.obtainMessage();
						message.what=120;
						message.obj=s;
						handlera.sendMessage(message);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getWXAPI(this).handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that later calls to getIntent return this newer intent.
		setIntent(intent);
		Utils.getWXAPI(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogUtil.i("MYTAG","onReq");
	}
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		LogUtil.i("MYTAG",resp.errStr+"&&&resp&&"+resp.errCode);

		// Sent before errCode is checked, so the receiver gets what 7 for every response, whether
		// it succeeded or not.
		if(handlera!=null){
					Message message =handlera.obtainMessage();
					message.what=7;
					handlera.sendMessage(message);
		}
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				LogUtil.i("MYTAG","发送成功");
				hideVirtualKey();
				// finish() does not end this method, so the code request below still runs even
				// after the screen is closing.
				if(TextUtils.isEmpty(resp.errStr)){
					finish();
				}
			  // Assumes every successful response arriving here is an auth response. Any other
			  // response type would make this cast throw.
			  SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				if(sendResp!=null){
				  LogUtil.i("MYTAG","发送成功");
				  String code = sendResp.code;
			  	 WXHttpUtils.getWXaccess_token(this,code, handler);
			    }
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LogUtil.i("MYTAG","发送取消");
				hideVirtualKey();
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				LogUtil.i("MYTAG","发送被拒绝");
				hideVirtualKey();
				finish();
				break;
			default:
				LogUtil.i("MYTAG","发送返回");
				hideVirtualKey();
				finish();
				break;
		}
		Toast.makeText(this, String.valueOf(result), Toast.LENGTH_LONG).show();

	}
	
	
	/**
	 * Sets flags on the decor view that hide both the navigation bar and the status bar.
	 */
	private void hideVirtualKey(){
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
}
