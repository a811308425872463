/*
 * Resizes bitmaps to an exact size through the platform thumbnail helper, which crops before
 * scaling.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class BitmapUtils {

    /** A centre crop of the bitmap scaled to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}
