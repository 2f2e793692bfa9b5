/*
 * Runs a short-lived login page. It borrows WXEntryActivity's static handler slot for its own
 * lifetime, sends an authorization request to WeChat, and finishes once the handler sees either a
 * rejection or the user-info reply. The result code tells the caller which of the two happened; no
 * data is attached to it.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenderel.util.LogUtil;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.Utils;
import com.zenderel.wxapi.WXEntryActivity;

/**
 * 微信登录：发出授权请求，WXEntryActivity 换取令牌和用户信息后转给本页（119 用户信息，120 令牌），
 * 用户信息存为 wxInfo 后返回；微信服务器拒绝时不存，以 RESULT_CANCELED 返回。
 */
public class WxLoginActivity extends Activity {
    private Handler oldHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 登录期间由本页接收微信的回传，结束后交还原来的接收者
        oldHandler = WXEntryActivity.handlera;
        WXEntryActivity.setHandler(handler);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the scope that allows the later profile lookup.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        Utils.getWXAPI(this).sendReq(req);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 微信服务器拒绝（code 已用过、令牌失效等）时回复带 errcode：结束登录，wxInfo 不变
            if ((msg.what == 119 || msg.what == 120) && ((String) msg.obj).contains("\"errcode\"")) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            switch (msg.what) {
                // Only 119 ends the login with success. A clean 120 token reply falls through, and
                // the page keeps waiting for 119.
                case 119:
                    LogUtil.i("MYTAG", "微信用户信息=======" + msg.obj);
                    PreferencesUtils.putSharePre(WxLoginActivity.this, "wxInfo", (String) msg.obj);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WXEntryActivity.setHandler(oldHandler);
    }
}
