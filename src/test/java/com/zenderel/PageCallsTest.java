/*
 * Drives MainActivity's page bridge from the Java side. Each test builds the activity from the
 * launcher intent, makes a JsInteration bound to it and finds its web view. Tests call bridge
 * methods directly, then check preferences, the jpush alias, the web view's loaded URLs and
 * evaluated scripts, toasts and the back key. Tests that wait on the splash or on requests to the
 * stub server that Host.setUp starts run the main looper through Host.runUntil with long timeouts.
 */
package com.zenderel;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.zenderel.activity.MainActivity;
import com.zenderel.net.MyHttpChlietPic;
import com.zenderel.util.Contans;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCallsTest {
    private Application app;
    private MainActivity activity;
    /**
     * Created as an inner-class instance of this activity, so every bridge call acts on the
     * activity under test.
     */
    private MainActivity.JsInteration page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        page = activity.new JsInteration();
        web = activity.findViewById(R.id.mWebView);
    }

    /** Lets the splash finish (the page shows once the version is checked) and closes the update prompt. */
    private void finishSplash() {
        // Waits up to a minute for the web view to show. The prompt is clicked only when the
        // latest dialog is showing and has a tv_no view, so a run with no prompt goes straight on.
        assertTrue(Host.runUntil(() -> web.getVisibility() == View.VISIBLE, 60000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.tv_no) != null) {
            prompt.findViewById(R.id.tv_no).performClick();
        }
    }

    private void back() {
        // Down then up, as a real key press sends them; the short run lets work posted by the
        // press complete.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.run(100);
    }

    @Test
    public void pageCallsInitPhoneInfoVersionLoadurlGoMain() throws Exception {
        // init answers a JSON string; only its channel field is checked.
        assertEquals("02", new JSONObject(page.init()).getString("channel"));
        // The three preferences are set before getPhoneInfo so the test can see them echoed in its
        // answer.
        PreferencesUtils.putSharePre(activity, "userId", "10001");
        PreferencesUtils.putSharePre(activity, "jpushId", "jp1");
        PreferencesUtils.putSharePre(activity, "token", "tk1");
        JSONObject info = new JSONObject(page.getPhoneInfo());
        assertFalse(info.getString("deviceId").isEmpty());
        assertEquals(Contans.getDeviceId(activity), info.getString("deviceId"));
        assertEquals("10001", info.getString("userId"));
        assertEquals("jp1", info.getString("jpushId"));
        assertEquals("tk1", info.getString("token"));
        assertEquals("OEM001", info.getString("productNo"));
        assertEquals("1.0.0", info.getString("versionName"));
        assertEquals("1.0.0", page.getVersionNumber());

        String detail = Contans.BASE + "h5/detail.html?id=7";
        // loadurl reaches the web view only once the looper runs.
        page.loadurl(detail);
        Host.run(100);
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        page.goMain();
        // After goMain, onKeyUp with the menu key must report the key handled.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void setJpushIdThenExitLogonDropsTheTokenAndClearsTheUser() throws Exception {
        finishSplash();
        // The JSON sets the user, the push id and a token; the alias in the jpush preferences must
        // follow the push id.
        page.setJpushId("{\"userId\":\"10002\",\"jpushId\":\"jp10002\",\"token\":\"old\"}");
        Host.run(100);
        assertEquals("10002", PreferencesUtils.getSharePreStr(activity, "userId"));
        assertEquals("jp10002", PreferencesUtils.getSharePreStr(activity, "jpushId"));
        assertEquals("old", PreferencesUtils.getSharePreStr(activity, "token"));
        assertEquals("jp10002", alias());

        List<Integer> whats = new ArrayList<>();
        // The handler runs on the main looper, so its messages are only seen while Host.runUntil
        // drives it; the test waits for what 8002 and then keeps the token held after that call.
        Util.publishArticleSha(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                whats.add(msg.what);
            }
        }, activity);
        assertTrue(Host.runUntil(() -> whats.contains(8002), 30000));
        String token = PreferencesUtils.getSharePreStr(activity, "token");

        // exitLogon returns at once and userId empties later, hence the wait before the other
        // fields are checked.
        assertTrue(page.exitLogon());
        assertTrue(Host.runUntil(() -> PreferencesUtils.getSharePreStr(activity, "userId").isEmpty(), 30000));
        assertEquals("", PreferencesUtils.getSharePreStr(activity, "jpushId"));
        assertEquals("", PreferencesUtils.getSharePreStr(activity, "token"));
        assertEquals("", alias());

        // With the user and the earlier token put back, a 0230 request's callback must get 8001 as
        // its first value.
        PreferencesUtils.putSharePre(activity, "userId", "10002");
        PreferencesUtils.putSharePre(activity, "token", token);
        List<String> got = new ArrayList<>();
        new MyHttpChlietPic(activity, "0230", new JSONObject(), got::add);
        assertTrue(Host.runUntil(() -> !got.isEmpty(), 30000));
        assertEquals("8001", got.get(0));
    }

    private String alias() {
        // Reads the alias from the jpush preferences file; null when it was never written.
        return app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void loginBroadcastsReachThePage() {
        // Each broadcast maps to one evaluated script: success 1 gives refreshAndroid(), success 0
        // gives androidJumpLogin(), and refreshtoken gives androidchangetoken().
        activity.sendBroadcast(new Intent("loginsucceed").putExtra("success", "1"));
        Host.run(100);
        assertEquals("refreshAndroid()", shadowOf(web).getLastEvaluatedJavascript());
        activity.sendBroadcast(new Intent("loginsucceed").putExtra("success", "0"));
        Host.run(100);
        assertEquals("androidJumpLogin()", shadowOf(web).getLastEvaluatedJavascript());
        activity.sendBroadcast(new Intent("refreshtoken"));
        Host.run(100);
        assertEquals("androidchangetoken()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void backKeyOnWanchengOtherAndRootPages() {
        finishSplash();
        // From a wancheng1 page, back loads Contans.url directly rather than stepping through
        // history.
        page.loadurl(Contans.wancheng1 + "?orderId=1");
        Host.run(100);
        back();
        assertEquals(Contans.url, web.getUrl());

        String detail = Contans.BASE + "h5/detail.html";
        // The shadow's history is filled by hand so goBack has an entry to return to; exactly one
        // goBack call is then expected.
        shadowOf(web).pushEntryToHistory(Contans.url);
        page.loadurl(detail);
        Host.run(100);
        shadowOf(web).pushEntryToHistory(detail);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(Contans.url, web.getUrl());

        // On the message page back does not navigate: a toast shows, the URL stays the same and
        // the goBack count remains 1.
        page.loadurl(Contans.message);
        Host.run(100);
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(Contans.message, web.getUrl());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
