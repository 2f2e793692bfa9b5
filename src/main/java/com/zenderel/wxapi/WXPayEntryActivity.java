/*
 * Receives WeChat pay results through handleIntent. Only pay-type responses do anything: they show
 * a dialog with the raw errCode, and dismissing that dialog closes the screen. On success,
 * MainActivity.loadurls() also runs. Any other response type leaves the screen open.
 */
package com.zenderel.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenderel.activity.MainActivity;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "MYTAG";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getWXAPI(this).handleIntent(getIntent(), this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	    // setIntent runs first, so getIntent here returns the new intent.
	    Utils.getWXAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	@SuppressLint("LongLogTag")
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errStr);
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		PreferencesUtils.getSharePreStr(this, "payurl");

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果");
			builder.setMessage(resp.errCode+"");
			// The screen closes once the result dialog is dismissed.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
			// This runs right after show() and does not wait for the user, so loadurls is called
			// while the dialog is still on screen.
			if(BaseResp.ErrCode.ERR_OK==resp.errCode){
				MainActivity.loadurls();
			}
        }
	}
}
