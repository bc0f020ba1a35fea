/*
 * Holds the attribute ids that a colour state list item is read with, kept in the fixed index
 * order the class comment gives.
 */
package app.color;

import com.af528.go2.R;

public final class StateAttributes {
    /**
     * What a colour state list item is read with, by index: 0 android:color, 1 android:alpha,
     * 2 android:lStar (API 31), 3 the app's alpha, 4 the app's lStar for older versions.
     */
    public static final int[] colorStateListItem = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar};

    private StateAttributes() {
    }
}
