/*
 * Robolectric tests launch MainActivity as the launcher would and follow its start-up: a splash
 * with an ad image and a countdown, then the home page in the web view, then an update prompt
 * based on the stub server's data. runSplash polls through Host.runUntil and collects each visible
 * countdown text into a shared ordered set; later assertions read that set. updatePrompt tells the
 * update dialog apart from other dialogs by its message view. Separate tests cover a tap on the
 * ad, a version equal to the server's, notifications turned off, and a download that ends in
 * failure with nothing installed.
 */
package com.zenderel;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenderel.activity.MainActivity;
import com.zenderel.util.Contans;
import com.zenderel.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * activity is set only by start, so a test must call start before using web(), runSplash or
     * updatePrompt. JUnit creates a new instance for each test, so countdown starts empty every
     * time.
     */
    private Application app;
    private MainActivity activity;
    private final Set<String> countdown = new LinkedHashSet<>();

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    private void start() {
        // MAIN action with the LAUNCHER category, the same intent a launcher tap sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private WebView web() {
        return activity.findViewById(R.id.mWebView);
    }

    /** Runs the splash, noting the countdown texts, until the page shows after the countdown. */
    private void runSplash() {
        TextView time = activity.findViewById(R.id.tv_time);
        // Each poll adds the label's text only while the label is visible. The set keeps the
        // first-seen order and drops repeats, so it ends up with each distinct value shown, up to
        // the "跳过0s" entry that the loop waits for, within 60 s.
        assertTrue(Host.runUntil(() -> {
            if (time.getVisibility() == View.VISIBLE) {
                countdown.add(time.getText().toString());
            }
            return countdown.contains("跳过0s") && web().getVisibility() == View.VISIBLE;
        }, 60000));
    }

    private static Dialog updatePrompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing and contains msg_tv, so a dismissed
        // prompt and a different dialog both count as no prompt.
        return d != null && d.isShowing() && d.findViewById(R.id.msg_tv) != null ? d : null;
    }

    @Test
    public void startShowsAdAndCountdownThenHomePageAndUpdatePrompt() {
        start();
        // The home URL is already loaded behind the splash before the countdown runs.
        assertEquals(Contans.home, shadowOf(web()).getLastLoadedUrl());
        runSplash();
        assertEquals("0", PreferencesUtils.getSharePreStr(activity, "enFlag"));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_advertising)).getDrawable());
        // At least two recorded texts show that the label changed during the splash rather than
        // appearing only at zero; the set is printed if the check fails.
        assertTrue(countdown.toString(), countdown.size() >= 2);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
        assertEquals(Contans.home, shadowOf(web()).getLastLoadedUrl());
        Dialog prompt = updatePrompt();
        assertNotNull(prompt);
        assertEquals("检测到新版本，是否更新？", ((TextView) prompt.findViewById(R.id.msg_tv)).getText().toString());

        // Declining closes the prompt and leaves the page visible.
        prompt.findViewById(R.id.tv_no).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(View.VISIBLE, web().getVisibility());
    }

    @Test
    public void tappingTheAdOpensItsPageAndTheCountdownLeavesIt() {
        start();
        // Waits for the countdown label, which means the ad is on screen, before tapping the ad.
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE, 60000));
        activity.findViewById(R.id.iv_advertising).performClick();
        // The ad page is Contans.BASE plus "h5/ad.html". It is still the loaded URL after the
        // countdown and the update prompt, so the end of the splash does not load the home page
        // over it.
        String adPage = Contans.BASE + "h5/ad.html";
        assertEquals(adPage, shadowOf(web()).getLastLoadedUrl());
        runSplash();
        assertTrue(Host.runUntil(() -> updatePrompt() != null, 30000));
        assertEquals(adPage, shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void versionEqualToTheServersGivesNoPrompt() throws Exception {
        // newVersion is read from the stub server's data.json, relative to the working directory,
        // and written into the installed package's versionName. With the two versions equal, no
        // prompt may appear.
        String newVersion = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"))
                .getString("newVersion");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = newVersion;
        start();
        runSplash();
        assertNull(updatePrompt());
    }

    @Test
    public void notificationsOffAsksForThePermission() {
        shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还未打开通知权限，是否开启", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void updateDownloadsWithProgressAndRejectsAFileNotSignedLikeTheApp() {
        start();
        runSplash();
        Dialog prompt = updatePrompt();
        prompt.findViewById(R.id.tv_ok).performClick();
        // Accepting switches the same dialog from its question section to its download section.
        assertEquals(View.GONE, prompt.findViewById(R.id.ll_tishi).getVisibility());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.ll_loadapk).getVisibility());
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("下载新版本失败"), 60000));
        SeekBar bar = prompt.findViewById(R.id.seekbara);
        // The seek bar's maximum is the byte length of stubs/server/update.apk, and its progress
        // reaches that maximum. Progress is therefore counted in bytes, and the whole file was
        // read before the failure toast.
        assertEquals(new File("stubs/server/update.apk").length(), bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        View download = prompt.findViewById(R.id.ll_loadapk);
        // The download section fills the full width of its parent.
        assertEquals(((View) download.getParent()).getWidth(), download.getWidth());
        assertFalse(prompt.isShowing());
        // No updata.apk is left in external storage and no activity is started to install it; the
        // page stays visible.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "updata.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, web().getVisibility());
    }
}
