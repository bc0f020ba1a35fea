/*
 * Hosts the main portal WebView inside a pull-to-refresh layout and loads either a URL carried by
 * the launch intent or HOME_URL. retryOrShowError is the load-failure path: it tries the mirror
 * host once, then shows the bundled error page. retryCount and errorShown are the state shared
 * with it, and handleLaunchUrl resets both whenever it loads an allowed target. onNewIntent runs
 * handleLaunchUrl again, so a notification tap also reaches an activity that is already running.
 * At startup the activity also creates the notification channel, asks for notification permission
 * on Android 13 and later, and requests a Firebase token when Play services is present.
 */
package com.af528.go;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listeners.ActivityHolder;
import listeners.TokenFailureListener;

import com.af528.go2.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import base.BackHandler;
import base.HostActivity;

import java.util.Locale;

import app.webview.AllowedHosts;
import app.webview.Api26Impl;
import app.webview.AppWebChromeClient;
import app.webview.AppWebViewClient;
import app.webview.DownloadStartListener;
import app.webview.NotificationChannels;

public class MainActivity extends HostActivity {

    public static final int DEFAULT_FLAGS = 0;

    private static final String HOME_URL = "https://portal.example/";

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Counts retryOrShowError calls since the last reset; only the value 0 lets the mirror be
     * tried.
     */
    public int retryCount = 0;
    /**
     * Latch: once true, retryOrShowError does nothing until handleLaunchUrl clears it.
     */
    public boolean errorShown = false;
    public boolean allowedPageFinished;

    // Tries the fallback host once, then shows the bundled error page.
    public static void retryOrShowError(MainActivity activity) {
        if (activity.errorShown) {
            return;
        }
        // The post-increment always runs first, so the first call sees 0 and leaves 1, and any
        // later call goes straight to the error page; if the mirror is not allowed, even the first
        // call shows the error page.
        if (activity.retryCount++ == 0 && AllowedHosts.isAllowedUrl("https://mirror.example/")) {
            activity.webView.loadUrl("https://mirror.example/");
            return;
        }
        // Set before loading the error page, so a further failure reported while it loads returns
        // early instead of looping.
        activity.errorShown = true;
        activity.webView.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        swipeRefresh = findViewById(R.id.swipe);
        webView = findViewById(R.id.web);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Api26Impl.enableSafeBrowsing(s);
        s.setUserAgentString(s.getUserAgentString() + " ShellApp/2.0.4 MMKApp/2.0.4");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        webView.setWebViewClient(new AppWebViewClient(3, this));
        webView.setWebChromeClient(new AppWebChromeClient(this, 1));
        webView.setDownloadListener(new DownloadStartListener(this, 1));

        swipeRefresh.setColorSchemeColors(0xFFE8C46A);
        swipeRefresh.setOnRefreshListener(new ActivityHolder(5, this));
        // handleLaunchUrl returns true only when it loaded an allowed URL itself; in every other
        // case the home page is loaded.
        if (!handleLaunchUrl(getIntent(), true)) {
            webView.loadUrl(HOME_URL);
        }
        NotificationChannels.ensureChannel(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Any failure in the permission check or request is swallowed, so onCreate goes on
                // to push registration either way.
                if (checkSelfPermission(
                        Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The request is not awaited; registerPush runs straight after, whatever the
                    // user chooses.
                    requestPermissions(
                            new String[]{
                                    Manifest.permission.POST_NOTIFICATIONS
                            },
                            5280
                    );
                }
            } catch (Throwable ignored) {
            }
        }
        registerPush();
        WindowSetup.installSecureWindow(this, new BackHandler(this, 2));
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Replacing the stored intent means later getIntent calls see the intent whose extras
        // handleLaunchUrl strips.
        setIntent(i);
        // false keeps the current page when the new intent has no usable URL, rather than going
        // back home.
        handleLaunchUrl(i, false);
    }

