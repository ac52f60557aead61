package dhn.test.android.colorAdjustment;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjustment seekbars of DashActivity.
 * Brightness, saturation, exposure and hue take -100..100 (0 = unchanged),
 * temperature takes 0..510 (255 = unchanged).
 */
public class ColorFilterGenerator {

    // luminance weights used by the saturation and hue matrices
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /** Adds -100..100 to each of red, green and blue. */
    public static ColorFilter adjustBrightness(int value) {
        float offset = value;
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** -100 gives grey, 100 doubles the saturation. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1f + value / 100f);
        return new ColorMatrixColorFilter(cm);
    }

    /** One stop down at -100, one stop up at 100 (red, green and blue times 0.5..2). */
    public static ColorFilter adjustExposure(int value) {
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(scale, scale, scale, 1f);
        return new ColorMatrixColorFilter(cm);
    }

    /** Turns the hue by -180..180 degrees, keeping the luminance. */
    public static ColorFilter adjustHue(int value) {
        double angle = Math.toRadians(value / 100f * 180f);
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        return new ColorMatrixColorFilter(new float[]{
                LUM_R + c * (1 - LUM_R) + s * (-LUM_R), LUM_G + c * (-LUM_G) + s * (-LUM_G), LUM_B + c * (-LUM_B) + s * (1 - LUM_B), 0, 0,
                LUM_R + c * (-LUM_R) + s * 0.143f, LUM_G + c * (1 - LUM_G) + s * 0.140f, LUM_B + c * (-LUM_B) + s * (-0.283f), 0, 0,
                LUM_R + c * (-LUM_R) + s * (-(1 - LUM_R)), LUM_G + c * (-LUM_G) + s * LUM_G, LUM_B + c * (1 - LUM_B) + s * LUM_B, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Below 255 cooler (more blue), above 255 warmer (more red). */
    public static ColorFilter adjustTemperature(int value) {
        float t = (value - 255) / 255f;
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(1f + 0.3f * t, 1f + 0.05f * t, 1f - 0.3f * t, 1f);
        return new ColorMatrixColorFilter(cm);
    }
}
