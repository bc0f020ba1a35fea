/*
 * Converts between 0 to 255 sRGB channels, linear light on a 0 to 100 scale, XYZ and L*. linearize
 * and delinearize are inverse transfer curves, and argbFromXyz pairs XYZ_TO_RGB with delinearize.
 */
package app.color;

/** sRGB and CIE L* conversions that the colour appearance model rests on. */
public final class ColorMath {
    /** sRGB linear (0..100) to CIE XYZ under D65, by rows. */
    public static final float[][] RGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}};

    /**
     * Used by argbFromXyz as the inverse of RGB_TO_XYZ.
     */
    static final float[][] XYZ_TO_RGB = {
            {3.2413774f, -1.5376652f, -0.49885366f},
            {-0.9691452f, 1.8758853f, 0.04156585f},
            {0.05562093f, -0.20395524f, 1.0571799f}};

    /** The D65 white point in XYZ, with Y at 100. */
    static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};

    private ColorMath() {
    }

    /** One 0..255 sRGB channel to linear light, 0..100. */
    public static float linearize(int channel) {
        float normalized = channel / 255.0f;
        if (normalized <= 0.04045f) {
            // Channel 10 is 0.039, in the linear segment: 0.039 / 12.92 * 100 is about 0.30.
            // Channel 255 gives 100.
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }

    /** Linear light, 0..100, to one 0..255 sRGB channel. */
    static int delinearize(float linear) {
        float normalized = linear / 100.0f;
        float delinearized = normalized <= 0.0031308f
                ? normalized * 12.92f
                : 1.055f * (float) Math.pow(normalized, 1.0f / 2.4f) - 0.055f;
        // Rounded and clamped, so values outside 0 to 100 clip to 0 or 255.
        return Math.max(0, Math.min(255, Math.round(delinearized * 255.0f)));
    }

    /** Relative luminance Y, 0..100, of a CIE L*. */
    static float yFromLstar(float lstar) {
        float ft = (lstar + 16.0f) / 116.0f;
        float ft3 = ft * ft * ft;
        // For L* 50, ft = 66 / 116, whose cube is about 0.184, so Y is about 18.4; cubes at or
        // below 216/24389 take the linear branch.
        return 100.0f * (ft3 > 216.0f / 24389.0f ? ft3 : (116.0f * ft - 16.0f) / (24389.0f / 27.0f));
    }

    /** The opaque gray whose L* is lstar. */
    public static int argbFromLstar(float lstar) {
        int component = delinearize(yFromLstar(lstar));
        // The same component goes in all three channels, with full alpha.
        return 0xFF000000 | (component << 16) | (component << 8) | component;
    }

    static int argbFromXyz(float x, float y, float z) {
        float[][] m = XYZ_TO_RGB;
        // Each channel is clamped on its own, so out-of-range XYZ can shift the hue.
        int r = delinearize(m[0][0] * x + m[0][1] * y + m[0][2] * z);
        int g = delinearize(m[1][0] * x + m[1][1] * y + m[1][2] * z);
        int b = delinearize(m[2][0] * x + m[2][1] * y + m[2][2] * z);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
