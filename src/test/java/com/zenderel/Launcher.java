/*
 * Runs as a single JUnit test that prepares the host and seeds the media provider with five
 * solid-colour photos in two folders. It then builds either the launcher activity or a named
 * screen. System properties choose the screen, its extras and preferences, logging and how long to
 * run. After the main looper has run, it walks the window's view tree and prints visible texts and
 * web view addresses. It also reports any showing dialog, the latest toast and the next started
 * activity, then draws the window into a PNG under target.
 */
package com.zenderel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenderel.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host:
 * {@code mvn test -Dtest=Launcher} starts MainActivity from the launcher intent;
 * {@code -Dscreen=CheckImageActivity -Dextras=num=9 -Dprefs=ifadd=0} starts another screen with the
 * extras (and the preferences) that its caller sets. It prints what the screen shows and saves
 * target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // -Dlog=true sends Robolectric's log output to standard out.
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        android.app.Application app = Host.setUp();
        FakeMediaStore media = FakeMediaStore.install();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            media.addImage(dcim, "photo" + i + ".jpg", colors[i], 400, 300);
        }
        media.addImage(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots"),
                "shot.jpg", Color.MAGENTA, 300, 500);

        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            // The screen name becomes the simple class name, used in the printed heading and in
            // the PNG's file name.
            screen = info.activityInfo.name.substring(info.activityInfo.name.lastIndexOf('.') + 1);
        } else {
            // A bare name is looked up in com.zenderel.activity; a dotted name is taken as a full
            // class name.
            String name = screen.contains(".") ? screen : "com.zenderel.activity." + screen;
            intent = new Intent(app, Class.forName(name));
            // Pairs are separated by ';' and split at the first '=', so a=b=c gives key a with
            // value b=c; every value is put as a String, and pieces without '=' (including the
            // empty default) are skipped.
            for (String kv : System.getProperty("extras", "").split(";")) {
                if (kv.contains("=")) {
                    intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                }
            }
            for (String kv : System.getProperty("prefs", "").split(";")) {
                if (kv.contains("=")) {
                    // Parsed the same way as extras and written before the activity is built, so
                    // its onCreate already reads them.
                    PreferencesUtils.putSharePre(app, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                }
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // -Dseconds sets how long the looper and its clock run before the screen is read, 3
        // seconds by default.
        Host.run(Long.getLong("seconds", 3) * 1000);
        System.out.println("== " + screen + " ==");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== started: " + next);
        }
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out reports 0, and createBitmap needs at least 1 by 1, hence
        // the max.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screen-" + screen + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's range, are resolved to entry names;
        // other ids print blank.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + id + " url=" + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
