/*
 * Draws a faint full circle as a track, then a white arc over it from the top, clockwise. The
 * arc's sweep is progress as a share of getMaxProgress, and setProgress triggers a redraw.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CountdownController;

/**
 * A ring that fills with the progress; one turn is one second of the self-timer.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 dp converted to pixels.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return CountdownController.TICKS_PER_SECOND;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The track is drawn first so the arc paints over it; the shared paint's colour is reset
        // before each shape on every frame.
        paint.setColor(0x66FFFFFF);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.WHITE);
        // Example: progress at half of getMaxProgress sweeps 180 degrees, and at the maximum the
        // arc closes the circle.
        canvas.drawArc(bounds, -90, 360f * progress / getMaxProgress(), false, paint);
    }
}
