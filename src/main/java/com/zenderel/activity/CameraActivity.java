/*
 * Shows a full-screen camera preview, takes one picture and hands it back to the opener as a
 * string. initView reads the "type" extra: "certUrPic" and "uploadHead" lock the screen to
 * portrait, hide the framing overlay and shutter button and add a CameraSurfacePreviewHand; any
 * other value, or none, keeps the overlay and shutter and adds a CameraSurfacePreview. A shutter
 * tap asks that preview for a picture through MyPictureCallback, which decodes the bytes, cuts out
 * the region under the bg_img overlay and posts the result to handler. The handler encodes it with
 * ImageUtils.bitmapToString into the static picture field, sets result 111 and finishes.
 */
package com.zenderel.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenderel.R;
import com.zenderel.util.ImageUtils;
import com.zenderel.util.LogUtil;
import com.zenderel.util.ScreenUtils;
import com.zenderel.view.CameraSurfacePreview;
import com.zenderel.view.CameraSurfacePreviewHand;

public class CameraActivity extends BaseActivity {

    private ImageView img;

    private RelativeLayout take;

    private FrameLayout mPreviewSV = null;
    /**
     * Becomes false once a picture has arrived, which blocks further shutter taps.
     */
    private boolean isPreview = true;//是否正在预览中

    private CameraSurfacePreview mCameraSurPreview = null;
    private CameraSurfacePreviewHand mCameraSurPreviewHand = null;
    /**
     * Overlay width and height in pixels, taken from bg_img's layout params; the crop maps this
     * box onto the photo.
     */
    int w;
    int h;
    private String type;
    /**
     * One-shot guard: the first tap clears it and nothing here sets it back, so at most one
     * takePicture call is made per screen.
     */
    private boolean isClick = true;
    /**
     * Set to "2" only in the hand-held branch; MyHandPictureCallback picks its rotation by it.
     */
    private String imageType;
    private ImageView bg_img;
    /**
     * Static so the encoded photo outlives finish(); it is written just before result 111 is set.
     */
    public static String picture;
    private int screenWidth;
    private int screenHeight;

    /**
     * requestWindowFeature must run before the window's content is set, or Android throws, so this
     * has to come before the layout is installed.
     */
    @Override
    public void init() {
        // 全屏，无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public int setContentView() {
        return R.layout.activity_camera;

    }

