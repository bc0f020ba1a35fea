/*
 * Starts IsolatedActivity with a url extra and checks that it opens only https addresses; an http
 * address or a missing extra finishes it at once. Its WebView client hands user links to an
 * outside ACTION_VIEW activity. The window carries FLAG_SECURE, and back navigation is checked
 * with MainActivityTest's shared helper.
 */
package com.af528.go;

import static com.af528.go.MainActivityTest.assertBackGoesThroughHistoryThenCloses;
import static com.af528.go.MainActivityTest.nextViewed;
import static com.af528.go.MainActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IsolatedActivityTest {
    private static IsolatedActivity start(String url) {
        Intent intent = new Intent().putExtra("url", url);
        // setup() runs create, start and resume, so a refusal made during start-up already shows
        // as isFinishing.
        return Robolectric.buildActivity(IsolatedActivity.class, intent).setup().get();
    }

    @Test
    public void opensOnlyHttpsAddressesAndSendsLinksOutside() {
        assertTrue(start("http://other.example/x").isFinishing());
        assertTrue(start(null).isFinishing());

        IsolatedActivity activity = start("https://other.example/x");
        assertFalse(activity.isFinishing());
        assertEquals("https://other.example/x", activity.webView.getUrl());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // true means the client handled the link itself instead of letting the WebView load it;
        // the arguments say main frame, with gesture, not a redirect.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://other.example/next", true, true, false)));
        assertEquals(Intent.ACTION_VIEW + " https://other.example/next", nextViewed(activity));
    }

    @Test
    public void backGoesThroughTheWebViewHistoryThenCloses() {
        IsolatedActivity activity = start("https://other.example/x");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertBackGoesThroughHistoryThenCloses(activity, activity.webView);
    }
}
