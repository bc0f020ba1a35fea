/*
 * Lays out one content child under a floating circle that holds the spinner, and turns downward
 * drags that start at the content's top into circle moves. Touches pass through
 * onInterceptTouchEvent into onTouchEvent, which share the down position and the drag flag. A
 * release either starts a refresh or sends the circle back, both through startCircleAnimation.
 * That method records mFrom so SwipeAnimation can interpolate through moveCircleTowards.
 * mCurrentTargetOffsetTop is the one record of the circle's top: moveCircleTo keeps it and
 * onLayout reads it. setRefreshing drives the same animations from code.
 */
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.swipe.CircleView;
import app.swipe.RefreshCallback;
import app.swipe.SwipeAnimation;
import app.swipe.SwipeRefreshAnimationListener;

/**
 * The app's pull-to-refresh layout around one scrolling child. A downward pull that starts while
 * the child cannot scroll up draws the spinner circle down from above the top edge; released past
 * the trigger distance it refreshes, released short the circle goes back.
 */
public class SwipeRefreshLayout extends ViewGroup {
    /**
     * Finger travel counts half: a 100 px drag moves the circle 50 px.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * True from startRefresh until setRefreshing(false); while it is set, canStartPull refuses new
     * pulls.
     */
    public boolean mRefreshing;
    /**
     * True when the refresh came from a user's release and false when it came from setRefreshing.
     */
    public boolean mNotify;
    public RefreshCallback mListener;
    public final CircleView mCircleView;
    public final Spinner mProgress = new Spinner();
    public Animation mScaleDownAnimation;
    // Circle tops: hidden above the edge, while refreshing, and now.
    public final int mOriginalOffsetTop;
    public final int mRefreshingOffsetTop;
    public int mCurrentTargetOffsetTop;

    private final int mCircleDiameter;
    private final int mTotalDragDistance;
    private final int mTouchSlop;
    /**
     * Circle top when the current animation started; only startCircleAnimation sets it.
     */
    private int mFrom;
    private float mInitialDownY;
    /**
     * Down position plus touch slop, the zero point of the pull once dragging.
     */
    private float mInitialMotionY;
    private boolean mBeingDragged;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the circle is 80 px across and a full pull is 128 px.
        mCircleDiameter = (int) (40 * density);
        mTotalDragDistance = (int) (64 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Hidden place: the circle's bottom edge sits on the layout's top, -80 px at density 2.
        mOriginalOffsetTop = -mCircleDiameter;
        // 64 dp below the hidden place, so 48 px at density 2, which puts the circle 24 dp into
        // the layout.
        mRefreshingOffsetTop = mOriginalOffsetTop + mTotalDragDistance;
        mCurrentTargetOffsetTop = mOriginalOffsetTop;
        mCircleView = new CircleView(context);
        mCircleView.setImageDrawable(mProgress);
        mCircleView.setVisibility(View.GONE);
        // The circle is a real child, so getTarget must skip it when it looks for the content.
        addView(mCircleView);
    }

    /**
     * colors needs at least one value, because draw picks one by elapsed seconds modulo its
     * length.
     */
    public void setColorSchemeColors(int... colors) {
        mProgress.colors = colors;
        mProgress.invalidateSelf();
    }

    public void setOnRefreshListener(RefreshCallback listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only a change of state acts; passing the current value does nothing.
        if (refreshing && !mRefreshing) {
            startRefresh(false);
        } else if (!refreshing && mRefreshing) {
            // The flag clears before the scale-down starts, so pulls are allowed again while the
            // circle shrinks.
            mRefreshing = false;
            mScaleDownAnimation = new SwipeAnimation(this, 1);
            mScaleDownAnimation.setDuration(150L);
            startCircleAnimation(mScaleDownAnimation, new SwipeRefreshAnimationListener(this, 0));
        }
    }

    // Hides the circle at its starting place and stops the spinner.
    public void reset() {
        // The listener is dropped before clearAnimation, so an end callback fired while the old
        // animation is cleared reaches no listener.
        mCircleView.animationListener = null;
        mCircleView.clearAnimation();
        mProgress.stop();
        mCircleView.setVisibility(View.GONE);
        // Undoes any scale-down, so the next pull shows a full-size circle.
        setCircleScale(1.0f);
        moveCircleTo(mOriginalOffsetTop);
    }

    public void setCircleScale(float scale) {
        mCircleView.setScaleX(scale);
        mCircleView.setScaleY(scale);
    }

    // Moves the circle from where the running animation started towards end.
    public void moveCircleTowards(int end, float fraction) {
        // At density 2, going from -80 towards 48 at fraction 0.5 gives -80 + 64 = -16.
        moveCircleTo(mFrom + (int) ((end - mFrom) * fraction));
    }

    private void moveCircleTo(int top) {
        // Shifts by the difference from the current top, so the move shows without a new layout
        // pass.
        mCircleView.offsetTopAndBottom(top - mCircleView.getTop());
        mCurrentTargetOffsetTop = top;
    }

    private void startRefresh(boolean notify) {
        mRefreshing = true;
        mNotify = notify;
        mCircleView.setVisibility(View.VISIBLE);
        setCircleScale(1.0f);
        // Mode 0 heads for mRefreshingOffsetTop from wherever the circle is, over 200 ms.
        SwipeAnimation move = new SwipeAnimation(this, 0);
        move.setDuration(200L);
        startCircleAnimation(move, new SwipeRefreshAnimationListener(this, 0));
    }

