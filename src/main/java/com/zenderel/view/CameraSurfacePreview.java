package com.zenderel.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zenderel.util.LogUtil;
import com.zenderel.util.ScreenUtils;

/**
 * Camera preview surface. It opens the default camera when the surface is created and releases it
 * when the surface is destroyed.
 */
public class CameraSurfacePreview extends SurfaceView implements
        SurfaceHolder.Callback {

    private SurfaceHolder mHolder;

    private Camera mCamera;

    private Camera.Parameters parameters;

    private int screenWidth;
    private int screenHeight;

    private boolean flag = false;



    private Context context;
    public CameraSurfacePreview(Context context) {
        super(context);
        this.context=context;
        WindowManager manager =(WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        mHolder = getHolder();
        // The surface buffer is fixed to the full screen size, whatever size the view is laid out
        // at.
        mHolder.setFixedSize(
                screenWidth,
                screenHeight
        );

        mHolder.addCallback(this);
        flag = false;
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once takePicture has set flag, touches no longer trigger autofocus. Nothing in this
        // class sets flag back to false. Without an open camera (before surfaceCreated, after
        // surfaceDestroyed, or when the camera could not be opened) touches do nothing either.
        if (flag || mCamera == null) {
        } else {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean b, Camera camera) {
                    camera.cancelAutoFocus();
                }
            });
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
    	LogUtil.i("Dennis", "surfaceCreated() is called");
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            parameters = mCamera.getParameters();
            parameters.getSupportedPictureSizes();
            LogUtil.i("this.getResources().getConfiguration().orientation ",getResources().getConfiguration().orientation+"");
            LogUtil.i("size.width",screenWidth+"");
            LogUtil.i("size.height",screenHeight+"");
            // The picture size tier follows the screen width. For example, a width of 1080 gives
            // 800x400, 1440 gives 1280x768, and 2560 gives 1920x1080.
            if(screenWidth>1920){
                parameters.setPictureSize(1920, 1080);
            }else if(screenWidth>1280){
                parameters.setPictureSize(1280, 768);
            }else{
                parameters.setPictureSize(800, 400);
            }
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            // parameters is still null when the camera could not be opened (busy or absent).
            if (parameters != null) {
                parameters.setPictureSize(800, 400);
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e1) {
                }
            }
        }
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // now that the size is known, begin the preview.
    	LogUtil.i("Dennis", "surfaceChanged() is called");
        try {
            mCamera.startPreview();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                public void onAutoFocus(boolean b, Camera camera) {
                    camera.cancelAutoFocus();
                }
            });
        } catch (Exception e) {
        	LogUtil.i("Dennis", "Error starting camera preview: "
                    + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview
        // and release the camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();  // 释放相机
            mCamera = null;
        }
        LogUtil.i("Dennis", "surfaceDestroyed() is called");
    }

    /**
     * Does nothing without an open camera. flag is set first so that touches stop starting
     * autofocus from the capture onward.
     */
    public void takePicture(Camera.PictureCallback imageCallback) {
        flag = true;
        // 不传快门回调和原始数据回调，只接收JPEG数据
        if (mCamera != null) {
            mCamera.takePicture(null, null, imageCallback);
        }
    }

    public Camera getmCamera() {
        return mCamera;
    }
}
