package com.google.android.gms.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.WebSettings;

/**
 * The app's own helpers for calls that need a newer API level than the app's minimum: callers
 * check the level first (26 for each of these).
 */
public final class a_2 {
    public static final String PUSH_CHANNEL_ID = "mmkweb_push";

    private a_2() {
    }

    public static void x(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }

    // The push channel, or null when it has not been made yet.
    public static NotificationChannel D(NotificationManager manager) {
        return manager.getNotificationChannel(PUSH_CHANNEL_ID);
    }

    // Nothing has to be prepared before the channel is made.
    public static void r() {
    }

    public static NotificationChannel d() {
        return new NotificationChannel(PUSH_CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void s(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
