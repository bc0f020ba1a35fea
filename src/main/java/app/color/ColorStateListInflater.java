/*
 * Builds a ColorStateList from color state list XML. The parser is advanced to the first start
 * tag, which must be a selector, and each item directly under it becomes one state spec and one
 * color. An item's color comes from its color attribute; a reference to something other than a
 * plain color is parsed as a nested color state list. The color can then have its alpha scaled and
 * be moved to a target CIE L* lightness by a chroma and lightness search through ColorAppearance.
 * Specs and colors go into two parallel arrays that grow in step and are trimmed to the item count
 * when the selector closes.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.af528.go2.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {
    /**
     * Holds one TypedValue per thread. It is created on first use and refilled by every later
     * reference lookup on that thread, so resolving items allocates no new TypedValue, and threads
     * never share an instance.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * The first start tag must be "selector", and a document with no start tag throws.
     */
    public static ColorStateList createFromXml(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int next;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        do {
            next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("selector")) {
                // Items count only at exactly one level below the selector, and depth is that
                // level.
                int depth = parser.getDepth() + 1;
                // Both arrays start with room for 20 entries. Index i of stateSpecs and index i of
                // colors always describe the same item.
                int[][] stateSpecs = new int[20][];
                int[] colors = new int[20];
                int count = 0;
                while (true) {
                    int event = parser.next();
                    if (event != XmlPullParser.END_DOCUMENT) {
                        int itemDepth = parser.getDepth();
                        // An end tag shallower than the item level can only be the selector's own
                        // close tag, so parsing stops there and anything after it is not read.
                        if (itemDepth < depth && event == XmlPullParser.END_TAG) {
                            break;
                        } else if (event == XmlPullParser.START_TAG && itemDepth <= depth && parser.getName().equals("item")) {
                            // Reached only for item tags at the item level. Deeper start tags and
                            // siblings with other names add no entry.
                            int[] itemAttrs = StateAttributes.colorStateListItem;
                            // With a theme, styled lookup lets theme attribute references inside
                            // the item resolve; without one, only the plain attribute values are
                            // read.
                            TypedArray obtainAttributes = theme == null ? resources.obtainAttributes(attrs, itemAttrs) : theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                            int resourceId = obtainAttributes.getResourceId(0, -1);
                            // Magenta is the color every item falls back to when no
                            // color can be read.
                            int color = Color.MAGENTA;
                            if (resourceId != -1) {
                                ThreadLocal<TypedValue> threadLocal = typedValueCache;
                                TypedValue typedValue = threadLocal.get();
                                if (typedValue == null) {
                                    typedValue = new TypedValue();
                                    threadLocal.set(typedValue);
                                }
                                // Passing true follows reference chains, so the type checked below
                                // belongs to the final resolved value.
                                resources.getValue(resourceId, typedValue, true);
                                // The type is copied into a local before any nested parse, because
                                // the recursive call reuses this same cached TypedValue and
                                // overwrites it.
                                int valueType = typedValue.type;
                                // references that are not plain color values are read as nested color state lists
                                if (valueType < TypedValue.TYPE_FIRST_COLOR_INT || valueType > TypedValue.TYPE_LAST_COLOR_INT) {
                                    // The nested document is closed by try-with-resources, and its
                                    // default color stands in for the whole nested list. If
                                    // opening or parsing it throws, the item's color attribute is
                                    // read directly instead.
                                    try (XmlResourceParser nestedParser = resources.getXml(resourceId)) {
                                        color = createFromXml(resources, nestedParser, theme).getDefaultColor();
                                    } catch (Exception unused) {
                                        color = obtainAttributes.getColor(0, Color.MAGENTA);
                                    }
                                } else {
                                    color = obtainAttributes.getColor(0, Color.MAGENTA);
                                }
                            } else {
                                color = obtainAttributes.getColor(0, Color.MAGENTA);
                            }
                            // The alpha multiplier is read from index 1, else index 3, else set to
                            // 1.0, which leaves alpha unchanged.
                            float alphaMultiplier = obtainAttributes.hasValue(1) ? obtainAttributes.getFloat(1, 1.0f) : obtainAttributes.hasValue(3) ? obtainAttributes.getFloat(3, 1.0f) : 1.0f;
                            // The L* target is read from index 2 only on Android S and newer when
                            // that index is present, otherwise from index 4. It defaults to -1,
                            // which is outside 0..100 and so turns the lightness step off.
                            float lStarTarget = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !obtainAttributes.hasValue(2)) ? obtainAttributes.getFloat(4, -1.0f) : obtainAttributes.getFloat(2, -1.0f);
                            obtainAttributes.recycle();
                            int attributeCount = attrs.getAttributeCount();
                            int[] stateSpec = new int[attributeCount];
                            int stateCount = 0;
                            // Every attribute other than color, the two alpha attributes and lStar
                            // becomes a state, and a state written as false is stored negated. For
                            // example, state_pressed="true" with state_enabled="false" gives the
                            // ids [pressed, -enabled].
                            for (int index = 0; index < attributeCount; index++) {
                                int attributeNameResource = attrs.getAttributeNameResource(index);
                                if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                                    int nextStateCount = stateCount + 1;
                                    if (!attrs.getAttributeBooleanValue(index, false)) {
                                        attributeNameResource = -attributeNameResource;
                                    }
                                    stateSpec[stateCount] = attributeNameResource;
                                    stateCount = nextStateCount;
                                }
                            }
                            // Keeps only the first stateCount slots, dropping the unused tail left
                            // by the skipped color, alpha and lStar attributes.
                            int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
                            boolean hasLStar = lStarTarget >= 0.0f && lStarTarget <= 100.0f;
                            if (alphaMultiplier != 1.0f || hasLStar) {
                                int alpha = Color.alpha(color);
                                // Alpha is taken from the color before any lightness change and
                                // then clamped to a byte. For example, alpha 255 with multiplier
                                // 0.5 gives Math.round(127.5) = 128, and alpha 200 with multiplier
                                // 2.0 gives 400, clamped to 255.
                                int round = Math.round(alphaMultiplier * alpha);
                                if (round < 0) {
                                    round = 0;
                                } else if (round > 255) {
                                    round = 255;
                                }
                                if (hasLStar) {
                                    ColorAppearance cam = ColorAppearance.fromColor(color);
                                    float hue = cam.hue;
                                    float chroma = cam.chroma;
                                    ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
                                    // Colors with chroma under 1, and targets that round to 0 or
                                    // 100 or beyond, skip the search and take argbFromLstar
                                    // directly.
                                    Integer directColor = (chroma < 1.0d || Math.round(lStarTarget) <= 0.0d || Math.round(lStarTarget) >= 100.0d) ? Integer.valueOf(ColorMath.argbFromLstar(lStarTarget)) : null;
                                    if (directColor != null) {
                                        color = directColor.intValue();
                                    } else {
                                        float lowChroma = 0.0f;
                                        // Hue is clamped into 0..360 before being passed to
                                        // fromJch.
                                        if (hue < 0.0f) {
                                            hue = 0.0f;
                                        } else {
                                            hue = Math.min(360.0f, hue);
                                        }
                                        float chromaTry = chroma;
                                        ColorAppearance best = null;
                                        boolean first = true;
                                        // search the chroma range for a color with the requested lightness
                                        while (Math.abs(lowChroma - chroma) >= 0.4f) {
                                            float low = 0.0f;
                                            float high = 100.0f;
                                            float bestDeltaE = 1000.0f;
                                            float bestDeltaL = 1000.0f;
                                            ColorAppearance candidateBest = null;
                                            // The inner loop bisects the J value passed to fromJch
                                            // over 0..100 until the interval is narrower than
                                            // 0.01, moving toward whichever side brings the
                                            // candidate's measured L* to the target.
                                            while (Math.abs(low - high) > 0.01f) {
                                                float mid = ((high - low) / 2.0f) + low;
                                                int candidate = ColorAppearance.fromJch(mid, chromaTry, hue).toInt(viewingConditions);
                                                float red = ColorMath.linearize(Color.red(candidate));
                                                float green = ColorMath.linearize(Color.green(candidate));
                                                float blue = ColorMath.linearize(Color.blue(candidate));
                                                // Row 1 of RGB_TO_XYZ weights the linearized RGB
                                                // into luminance Y. That value is scaled to 0..1 and
                                                // converted to CIE L*, using the linear segment
                                                // below the threshold and the cube root above it.
                                                float[] row = ColorMath.RGB_TO_XYZ[1];
                                                float lStar = (red * row[0]) + (green * row[1]) + (blue * row[2]);
                                                float relativeY = lStar / 100.0f;
                                                if (relativeY <= 0.008856452f) {
                                                    lStar = relativeY * 903.2963f;
                                                } else {
                                                    float cbrt = (float) Math.cbrt(relativeY);
                                                    lStar = (cbrt * 116.0f) - 16.0f;
                                                }
                                                float abs = Math.abs(lStarTarget - lStar);
                                                // A candidate within 0.2 L* of the target is also
                                                // checked for hue drift. Its own appearance is
                                                // compared with the same lightness and chroma placed
                                                // at the requested hue, and the candidate is kept if
                                                // the resulting distance is at most 1.
                                                if (abs < 0.2f) {
                                                    ColorAppearance candidateCam = ColorAppearance.fromColor(candidate);
                                                    ColorAppearance fromJch = ColorAppearance.fromJch(candidateCam.lightness, candidateCam.chroma, hue);
                                                    float deltaJ = candidateCam.jstar - fromJch.jstar;
                                                    float deltaA = candidateCam.astar - fromJch.astar;
                                                    float deltaB = candidateCam.bstar - fromJch.bstar;
                                                    float distance = (float) (Math.pow(Math.sqrt((deltaB * deltaB) + ((deltaA * deltaA) + (deltaJ * deltaJ))), 0.63d) * 1.41d);
                                                    if (distance <= 1.0f) {
                                                        bestDeltaE = distance;
                                                        bestDeltaL = abs;
                                                        candidateBest = candidateCam;
                                                    }
                                                }
                                                // The inner search ends early only when both the
                                                // kept distance and the L* gap are exactly zero.
                                                if (bestDeltaL == 0.0f && bestDeltaE == 0.0f) {
                                                    break;
                                                } else if (lStar < lStarTarget) {
                                                    low = mid;
                                                } else {
                                                    high = mid;
                                                }
                                            }
                                            // A match at full chroma is used at once. Otherwise a
                                            // hit raises lowChroma and a miss lowers the upper
                                            // bound, so the search settles near the highest chroma
                                            // that still matched. For example, a miss at 40 tries
                                            // 20; a hit at 20 sets lowChroma to 20 and tries 30
                                            // next.
                                            if (first) {
                                                if (candidateBest != null) {
                                                    best = candidateBest;
                                                    break;
                                                }
                                                chromaTry = ((chroma - lowChroma) / 2.0f) + lowChroma;
                                                first = false;
                                            } else if (candidateBest != null) {
                                                best = candidateBest;
                                                lowChroma = chromaTry;
                                                chromaTry = ((chroma - lowChroma) / 2.0f) + lowChroma;
                                            } else {
                                                chroma = chromaTry;
                                                chromaTry = ((chroma - lowChroma) / 2.0f) + lowChroma;
                                            }
                                        }
                                        // If no chroma produced a match, the color falls back to
                                        // argbFromLstar.
                                        color = best == null ? ColorMath.argbFromLstar(lStarTarget) : best.toInt(viewingConditions);
                                    }
                                }
                                // The computed alpha byte replaces the top 8 bits, and the low 24
                                // RGB bits of the possibly retargeted color are kept.
                                color = (round << 24) | (16777215 & color);
                            }
                            int newCount = count + 1;
                            // When the 21st item arrives (count 20), the colors array grows to 40
                            // entries, and it doubles again each time it fills.
                            if (newCount > colors.length) {
                                int newSize;
                                if (count <= 4) {
                                    newSize = 8;
                                } else {
                                    newSize = count * 2;
                                }
                                int[] grownColors = new int[newSize];
                                System.arraycopy(colors, 0, grownColors, 0, count);
                                colors = grownColors;
                            }
                            colors[count] = color;
                            if (newCount > stateSpecs.length) {
                                // The spec array is grown by reflection on its int[] component
                                // type, using the same size rule as colors, so both arrays keep
                                // equal length.
                                Class<?> componentType = stateSpecs.getClass().getComponentType();
                                int newSize;
                                if (count <= 4) {
                                    newSize = 8;
                                } else {
                                    newSize = count * 2;
                                }
                                Object[] grownSpecs = (Object[]) Array.newInstance(componentType, newSize);
                                System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
                                stateSpecs = (int[][]) grownSpecs;
                            }
                            stateSpecs[count] = trimStateSet;
                            count = newCount;
                        }
                    } else {
                        break;
                    }
                }
                // Copies only the filled entries. A selector with no items yields a ColorStateList
                // with no entries.
                int[] resultColors = new int[count];
                int[][] resultSpecs = new int[count][];
                System.arraycopy(colors, 0, resultColors, 0, count);
                System.arraycopy(stateSpecs, 0, resultSpecs, 0, count);
                return new ColorStateList(resultSpecs, resultColors);
            } else {
                // A first tag other than selector is rejected, with the parser position in the
                // message.
                throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
            }
        } else {
            throw new XmlPullParserException("No start tag found");
        }
    }
}
