package com.zenderel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Download progress of the update dialog, with the percentage drawn on the thumb. It only shows
 * progress: touches are ignored. The download thread calls setMax and setProgress directly; that
 * is safe because ProgressBar hands a change made off its UI thread to that thread itself
 * (refreshProgress posts it, setMax uses postInvalidate).
 */
public class MySeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int percent = getMax() > 0 ? (int) (getProgress() * 100L / getMax()) : 0;
        // The thumb's centre: the track runs between the paddings.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * percent / 100f;
        float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(percent + "%", x, y, textPaint);
    }
}
