/*
 * Builds paths inside a camera_photo_temp folder under the photo root and creates the folder
 * first; the context argument is not read.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class PathHelper {

    /**
     * A file in the camera's temporary folder, which the camera empties when it resumes.
     */
    public static String getFilePath(Context context, String fileName) {
        File directory = new File(PhotoSaver.getRootPath(), "camera_photo_temp");
        // The result is ignored; a folder that already exists is fine.
        directory.mkdirs();
        return new File(directory, fileName).getAbsolutePath();
    }
}
