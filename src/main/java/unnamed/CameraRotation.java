/*
 * Finds the mounting angle of the first camera whose facing matches the request, using the
 * platform camera info.
 */
package unnamed;

import android.hardware.Camera;

public class CameraRotation {

    /**
     * The angle the device reports its camera of the given facing to be mounted at; 0 when it has none.
     */
    public static int getPictureRotation(boolean frontFacing) {
        // One info object is reused; getCameraInfo overwrites it for each id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // With frontFacing false, any camera that is not front-facing matches, so the first
            // such id wins.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontFacing) {
                return info.orientation;
            }
        }
        return 0;
    }
}
