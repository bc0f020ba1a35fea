/*
 * Finishes the animations that SwipeRefreshLayout plays around a refresh, with mode choosing the
 * behavior. Mode 0 runs when the indicator has finished moving in. It resets the layout if
 * refreshing was switched off meanwhile; otherwise it starts the spinner at full opacity and, when
 * notification is requested, reloads the WebView of the MainActivity behind the layout's listener.
 * Any other mode follows the finished animation with a 150 ms scale-down animation on the circle
 * view. Start and repeat events do nothing in either mode.
 */
package app.swipe;

import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listeners.ActivityHolder;

import com.af528.go.MainActivity;

import app.webview.AllowedHosts;

public final class SwipeRefreshAnimationListener implements Animation.AnimationListener {
    public final int mode;
    public final SwipeRefreshLayout refreshLayout;

    public SwipeRefreshAnimationListener(SwipeRefreshLayout refreshLayout, int mode) {
        this.mode = mode;
        this.refreshLayout = refreshLayout;
    }

    private final void onFinishAnimation(Animation animation) {
    }

    private final void onHideAnimation(Animation animation) {
    }

    private final void onResetAnimation(Animation animation) {
    }

    private final void onShowAnimation(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        switch (this.mode) {
            case 0:
                SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
                // Refreshing may have been turned off while the animation ran; in that case the
                // layout is reset instead of showing the spinner.
                if (!swipeRefreshLayout.mRefreshing) {
                    swipeRefreshLayout.reset();
                    return;
                }
                swipeRefreshLayout.mProgress.setAlpha(255);
                swipeRefreshLayout.mProgress.start();
                SwipeRefreshLayout swipeRefreshLayout2 = this.refreshLayout;
                // The page reload runs only when the layout is flagged to notify and a listener
                // has been set.
                if (swipeRefreshLayout2.mNotify) {
                    RefreshCallback refreshCallback = swipeRefreshLayout2.mListener;
                    if (refreshCallback != null) {
                        // reload the current page, or the start page when the current one is not an allowed host
                        MainActivity context = (MainActivity) ((ActivityHolder) refreshCallback).owner;
                        String url = context.webView.getUrl();
                        String url2 = !AllowedHosts.isAllowedUrl(url) ? "https://site-two.example/" : url;
                        // The error flag and retry counter are cleared so the reload starts its
                        // error handling from zero.
                        context.errorShown = false;
                        context.retryCount = 0;
                        context.webView.loadUrl(url2);
                    }
                }
                SwipeRefreshLayout swipeRefreshLayout3 = this.refreshLayout;
                // Stores the circle's final top as the current offset, so the recorded offset
                // matches where the animation left the circle.
                swipeRefreshLayout3.mCurrentTargetOffsetTop = swipeRefreshLayout3.mCircleView.getTop();
                return;
            default:
                SwipeRefreshLayout swipeRefreshLayout4 = this.refreshLayout;
                SwipeAnimation swipeAnimation = new SwipeAnimation(swipeRefreshLayout4, 1);
                swipeRefreshLayout4.mScaleDownAnimation = swipeAnimation;
                swipeAnimation.setDuration(150L);
                CircleView circleView = this.refreshLayout.mCircleView;
                // The circle's listener is cleared and its running animation stopped before the
                // scale-down starts on it.
                circleView.animationListener = null;
                circleView.clearAnimation();
                CircleView circleView2 = this.refreshLayout.mCircleView;
                circleView2.startAnimation(this.refreshLayout.mScaleDownAnimation);
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
