/*
 * Decodes a list of picture Uris in order on a background thread, using BitmapDecoder and the
 * application context. Set the listener, the Uris and the size limit before execute.
 * doInBackground reads the uris field, not the execute arguments. After each picture it reports
 * its index, which the listener gets on the main thread, and onProcessed then delivers the whole
 * list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.util.ArrayList;

/**
 * Decodes pictures in the background within the configured max size. A picture that can't be
 * read gives a null entry.
 */
public class ImageProcessor extends AsyncTask<ArrayList<Uri>, Integer, ArrayList<Bitmap>> {

    public interface ImageProcessListener {
        void onProgress(int position);

        void onProcessed(ArrayList<Bitmap> bitmaps, int isWideCrop);
    }

    private ImageProcessListener listener;
    private ArrayList<Uri> uris = new ArrayList<Uri>();
    /**
     * Defaults to the normal quality limit of 1600 pixels.
     */
    private int maxSize = ConfigValues.getMaxImageSize(1);

    public void setListener(ImageProcessListener listener) {
        this.listener = listener;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setConfig(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < uris.size(); i++) {
            bitmaps.add(BitmapDecoder.decode(InstaCameraApplication.appContext, uris.get(i), maxSize));
            // Reports the zero-based index of the picture just finished, so three pictures give 0,
            // 1 and 2.
            publishProgress(i);
        }
        return bitmaps;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener != null) {
            // isWideCrop is always passed as 0; the list is in Uri order and is empty when no Uris
            // were set.
            listener.onProcessed(bitmaps, 0);
        }
    }
}
