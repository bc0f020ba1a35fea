/*
 * Converts between sRGB colours and CAM16 appearance values under ViewingConditions. fromColor
 * runs the forward model: it linearizes, converts to XYZ, adapts and compresses the cone
 * responses, then derives hue, J and chroma. toInt runs those steps backwards. fromJch builds a
 * value directly from J, C and h. The private constructor also fills the UCS coordinates for every
 * instance.
 */
package app.color;

/**
 * A colour in the CAM16 appearance model: hue, chroma and lightness (J), with its CAM16-UCS
 * coordinates (jstar, astar, bstar) for colour distances.
 */
public final class ColorAppearance {
    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float jstar;
    public final float astar;
    public final float bstar;

    /**
     * colorfulness is M; it feeds only the UCS coordinates and is not stored.
     */
    private ColorAppearance(float hue, float chroma, float lightness, float colorfulness) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        // J* for J 100 is 170 / 1.7 = 100; for J 50 it is 85 / 1.35, about 63.
        this.jstar = (1.0f + 100.0f * 0.007f) * lightness / (1.0f + 0.007f * lightness);
        // M* grows logarithmically with M, and M 0 gives 0, so a* and b* are 0 whatever the hue.
        float mstar = (float) (1.0 / 0.0228 * Math.log1p(0.0228 * colorfulness));
        double hueRadians = Math.toRadians(hue);
        this.astar = (float) (mstar * Math.cos(hueRadians));
        this.bstar = (float) (mstar * Math.sin(hueRadians));
    }

    /** The appearance of an sRGB colour under the default viewing conditions. */
    public static ColorAppearance fromColor(int argb) {
        ViewingConditions vc = ViewingConditions.DEFAULT;
        // The alpha byte is never read.
        float red = ColorMath.linearize((argb >> 16) & 0xFF);
        float green = ColorMath.linearize((argb >> 8) & 0xFF);
        float blue = ColorMath.linearize(argb & 0xFF);
        float[][] toXyz = ColorMath.RGB_TO_XYZ;
        float[] xyz = new float[3];
        for (int i = 0; i < 3; i++) {
            xyz[i] = red * toXyz[i][0] + green * toXyz[i][1] + blue * toXyz[i][2];
        }
        float[][] toCone = ViewingConditions.XYZ_TO_CAM16RGB;
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // Cone response of the XYZ, scaled per channel by the adaptation factors rgbD.
            float adapted = vc.rgbD[i] * (xyz[0] * toCone[i][0] + xyz[1] * toCone[i][1] + xyz[2] * toCone[i][2]);
            float factor = (float) Math.pow(vc.fl * Math.abs(adapted) / 100.0, 0.42);
            // The compression keeps the sign, and its magnitude stays below 400.
            rgbA[i] = Math.signum(adapted) * 400.0f * factor / (factor + 27.13f);
        }
        float a = (11.0f * rgbA[0] - 12.0f * rgbA[1] + rgbA[2]) / 11.0f;
        float b = (rgbA[0] + rgbA[1] - 2.0f * rgbA[2]) / 9.0f;
        float u = (20.0f * rgbA[0] + 20.0f * rgbA[1] + 21.0f * rgbA[2]) / 20.0f;
        float p2 = (40.0f * rgbA[0] + 20.0f * rgbA[1] + rgbA[2]) / 20.0f;
        // atan2 gives -180 to 180 degrees, and negatives wrap into 0 to 360; black, with a and b
        // both 0, gets hue 0.
        float hue = (float) Math.toDegrees(Math.atan2(b, a));
        if (hue < 0.0f) {
            hue += 360.0f;
        } else if (hue >= 360.0f) {
            hue -= 360.0f;
        }
        float ac = p2 * vc.nbb;
        // J is relative to white's achromatic response aw: black gives ac 0 and so J 0.
        float j = 100.0f * (float) Math.pow(ac / vc.aw, vc.c * vc.z);
        float huePrime = hue < 20.14f ? hue + 360.0f : hue;
        float eHue = 0.25f * (float) (Math.cos(Math.toRadians(huePrime) + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * vc.nc * vc.ncb;
        // t is 0 whenever a and b are both 0, which makes the chroma 0.
        float t = p1 * (float) Math.hypot(a, b) / (u + 0.305f);
        float alpha = (float) (Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73));
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        // Colorfulness M is chroma times the fourth root of FL.
        return new ColorAppearance(hue, chroma, j, chroma * vc.fLRoot);
    }

    /** The colour of lightness J, chroma C and hue h under the default viewing conditions. */
    public static ColorAppearance fromJch(float j, float c, float h) {
        // M comes from the default conditions, whatever conditions toInt is later called with.
        return new ColorAppearance(h, c, j, c * ViewingConditions.DEFAULT.fLRoot);
    }

    /** The sRGB colour that shows this appearance under the given viewing conditions. */
    public int toInt(ViewingConditions vc) {
        // Zero chroma or zero J gives alpha 0, which also avoids dividing by a zero lightness.
        float alpha = chroma == 0.0f || lightness == 0.0f ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.0 / 0.9);
        double hueRadians = Math.toRadians(hue);
        float eHue = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        float ac = vc.aw * (float) Math.pow(lightness / 100.0, 1.0 / vc.c / vc.z);
        float p1 = eHue * (50000.0f / 13.0f) * vc.nc * vc.ncb;
        float p2 = ac / vc.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma is the length of the (a, b) opponent vector; the hue's cosine and sine split it
        // into a and b.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // These rows turn the achromatic and opponent signals back into compressed cone responses.
        float[] rgbA = {
                (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f,
                (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f,
                (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f};
        float[] rgbF = new float[3];
        for (int i = 0; i < 3; i++) {
            // A response beyond 400 in magnitude gives 0 here instead of a negative base for the
            // power.
            float base = Math.max(0.0f, 27.13f * Math.abs(rgbA[i]) / (400.0f - Math.abs(rgbA[i])));
            // Dividing by rgbD undoes the adaptation that fromColor applies.
            rgbF[i] = Math.signum(rgbA[i]) * (100.0f / vc.fl) * (float) Math.pow(base, 1.0 / 0.42) / vc.rgbD[i];
        }
        float[][] m = ViewingConditions.CAM16RGB_TO_XYZ;
        // Channels outside sRGB are clamped one by one in delinearize, so such colours come back
        // with a changed appearance.
        return ColorMath.argbFromXyz(
                m[0][0] * rgbF[0] + m[0][1] * rgbF[1] + m[0][2] * rgbF[2],
                m[1][0] * rgbF[0] + m[1][1] * rgbF[1] + m[1][2] * rgbF[2],
                m[2][0] * rgbF[0] + m[2][1] * rgbF[1] + m[2][2] * rgbF[2]);
    }
}
