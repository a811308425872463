/*
 * Draws a progress ring: setProgress stores the value and redraws, and onDraw turns it into a
 * clockwise sweep that starts at the top.
 */
package com.brinedor.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording ring around the shutter: a red arc for the progress, 0..100.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 5 dp converted to pixels, so the ring keeps the same thickness at every
        // screen density.
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE53935);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angle -90 is the top, and 3.6 degrees per unit makes 100 a full turn; for example, 25
        // sweeps 90 degrees, round to the right-hand side.
        canvas.drawArc(bounds, -90, 3.6f * progress, false, paint);
    }
}
