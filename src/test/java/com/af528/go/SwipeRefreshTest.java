/*
 * Drives MainActivity's SwipeRefreshLayout with synthetic touch events and checks its refreshing
 * flag, its spinner and the WebView URL. A long pull on an allowed page resets retryCount and
 * keeps the page, and onPageFinished then stops the spinner. A pull on a host outside the list
 * ends on the site-two home page, and a short pull changes nothing.
 */
package com.af528.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshTest {
    // Pulls down from near the top of the page by distanceDp and lets the animations run.
    private static void pull(MainActivity activity, float distanceDp) {
        // dp become pixels through the display density: 300 dp at density 2 give 600 px.
        float px = distanceDp * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves of a tenth of the distance each, 10 ms apart, make a steady drag rather than
        // one jump.
        for (int i = 1; i <= 10; i++) {
            activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + px * i / 10, 0));
        }
        activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + px, 0));
        // Idling the main looper for 500 ms lets the spinner and offset animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullPastTheTriggerReloadsThePageAndFinishingStopsTheSpinner() {
        MainActivity activity = MainActivityTest.start(null);
        activity.webView.loadUrl("https://www.site-one.example/a");
        // A nonzero retryCount lets the test see that a pull resets it.
        activity.retryCount = 1;
        pull(activity, 300);
        assertTrue(activity.swipeRefresh.mRefreshing);
        assertEquals(0, activity.retryCount);
        assertEquals("https://www.site-one.example/a", activity.webView.getUrl());
        assertTrue(activity.swipeRefresh.mProgress.isRunning());

        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://www.site-one.example/a");
        assertFalse(activity.swipeRefresh.mRefreshing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.swipeRefresh.mProgress.isRunning());

        activity.webView.loadUrl("https://other.example/b");
        pull(activity, 300);
        // Pulling on a host outside the list loads site-two's home page instead of reloading that
        // host.
        assertEquals("https://site-two.example/", activity.webView.getUrl());
    }

    @Test
    public void shortPullReloadsNothing() {
        MainActivity activity = MainActivityTest.start(null);
        pull(activity, 40);
        // 40 dp stays below the pull distance that triggers a refresh.
        assertFalse(activity.swipeRefresh.mRefreshing);
        assertEquals("https://portal.example/", activity.webView.getUrl());
    }
}
