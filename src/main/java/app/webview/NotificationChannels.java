/*
 * Makes sure the push notification channel exists on Android 8.0 (API 26) and newer; older
 * versions skip the whole step. The channel is created only when getPushChannel finds none, so
 * repeated calls leave an existing channel and its user settings as they are.
 */
package app.webview;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NotificationChannels {
    /**
     * A single-thread executor runs submitted tasks one at a time, in order, on one background
     * thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void ensureChannel(ContextWrapper owner) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) owner.getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing NotificationManager skips creation. Any Throwable from the lookup or
                // from creation is caught, so it never reaches the caller.
                if (notificationManager != null && Api26Impl.getPushChannel(notificationManager) == null) {
                    NotificationChannel channel = Api26Impl.createPushChannel();
                    Api26Impl.configurePushChannel(channel);
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Throwable unused) {
            }
        }
    }
}
