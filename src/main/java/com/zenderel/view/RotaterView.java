package com.zenderel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Result ring: an arc from the top, clockwise, over `progress` percent of a full circle, in the
 * colour set by setColour. ObjectAnimator drives setProgress through the property name "progress".
 */
public class RotaterView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RotaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColour(int argb) {
        paint.setColor(argb);
        invalidate();
    }

    /** progress: 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        float stroke = side / 20;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - side + stroke) / 2;
        float top = (getHeight() - side + stroke) / 2;
        oval.set(left, top, left + side - stroke, top + side - stroke);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
