package com.zenderel;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part shared by the tests: the stub server, the user's grants, and running the main looper. */
public final class Host {
    public static final String[] USER_GRANTS = {android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Starts the stub server if needed, grants what a user grants at the prompts, mounts the device's shared
     * storage with its public folders (DCIM) under its root, as on a phone, and starts the app's statics afresh
     * as a new process does (no tap from an earlier test counts as a double tap).
     */
    public static Application setUp() throws Exception {
        TestServer.ensure();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(com.zenderel.util.ButtonClickUtils.class, "lastClickTime", 0L);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_GRANTS);
        return app;
    }

    /** Runs the main looper (and its clock, 50 ms a step) until the condition holds; false after timeoutMs of real time. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for ms of real time (and of its clock). */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }
}
