/*
 * Shared holder through which one screen hands its bitmaps to another. getBitmaps returns the live
 * list itself, setBitmaps replaces it, and neither is synchronized.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds the camera shots handed to the template filter screen.
 */
public class TemplateManager {

    private static final TemplateManager instance = new TemplateManager();

    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public static TemplateManager getInstance() {
        return instance;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }
}