    @Override
    public void initView() {

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        //拍手持身份证照片或头像
        if (!TextUtils.isEmpty(type) && (type.equals("certUrPic") || type.equals("uploadHead"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
        screenWidth = ScreenUtils.getScreenWidth(CameraActivity.this);
        screenHeight = ScreenUtils.getScreenHeight(CameraActivity.this);

        bg_img = findViewById(R.id.bg_img);
        img = findViewById(R.id.img);

        // Layout params give the size declared in the layout, which does not depend on a layout
        // pass having run yet.
        h = bg_img.getLayoutParams().height;
        w = bg_img.getLayoutParams().width;

        take = findViewById(R.id.camera_ok);
        TextView tv = findViewById(R.id.tv);
        mPreviewSV = findViewById(R.id.capture_preview);

        if (!TextUtils.isEmpty(type) && (type.equals("certUrPic") || type.equals("uploadHead"))) {

            if (type.equals("certUrPic")) {
                tv.setText("请上传手持身份证照片");
            } else {
                tv.setText("");
            }
            findViewById(R.id.view_above).setVisibility(View.GONE);
            findViewById(R.id.view_blow).setVisibility(View.GONE);
            findViewById(R.id.view1).setVisibility(View.GONE);
            findViewById(R.id.view2).setVisibility(View.GONE);

            bg_img.setVisibility(View.GONE);

            // With the shutter gone its click listener cannot fire, so the null mCameraSurPreview
            // is never reached in this mode.
            take.setVisibility(View.GONE);
            //竖屏
            mCameraSurPreviewHand = new CameraSurfacePreviewHand(this);
            mCameraSurPreviewHand.setType("2");
            imageType = "2";
            // Index 0 puts the preview beneath any other child of the FrameLayout.
            mPreviewSV.addView(mCameraSurPreviewHand, 0);

        } else {
            bg_img.setVisibility(View.VISIBLE);

            take.setVisibility(View.VISIBLE);

            mCameraSurPreview = new CameraSurfacePreview(this);
            mPreviewSV.addView(mCameraSurPreview, 0);
        }


    }

    @Override
    public void initListener() {

        take.setOnClickListener(new PhotoOnClickListener());
    }


    public class PhotoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both flags must hold: isPreview drops once a picture arrives and isClick after the
            // first tap, so a second tap before the callback does nothing.
            if (isPreview && isClick) {
                //在相机照相
                mCameraSurPreview.takePicture(new MyPictureCallback());

                isClick = false;
            }
        }
    }

    private final class MyPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                Bitmap mBitmap = Bytes2Bimap(data);
                isPreview = false;
                Matrix matrix = new Matrix();
                Bitmap rotaBitmap;

                // A taller-than-wide bitmap is matched against the screen with axes swapped:
                // screen width against bitmap height, screen height against bitmap width.
                if (mBitmap.getWidth() < mBitmap.getHeight()) {

                    // Example: screen 1080x1920, bitmap 3000x4000, overlay 800x500: widthScale 0.27, heightScale
                    // 0.64, crop 1250x781.25.
                    float widthScale = (float) screenWidth / mBitmap.getHeight();
                    float heightScale = (float) screenHeight / mBitmap.getWidth();
                    float width, height;
                    // Dividing the overlay by the larger of the two factors gives the smaller crop
                    // box.
                    if (widthScale < heightScale) {
                        width = w / heightScale;
                        height = h / heightScale;
                    } else {
                        width = w / widthScale;
                        height = h / widthScale;
                    }
                    float cropY, cropX;
                    // The box is centred only when it fits on both axes; otherwise the whole
                    // bitmap is copied unchanged. Continuing the example: cropX (3000-1250)/2=875,
                    // cropY (4000-781.25)/2=1609.375, cast to 875 and 1609 with a 1250x781 box.
                    if (width < mBitmap.getWidth() && height < mBitmap.getHeight()) {
                        if (height < mBitmap.getHeight()) {
                            cropY = (mBitmap.getHeight() - height) / 2;
                        } else {
                            cropY = 0;
                            height = mBitmap.getHeight();
                        }
                        if (width < mBitmap.getWidth()) {
                            cropX = (mBitmap.getWidth() - width) / 2;
                        } else {
                            cropX = 0;
                            width = mBitmap.getWidth();
                        }
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
                        // The int casts truncate, and the fresh Matrix is identity, so this is a
                        // plain cut-out.
                        rotaBitmap = Bitmap.createBitmap(mBitmap, (int) cropX, (int) cropY, (int) width, (int) height, matrix, false);
                    } else {
                        rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
                    }


                } else {
                    // Each axis has its own factor. Example: screen 1920x1080, bitmap 4000x3000,
                    // overlay 800x500: widthScale 0.48, heightScale 0.36.
                    float widthScale = (float) screenWidth / mBitmap.getWidth();
                    float heightScale = (float) screenHeight / mBitmap.getHeight();

                    // The box is the overlay divided by each axis's own factor and the leftover is
                    // halved to centre it. Example: cropX 4000-1666.67=2333.33, halved 1166.67;
                    // cropY 3000-1388.89=1611.11, halved 805.56.
                    float cropX = mBitmap.getWidth() - w / widthScale;
                    float cropY = mBitmap.getHeight() - h / heightScale;
    LogUtil.i("MYTAG", widthScale + "size" + heightScale);

                    cropX = cropX / 2;
                    cropY = cropY / 2;
                    float width = w / widthScale;
                    float height = h / heightScale;
    LogUtil.i("MYTAG", w + "xy" + h);
    LogUtil.i("MYTAG", cropX + "xy" + cropY);
    LogUtil.i("MYTAG", mBitmap.getWidth() + "wh" + mBitmap.getHeight());
    LogUtil.i("MYTAG", width + "width" + height);

                    mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
                    // createBitmap requires cropX+width and cropY+height to stay within the
                    // bitmap, else it throws IllegalArgumentException.
                    rotaBitmap = Bitmap.createBitmap(mBitmap, (int) cropX, (int) cropY, (int) width, (int) height, matrix, false);

                }
                // The cropped bitmap is shown in img before the handler closes the screen.
                img.setImageBitmap(rotaBitmap);

                // Routing through the handler runs encoding, setResult and finish() on the thread
                // that built the activity, which owns the handler.
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = rotaBitmap;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Callback for the hand-held preview: no crop, only a rotation chosen by imageType, 270
     * through rotaingImageView for "2" and 90 through adjustPhotoRotation otherwise; it then posts
     * to the handler like MyPictureCallback.
     */
    private final class MyHandPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                Bitmap mBitmap = Bytes2Bimap(data);
                isPreview = false;

                Bitmap rotaBitmap = mBitmap;
                if (imageType.equals("2")) {
                    rotaBitmap = ImageUtils.rotaingImageView(270, rotaBitmap);

                } else {
                    rotaBitmap = ImageUtils.adjustPhotoRotation(rotaBitmap, 90);
                }

                img.setImageBitmap(rotaBitmap);

                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = rotaBitmap;
                handler.sendMessage(message);
            }
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bitmap rotaBitmap = (Bitmap) msg.obj;

                    // A null bitmap is ignored and the screen stays open.
                    if (rotaBitmap != null) {
                        // The string is stored before setResult and finish() so it is ready when
                        // result 111 reaches the opener.
                        picture = ImageUtils.bitmapToString(rotaBitmap);
                        setResult(111);
                        finish();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns null for an empty array; BitmapFactory also returns null when the bytes cannot be
     * decoded, so a non-empty array can still give null.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }


}
