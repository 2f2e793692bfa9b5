/*
 * Robolectric tests drive WeChat login, sharing and payment, and the Alipay path, through
 * MainActivity's JavaScript bridge. They check both the request the WeChat Open SDK sent and how
 * the app handles the reply. installWeChat registers a package signed with WeChat's certificate,
 * so the app sees WeChat as installed. requestToWeChat takes the next started intent and returns
 * its extras, which tests rebuild into SDK request objects, and answer builds the intent WeChat
 * would send back and launches the given entry screen with it. Each test starts from the
 * Application that Host.setUp returns, and the usual order is install, start MainActivity, call
 * the bridge, read the request, then answer.
 */
package com.zenderel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenderel.activity.MainActivity;
import com.zenderel.activity.WxLoginActivity;
import com.zenderel.util.Contans;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.wxapi.WXEntryActivity;
import com.zenderel.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    /**
     * Used three ways: as the package every request must be sent to, as the sender package of each
     * answer, and inside the string the answer checksum is hashed from.
     */
    static final String WX = "com.tencent.mm";
    /**
     * Sent as _mmessage_sdkVersion in each answer and also appended into the checksum input.
     */
    static final int WX_SDK_VERSION = 638058496;
    /** WeChat's signing certificate, the one the SDK checks an installed WeChat against. */
    static final String WX_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";
    /**
     * The page the app should open after a successful payment. payInfo stores it under preference
     * key "payurl", and the pay tests check that the WebView reaches it only on success.
     */
    static final String PAY_URL = "http://127.0.0.1:8089/h5/payresult.html";

    /**
     * A fresh Application for each test, since setUp runs before every test. Package installs and
     * the record of started activities are read through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    /**
     * Launches MainActivity as the launcher would and runs setup(), which takes it through create,
     * start, resume and visible, so its WebView and buttons can be found right away.
     */
    static MainActivity startMain(Application app) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static WebView webView(Activity main) {
        return main.findViewById(R.id.mWebView);
    }

    /** The device gets WeChat: its package, signed with WeChat's certificate, naming its pay screen. */
    private void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = WX;
        // Signature(String) takes the certificate as hex text, so WX_CERT goes in unchanged.
        p.signatures = new Signature[]{new Signature(WX_CERT)};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = WX;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // Registers the package with Robolectric's package manager, so later lookups of WX by the
        // app find it signed and present.
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** The request the app's SDK sent to WeChat. */
    private Bundle requestToWeChat() {
        // Takes a started intent from the application's record. The share and pay tests call
        // clearNextStartedActivities first, so what is read here is the SDK's request and not the
        // launch of a screen.
        Intent sent = shadowOf(app).getNextStartedActivity();
        // Fails early if the intent is not aimed at WeChat or does not name this app as the
        // sender, rather than failing later in a parse.
        assertEquals(WX, sent.getComponent().getPackageName());
        assertEquals(app.getPackageName(), sent.getStringExtra("_mmessage_appPackage"));
        // The extras hold the SDK's serialized request, and callers rebuild SendAuth.Req,
        // SendMessageToWX.Req or PayReq from them.
        return sent.getExtras();
    }

    /** WeChat's answer, as the WeChat app sends it to the app's entry screen (read by the SDK's handleIntent). */
    private <T extends Activity> ActivityController<T> answer(Class<T> entry, BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        // Writes the response fields into the bundle under the keys the SDK's handleIntent reads
        // back.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + Contans.WXAPP_ID;
        String sum = (content + WX_SDK_VERSION + WX + "mMcShCsTr").substring(1, 9);
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lower-case hex digits, so the 16-byte MD5 turns into a
        // 32-character string.
        for (byte x : MessageDigest.getInstance("MD5").digest(sum.getBytes())) {
            hex.append(String.format("%02x", x));
        }
        // The checksum extra carries the bytes of that hex text, not the raw 16-byte digest.
        Intent intent = new Intent(app, entry).putExtras(b).putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", WX_SDK_VERSION).putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", hex.toString().getBytes())
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Returns the controller rather than the activity, so callers can either take get() or
        // ignore the screen entirely.
        return Robolectric.buildActivity(entry, intent).setup();
    }

    /**
     * Copies the request's state and transaction so the reply pairs with the request the app sent.
     * errCode picks the outcome, and code is the authorization code, which is null in the refusal
     * cases.
     */
    private SendAuth.Resp authResp(SendAuth.Req req, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = req.state;
        resp.transaction = req.transaction;
        return resp;
    }

    @Test
    public void loginWithWeChat() throws Exception {
        MainActivity main = startMain(app);
        MainActivity.JsInteration page = main.new JsInteration();
        // Without WeChat installed, the bridge shows only the "not installed" toast and starts no
        // screen for a result.
        page.LoginToWeixin();
        assertEquals("您还未安装微信~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        installWeChat();
        page.LoginToWeixin();
        // Once WeChat is present, the same bridge call starts WxLoginActivity for a result with
        // request code 20.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WxLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20, started.requestCode);
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class, started.intent).setup().get();
        // Rebuilds the auth request that WxLoginActivity sent to WeChat, so the reply below can
        // echo its state and transaction.
        SendAuth.Req req = new SendAuth.Req(requestToWeChat());
        assertEquals("snsapi_userinfo", req.scope);

        // A fresh random code each run; the second test shows that sending an already used code
        // ends in RESULT_CANCELED.
        WXEntryActivity entry = answer(WXEntryActivity.class, authResp(req, BaseResp.ErrCode.ERR_OK,
                "c" + UUID.randomUUID())).get();
        assertTrue(entry.isFinishing());
        // The login screen finishes only some time after the entry screen, so the test waits for
        // it instead of checking at once.
        assertTrue(Host.runUntil(login::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // After login the user is stored as JSON under preference "wxInfo". openid and nickname
        // are checked only by prefix, because their values vary.
        JSONObject info = new JSONObject(PreferencesUtils.getSharePreStr(app, "wxInfo"));
        assertTrue(info.getString("openid").startsWith("o"));
        assertTrue(info.getString("nickname").startsWith("微信用户"));

        // Robolectric does not link separately built activities, so the login result is handed
        // back to MainActivity by hand. The page is then told through showandroid(), and
        // LoginToWeixinInfo returns the stored JSON.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.run(100);
        assertEquals("showandroid()", shadowOf(webView(main)).getLastEvaluatedJavascript());
        assertEquals(info.toString(), new JSONObject(page.LoginToWeixinInfo()).toString());
    }

    @Test
    public void loginCancelledDeniedOrRefusedByWeChatStoresNothing() throws Exception {
        startMain(app);
        installWeChat();
        // Empties wxInfo so that any stored value can only come from this test's login.
        PreferencesUtils.putSharePre(app, "wxInfo", "");
        // Built without an intent, so no MainActivity waits for this screen's result.
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        SendAuth.Req req = new SendAuth.Req(requestToWeChat());
        // A user cancel and an auth denial are each sent with a null code, and the entry screen
        // must finish each time.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            assertTrue(answer(WXEntryActivity.class, authResp(req, errCode, null)).get().isFinishing());
        }
        String code = "c" + UUID.randomUUID();
        // The same code is sent twice: here to finish the first login, and below to a second login
        // screen.
        answer(WXEntryActivity.class, authResp(req, BaseResp.ErrCode.ERR_OK, code));
        assertTrue(Host.runUntil(login::isFinishing, 15000));
        String first = PreferencesUtils.getSharePreStr(app, "wxInfo");

        // The second login gets the already used code. It finishes with RESULT_CANCELED and leaves
        // wxInfo as the first login stored it.
        WxLoginActivity again = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        answer(WXEntryActivity.class, authResp(new SendAuth.Req(requestToWeChat()), BaseResp.ErrCode.ERR_OK, code));
        assertTrue(Host.runUntil(again::isFinishing, 15000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(first, PreferencesUtils.getSharePreStr(app, "wxInfo"));
    }

    @Test
    public void shareWebPageAndScreenshot() throws Exception {
        installWeChat();
        MainActivity main = startMain(app);
        // Drops the intents from MainActivity's start so requestToWeChat reads only share
        // requests.
        shadowOf(app).clearNextStartedActivities();
        MainActivity.JsInteration page = main.new JsInteration();
        String[] types = {"1", "0"};
        // Paired by index with types: i = 0 sends type "1" and expects WXSceneTimeline, and i = 1
        // sends type "0" and expects WXSceneSession.
        int[] scenes = {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession};
        for (int i = 0; i < types.length; i++) {
            page.sharedToWeixin(new JSONObject().put("url", "http://127.0.0.1:8089/h5/shareindex.html?i=" + i)
                    .put("sendName", "小明").put("sendHeadPic", "http://127.0.0.1:8089/files/ad.png")
                    .put("type", types[i]).put("shareTitle", "来看看").toString());
            Host.run(100);
            SendMessageToWX.Req req = new SendMessageToWX.Req(requestToWeChat());
            assertEquals(scenes[i], req.scene);
            assertEquals("来看看", req.message.title);
            assertEquals("小明", req.message.description);
            assertEquals("http://127.0.0.1:8089/h5/shareindex.html?i=" + i,
                    ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The thumbnail made from sendHeadPic must decode to a 50 x 50 bitmap.
            Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
            assertEquals(50, thumb.getWidth());
            assertEquals(50, thumb.getHeight());
        }
        // With an empty sendHeadPic the share is still sent, but with no thumbnail data.
        page.sharedToWeixin(new JSONObject().put("url", "http://127.0.0.1:8089/h5/shareindex.html").put("sendName", "小明")
                .put("sendHeadPic", "").put("type", "0").put("shareTitle", "来看看").toString());
        Host.run(100);
        assertNull(new SendMessageToWX.Req(requestToWeChat()).message.thumbData);

        int[] buttons = {R.id.test_btn, R.id.test_alias};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            SendMessageToWX.Req req = new SendMessageToWX.Req(requestToWeChat());
            // The buttons use the scenes in reverse: i = 0 (test_btn) expects scenes[1], the chat
            // session, and i = 1 (test_alias) expects scenes[0], the timeline.
            assertEquals(scenes[1 - i], req.scene);
            byte[] shot = ((WXImageObject) req.message.mediaObject).imageData;
            Bitmap bmp = BitmapFactory.decodeByteArray(shot, 0, shot.length);
            // The shared image is a screen capture, as wide as the default display.
            assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(), bmp.getWidth());
        }
    }

    @Test
    public void weChatPay() throws Exception {
        installWeChat();
        MainActivity main = startMain(app);
        shadowOf(app).clearNextStartedActivities();
        // Order fields as a prepay order would give them; payInfo passes each one into PayReq
        // unchanged, as the checks below show.
        JSONObject content = new JSONObject().put("appId", Contans.WXAPP_ID).put("partnerId", "1900000109")
                .put("prepayId", "wx201410272009395522657a690389285100").put("nonceStr", "5K8264ILTKCH16CQ2502")
                .put("timeStamp", "1414561699").put("sign", "C380BEC2BFD727A4B6845133519F3AD6");
        // Arguments are the order JSON, the channel name ("wxPay" here, "aliPay" in the next test)
        // and the page to load after success.
        main.new JsInteration().payInfo(content.toString(), "wxPay", PAY_URL);
        PayReq req = new PayReq();
        req.fromBundle(requestToWeChat());
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("5K8264ILTKCH16CQ2502", req.nonceStr);
        assertEquals("1414561699", req.timeStamp);
        // packageValue is not in the JSON; the app fills in the fixed value "Sign=WXPay".
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
        assertEquals(PAY_URL, PreferencesUtils.getSharePreStr(app, "payurl"));

        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.prepayId = req.prepayId;
        // A cancelled payment: the reply goes to WXPayEntryActivity with ERR_USER_CANCEL.
        WXPayEntryActivity payEntry = answer(WXPayEntryActivity.class, cancel).get();
        Host.run(100);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the raw errCode, and ERR_USER_CANCEL is -2.
        assertEquals("-2", shadowOf(shown).getMessage().toString());
        shown.dismiss();
        Host.run(100);
        // The pay entry screen finishes once the dialog is dismissed, and a cancel must not send
        // the WebView to PAY_URL.
        assertTrue(payEntry.isFinishing());
        assertNotEquals(PAY_URL, shadowOf(webView(main)).getLastLoadedUrl());

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.prepayId = req.prepayId;
        answer(WXPayEntryActivity.class, ok);
        // On success the dialog shows title "支付结果" and message "0", which is ERR_OK. PAY_URL is
        // then loaded into MainActivity's WebView.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付结果", shadowOf(dialog).getTitle().toString());
        assertEquals("0", shadowOf(dialog).getMessage().toString());
        assertTrue(Host.runUntil(() -> PAY_URL.equals(shadowOf(webView(main)).getLastLoadedUrl()), 2000));
    }

    @Test
    public void aliPay() throws Exception {
        MainActivity main = startMain(app);
        main.new JsInteration().payInfo(new JSONObject().put("orderString", "app_id=2015052600090779&biz_content=x")
                .toString(), "aliPay", PAY_URL);
        assertTrue(Host.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotEquals(PAY_URL, shadowOf(webView(main)).getLastLoadedUrl());

        // No Alipay payment can succeed here, so the test posts a result straight to
        // MainActivity's private handler. A message with what = 14 and a map holding resultStatus
        // "9000" leads to the "支付成功" toast and to PAY_URL being loaded.
        Field f = MainActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{}");
        ((Handler) f.get(main)).sendMessage(Message.obtain(null, 14, paid));
        Host.run(100);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PAY_URL, shadowOf(webView(main)).getLastLoadedUrl());
    }
}
