/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken passes a non-empty token and the package
 * name to the shared NotificationChannels executor, so that work runs off the callback.
 * onMessageReceived builds a title and body from the notification payload, or from the data keys
 * as a fallback, and drops messages that have neither. It then posts a high-priority,
 * auto-cancelling notification whose tap opens MainActivity. The first non-blank url, link or
 * click_url value travels as the "push_click_url" extra, which MainActivity.handleLaunchUrl reads
 * first.
 */
package com.af528.go;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.af528.go2.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import base.IndexedRunnable;

import notifications.ExpandedTextStyle;
import notifications.NotificationBuilder;
import notifications.NotificationPoster;

import app.webview.Api26Impl;
import app.webview.NotificationChannels;

public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Context app = getApplicationContext();
        if (token != null && !token.isEmpty()) {
            String packageName = app.getPackageName();
            NotificationChannels.executor.execute(new IndexedRunnable(token, 3, packageName));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
        }
        String body = "";
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            }
        }
        // Data keys are read only when the notification field is missing or empty.
        if (title.isEmpty() && remoteMessage.getData().get("title") != null) {
            title = remoteMessage.getData().get("title");
        }
        if (body.isEmpty() && remoteMessage.getData().get("body") != null) {
            body = remoteMessage.getData().get("body");
        }
        // Nothing is shown when both texts are empty; a body alone still produces a notification
        // titled with the app name.
        if (title.isEmpty() && body.isEmpty()) return;
        String url = firstData(remoteMessage, "url", "link", "click_url");
        NotificationChannels.ensureChannel(this);
        Intent launch = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity on top through
        // onNewIntent, instead of stacking a new instance.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (url != null) {
            launch.putExtra("push_click_url", url);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The low 16 bits of the clock keep pending intents distinct, so FLAG_UPDATE_CURRENT does
        // not overwrite an earlier notification's URL; posts 65536 ms apart collide, for example
        // at 1000 and 66536 ms both give 1000.
        int requestCode = (int) (System.currentTimeMillis() & 0xffff);
        PendingIntent pi = PendingIntent.getActivity(this, requestCode, launch, flags);
        NotificationBuilder b = new NotificationBuilder(this, CHANNEL_ID);
        b.notification.icon = R.drawable.ic_stat_notify;
        b.title = NotificationBuilder.limitText(title.isEmpty() ? getString(R.string.app_name) : title);
        b.text = NotificationBuilder.limitText(body);
        ExpandedTextStyle style = new ExpandedTextStyle();
        style.bigText = NotificationBuilder.limitText(body);
        b.setStyle(style);
        b.setAutoCancel(true);
        b.contentIntent = pi;
        b.priority = Notification.PRIORITY_HIGH;
        try {
            // The id is the clock masked to a non-negative int, so each message gets its own
            // notification; a SecurityException drops the notification silently.
            new NotificationPoster(this).post((int) (System.currentTimeMillis() & 0x7fffffff), b.build());
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Returns the first non-blank value in key order, trimmed, or null when no key has one.
     */
    private static String firstData(RemoteMessage msg, String... keys) {
        for (String key : keys) {
            String value = msg.getData().get(key);
            if (value != null && !value.trim().isEmpty()) return value.trim();
        }
        return null;
    }

    /**
     * Every notification posted here uses this channel id from Api26Impl.
     */
    private static final String CHANNEL_ID = Api26Impl.PUSH_CHANNEL_ID;

}
