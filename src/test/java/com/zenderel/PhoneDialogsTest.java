/*
 * Robolectric tests drive MainActivity's JsInteration bridge, BANMyDialog, ErrorDiaLog and
 * Url_H5Activity, and check what each produces: started intents, clipboard text, toasts, saved
 * files and dialog or page state. Each bridge test first calls start, which gets the Application
 * from Host.setUp and, when asked, registers a fake browser before MainActivity is built. The
 * helpers read the app and main fields that start sets, so they only work after it.
 * answerPermission and assertDialed each take the next started activity from main's shadow, so
 * tests call them in the order the code under test starts activities.
 */
package com.zenderel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenderel.activity.MainActivity;
import com.zenderel.activity.Url_H5Activity;
import com.zenderel.view.BANMyDialog;
import com.zenderel.view.ErrorDiaLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneDialogsTest {
    /**
     * Registered by start(true) as a handler of http and https views; tests compare a started
     * intent's component to it to show the browser was named explicitly.
     */
    private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    /**
     * getCopy is given this URL with "&copy=1" appended, so the intents from toUrl and from
     * getCopy carry different data.
     */
    private static final String URL = "http://127.0.0.1:8089/coupon?id=5";
    private Application app;
    private MainActivity main;

    /**
     * The fake browser is registered before MainActivity is built, so any package lookup the
     * activity makes during setup can already find it; start(false) leaves the device with no
     * browser.
     */
    private void start(boolean browser) throws Exception {
        app = Host.setUp();
        if (browser) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme("http");
            filter.addDataScheme("https");
            // The component must be known to the package manager before an intent filter can be
            // attached to it.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(BROWSER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(BROWSER, filter);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the first clip item's text, or returns null when nothing was ever copied; the
     * no-browser test relies on that null to show an empty code copies nothing.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** The system's permission prompt answers. */
    private void answerPermission(int result) {
        // Requesting a permission on a Robolectric activity starts an activity for result with
        // ACTION_REQUEST_PERMISSIONS; this takes that intent and answers it. Only one result is
        // sent, so exactly one permission must be pending.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // A RESULT_OK reply carrying the requested names and one result is delivered to the
        // activity's permission callback.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * Takes the next started activity and requires ACTION_DIAL with a tel: URI built from the
     * given number.
     */
    private void assertDialed(String number) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + number), dial.getData());
    }

    @Test
    public void callPhoneAsksThenDials() throws Exception {
        start(false);
        // callPhone first shows a confirmation dialog instead of dialing at once.
        main.new JsInteration().callPhone("10086");
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and start nothing, so the next started activity is null.
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.new JsInteration().callPhone("10086");
        // The second callPhone shows a new dialog, so getLatestDialog now returns it rather than
        // the dismissed first one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertDialed("10086");
    }

    @Test
    public void callPhoneWithoutPermissionAsksForItThenDialsOrPointsToSettings() throws Exception {
        start(false);
        // With CALL_PHONE denied, confirming must request it under request code 107 rather than
        // dial.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        main.new JsInteration().callPhone("10010");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(107, shadowOf(main).getLastRequestedPermission().requestCode);
        // After the grant, the dial is started from the permission callback.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertDialed("10010");

        // Clears earlier intents so the loop below only sees what is started after the denial.
        shadowOf(main).clearNextStartedActivities();
        main.new JsInteration().callPhone("10010");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // Drains every intent started after the denial; none of them may be a dial.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_DIAL, i.getAction());
        }
        // The denial shows an alert with this title and message, and its positive button leads to
        // the app's settings page.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(settings).getTitle().toString());
        assertEquals("您需要在设置中打开权限(拨打电话)", shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), open.getData());
    }

    @Test
    public void copyStrCopiesAndSaysSo() throws Exception {
        start(false);
        // copyStr copies the text and toasts synchronously, with no browser or permission
        // involved.
        main.new JsInteration().copyStr("BAN-2024-778");
        assertEquals("BAN-2024-778", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toUrlAndGetCopyOpenTheUrlInTheBrowser() throws Exception {
        start(true);
        // With a browser registered, toUrl opens the URL through an intent that names BROWSER as
        // its component.
        main.new JsInteration().toUrl(URL, "优惠券");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(URL), open.getData());
        assertEquals(BROWSER, open.getComponent());

        // getCopy copies the code and toasts at once, but the browser opens later.
        main.new JsInteration().getCopy("INVITE88", URL + "&copy=1");
        assertEquals("INVITE88", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Nothing is started right after getCopy returns; the following runUntil must see the
        // browser intent appear within its 5000 ms limit.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(URL + "&copy=1"), open.getData());
        assertEquals(BROWSER, open.getComponent());
    }

    @Test
    public void withoutABrowserGetCopyAndToUrlSaySo() throws Exception {
        start(false);
        // With an empty code and no browser, getCopy must toast the missing-browser message within
        // 3000 ms and leave the clipboard empty.
        main.new JsInteration().getCopy("", URL);
        assertTrue(Host.runUntil(() -> "您还没有安装浏览器哦！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertNull(clip());
        // Resetting the toast log means the next assertion can only pass on a toast shown by
        // toUrl.
        ShadowToast.reset();
        main.new JsInteration().toUrl(URL, "优惠券");
        // Unlike getCopy, toUrl shows the missing-browser toast synchronously and starts no
        // activity.
        assertEquals("您还没有安装浏览器哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void getCodeSavesTheScreenshotToTheCameraFolder() throws Exception {
        start(false);
        // Only DCIM is created, so the first check also passes when Camera does not exist.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.getParentFile().mkdirs();
        // Counts only non-empty files named mycode*.jpg, so an empty or unrelated file does not
        // count as a saved screenshot.
        FileFilter code = f -> f.getName().startsWith("mycode") && f.getName().endsWith(".jpg") && f.length() > 0;
        // With write storage denied, getCode must save nothing until the permission prompt is
        // answered.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.new JsInteration().getCode("");
        Host.run(100);
        assertFalse(camera.exists() && camera.listFiles(code).length > 0);

        // Granting through the prompt saves exactly one file inside the callback and shows the
        // success toast.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, camera.listFiles(code).length);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // With the permission already held, the second call saves without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The second save starts at a later clock time; the count of two requires it not to
        // replace the first file.
        Thread.sleep(5);
        main.new JsInteration().getCode("");
        Host.run(100);
        assertEquals(2, camera.listFiles(code).length);
    }

    @Test
    public void banMyDialogFollowsItsIdState() throws Exception {
        // A plain Activity hosts the dialogs, so no app screen logic runs alongside them.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 counts confirm-listener calls and index 1 counts cancel-listener calls; both are
        // reset before each click.
        final int[] calls = new int[2];
        View.OnClickListener onConfirm = v -> calls[0]++;
        View.OnClickListener onCancel = v -> calls[1]++;
        // Content gravity expected for the ids that neither center nor top-left align their text.
        int plain = Gravity.CENTER_VERTICAL | Gravity.START;
        int left = Gravity.LEFT | Gravity.TOP;
        // idState, content gravity, what confirm and cancel do: L the listener, C the cancel listener, D dismiss
        Object[][] states = {{"1", plain, "LD"}, {"exitlongin", Gravity.CENTER, "LC"}, {"longin", Gravity.CENTER, "LC"},
                {"paizhao", plain, "LD"}, {"ordercancel", Gravity.CENTER, "DL"}, {"phone", Gravity.CENTER, "LD"},
                {"yuyue", left, "LD"}, {"clienttishi", left, "LD"}, {"ordertishi1", plain, "LD"}};
        // Each id gets a fresh dialog per button, because a click may dismiss the dialog.
        for (Object[] s : states) {
            String id = (String) s[0];
            for (int button = 0; button < 2; button++) {
                calls[0] = calls[1] = 0;
                // ordertishi1 uses the constructor with a title and one listener; the others use
                // the one with separate confirm and cancel listeners and no title. For
                // ordercancel, "DL" means confirm dismisses without calling onConfirm, while
                // cancel calls onConfirm and leaves the dialog showing.
                BANMyDialog d = id.equals("ordertishi1")
                        ? new BANMyDialog(a, "标题", "内容", id, "确定", "取消", onConfirm)
                        : new BANMyDialog(a, "内容", id, "确定", "取消", onConfirm, onCancel);
                d.show();
                TextView content = d.findViewById(R.id.tv_content);
                TextView title = d.findViewById(R.id.tv_title);
                assertEquals(id, "内容", content.getText().toString());
                assertEquals(id, s[1], content.getGravity());
                assertEquals(id, id.equals("ordertishi1") ? "标题" : "", title.getText().toString());
                assertEquals(id, id.equals("ordertishi1") ? View.VISIBLE : View.GONE, title.getVisibility());
                assertEquals(id, View.VISIBLE, d.findViewById(R.id.views).getVisibility());
                Button b = d.findViewById(button == 0 ? R.id.btnConfirm : R.id.btnCancel);
                assertEquals(id, button == 0 ? "确定" : "取消", b.getText().toString());
                b.performClick();
                // The letter for this button: L expects one onConfirm call, C one onCancel call,
                // and D no listener call plus a dismissed dialog.
                char did = ((String) s[2]).charAt(button);
                assertEquals(id + button, did == 'L' ? 1 : 0, calls[0]);
                assertEquals(id + button, did == 'C' ? 1 : 0, calls[1]);
                assertEquals(id + button, did != 'D', d.isShowing());
            }
        }
        // Passing empty cancel text to the confirm-only constructor hides the cancel button; the
        // views element stays visible for "1" but not for "paizhao".
        for (String id : new String[]{"paizhao", "1"}) {
            BANMyDialog d = new BANMyDialog(a, "只有确定", id, "好的", "", onConfirm);
            d.show();
            assertEquals(View.GONE, d.findViewById(R.id.btnCancel).getVisibility());
            assertEquals(id.equals("1") ? View.VISIBLE : View.GONE, d.findViewById(R.id.views).getVisibility());
        }
        // An id outside the table leaves the content empty and attaches no click listener to
        // either button.
        BANMyDialog unknown = new BANMyDialog(a, "不显示", "other", "确定", "取消", onConfirm, onCancel);
        unknown.show();
        assertEquals("", ((TextView) unknown.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(unknown.findViewById(R.id.btnConfirm).hasOnClickListeners());
        assertFalse(unknown.findViewById(R.id.btnCancel).hasOnClickListeners());
        // The view constructor uses the given view as the dialog's content, so its root is the
        // dialog window's decor view.
        TextView own = new TextView(a);
        BANMyDialog withView = new BANMyDialog(a, own, onConfirm);
        withView.show();
        assertSame(withView.getWindow().getDecorView(), own.getRootView());
    }

    @Test
    public void errorDiaLogOkDismissesAndFinishesWhenAsked() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // ErrorDiaLog shows itself from its constructor, so the shown dialog is fetched through
        // ShadowDialog.
        new ErrorDiaLog(a, "网络异常", false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("网络异常", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        // Touching outside must not cancel it; only the OK button closes it.
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());
        // With the flag false, OK only dismisses the dialog and leaves the activity running.
        assertFalse(a.isFinishing());

        new ErrorDiaLog(a, "登录已失效", true);
        Dialog f = ShadowDialog.getLatestDialog();
        f.findViewById(R.id.tv_ok).performClick();
        assertFalse(f.isShowing());
        // With the flag true, OK also finishes the host activity.
        assertTrue(a.isFinishing());

        // Once the activity is finishing, constructing another ErrorDiaLog shows no new dialog, so
        // the latest is still f.
        new ErrorDiaLog(a, "不再显示", false);
        assertSame(f, ShadowDialog.getLatestDialog());
    }

    @Test
    public void urlH5ShowsTitleAndPageAndGoesBackInThePageThenCloses() throws Exception {
        // Url_H5Activity reads its header text from the "title" extra and its page from the "url"
        // extra.
        Intent intent = new Intent(Host.setUp(), Url_H5Activity.class)
                .putExtra("title", "活动详情").putExtra("url", URL);
        Url_H5Activity h5 = Robolectric.buildActivity(Url_H5Activity.class, intent).setup().get();
        WebView web = h5.findViewById(R.id.web_view);
        TextView title = h5.findViewById(R.id.tv_title);
        assertEquals("活动详情", title.getText().toString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // Two history entries let the page go back once.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "&page=2");
        // The back icon goes back inside the page instead of finishing while the WebView can go
        // back.
        h5.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(h5.isFinishing());
        // After that goBack one history entry remains, so back press finishes the activity without
        // calling goBack again.
        h5.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(h5.isFinishing());
    }
}
