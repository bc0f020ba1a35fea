/*
 * Wraps API 26 calls for WebView safe browsing and the push notification channel; getPushChannel
 * finds the channel, and createPushChannel with configurePushChannel builds it when it is missing.
 */
package app.webview;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.WebSettings;

/**
 * The app's own helpers for calls that need a newer API level than the app's minimum: callers
 * check the level first (26 for each of these).
 */
public final class Api26Impl {
    public static final String PUSH_CHANNEL_ID = "mmkweb_push";

    private Api26Impl() {
    }

    public static void enableSafeBrowsing(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }

    // The push channel, or null when it has not been made yet.
    public static NotificationChannel getPushChannel(NotificationManager manager) {
        return manager.getNotificationChannel(PUSH_CHANNEL_ID);
    }

    public static NotificationChannel createPushChannel() {
        // High importance lets this channel's notifications make a sound and appear as heads-up.
        return new NotificationChannel(PUSH_CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configurePushChannel(NotificationChannel channel) {
        // These settings must be set before the channel is created with the manager; the system
        // keeps a channel's first settings.
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
