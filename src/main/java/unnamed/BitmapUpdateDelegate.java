/*
 * Callback that receives a bitmap each time its producer has an updated one.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapUpdateDelegate {

    void onBitmapUpdated(Bitmap bitmap);
}
