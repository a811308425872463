/*
 * Keeps the full-size picture and a copy whose longer side is at most PREVIEW_SIZE, and re-renders
 * the copy on the calling thread after every setter, so each change shows at once. All adjustments
 * feed one pass in apply: optional sharpening, then per-channel lookup tables built from
 * temperature, white balance, gamma, contrast, shadow and highlight, then saturation. saveImage
 * runs the same pass on the full picture on a new thread. updateOriImage must come first, because
 * nothing renders until a preview exists.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import unnamed.BitmapUpdateDelegate;

/**
 * Shows the picture with the eight adjustments applied, computed on the CPU on a copy scaled to
 * the screen; saveImage applies them to the full-size picture and hands it to the delegate.
 */
public class AdjustGLSurfaceView extends ImageView {

    /**
     * The upper bound, in pixels, for the preview's longer side.
     */
    private static final int PREVIEW_SIZE = 1024;

    private Bitmap oriImage;
    private Bitmap previewImage;
    private BitmapUpdateDelegate delegate;
    /**
     * While this is true, render does nothing; onResume clears it and redraws, so changes made
     * while paused show up then.
     */
    private boolean paused;

    /**
     * With these starting values every lookup table is the identity and the saturation step
     * changes nothing, so the picture comes out unchanged.
     */
    private float whiteBalance = 1f;
    private float gamma = 1f;
    private float saturation = 1f;
    private float sharpness = 0f;
    private float contrast = 1f;
    private float shadow = 0f;
    private float highlight = 1f;
    private float temperature = 6600f;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_START);
    }

    public void setOperateDelegate(BitmapUpdateDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateOriImage(Bitmap bitmap) {
        oriImage = bitmap;
        // The preview only ever shrinks: a 3000x2000 picture gets scale 1024/3000 and a 1024x683
        // preview, while an 800x600 picture keeps scale 1.
        float scale = Math.min(1f, PREVIEW_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a side from rounding to zero for very long, thin pictures.
        previewImage = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        render();
    }

    /** 0.7..1.5, 1 neutral: above 1 warmer, below cooler. */
    public void setWhiteblance(float value) {
        whiteBalance = value;
        render();
    }

    /** 0.3..3, 1 neutral: below 1 brighter. */
    public void setGamma(float value) {
        gamma = value;
        render();
    }

    /** 0..2, 1 neutral. */
    public void setSaturation(float value) {
        saturation = value;
        render();
    }

    /** -1..1, 0 neutral: below 0 softer. */
    public void setSharpness(float value) {
        sharpness = value;
        render();
    }

    /** 0.5..1.5, 1 neutral. */
    public void setContrast(float value) {
        contrast = value;
        render();
    }

    /** 0..1, 0 neutral: lifts the dark tones. */
    public void setShadow(float value) {
        shadow = value;
        render();
    }

    /** 0..1, 1 neutral: lower values pull the bright tones down. */
    public void setHighlight(float value) {
        highlight = value;
        render();
    }

    /** Kelvin, 1000..40000, 6600 neutral. */
    public void setColortemprature(float value) {
        temperature = value;
        render();
    }

    public void saveImage() {
        // The picture is captured here, so a later updateOriImage does not change what this save
        // processes.
        final Bitmap source = oriImage;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread, so the delegate is called on that background
                // thread, not on the main thread.
                Bitmap result = apply(source);
                if (delegate != null) {
                    delegate.onBitmapUpdated(result);
                }
            }
        }).start();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        render();
    }

    private void render() {
        if (previewImage != null && !paused) {
            // Each change produces a new bitmap; the preview copy itself is never modified.
            setImageBitmap(apply(previewImage));
        }
    }

    /** A new bitmap with the adjustments applied to the source. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Sharpening runs first, on the unadjusted pixels, and is skipped entirely at its neutral
        // value of 0.
        if (sharpness != 0) {
            pixels = sharpen(pixels, width, height);
        }
        // Temperature and white balance combine into one gain per channel. White balance
        // multiplies red and divides blue: 1.25 gives red x1.25 and blue x0.8, with green left
        // alone.
        float[] kelvin = kelvinToRgb(temperature);
        int[] red = curve(whiteBalance * kelvin[0]);
        int[] green = curve(kelvin[1]);
        int[] blue = curve(kelvin[2] / whiteBalance);
        // Each pixel needs only one table lookup per channel, so the tone maths runs 256 times per
        // channel rather than once per pixel.
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            float r = red[(color >> 16) & 0xff];
            float g = green[(color >> 8) & 0xff];
            float b = blue[color & 0xff];
            // Luminance uses the Rec. 601 luma weights. Saturation scales each channel's distance
            // from it, so 0 gives grey and 2 doubles the colour.
            float luminance = 0.299f * r + 0.587f * g + 0.114f * b;
            r = luminance + (r - luminance) * saturation;
            g = luminance + (g - luminance) * saturation;
            b = luminance + (b - luminance) * saturation;
            // Alpha is copied from the source pixel, and the colour channels are clamped and
            // rounded back into 0..255.
            pixels[i] = (color & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** The tone curve of one channel after its colour gain. */
    private int[] curve(float gain) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            // The gain is applied first and capped at 1, so a gain above 1 clips bright values
            // instead of overflowing.
            float x = Math.min(1f, v / 255f * gain);
            // Example with gamma 0.5: x = 0.25 becomes 0.5.
            x = (float) Math.pow(x, gamma);
            // Contrast stretches the value around mid-grey 0.5, and the result is clamped before
            // the tone lifts are applied.
            x = (x - 0.5f) * contrast + 0.5f;
            x = Math.max(0f, Math.min(1f, x));
            // The shadow lift is weighted by (1-x)^3. With shadow 1, x = 0.2 rises by 0.4*0.512 to
            // about 0.405, while x = 0.9 rises by only 0.0004.
            x += shadow * 0.4f * (1 - x) * (1 - x) * (1 - x);
            // The highlight pull is weighted by x^3. With highlight 0, white (1.0) falls to 0.6
            // and mid-grey (0.5) falls by 0.05.
            x -= (1 - highlight) * 0.4f * x * x * x;
            table[v] = clamp(x * 255);
        }
        return table;
    }

    /** Moves each pixel away from (or, below 0, towards) the mean of its four neighbours. */
    private int[] sharpen(int[] pixels, int width, int height) {
        // The array is cloned so the one-pixel border keeps its original values and neighbours are
        // read from unsharpened pixels, not from results already written.
        int[] result = pixels.clone();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int color = pixels[i];
                int value = color & 0xff000000;
                // Shifts 0, 8 and 16 cover blue, green and red; alpha is carried over by the mask
                // above.
                for (int shift = 0; shift <= 16; shift += 8) {
                    float centre = (color >> shift) & 0xff;
                    float mean = (((pixels[i - 1] >> shift) & 0xff) + ((pixels[i + 1] >> shift) & 0xff)
                            + ((pixels[i - width] >> shift) & 0xff) + ((pixels[i + width] >> shift) & 0xff)) / 4f;
                    // Example: a centre of 200 with a neighbour mean of 150 becomes 250 at
                    // sharpness 1, and 150 (the mean itself) at sharpness -1.
                    value |= clamp(centre + sharpness * (centre - mean)) << shift;
                }
                result[i] = value;
            }
        }
        return result;
    }

    /** The colour of light at the temperature, as gains against 6600 K, halved towards white. */
    private static float[] kelvinToRgb(float kelvin) {
        // Each channel follows a curve in t = kelvin/100, split at 66. At 6600 K red and blue are
        // 255 and green computes to about 255.6, clamped to 255, so all three gains are 1.
        double t = kelvin / 100;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        // Blue is 0 at or below 1900 K, which gives the lowest gain.
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        return new float[]{gain(r), gain(g), gain(b)};
    }

    private static float gain(double channel) {
        // Maps 0..255 to a gain of 0.5..1, so a channel is at most halved and never boosted: 0
        // gives 0.5 and 255 gives 1.
        return 0.5f + 0.5f * (float) Math.max(0, Math.min(255, channel)) / 255f;
    }

    private static int clamp(float value) {
        // Values are rounded only inside the range; anything outside is clamped to 0 or 255.
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
