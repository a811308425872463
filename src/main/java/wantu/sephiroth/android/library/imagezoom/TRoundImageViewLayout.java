/*
 * Draws a set of bitmaps, each clipped to a polygon taken from a LayoutConfig. configByInfo stores
 * the config and copies its bitmap list, and updateBitmaps can later swap the pictures on their
 * own; both request a redraw. onDraw pairs bitmaps with polygons by index, and centreCrop picks
 * the source region whose shape matches each cell.
 */
package wantu.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutConfig;

/**
 * Draws each bitmap centre-cropped into its cell polygon, inset by half the border width.
 */
public class TRoundImageViewLayout extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private LayoutConfig config;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public TRoundImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configByInfo(LayoutConfig config) {
        this.config = config;
        updateBitmaps(config.bitmaps);
    }

    public void updateBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null) {
            return;
        }
        // Each cell's bounds shrink by half the border on every side, so borderWidth 10 turns a
        // 200x300 box into 190x290.
        float inset = config.borderWidth / 2f;
        // Stops at the shorter list, so extra polygons stay empty and extra bitmaps are never
        // drawn; null bitmaps and empty polygons are skipped.
        for (int i = 0; i < config.points.size() && i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            List<Point> points = config.points.get(i);
            if (bitmap == null || points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int j = 1; j < points.size(); j++) {
                path.lineTo(points.get(j).x, points.get(j).y);
            }
            path.close();
            RectF cell = new RectF();
            // The bounding box of the polygon; clipping to both the path and the inset box keeps
            // the picture inside the shape and off the border.
            path.computeBounds(cell, true);
            cell.inset(inset, inset);
            // The save and restore pair keeps this cell's clips from narrowing the cells drawn
            // after it.
            canvas.save();
            canvas.clipPath(path);
            canvas.clipRect(cell);
            canvas.drawBitmap(bitmap, centreCrop(bitmap, cell), cell, paint);
            canvas.restore();
        }
    }

    private static Rect centreCrop(Bitmap bitmap, RectF cell) {
        // The larger ratio makes the bitmap cover the whole cell. For example, 600x800 into
        // 300x300 gives scale 0.5 and a 600x600 source region starting at top 100.
        float scale = Math.max(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
        int width = Math.round(cell.width() / scale);
        int height = Math.round(cell.height() / scale);
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
