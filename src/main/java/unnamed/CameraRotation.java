package unnamed;

public class CameraRotation {

    /**
     * Camera sensors are mounted landscape: the back one turned 90 degrees, the front one 270.
     */
    public static int getPictureRotation(boolean frontFacing) {
        return frontFacing ? 270 : 90;
    }
}
