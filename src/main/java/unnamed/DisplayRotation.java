/*
 * Combines the display's current rotation with the camera's mounting angle from CameraRotation to
 * get the angle the preview must be turned by.
 */
package unnamed;

import android.app.Activity;
import android.view.Surface;

public class DisplayRotation {

    /**
     * The preview turn for the camera of the given facing on the current display rotation; the
     * front camera's preview is mirrored.
     */
    public static int getCameraDisplayOrientation(Activity activity, boolean frontFacing) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int sensor = CameraRotation.getPictureRotation(frontFacing);
        if (frontFacing) {
            // Front camera with sensor 270 on a display at 90: (360 - 0) % 360 gives 0. The outer
            // modulo turns a 360 result into 0.
            return (360 - (sensor + degrees) % 360) % 360;
        }
        // Back camera with sensor 90 on a display at 270: (90 - 270 + 360) % 360 gives 180.
        return (sensor - degrees + 360) % 360;
    }
}
