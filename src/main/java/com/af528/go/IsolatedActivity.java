/*
 * Shows one web page, passed in the "url" extra, in a restricted WebView, and finishes at once if
 * AllowedHosts.normalizeHost rejects that URL. onCreate sets up the WebView with no file or
 * content access, no mixed content, no script-opened windows and no third-party cookies. It then
 * attaches the shared client helpers, loads the page and installs the secure window with a back
 * handler. onDestroy releases the WebView. openExternalUrl passes accepted https hosts and a short
 * list of contact or messaging schemes to other apps.
 */
package com.af528.go;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.af528.go2.R;

import base.BackHandler;
import base.HostActivity;

import app.webview.AllowedHosts;
import app.webview.Api26Impl;
import app.webview.AppWebChromeClient;
import app.webview.AppWebViewClient;
import app.webview.DownloadStartListener;

public final class IsolatedActivity extends HostActivity {

    public static final int DEFAULT_FLAGS = 0;

    public WebView webView;

    @Override
    public final void onCreate(Bundle b) {
        setTheme(R.style.AppTheme);
        super.onCreate(b);

        String url = getIntent().getStringExtra("url");
        // A null host ends the activity before any WebView is created, so webView stays null and
        // onDestroy's null check covers that path.
        if (AllowedHosts.normalizeHost(url) == null) {
            finish();
            return;
        }

        webView = new WebView(this);
        setContentView(webView);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        // Safe Browsing is only available from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Api26Impl.enableSafeBrowsing(s);
        // The app tokens are appended to the platform's default agent rather than replacing it.
        s.setUserAgentString(s.getUserAgentString() + " ShellApp/2.0.4 MMKApp/2.0.4");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        webView.setWebViewClient(new AppWebViewClient(0, this));
        webView.setWebChromeClient(new AppWebChromeClient(this, 0));
        webView.setDownloadListener(new DownloadStartListener(this, 0));

        webView.loadUrl(url);
        WindowSetup.installSecureWindow(this, new BackHandler(this, 1));
    }

    @Override
    public final void onDestroy() {
        // webView is null when onCreate finished early on a rejected URL.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    public final void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) return;
        boolean ok = scheme.equals("https") ? AllowedHosts.normalizeHost(url) != null
                : scheme.equals("tel") || scheme.equals("mailto") || scheme.equals("tg") || scheme.equals("whatsapp");
        if (!ok) return;
        // Having no handler app, or being refused the launch, does nothing here; there is no
        // toast, unlike MainActivity.openExternalUrl.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }
    }


}
