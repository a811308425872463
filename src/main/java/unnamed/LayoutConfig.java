/*
 * Bundles what a template view needs to draw: each cell's points and corner values, the bitmaps,
 * corner and shadow options, the source ratio and a border width. The lists are stored as passed,
 * so later changes by the caller show through.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.List;

/**
 * What a template view draws: each bitmap in its cell polygon, in pixels of the view.
 */
public class LayoutConfig {

    public List<List<Point>> points;
    public List<List<PointF>> cornerValues;
    public List<Bitmap> bitmaps;
    public int cornerRadius;
    public boolean hasRoundCorner;
    public boolean hasShadow;
    public float srcRatio;
    public int borderWidth;

    public LayoutConfig(List<List<Point>> points, List<List<PointF>> cornerValues, List<Bitmap> bitmaps, int cornerRadius,
                        boolean hasRoundCorner, boolean hasShadow, float srcRatio) {
        this.points = points;
        this.cornerValues = cornerValues;
        this.bitmaps = bitmaps;
        this.cornerRadius = cornerRadius;
        this.hasRoundCorner = hasRoundCorner;
        this.hasShadow = hasShadow;
        this.srcRatio = srcRatio;
    }

    /**
     * The constructor does not set it, so borderWidth stays 0 until this is called.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
}