    private void startCircleAnimation(Animation animation, Animation.AnimationListener listener) {
        mCircleView.animationListener = null;
        mCircleView.clearAnimation();
        // Taken after clearing, so a new animation carries on from where an interrupted one left
        // the circle.
        mFrom = mCurrentTargetOffsetTop;
        mCircleView.animationListener = listener;
        mCircleView.startAnimation(animation);
    }

    private View getTarget() {
        // Returns the first child that is not the circle, or null when the circle is the only
        // child.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mCircleView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canStartPull() {
        View target = getTarget();
        // canScrollVertically(-1) is false when the content is at its top, the only time a pull
        // may begin.
        return isEnabled() && !mRefreshing && target != null && !target.canScrollVertically(-1);
    }

    private void startDragIfPulled(float y) {
        if (!mBeingDragged && y - mInitialDownY > mTouchSlop) {
            mBeingDragged = true;
            // Counting from down plus slop makes the pull start at zero: with slop 16 and down at
            // 100, a move to 120 gives (120 - 116) * 0.5 = 2 px.
            mInitialMotionY = mInitialDownY + mTouchSlop;
        }
    }

    // Follows the gesture as onTouchEvent does, and takes it from the child once it is a pull.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        // Once this returns true, the framework cancels the child and sends the rest of the
        // gesture to onTouchEvent; the down returns false here, so the child still gets it.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is refused while the layout is disabled or refreshing, has no content, or
        // its content is scrolled.
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mBeingDragged) {
                    float pull = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    mCircleView.setVisibility(View.VISIBLE);
                    setCircleScale(1.0f);
                    // Fades in with the pull: with a 128 px full distance, a 64 px pull gives
                    // alpha 127, and 128 px or more gives 255.
                    mProgress.setAlpha((int) Math.min(255, 255 * pull / mTotalDragDistance));
                    // The pull is clamped to 0 to 1.5 full distances, so at density 2 the top runs
                    // from -80 to -80 + 192 = 112.
                    moveCircleTo(mOriginalOffsetTop + (int) Math.max(0, Math.min(pull, mTotalDragDistance * 1.5f)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // The threshold applies to the halved pull, so at density 2 the finger must
                    // travel more than 256 px past the drag start.
                    if ((ev.getY() - mInitialMotionY) * DRAG_RATE > mTotalDragDistance) {
                        startRefresh(true);
                    } else {
                        // Mode 2 returns the circle to its hidden top from wherever it was
                        // released.
                        SwipeAnimation back = new SwipeAnimation(this, 2);
                        back.setDuration(200L);
                        startCircleAnimation(back, new SwipeRefreshAnimationListener(this, 1));
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                return false;
        }
        // Other actions, such as extra pointers, keep the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            // The content gets exactly the padded size, whatever its own layout params ask for.
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        int circleSpec = MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY);
        mCircleView.measure(circleSpec, circleSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    width - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        // Centred: a 1080 px wide layout and an 80 px circle give a left of 500.
        int circleLeft = (width - mCircleDiameter) / 2;
        // Uses the stored top, so a relayout keeps the circle where the pull or animation put it.
        mCircleView.layout(circleLeft, mCurrentTargetOffsetTop,
                circleLeft + mCircleDiameter, mCurrentTargetOffsetTop + mCircleDiameter);
    }

    /** The spinner: an arc that turns once a second while running, in the scheme's colours. */
    public static final class Spinner extends Drawable implements Animatable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        /**
         * Opaque black until setColorSchemeColors replaces it.
         */
        private int[] colors = {0xFF000000};
        private int alpha = 255;
        private long startTime;
        private boolean running;

        Spinner() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // A stopped spinner draws as at time zero: its arc starts at 0 degrees in the first
            // colour.
            long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
            arcBounds.set(getBounds());
            // Insets 30% on each side, leaving the middle 40% of the bounds for the arc.
            arcBounds.inset(arcBounds.width() * 0.3f, arcBounds.height() * 0.3f);
            paint.setStrokeWidth(getBounds().width() * 0.08f);
            // Moves to the next colour each second: with three colours, 2500 ms elapsed gives
            // index 2.
            paint.setColor(colors[(int) (elapsed / 1000 % colors.length)]);
            // Set after setColor, because setColor also takes the colour's own alpha and would
            // override this value.
            paint.setAlpha(alpha);
            // 0.36 degrees per ms is one turn per second; 250 ms gives a start of 90 degrees, and
            // the arc always spans 270.
            canvas.drawArc(arcBounds, elapsed * 0.36f % 360, 270, false, paint);
            if (running) {
                // Asks for another frame, so the arc keeps turning while the spinner runs.
                invalidateSelf();
            }
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void start() {
            // Resets the clock, so each start begins at 0 degrees in the first colour.
            startTime = SystemClock.uptimeMillis();
            running = true;
            invalidateSelf();
        }

        @Override
        public void stop() {
            running = false;
            invalidateSelf();
        }

        @Override
        public boolean isRunning() {
            return running;
        }
    }
}
