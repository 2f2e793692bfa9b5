package com.zenderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Crop view: a picture under a centred crop frame whose width / height is set by setCropRatio
 * (1 for 1:1, 0.75 for 3:4). Outside the frame is dimmed. One finger drags the picture, two pinch
 * it; the picture always covers the frame. saveCrop cuts the part of the shown bitmap under the
 * frame. setImageBitmap makes the given bitmap the one cropped, fitted to the frame.
 */
public class SeniorCropImageView extends ImageView {

    /** Largest zoom, relative to the smallest scale at which the picture covers the frame. */
    private static final float MAX_ZOOM = 4f;

    private Bitmap originBitmap;
    private float cropRatio = 1f;
    private float minScale = 1f;
    private float lastX, lastY;
    private final RectF frame = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    private final ScaleGestureDetector scaleDetector;

    public SeniorCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shade.setFillType(Path.FillType.EVEN_ODD);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] v = new float[9];
                matrix.getValues(v);
                float scale = v[Matrix.MSCALE_X];
                float f = Math.max(minScale / scale, Math.min(detector.getScaleFactor(), minScale * MAX_ZOOM / scale));
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    /** ratio = frame width / frame height. */
    public void setCropRatio(float ratio) {
        cropRatio = ratio;
        fitToFrame();
    }

    /** Decodes the file, sampled down to about the screen size and turned upright, and shows it. */
    public void setImagePath(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int target = Math.max(Math.max(getWidth(), getHeight()), getResources().getDisplayMetrics().widthPixels);
        int sample = 1;
        while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        int degree = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degree = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            degree = 0;
        }
        if (bm != null && degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        setImageBitmap(bm);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        originBitmap = bm;
        super.setImageBitmap(bm);
        fitToFrame();
    }

    /** The bitmap being cropped, or null while none is loaded. */
    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    /**
     * The part of the bitmap under the frame (the frame mapped back through the image matrix), as a
     * bitmap the caller owns: a copy when the frame covers the whole bitmap.
     */
    public Bitmap saveCrop() {
        if (originBitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF r = new RectF(frame);
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int w = Math.max(1, Math.min(originBitmap.getWidth() - left, Math.round(r.width())));
        int h = Math.max(1, Math.min(originBitmap.getHeight() - top, Math.round(r.height())));
        Bitmap crop = Bitmap.createBitmap(originBitmap, left, top, w, h);
        return crop == originBitmap ? originBitmap.copy(originBitmap.getConfig(), true) : crop;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    /** Centres the frame and scales the picture to just cover it, centred. */
    private void fitToFrame() {
        // Before its first layout the view has no size: the screen width stands in for both
        // sides, so a crop taken then is the centred one.
        int dw = getResources().getDisplayMetrics().widthPixels;
        float w = getWidth() > 0 ? getWidth() : dw;
        float h = getHeight() > 0 ? getHeight() : dw;
        float fw = Math.min(w, h * cropRatio);
        float fh = fw / cropRatio;
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
        if (originBitmap == null) {
            return;
        }
        int bw = originBitmap.getWidth();
        int bh = originBitmap.getHeight();
        minScale = Math.max(fw / bw, fh / bh);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bw * minScale / 2, frame.centerY() - bh * minScale / 2);
        setImageMatrix(matrix);
    }

    /** Moves the picture back so that it covers the frame, and shows the matrix. */
    private void keepCovered() {
        RectF r = new RectF(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        matrix.mapRect(r);
        float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0;
        float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originBitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // The drag follows the mean of the fingers that stay down, so adding or lifting a finger
        // does not make the picture jump.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepCovered();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shade.reset();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
