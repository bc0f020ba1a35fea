/*
 * Drives the circle of one SwipeRefreshLayout by calling back into it on each frame. The moves
 * interpolate from the layout's mFrom, so the layout's startCircleAnimation must start the
 * animation.
 */
package app.swipe;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The layout's circle animations. Mode 0 moves the circle to its refreshing place, mode 1 scales
 * it down, any other mode moves it back to where it starts.
 */
public final class SwipeAnimation extends Animation {
    public final SwipeRefreshLayout layout;
    public final int mode;

    public SwipeAnimation(SwipeRefreshLayout layout, int mode) {
        this.layout = layout;
        this.mode = mode;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        switch (mode) {
            case 0:
                layout.moveCircleTowards(layout.mRefreshingOffsetTop, interpolatedTime);
                return;
            case 1:
                // interpolatedTime runs from 0 to 1, so the scale goes from full to zero.
                layout.setCircleScale(1.0f - interpolatedTime);
                return;
            default:
                layout.moveCircleTowards(layout.mOriginalOffsetTop, interpolatedTime);
                return;
        }
    }
}
