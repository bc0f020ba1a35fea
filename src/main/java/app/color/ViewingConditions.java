/*
 * Precomputes the CAM16 factors for one white point, adapting luminance, background L* and
 * surround. ColorAppearance reads them in both directions. The private constructor means DEFAULT
 * is the only instance.
 */
package app.color;

/** The CAM16 viewing conditions: the values of the model that depend only on the surroundings. */
public final class ViewingConditions {
    /** CAT16's matrix from XYZ to cone responses, by rows. */
    static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /**
     * Used by ColorAppearance.toInt as the inverse of XYZ_TO_CAM16RGB.
     */
    static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}};

    /**
     * sRGB viewing: D65 white, adapting luminance of a mid gray (L* 50) under 200 lux-like light,
     * a background of L* 50 and an average surround.
     */
    public static final ViewingConditions DEFAULT = new ViewingConditions(ColorMath.WHITE_POINT_D65,
            (float) (200.0 / Math.PI * ColorMath.yFromLstar(50.0f) / 100.0), 50.0f, 2.0f);

    final float aw;
    final float nbb;
    final float ncb;
    final float c;
    final float nc;
    final float n;
    final float[] rgbD;
    final float fl;
    final float fLRoot;
    final float z;

    private ViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround) {
        float[][] m = XYZ_TO_CAM16RGB;
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            // Cone responses of the white point.
            rgbW[i] = whitePoint[0] * m[i][0] + whitePoint[1] * m[i][1] + whitePoint[2] * m[i][2];
        }
        // Surround 2 gives f 1.0, so c is 0.69 and nc is 1.0.
        float f = 0.8f + surround / 10.0f;
        c = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        float d = f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        // The degree of adaptation is clamped to 0 to 1.
        d = Math.max(0.0f, Math.min(1.0f, d));
        nc = f;
        rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            // Scales each channel so that, at full adaptation, the white point's response becomes
            // 100.
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        // FL, the luminance-level adaptation factor; fLRoot keeps its fourth root.
        fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        // A background of L* 50 gives n of about 0.184 and z of about 1.91.
        n = ColorMath.yFromLstar(backgroundLstar) / whitePoint[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        ncb = nbb;
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        // Achromatic response of the white; because it is the reference, the white itself gets J
        // 100.
        aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        fLRoot = (float) Math.pow(fl, 0.25);
    }

    private static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
