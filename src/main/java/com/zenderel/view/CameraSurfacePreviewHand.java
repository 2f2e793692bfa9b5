package com.zenderel.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenderel.util.LogUtil;

/**
 * Portrait twin of CameraSurfacePreview, for the hand-held ID photo and the head photo. Type "2"
 * shows the front camera (CameraActivity turns its pictures by 270°), any other type the back one.
 * The camera is opened when the surface is created and released when it is destroyed.
 */
public class CameraSurfacePreviewHand extends SurfaceView implements
        SurfaceHolder.Callback {

    private Camera mCamera;

    private String type = "";

    public CameraSurfacePreviewHand(Context context) {
        super(context);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /** Must be called before the surface is created (that is, before the view is attached). */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int facing = "2".equals(type) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // Upright preview on a portrait screen; the front camera's preview is mirrored.
        int degrees = 90;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                degrees = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation;
                break;
            }
        }
        try {
            mCamera = Camera.open(id);
            mCamera.setDisplayOrientation(degrees);
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            LogUtil.i("Dennis", "Error opening camera: " + e.getMessage());
            surfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
