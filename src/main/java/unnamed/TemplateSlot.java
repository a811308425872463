/*
 * Builds a rectangular cell as four corner points for a TemplateInfo's slot list; the corner
 * values start empty.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture's cell of a template: its corners as fractions of the template's size.
 */
public class TemplateSlot {

    public List<PointF> points = new ArrayList<PointF>();
    public List<PointF> cornerValues = new ArrayList<PointF>();

    public TemplateSlot(float left, float top, float right, float bottom) {
        // Corners go clockwise from top left: TemplateSlot(0, 0.5f, 1, 1) gives (0, 0.5), (1,
        // 0.5), (1, 1) and (0, 1), the bottom half.
        points.add(new PointF(left, top));
        points.add(new PointF(right, top));
        points.add(new PointF(right, bottom));
        points.add(new PointF(left, bottom));
    }
}
