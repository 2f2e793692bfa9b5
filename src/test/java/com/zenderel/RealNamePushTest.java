/*
 * Robolectric tests drive MainActivity's JavaScript bridge through the real-name liveness checks
 * and through push-notification handling. Each test starts from the application that Host.setUp
 * returns and from a MainActivity that WeChatTest.startMain launches. The helpers replay each
 * launch-for-result the way a device would: the bridge call starts an activity, that activity
 * finishes at once, and its result goes back to the shared main activity, which then shows a
 * dialog. Dialog checks read TextViews by id from the latest dialog. The push test broadcasts
 * notification intents and checks which URL the web view or a newly started activity loads.
 */
package com.zenderel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.livedetect.LiveDetectActivity;
import com.megvii.livenesslib.LivenessActivity;
import com.zenderel.activity.MainActivity;
import com.zenderel.activity.Url_H5Activity;
import com.zenderel.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNamePushTest {
    /**
     * Every helper reads shadows from main and delivers results to it, so setUp must have run
     * before any helper is called.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        main = WeChatTest.startMain(app);
    }

    /**
     * The activity is built with the given intent and fully set up, and the test asserts that it
     * is already finishing at that point. That means it finished during its own lifecycle, with no
     * input. It is returned so the caller can read its result.
     */
    private static Activity finished(Class<? extends Activity> cls, Intent intent) {
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        assertTrue(a.isFinishing());
        return a;
    }

    /**
     * Replays a request that main started. The target activity runs on the same intent, and its
     * result code and result intent are then fed back to main through receiveResult, which matches
     * them to the pending request by intent.
     */
    private void deliver(ShadowActivity.IntentForResult request, Class<? extends Activity> cls) {
        Activity a = finished(cls, request.intent);
        shadowOf(main).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /**
     * Pops the next for-result launch from main and checks its class name and request code. The
     * pop consumes the launch, so two calls check two successive launches.
     */
    private ShadowActivity.IntentForResult nextForResult(Class<?> cls, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /**
     * The view with this id must exist in the dialog and must be a TextView; otherwise the cast or
     * the null view fails the test.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Calls main's onActivityResult directly with request code 0 and RESULT_OK, with the bundle
     * under the "result" extra, and returns the dialog shown most recently. A null bundle is
     * passed on as a null extra.
     */
    private Dialog reCheck(Bundle result) {
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void realNameChecks() {
        // Waits up to 5000 ms for the auth-failed toast from start-up before anything else runs.
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.meglive_auth_failed)), 5000));

        // JsInteration is an inner class, so it is created on main. Its onReName entry must start
        // LivenessActivity with request code 100.
        main.new JsInteration().onReName();
        Host.run(100);
        ShadowActivity.IntentForResult liveness = nextForResult(LivenessActivity.class, 100);
        // In this environment the liveness activity finishes at once. Delivering its result brings
        // up the failure dialog with the next button hidden.
        deliver(liveness, LivenessActivity.class);
        Dialog face = ShadowDialog.getLatestDialog();
        assertTrue(face.isShowing());
        assertEquals(app.getString(R.string.liveness_detection_failed), text(face, R.id.result_text_result));
        assertEquals(View.GONE, face.findViewById(R.id.result_next).getVisibility());
        // Redo dismisses the dialog and launches liveness again with the same request code 100.
        face.findViewById(R.id.result_redolivenessdetection).performClick();
        assertFalse(face.isShowing());
        nextForResult(LivenessActivity.class, 100);

        // LiveDetectActivity is built on its own only to take its result bundle, which is then
        // replayed through reCheck. The title and a no-face reason are expected for that bundle.
        Activity detect = finished(LiveDetectActivity.class, new Intent(app, LiveDetectActivity.class));
        Dialog reCheck = reCheck(shadowOf(detect).getResultIntent().getBundleExtra("result"));
        assertEquals("检测失败", text(reCheck, R.id.result_tv));
        assertEquals(app.getString(R.string.htjc_fail_remind_noface), text(reCheck, R.id.rezion_tv));
        // Again closes the dialog and starts LiveDetectActivity with request code 0. The launch
        // carries a "comprehensive_set" bundle, and its options are checked one by one.
        reCheck.findViewById(R.id.again_btn).performClick();
        assertFalse(reCheck.isShowing());
        ShadowActivity.IntentForResult again = nextForResult(LiveDetectActivity.class, 0);
        Bundle set = again.intent.getBundleExtra("comprehensive_set");
        assertTrue(set.getBoolean("isRandomable"));
        assertEquals("01279", set.getString("actions"));
        assertEquals("3", set.getString("selectActionsNum"));
        assertEquals("8", set.getString("singleActionDectTime"));
        assertFalse(set.getBoolean("isWaterable"));
        assertTrue(set.getBoolean("openSound"));
        // Delivering the repeated run gives the same no-face reason, so a second attempt takes the
        // same result path.
        deliver(again, LiveDetectActivity.class);
        assertEquals(app.getString(R.string.htjc_fail_remind_noface), text(ShadowDialog.getLatestDialog(), R.id.rezion_tv));
    }

    @Test
    public void reCheckReasonForEachCodeAndPassedCheckGoesToPage() throws Exception {
        // codes and reasons are parallel arrays. Each code put under "mRezion" must give the
        // reason at the same index: "-1002" gives the no-face text, and "14" gives the guide
        // time-out text. The code is used as the assertion message, so a mismatch names it.
        String[] codes = {"-1012", "-1002", "-1003", "-1004", "-1005", "-1006", "-1007", "-1008", "-1009", "-1010",
                "-1011", "14"};
        int[] reasons = {R.string.htjc_fail_remind_default, R.string.htjc_fail_remind_noface,
                R.string.htjc_fail_remind_moreface, R.string.htjc_fail_remind_notlive,
                R.string.htjc_fail_remind_badmovementtype, R.string.htjc_fail_remind_timeout,
                R.string.htjc_fail_remind_pgp_fail, R.string.htjc_fail_remind_3d, R.string.htjc_fail_remind_badcolor,
                R.string.htjc_fail_remind_badcontinuity, R.string.htjc_fail_remind_abnormality,
                R.string.htjc_guide_time_out};
        for (int i = 0; i < codes.length; i++) {
            Bundle failed = new Bundle();
            failed.putString("mRezion", codes[i]);
            assertEquals(codes[i], app.getString(reasons[i]), text(reCheck(failed), R.id.rezion_tv));
        }
        // A null result bundle still shows the failure title.
        assertEquals("检测失败", text(reCheck(null), R.id.result_tv));

        WebView web = WeChatTest.webView(main);
        // The web view client's page-load callbacks are fired, and the last URL is then loaded
        // again, so that the page is in place before any script is evaluated.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(shadowOf(web).getLastLoadedUrl());
        Host.run(100);
        // Pressing the success button on the latest dialog, which came from a failed check, must
        // not send anything to the page: the last evaluated script stays the same.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        String before = shadowOf(web).getLastEvaluatedJavascript();
        cancelled.findViewById(R.id.success_btn).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());

        // A 60x80 bitmap filled with one colour and compressed to JPEG at quality 90 gives the
        // "pic_result" bytes. Its height of 80 is checked again after the picture has gone to the
        // page.
        Bitmap face = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFC08060);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        Bundle passed = new Bundle();
        // With "check_pass" set to true, the dialog takes its success form: a success title, the
        // confirm text on the button and the fail layout hidden.
        passed.putBoolean("check_pass", true);
        passed.putByteArray("pic_result", jpg.toByteArray());
        Dialog ok = reCheck(passed);
        assertEquals("检测成功", text(ok, R.id.result_tv));
        assertEquals("确定", text(ok, R.id.success_btn));
        assertEquals(View.GONE, ok.findViewById(R.id.fail_layout).getVisibility());
        ok.findViewById(R.id.success_btn).performClick();
        // The evaluated script is a call whose argument lies between the first '(' and the last
        // ')'. Wrapping that argument in brackets parses it as a JSON array whose element 0 is a
        // string holding the message. For example, f("{...}") gives ["{...}"], and element 0 is
        // then parsed as the object.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject message = new JSONObject(new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]")
                .getString(0));
        assertEquals("byPhoto", message.getString("handlerName"));
        String pic = message.getString("data");
        // data is a data URL. The base64 text after its first comma decodes back to a JPEG whose
        // height is 80.
        assertTrue(pic.startsWith("data:image/jpg;base64,"));
        byte[] sent = android.util.Base64.decode(pic.substring(pic.indexOf(',') + 1), android.util.Base64.DEFAULT);
        assertEquals(80, BitmapFactory.decodeByteArray(sent, 0, sent.length).getHeight());
    }

    @Test
    public void reNameWithoutCameraAsksFirst() {
        // With the camera permission denied, onReName must ask for the permission instead of
        // launching liveness.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        main.new JsInteration().onReName();
        Host.run(100);
        // Robolectric records the permission request as a for-result launch with the
        // request-permissions action. The following assertNull shows that nothing else was
        // launched, liveness included.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The permission is granted in the shadow first, and the callback then reports
        // PERMISSION_GRANTED for request code 10, after which liveness is launched with request
        // code 100.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        nextForResult(LivenessActivity.class, 100);
    }

    /**
     * Sends an app-wide broadcast with the payload under the "cn.jpush.android.EXTRA" key, then
     * lets Host run for 100 ms so that receivers and any activity they start can act.
     */
    private void openNotification(String action, String extra) {
        app.sendBroadcast(new Intent(action).putExtra("cn.jpush.android.EXTRA", extra));
        Host.run(100);
    }

    @Test
    public void pushOpensTheNotificationsUrl() throws Exception {
        assertTrue(app instanceof MyApplication);
        // setJpushId takes the JSON the page sends, and its jpushId is stored as "alias" in the
        // "jpush" preferences. Clearing the started activities afterwards leaves only what
        // notifications start.
        main.new JsInteration().setJpushId("{\"userId\":\"10001\",\"jpushId\":\"jp10001\",\"token\":\"tk\"}");
        Host.run(100);
        assertEquals("jp10001", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        shadowOf(app).clearNextStartedActivities();

        WebView web = WeChatTest.webView(main);
        String url = "http://127.0.0.1:8089/h5/message.html?id=7";
        // An opened notification with a url and no newPage loads that url into main's web view. It
        // also brings MainActivity forward with FLAG_ACTIVITY_NEW_TASK set.
        openNotification("cn.jpush.android.intent.NOTIFICATION_OPENED", new JSONObject().put("url", url).toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String page = "http://127.0.0.1:8089/h5/url.html?id=8";
        // With newPage "1", the url opens in a new Url_H5Activity instead, and the main web view
        // keeps the previous url. Building that activity from the intent shows it loading the page
        // in its own web view.
        openNotification("cn.jpush.android.intent.NOTIFICATION_OPENED",
                new JSONObject().put("url", page).put("newPage", "1").toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(Url_H5Activity.class.getName(), h5.getComponent().getClassName());
        Url_H5Activity opened = Robolectric.buildActivity(Url_H5Activity.class, h5).setup().get();
        assertEquals(page, shadowOf((WebView) opened.findViewById(R.id.web_view)).getLastLoadedUrl());

        String other = "http://127.0.0.1:8089/h5/other.html";
        // None of the next three broadcasts may change anything: a received notification that was
        // not opened, an opened one with no url key, and one whose payload is not JSON. Both the
        // main web view's URL and the queue of started activities must stay as they were.
        openNotification("cn.jpush.android.intent.NOTIFICATION_RECEIVED", new JSONObject().put("url", other).toString());
        openNotification("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"title\":\"no url\"}");
        openNotification("cn.jpush.android.intent.NOTIFICATION_OPENED", "not json " + other);
        assertNotEquals(other, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
