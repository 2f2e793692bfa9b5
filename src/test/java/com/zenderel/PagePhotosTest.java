/*
 * Checks how MainActivity's tokePhoto bridge call and its file chooser get pictures to the page.
 * Depending on the type, the call opens a popup whose items take a photo, pick from the album or
 * cancel; starts the system camera directly; or starts CameraActivity. The tests answer each
 * started activity with receiveResult, then decode the last bridge message the web view evaluated.
 * Pictures arrive as base64 JPEG data URIs, so sizes and colours are checked on the decoded
 * bitmap. Two Camera shadows replace the device: one hands over a green JPEG at the set picture
 * size, the other fails to open.
 */
package com.zenderel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenderel.activity.CameraActivity;
import com.zenderel.activity.MainActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagePhotosTest {
    /**
     * Every picture string handed to the page must start with this prefix; picture() strips it
     * before decoding.
     */
    private static final String PREFIX = "data:image/jpg;base64,";
    private Application app;
    private MainActivity main;
    private WebView web;

    /** The device's camera: takePicture hands over a JPEG of the picture size the app set. */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * Static so the test can compare the crop with the full shot after CameraActivity has
         * handled it; each takePicture overwrites it.
         */
        static Bitmap shot;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Uses the picture size the app set in the parameters, so the overlay crop can be
            // checked against the shot's real size.
            Camera.Size size = getParameters().getPictureSize();
            shot = solid(Color.GREEN, size.width, size.height);
            // The JPEG callback runs at once on the calling thread; the shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(jpeg(shot), null);
        }
    }

    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open throws, so CameraActivity never gets a camera in tests using this shadow.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** MainActivity with its page loaded and the device's storage mounted. */
    private void start() throws Exception {
        app = Host.setUp();
        // Built without an intent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) main.findViewById(R.id.mWebView);
        // The successful load callbacks, a reload of the last URL and an idle looper leave the
        // page loaded and no posted work pending before the test calls the bridge.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        return b;
    }

    private static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The last message the bridge sent the page: its handler must be byPhoto; returns its data. */
    private JSONObject byPhoto() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The script wraps one quoted string literal; the text between the first '(' and the last
        // ')' is that literal, and JSONTokener reads it into the message's JSON text.
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        String arg = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        JSONObject m = new JSONObject((String) new JSONTokener(arg).nextValue());
        assertEquals("byPhoto", m.getString("handlerName"));
        // data is itself a JSON string inside the message, so it is parsed a second time.
        return new JSONObject(m.getString("data"));
    }

    private static Bitmap picture(String p) {
        assertTrue(p, p.startsWith(PREFIX));
        byte[] b = android.util.Base64.decode(p.substring(PREFIX.length()), android.util.Base64.DEFAULT);
        // Returns null if the bytes do not decode as an image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 12, so JPEG
        // rounding passes and alpha is not checked; e.g. expected 0xFF0000FF against 0xFF0305F8
        // differs by 7, 5 and 3 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 255, actual >> shift & 255, 12);
        }
    }

    private ShadowActivity.IntentForResult next() {
        // Each call takes the next started-for-result intent off the queue, so consecutive calls
        // walk it; null once nothing else was started.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private View popup() {
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Fails unless the latest popup is still showing.
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void uploadHeadAlbumGoesThroughCropToThePage() throws Exception {
        start();
        main.new JsInteration().tokePhoto("uploadHead");
        View v = popup();
        // The items in order take a photo, pick from the album and cancel, as the tests below show
        // by what each click starts.
        int[] items = {R.id.item1, R.id.item2, R.id.item3};
        String[] texts = {"拍照", "从相册选择", "取消"};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((TextView) v.findViewById(items[i])).getText().toString());
        }

        // The album item must close the popup and start an image pick.
        v.findViewById(R.id.item2).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        ShadowActivity.IntentForResult pick = next();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answering the pick starts a crop of the picked URI that asks for the bitmap back in the
        // result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = next();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        int w = crop.intent.getIntExtra("outputX", 0);
        int h = crop.intent.getIntExtra("outputY", 0);
        // The result bitmap uses the requested outputX and outputY; the page's picture must come
        // out 250 by 250 and blue at its centre.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", solid(Color.BLUE, w, h)));

        JSONObject data = byPhoto();
        assertEquals("uploadHead", data.getString("type"));
        Bitmap got = picture(data.getString("picture"));
        assertEquals(250, got.getWidth());
        assertEquals(250, got.getHeight());
        assertColor(Color.BLUE, got.getPixel(125, 125));
    }

    @Test
    public void systemCameraPicturesReachThePageZoomed() throws Exception {
        start();
        main.new JsInteration().tokePhoto("uploadHead");
        // Cancel closes the popup and starts nothing.
        popup().findViewById(R.id.item3).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(next());

        // Seeded random pixels make the bitmap the same on every run and hard to compress as JPEG.
        int[] noise = new int[1200 * 900];
        Random random = new Random(9);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap big = Bitmap.createBitmap(noise, 1200, 900, Bitmap.Config.ARGB_8888);
        // uploadHead goes through the popup's photo item; certUrPic and certBrPic start the
        // capture straight away.
        for (String type : new String[]{"uploadHead", "certUrPic", "certBrPic"}) {
            main.new JsInteration().tokePhoto(type);
            if (type.equals("uploadHead")) {
                popup().findViewById(R.id.item1).performClick();
            }
            ShadowActivity.IntentForResult shoot = next();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
            shadowOf(main).receiveResult(shoot.intent, Activity.RESULT_OK, new Intent().putExtra("data", big));
            JSONObject data = byPhoto();
            assertEquals(type, data.getString("type"));
            Bitmap got = picture(data.getString("picture"));
            // The page gets a narrower picture than the 1200 by 900 original, with the 4:3 ratio
            // kept to within 0.02.
            assertTrue(got.getWidth() < 1200);
            assertEquals(1200f / 900f, got.getWidth() / (float) got.getHeight(), 0.02f);
        }
    }

    @Test
    @Config(shadows = ShootingCamera.class)
    public void otherTypesShootInCameraActivityCroppedToTheOverlay() throws Exception {
        start();
        // idCardFront starts CameraActivity for a result, with the type passed on as an extra.
        main.new JsInteration().tokePhoto("idCardFront");
        ShadowActivity.IntentForResult go = next();
        assertEquals(CameraActivity.class.getName(), go.intent.getComponent().getClassName());
        assertEquals("idCardFront", go.intent.getStringExtra("type"));

        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, go.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) cam.findViewById(R.id.capture_preview)).getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // The holder's callbacks are called by hand, first created and then changed to 320 by 470,
        // so the preview starts as it would when a surface appears.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 320, 470);
        }
        cam.findViewById(R.id.camera_ok).performClick();
        // The OK tap runs the shadow's takePicture; the activity must finish with result code 111
        // once it has cut the picture.
        Host.runUntil(cam::isFinishing, 5000);
        assertTrue(cam.isFinishing());
        assertEquals(111, shadowOf(cam).getResultCode());

        View overlay = cam.findViewById(R.id.bg_img);
        int sw = cam.getResources().getDisplayMetrics().widthPixels;
        int sh = cam.getResources().getDisplayMetrics().heightPixels;
        Bitmap shot = ShootingCamera.shot;
        Bitmap cut = picture(CameraActivity.picture);
        // The cut keeps the overlay's share of the screen: an overlay 600 wide on a 1080-wide
        // screen with a 1920-wide shot gives (int)(600 * 1920 / 1080f) = 1066.
        assertEquals((int) (overlay.getLayoutParams().width * shot.getWidth() / (float) sw), cut.getWidth());
        // The height may differ by one from the proportional value.
        assertEquals((int) (overlay.getLayoutParams().height * shot.getHeight() / (float) sh), cut.getHeight(), 1);

        // Feeding CameraActivity's own result back to MainActivity must send the page the same
        // data URI held in CameraActivity's static picture field.
        shadowOf(main).receiveResult(go.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        JSONObject data = byPhoto();
        assertEquals("idCardFront", data.getString("type"));
        assertEquals(CameraActivity.picture, data.getString("picture"));
        // The cut comes from the all-green shot, so its centre must be green.
        assertColor(Color.GREEN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraLeavesCameraActivityUpAndItsTapsDoNothing() throws Exception {
        // No MainActivity here: CameraActivity is built straight from an intent, and the busy
        // camera shadow makes open throw.
        Intent go = new Intent(Host.setUp(), CameraActivity.class).putExtra("type", "idCardFront");
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, go).setup().get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) cam.findViewById(R.id.capture_preview)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            cb.surfaceChanged(preview.getHolder(), 0, 320, 470);
        }
        // A touch on the preview and a tap on OK must neither throw nor finish the activity when
        // no camera is open.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cam.findViewById(R.id.camera_ok).performClick();
        Host.run(300);
        assertFalse(cam.isFinishing());
    }

    @Test
    public void withoutCameraPermissionNothingOpensAndItIsAskedFor() throws Exception {
        start();
        // Denying CAMERA after start makes every photo path request the permission instead of
        // opening a camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        for (String type : new String[]{"certUrPic", "idCardFront"}) {
            main.new JsInteration().tokePhoto(type);
            ShadowActivity.IntentForResult ask = next();
            // The permission request is the only started activity; nothing follows it.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
            assertNull(next());
            assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                    shadowOf(main).getLastRequestedPermission().requestedPermissions);
            // Answering the request with a denial shows an alert whose message is checked, then
            // dismissed before the next type.
            shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
            assertEquals("您需要在设置中打开权限(相机)",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        main.new JsInteration().tokePhoto("uploadHead");
        popup().findViewById(R.id.item1).performClick();
        // For uploadHead the popup's photo item also asks for the permission, and the popup stays
        // showing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().intent.getAction());
        assertNull(next());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void fileChooserGetsTheChosenUriOrNothing() throws Exception {
        start();
        final Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        Uri file = Uri.parse("content://media/external/images/media/3");

        // onShowFileChooser must return true and start a chooser wrapping an image GET_CONTENT.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // The chosen URI reaches the callback as a one-element array.
        assertArrayEquals(new Uri[]{file}, answer[0]);

        answer[0] = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // A cancelled result with no intent gives the callback an empty array, not null.
        shadowOf(main).receiveResult(next().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer[0].length);
    }
}
