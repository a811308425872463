/*
 * Maps quality level 0, 1 or 2 to a pixel limit: getMaxImageSize(1) gives 1600, and any other
 * index throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public class ConfigValues {

    /** The longest side of a decoded picture for each quality level: low, normal, high. */
    private static final int[] MAX_IMAGE_SIZES = {1024, 1600, 2048};

    public static int getMaxImageSize(int quality) {
        return MAX_IMAGE_SIZES[quality];
    }
}
