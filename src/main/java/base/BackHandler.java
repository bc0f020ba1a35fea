/*
 * Gives one HostActivity its back behaviour; HostActivity.onBackPressed calls it once WindowSetup
 * has installed it.
 */
package base;

import android.webkit.WebView;

import com.af528.go.IsolatedActivity;
import com.af528.go.MainActivity;

/**
 * Back handler of the app's activities. Mode 1 serves IsolatedActivity, any other mode
 * MainActivity: back goes through the WebView history, and closes the activity when there is none.
 */
public final class BackHandler {
    public final HostActivity activity;
    public final int mode;

    public BackHandler(HostActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public final void handleOnBackPressed() {
        // activity must be an IsolatedActivity in mode 1 and a MainActivity otherwise, or the cast
        // fails; a null WebView closes the activity.
        WebView webView = mode == 1 ? ((IsolatedActivity) activity).webView : ((MainActivity) activity).webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        activity.finish();
    }
}
