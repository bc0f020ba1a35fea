/*
 * Steers navigation for the app's WebViews, with mode selecting the owner: 0 for IsolatedActivity,
 * 1 and 2 for popup views created by AppWebChromeClient, and 3 (the default branch in most
 * methods) for MainActivity. Every routing decision goes through AllowedHosts. normalizeHost
 * filters for strict https, isAllowedUrl limits in-app loading in the main view to the fixed host
 * set, and other URLs go to openExternalUrl. MainActivity's allowedPageFinished flag, set in
 * onPageFinished, decides whether load and certificate errors call retryOrShowError.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.af528.go.IsolatedActivity;
import com.af528.go.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    public final int mode;
    public final Object owner;

    public AppWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 3:
                MainActivity mainActivity = (MainActivity) this.owner;
                // The pull-to-refresh indicator stops on every finished page, whether or not its
                // host is allowed.
                mainActivity.swipeRefresh.setRefreshing(false);
                // Set once an allowed page has finished loading. After that, load and certificate
                // errors no longer trigger retryOrShowError.
                if (AllowedHosts.isAllowedUrl(url)) {
                    mainActivity.allowedPageFinished = true;
                    return;
                }
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            case 0:
                // The isolated view stops any page whose URL does not pass the strict https check.
                if (AllowedHosts.normalizeHost(url) == null) {
                    webView.stopLoading();
                    return;
                }
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) this.owner;
                // The main view keeps only allowed hosts and the bundled error page. Other https
                // URLs are passed to openExternalUrl, and anything else is simply stopped.
                if (!AllowedHosts.isAllowedUrl(url) && !"file:///android_asset/error.html".equals(url)) {
                    webView.stopLoading();
                    if (AllowedHosts.normalizeHost(url) != null) {
                        mainActivity.openExternalUrl(url);
                        return;
                    }
                    return;
                }
                // errorShown is true only while the bundled error page is the page loading;
                // starting any allowed page clears it.
                mainActivity.errorShown = "file:///android_asset/error.html".equals(url);
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
        switch (this.mode) {
            case 3:
                MainActivity mainActivity = (MainActivity) this.owner;
                // Failures of sub-resources are ignored. Only a main-document failure stops the
                // indicator and may trigger retryOrShowError.
                if (request.isForMainFrame()) {
                    mainActivity.swipeRefresh.setRefreshing(false);
                    if (!mainActivity.allowedPageFinished) {
                        MainActivity.retryOrShowError(mainActivity);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, request, webResourceError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every mode cancels the certificate error, so the page never loads past it. Only the main
        // view also runs its retry logic, and only before an allowed page has finished.
        switch (this.mode) {
            case 0:
                sslErrorHandler.cancel();
                return;
            case 1:
                sslErrorHandler.cancel();
                return;
            case 2:
                sslErrorHandler.cancel();
                return;
            default:
                sslErrorHandler.cancel();
                MainActivity mainActivity = (MainActivity) this.owner;
                if (!mainActivity.allowedPageFinished) {
                    MainActivity.retryOrShowError(mainActivity);
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (this.mode) {
            case 0:
                String url = request.getUrl().toString();
                // In the isolated view, sub-frames load only when strict https, since returning
                // true blocks them. Main-frame redirects to strict https URLs continue in place,
                // and every other main-frame navigation leaves the app.
                if (!request.isForMainFrame()) {
                    return AllowedHosts.normalizeHost(url) == null;
                } else if (request.isRedirect() && AllowedHosts.normalizeHost(url) != null) {
                    return false;
                } else {
                    IsolatedActivity activity = (IsolatedActivity) this.owner;
                    activity.openExternalUrl(url);
                    return true;
                }
            case 1:
                // A popup's first navigation is opened externally and the popup view is destroyed,
                // so the page is never rendered in it.
                IsolatedActivity isolatedActivity = (IsolatedActivity) ((AppWebChromeClient) this.owner).owner;
                String url2 = request.getUrl().toString();
                isolatedActivity.openExternalUrl(url2);
                webView.destroy();
                return true;
            case 2:
                ((MainActivity) ((AppWebChromeClient) this.owner).owner).openExternalUrl(request.getUrl().toString());
                webView.destroy();
                return true;
            default:
                MainActivity context = (MainActivity) this.owner;
                String url3 = request.getUrl().toString();
                if ("mmkinapp".equalsIgnoreCase(request.getUrl().getScheme())) {
                    String encodedSchemeSpecificPart = request.getUrl().getEncodedSchemeSpecificPart();
                    boolean isForMainFrame = request.isForMainFrame();
                    boolean hasGesture = request.hasGesture();
                    String url4 = context.webView.getUrl();
                    if (isForMainFrame && hasGesture && AllowedHosts.isAllowedUrl(url4) && AllowedHosts.normalizeHost(encodedSchemeSpecificPart) != null) {
                        if (AllowedHosts.isAllowedUrl(encodedSchemeSpecificPart)) {
                            context.webView.loadUrl(encodedSchemeSpecificPart);
                        } else {
                            Intent intent = new Intent(context, IsolatedActivity.class);
                            intent.putExtra("url", encodedSchemeSpecificPart);
                            context.startActivity(intent);
                        }
                    }
                } else if (!request.isForMainFrame()) {
                    // Sub-frames load only when strict https, since returning true blocks them.
                    return AllowedHosts.normalizeHost(url3) == null;
                } else if (AllowedHosts.isAllowedUrl(url3)) {
                    // On the main frame, allowed hosts continue in place only as redirects. A
                    // direct navigation is passed to openExternalUrl, the same as for any other
                    // host, and returning true cancels it in this view.
                    if (request.isRedirect()) {
                        return false;
                    }
                    context.openExternalUrl(url3);
                } else {
                    context.openExternalUrl(url3);
                }
                return true;
        }
    }
}
