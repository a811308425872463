/*
 * Finds the app's photo folder under the shared Pictures folder, writes bitmaps there as JPEGs,
 * and can ask the media scanner to index a file. writeJpeg is the common writer and is also used
 * with other paths; it reports success as a boolean instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.Sticker.camerasa.R;
import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's photo folder in the shared Pictures folder.
 */
public class PhotoSaver {

    public static String getRootPath() {
        // The folder is named by the app_folder string; this only builds the path and does not
        // create the folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                InstaCameraApplication.appContext.getString(R.string.app_folder)).getAbsolutePath();
    }

    /**
     * Writes the bitmap as a JPEG with a time-stamped name. Returns null when there is nothing to
     * write or the file can't be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File directory = new File(getRootPath());
        directory.mkdirs();
        // Names go down to the millisecond, so two saves in the same millisecond write the same
        // file.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(directory, "IMG_" + name + ".jpg");
        return writeJpeg(bitmap, file) ? file : null;
    }

    static boolean writeJpeg(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95. A missing folder or another open failure raises an IOException subclass
            // and returns false; otherwise the result is what compress reports, and the stream is
            // closed in every case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // the data was written or reported above
            }
        }
    }

    /**
     * Lets the media scanner add the file to the gallery, or drop it when it was deleted.
     */
    public static void scanFile(String path, Context context) {
        // No MIME type and no completion callback are given, so the scanner infers the type and
        // the call returns before the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
