/*
 * Posts a notification the caller built, under an id the caller chose, through the system
 * notification service; posting again with the same id replaces the earlier notification.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    public final Context context;

    public NotificationPoster(Context context) {
        this.context = context;
    }

    public final void post(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
