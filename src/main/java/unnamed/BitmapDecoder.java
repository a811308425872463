/*
 * Decodes images in two passes. The first reads only the dimensions, sampleSize picks a
 * power-of-two subsampling from them, and the second decodes at that reduced size. Subsampling
 * alone leaves the bitmap at or above the limits, so fit then scales it down to lie within them,
 * keeping the aspect ratio.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * Decodes the JPEG in data, its size read from header, within maxWidth x maxHeight.
     */
    public static Bitmap decode(byte[] header, byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads bounds only: no pixels are allocated, and only outWidth and outHeight
        // are filled from the header bytes.
        BitmapFactory.decodeByteArray(header, 0, header.length, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // The data is decoded with the sample size found from the header, so both must describe
        // the same picture.
        return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxWidth, maxHeight);
    }

    /**
     * Decodes the picture at uri within maxSize on both sides; null when it can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This stream is consumed by the bounds pass and then closed, and a second stream is
            // opened below for the pixel decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Zero or negative bounds mean the content could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return fit(bitmap, maxSize, maxSize);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The largest power of two that keeps the decoded sides at or above the maximum. */
    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // Example: 4000x3000 with limits of 1024 doubles to 2 (2000x1500), then stops because
        // 4000/4 = 1000 is below 1024. fit then scales 2000x1500 by 0.512 to 1024x768.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Null passes through, and pictures already inside the limits are returned unscaled.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio wins, so both sides fit within the limits.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
