/*
 * Sends WebView downloads out of the app according to mode. Mode 0 hands every download URL from
 * IsolatedActivity to openExternalUrl. Any other mode forwards MainActivity's download URLs only
 * when normalizeHost accepts them as strict https. The user agent, content disposition, MIME type
 * and length are not used.
 */
package app.webview;

import android.webkit.DownloadListener;

import com.af528.go.IsolatedActivity;
import com.af528.go.MainActivity;

import base.HostActivity;

public final class DownloadStartListener implements DownloadListener {
    public final int mode;
    public final HostActivity owner;

    public DownloadStartListener(HostActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        switch (mode) {
            case 0: {
                IsolatedActivity activity = (IsolatedActivity) owner;
                activity.openExternalUrl(url);
                return;
            }
            default: {
                MainActivity context = (MainActivity) owner;
                // Download URLs that are not strict https are dropped without any notice.
                if (AllowedHosts.normalizeHost(url) != null) {
                    context.openExternalUrl(url);
                }
                return;
            }
        }
    }
}
