/*
 * Process-wide holder whose methods all lock the one instance, so a save on one thread and a read
 * on another see the same bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.File;

/**
 * Hands the camera's picture to the editor: saveBitmap writes it and keeps it, getBitmap returns
 * it, reset drops it.
 */
public class ImageSaver {

    private static final ImageSaver instance = new ImageSaver();

    private Bitmap bitmap;

    public static ImageSaver getInstance() {
        return instance;
    }

    public synchronized void saveBitmap(Bitmap bitmap, String path, boolean addToGallery) {
        // Kept before writing, so getBitmap returns it even when the file could not be written.
        this.bitmap = bitmap;
        // The scan is requested only when the JPEG was written and addToGallery is set; the folder
        // of path must already exist.
        if (PhotoSaver.writeJpeg(bitmap, new File(path)) && addToGallery) {
            PhotoSaver.scanFile(path, InstaCameraApplication.appContext);
        }
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void reset() {
        bitmap = null;
    }
}
