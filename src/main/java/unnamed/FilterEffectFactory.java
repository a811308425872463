/*
 * Maps a filter table entry's id to a FilterConfig holding its 4x5 colour matrix, built anew on
 * each call. Ids not listed get a config without a matrix, which FilterRenderer returns untouched.
 * getInstance lazily makes one shared instance under a lock; the context passed to it is not read.
 */
package unnamed;

import android.content.Context;

import com.brinedor.starcamera.camera.model.FilterInfo;

/**
 * The effect of each filter of the table, by id.
 */
public class FilterEffectFactory {

    private static FilterEffectFactory instance;

    public static synchronized FilterEffectFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FilterEffectFactory();
        }
        return instance;
    }

    public FilterConfig createConfig(FilterInfo info) {
        switch (info.id) {
            case 10001: // mono
                // Every row sums to 1, so each channel gets the same weighted grey: the pixel
                // (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, rounded to 124.
                return new FilterConfig(new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0});
            case 10002: // sepia
                return new FilterConfig(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
            case 10003: // warm
                return new FilterConfig(new float[]{
                        1.1f, 0, 0, 0, 10,
                        0, 1.0f, 0, 0, 0,
                        0, 0, 0.85f, 0, 0,
                        0, 0, 0, 1, 0});
            case 10004: // cool
                return new FilterConfig(new float[]{
                        0.9f, 0, 0, 0, 0,
                        0, 1.0f, 0, 0, 0,
                        0, 0, 1.15f, 0, 10,
                        0, 0, 0, 1, 0});
            case 10005: // vivid: saturation 1.6
                // Each row sums to 1, so greys stay put: (100, 100, 100) gives 147.22 - 42.9 -
                // 4.32 = 100 in every channel.
                return new FilterConfig(new float[]{
                        1.4722f, -0.429f, -0.0432f, 0, 0,
                        -0.1278f, 1.171f, -0.0432f, 0, 0,
                        -0.1278f, -0.429f, 1.5568f, 0, 0,
                        0, 0, 0, 1, 0});
            case 10006: // fade: lower contrast, lifted blacks
                // Each channel becomes 0.8 v + 40, so 0 maps to 40 and 255 maps to 244.
                return new FilterConfig(new float[]{
                        0.8f, 0, 0, 0, 40,
                        0, 0.8f, 0, 0, 40,
                        0, 0, 0.8f, 0, 40,
                        0, 0, 0, 1, 0});
            default:
                return new FilterConfig(null);
        }
    }
}
