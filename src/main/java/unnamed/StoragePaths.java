/*
 * Gives the app's video folder under the shared Movies folder and creates it when missing; the
 * folder is returned even if creating it fails.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static File getVideoDirectory(Context context) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                context.getString(com.Sticker.camerasa.R.string.app_folder));
        directory.mkdirs();
        return directory;
    }
}
