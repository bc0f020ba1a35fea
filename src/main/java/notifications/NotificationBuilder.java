/*
 * Gathers a notification's fields on a mutable object and turns them into a platform Notification
 * in build(). The fields are never cleared, so build can be called again for the same content.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects a notification's parts in public fields; build() makes it with Notification.Builder on
 * the given channel.
 */
public final class NotificationBuilder {
    public static final int MAX_TEXT_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    // Holds the parts that are set on the notification directly, such as its small icon.
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public PendingIntent contentIntent;
    public int priority;
    public ExpandedTextStyle style;
    public boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Cuts text longer than 5120 characters to its first 5120, while null and shorter text come
     * back unchanged; build itself does not apply it.
     */
    public static CharSequence limitText(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public final void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public final void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public final Notification build() {
        // channelId is used only from API 26 on; older systems get no channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // The small icon comes from notification.icon, which the caller sets; priority counts only
        // before API 26, where channel importance takes over.
        builder.setSmallIcon(notification.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setAutoCancel(autoCancel);
        if (style != null) {
            // bigText is read at build time.
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        return builder.build();
    }
}
