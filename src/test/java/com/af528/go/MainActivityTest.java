/*
 * Drives MainActivity through Robolectric and calls its WebView client, chrome client and download
 * listener directly. Results are read from the WebView's current URL and from the next activity
 * the shadow saw started. The helpers start, request, nextViewed and the back-button check are
 * also used by IsolatedActivityTest, PushTest and SwipeRefreshTest. Some hosts load inside the
 * main view, portal.example is the home page, and other links go to an outside ACTION_VIEW.
 * mmkinapp: links to unlisted hosts go to IsolatedActivity instead.
 */
package com.af528.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.af528.go2.R;

import base.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Starts MainActivity with notifications allowed, so that no permission request is started.
    static MainActivity start(Intent intent) {
        // Without this grant the launch asks for the permission, which
        // startShowsTheHomePageInTheSwipeLayout relies on by building the activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebResourceRequest request(String url, boolean mainFrame, boolean gesture, boolean redirect) {
        // An anonymous request with fixed answers, GET and no headers, so only the URL and the
        // three flags differ between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static String nextViewed(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The shadow removes the intent it returns, so each call sees the next start only once;
        // null means nothing was started since the last read.
        return next == null ? null : next.getAction() + " " + next.getDataString();
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void startShowsTheHomePageInTheSwipeLayout() {
        // Built without start's permission grant, so the last assertion can see the activity ask
        // for POST_NOTIFICATIONS itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        assertSame(swipe, activity.webView.getParent());
        // With no url extra the home page is what loads.
        assertEquals("https://portal.example/", activity.webView.getUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void launchLinksLoadAllowedHostsAndSendOthersOutside() {
        MainActivity allowed = start(new Intent().putExtra("url", "https://www.site-one.example/x"));
        assertEquals("https://www.site-one.example/x", allowed.webView.getUrl());

        MainActivity other = start(new Intent().putExtra("url", "https://other.example/y"));
        // A host outside the allowed ones leaves the home page loaded and is handed to an outside
        // view instead.
        assertEquals("https://portal.example/", other.webView.getUrl());
        assertEquals(Intent.ACTION_VIEW + " https://other.example/y", nextViewed(other));

        // An .apk address is neither loaded nor handed out, even on an allowed host, and the
        // "link" extra is read like "url".
        MainActivity apk = start(new Intent().putExtra("link", "https://www.site-one.example/app.apk"));
        assertEquals("https://portal.example/", apk.webView.getUrl());
        assertNull(nextViewed(apk));

        // A new intent to the running activity loads its push_click_url in place.
        apk.onNewIntent(new Intent().putExtra("push_click_url", "https://site-two.example/news"));
        assertEquals("https://site-two.example/news", apk.webView.getUrl());
    }

    @Test
    public void mainViewKeepsAllowedHostsAndSendsLinksOutside() {
        MainActivity activity = start(new Intent().putExtra("url", "https://www.site-one.example/a"));
        WebViewClient client = client(activity);
        WebView web = activity.webView;

        // The mmkinapp: prefix wraps an address; for an allowed host it is unwrapped and loaded in
        // this same WebView, and true marks the link as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mmkinapp:https://www.site-two.example/q", true, true, false)));
        assertEquals("https://www.site-two.example/q", web.getUrl());
        // For a host outside the list, the unwrapped address goes to IsolatedActivity in its url
        // extra, not to an outside view.
        client.shouldOverrideUrlLoading(web, request("mmkinapp:https://other.example/q", true, true, false));
        Intent isolated = shadowOf(activity).getNextStartedActivity();
        assertEquals(IsolatedActivity.class.getName(), isolated.getComponent().getClassName());
        assertEquals("https://other.example/q", isolated.getStringExtra("url"));

        // Plain http in a subframe without a gesture is still taken over (true), so the WebView
        // never loads it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://x.example/", false, false, false)));
        // A main-frame redirect with no gesture is left to the WebView to load (false), while the
        // same address tapped by the user is sent outside.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://site-three.example/r", true, false, true)));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://site-three.example/r", true, true, false)));
        assertEquals(Intent.ACTION_VIEW + " https://site-three.example/r", nextViewed(activity));
    }

    @Test
    public void mainFrameErrorsShowTheErrorPageUntilAnAllowedPageHasFinished() {
        MainActivity activity = start(null);
        WebViewClient client = client(activity);
        // An error on a subresource (main frame false) leaves the page as it is; only a main-frame
        // error swaps in the bundled error page.
        client.onReceivedError(activity.webView, request("https://portal.example/", false, false, false), null);
        assertEquals("https://portal.example/", activity.webView.getUrl());
        client.onReceivedError(activity.webView, request("https://portal.example/", true, false, false), null);
        assertEquals("file:///android_asset/error.html", activity.webView.getUrl());

        MainActivity certificate = start(null);
        // A certificate error also brings up the error page; the handler is an empty subclass and
        // the error argument is null.
        client(certificate).onReceivedSslError(certificate.webView, new SslErrorHandler() { }, null);
        assertEquals("file:///android_asset/error.html", certificate.webView.getUrl());

        MainActivity loaded = start(null);
        client = client(loaded);
        loaded.webView.loadUrl("https://www.site-one.example/ok");
        // After onPageFinished has run for an allowed page, a later main-frame error no longer
        // replaces that page.
        client.onPageFinished(loaded.webView, "https://www.site-one.example/ok");
        client.onReceivedError(loaded.webView, request("https://www.site-one.example/ok", true, false, false), null);
        assertEquals("https://www.site-one.example/ok", loaded.webView.getUrl());
    }

    @Test
    public void popupsNeedAGestureAndOpenOutside() {
        MainActivity activity = start(null);
        WebView web = activity.webView;
        Message noGesture = Message.obtain(new Handler(Looper.getMainLooper()));
        noGesture.obj = web.new WebViewTransport();
        // Without a user gesture onCreateWindow answers false, and no popup WebView is put in the
        // transport.
        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, false, noGesture));

        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        message.obj = transport;
        // With a gesture the chrome client fills the transport with a new WebView. That popup's
        // own client sends its links outside, starting them through the activity, which is why
        // nextViewed reads from activity.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://other.example/pop", true, true, false));
        assertEquals(Intent.ACTION_VIEW + " https://other.example/pop", nextViewed(activity));
    }

    @Test
    public void downloadsOpenOutsideOnlyOverHttps() {
        MainActivity activity = start(null);
        // An http download starts nothing; only the https one below is handed to an outside view.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://other.example/f.zip", "", "", "", 1);
        assertNull(nextViewed(activity));
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://other.example/f.zip", "", "", "", 1);
        assertEquals(Intent.ACTION_VIEW + " https://other.example/f.zip", nextViewed(activity));
    }

    @Test
    public void openExternalUrlStartsAViewOrShowsTheToast() {
        MainActivity activity = start(null);
        // ftp starts nothing, while tel: is handed to ACTION_VIEW.
        activity.openExternalUrl("ftp://other.example/f");
        assertNull(nextViewed(activity));
        activity.openExternalUrl("tel:123");
        assertEquals(Intent.ACTION_VIEW + " tel:123", nextViewed(activity));

        // checkActivities(true) makes a start with no matching activity throw, which
        // openExternalUrl must turn into the toast checked below.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openExternalUrl("tel:123");
        assertEquals("没有可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
    }

    // With two pages in history, back shows the first; with none left, back closes the activity.
    static void assertBackGoesThroughHistoryThenCloses(HostActivity activity, WebView web) {
        // Two shadow history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory("https://www.site-one.example/1");
        shadowOf(web).pushEntryToHistory("https://www.site-one.example/2");
        activity.onBackPressed();
        assertEquals("https://www.site-one.example/1", web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesThroughTheWebViewHistoryThenCloses() {
        MainActivity activity = start(null);
        assertBackGoesThroughHistoryThenCloses(activity, activity.webView);
    }
}
