/*
 * Handles a page's request to open a new window. Only requests made by a user gesture are
 * accepted. Each accepted request gets a fresh WebView with file and content access off, whose
 * client opens the first navigation outside the app and then destroys the view. Mode 0 pairs the
 * popup with client mode 1 for IsolatedActivity; any other mode pairs it with client mode 2 for
 * MainActivity.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import base.HostActivity;

public final class AppWebChromeClient extends WebChromeClient {
    public final int mode;
    public final HostActivity owner;

    public AppWebChromeClient(HostActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        switch (this.mode) {
            case 0:
                if (!isUserGesture) {
                    // Returning false refuses the window.
                    return false;
                }
                WebView aboutBlankView = new WebView(this.owner);
                aboutBlankView.getSettings().setAllowFileAccess(false);
                aboutBlankView.getSettings().setAllowContentAccess(false);
                aboutBlankView.setWebViewClient(new AppWebViewClient(1, this));
                ((WebView.WebViewTransport) message.obj).setWebView(aboutBlankView);
                // Sending the message hands the new view back to the WebView that asked, which
                // then loads the new window into it.
                message.sendToTarget();
                return true;
            default:
                if (!isUserGesture) {
                    return false;
                }
                WebView aboutBlankView2 = new WebView(this.owner);
                aboutBlankView2.getSettings().setAllowFileAccess(false);
                aboutBlankView2.getSettings().setAllowContentAccess(false);
                aboutBlankView2.setWebViewClient(new AppWebViewClient(2, this));
                ((WebView.WebViewTransport) message.obj).setWebView(aboutBlankView2);
                message.sendToTarget();
                return true;
        }
    }
}
