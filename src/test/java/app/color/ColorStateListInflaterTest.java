/*
 * Inflates the selector_sample colour resource through ColorStateListInflater.createFromXml, using
 * the app's resources and theme, then checks the colour each single state picks. The lstar helper
 * turns an sRGB colour into CIE lightness L*, so the lStar test can check the lightness an item
 * sets and that the item keeps its hue. A layout resource, whose root is not a selector, must fail
 * to parse.
 */
package app.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.af528.go2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListInflaterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ColorStateList inflate(int id) throws Exception {
        return ColorStateListInflater.createFromXml(context.getResources(), context.getResources().getXml(id), context.getTheme());
    }

    private static int colorFor(ColorStateList list, int state) {
        // The fallback 0 comes back only if no item matches, not even an item with no states.
        return list.getColorForState(new int[]{state}, 0);
    }

    private static double lstar(int color) {
        double y = (0.2126 * ColorMath.linearize(Color.red(color)) + 0.7152 * ColorMath.linearize(Color.green(color))
                + 0.0722 * ColorMath.linearize(Color.blue(color))) / 100;
        // CIE luminance-to-L* conversion, which expects Y from 0 to 1, hence the division by 100.
        // At or below 216/24389 the linear branch applies, otherwise the cube root: Y = 0.18 gives
        // 116 × 0.5646 − 16 ≈ 49.5.
        return y <= 216.0 / 24389 ? y * 24389 / 27 : 116 * Math.cbrt(y) - 16;
    }

    @Test
    public void itemsGiveTheirColourPerStateWithAlphaAndNestedSelectors() throws Exception {
        ColorStateList list = inflate(R.color.selector_sample);
        assertEquals(0xFF123456, list.getDefaultColor());
        assertEquals(0xFF0000FF, colorFor(list, android.R.attr.state_pressed));
        assertEquals(0x8000FF00, colorFor(list, android.R.attr.state_focused));
        assertEquals(0xFF00FFFF, colorFor(list, android.R.attr.state_activated));
    }

    @Test
    public void lStarSetsTheLightnessAndKeepsTheHue() throws Exception {
        ColorStateList list = inflate(R.color.selector_sample);
        int red = colorFor(list, android.R.attr.state_selected);
        // One L* unit of tolerance; pure red's hue is the reference, within 5.
        assertEquals(30, lstar(red), 1.0);
        assertEquals(ColorAppearance.fromColor(0xFFFF0000).hue, ColorAppearance.fromColor(red).hue, 5.0f);
        assertEquals(0xFFABABAB, colorFor(list, android.R.attr.state_checked));
    }

    @Test
    public void aRootOtherThanSelectorIsRefused() {
        assertThrows(XmlPullParserException.class, () -> inflate(R.layout.activity_main));
    }
}