    /**
     * Takes the first non-blank extra in key order, so an intent with both "push_click_url" and
     * "url" uses the former. It then removes all four extras, so the same stored intent is never
     * handled twice.
     */
    public final boolean handleLaunchUrl(Intent i, boolean loadHomeIfEmpty) {
        String rawTarget = null;
        if (i != null) {
            for (String key : new String[]{
                    "push_click_url",
                    "url",
                    "link",
                    "click_url"}) {
                String value = i.getStringExtra(key);
                if (value != null && !value.trim().isEmpty()) {
                    rawTarget = value.trim();
                    break;
                }
            }
        }

        if (rawTarget == null) return false;
        if (i != null) {
            i.removeExtra("push_click_url");
            i.removeExtra("url");
            i.removeExtra("link");
            i.removeExtra("click_url");
        }

        // APK download links are never opened from a launch intent.
        String lower = rawTarget.toLowerCase(Locale.US);
        int queryIndex = lower.indexOf('?');
        String cleanLower =
                queryIndex >= 0 ? lower.substring(0, queryIndex) : lower;

        if (cleanLower.endsWith(".apk")
                || cleanLower.contains("/download/apk/")
                || cleanLower.contains("/download/dl/")) {
            return false;
        }

        // Only https URLs with a host are accepted.
        String target = null;
        String trimmed = rawTarget.trim();
        if (!trimmed.isEmpty()) {
            try {
                Uri uri = Uri.parse(trimmed);
                String scheme = uri.getScheme();
                if (scheme != null && scheme.equalsIgnoreCase("https") && uri.getHost() != null
                        && !uri.getHost().isEmpty()) {
                    target = trimmed;
                }
            } catch (Exception ignored) {
            }
        }
        if (target != null) {
            // An allowed target starts a fresh navigation, so the retry counter and error latch
            // are reset and the mirror can be tried again.
            if (AllowedHosts.isAllowedUrl(target)) {
                errorShown = false;
                retryCount = 0;
                webView.loadUrl(target);
                return true;
            }
            // Hosts that normalizeHost accepts but isAllowedUrl does not are handed to another
            // app; on a cold launch the home page is loaded first, so the WebView is not left
            // empty.
            if (AllowedHosts.normalizeHost(target) != null
                    || target.startsWith("mailto:")
                    || target.startsWith("tel:")
                    || target.startsWith("tg:")
                    || target.startsWith("whatsapp:")) {
                if (loadHomeIfEmpty && webView.getUrl() == null) {
                    webView.loadUrl(HOME_URL);
                }
                openExternalUrl(target);
            }
        }

        // false is also returned after handing a link to another app, so onCreate then loads
        // HOME_URL.
        return false;
    }

    public final void openExternalUrl(String url) {
        if (url == null) return;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) return;
        boolean ok = scheme.equals("https")
                || scheme.equals("mailto")
                || scheme.equals("tel")
                || scheme.equals("tg")
                || scheme.equals("whatsapp");
        if (!ok) return;
        // An https link is launched only when normalizeHost accepts its host; the other listed
        // schemes need no host check.
        if (scheme.equals("https") && AllowedHosts.normalizeHost(url) == null) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException | SecurityException ignored) {
            // Both a missing handler and a refused launch show the same short toast.
            Toast.makeText(
                    this,
                    "没有可以打开该链接的应用",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    private void registerPush() {
        Context app = getApplicationContext();
        try {
            // No token is requested when Play services reports anything other than SUCCESS or the
            // check itself throws.
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(app)
                    != ConnectionResult.SUCCESS)
                return;
        } catch (Throwable e) {
            return;
        }
        try {
            // The success listener is given the application context rather than the activity.
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnSuccessListener(new ActivityHolder(6, app))
                    .addOnFailureListener(new TokenFailureListener(8));
        } catch (Throwable e) {
            Log.w("PushRegistrar", "FCM unavailable");
        }
    }

}
