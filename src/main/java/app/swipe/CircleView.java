/*
 * Draws as a near-white oval with a 4 dp shadow elevation, and relays the start and end of its
 * animations to a listener that can be swapped.
 */
package app.swipe;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The white circle that holds the refresh spinner. animationListener hears the start and end of
 * whatever animation runs on the circle, as it is set at that moment.
 */
public final class CircleView extends ImageView {
    public Animation.AnimationListener animationListener;

    public CircleView(Context context) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(0xFFFAFAFA);
        setBackground(circle);
        setElevation(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAnimation(Animation animation) {
        // View.startAnimation goes through setAnimation, so every started animation gets this
        // relay, which replaces any listener set on that animation earlier.
        super.setAnimation(animation);
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    // The field is read at callback time, so setting it to null silences an
                    // animation that is already running.
                    if (animationListener != null) {
                        animationListener.onAnimationStart(a);
                    }
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd(a);
                    }
                }

                // Repeats are not relayed.
                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
    }
}
