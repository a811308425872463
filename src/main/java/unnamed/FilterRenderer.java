/*
 * Unpacks each ARGB pixel and runs its colour channels through the first three matrix rows. Each
 * result is mixed with the old value by strength, clamped, and written back. Alpha is kept as it
 * was, and the matrix's alpha row is never read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to the pixels, blended with the original by strength (0..1).
 */
public class FilterRenderer {

    public static Bitmap render(Context context, Bitmap bitmap, FilterConfig config, float strength) {
        // A null config, the original, or a strength of zero or less returns the input bitmap
        // itself.
        if (config == null || config.isOriginal || strength <= 0) {
            return bitmap;
        }
        // A mutable input is changed in place and returned; only an immutable one is copied first.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = config.colorMatrix;
        // Strengths above 1 act as 1.
        float level = Math.min(strength, 1f);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // The unsigned shift keeps alpha in 0 to 255 instead of going negative.
            int a = color >>> 24;
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            int fr = blend(r, m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4], level);
            int fg = blend(g, m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9], level);
            int fb = blend(b, m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14], level);
            pixels[i] = (a << 24) | (fr << 16) | (fg << 8) | fb;
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int blend(int original, float filtered, float level) {
        // A linear mix, then a clamp: original 100 and filtered 200 at level 0.5 give 150, while a
        // filtered 300 at level 1 gives 255.
        float value = original + (filtered - original) * level;
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
