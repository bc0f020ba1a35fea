/*
 * Feeds messages to PushMessagingService as RemoteMessage objects built from string extras, then
 * reads back what the notification manager shows. The manager is cleared first, so each call sees
 * only its own posts. The tests cover the channel, where title and body come from, that tapping a
 * notification opens its url in MainActivity, and that tokens reach a local PushRegistrationServer
 * at launch and on renewal.
 */
package com.af528.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.webview.NotificationChannels;
import pushserver.PushRegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    // The notifications posted for one message with these extras, as the push host hands them in.
    private static List<Notification> receive(String... extras) {
        Bundle bundle = new Bundle();
        // Extras come as key, value pairs; an odd count makes extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // setupService creates the service as the system would, and onMessageReceived then runs
        // directly on this thread.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so a failed lookup shows up
        // in the assertion instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void messagePostsANotificationThatOpensItsLink() {
        List<Notification> posted = receive("gcm.notification.title", "Hi", "gcm.notification.body", "News",
                "url", "https://www.site-one.example/p");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("mmkweb_push", n.getChannelId());
        assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
        assertEquals("News", text(n, Notification.EXTRA_TEXT));

        // The intent saved in the notification's PendingIntent launches MainActivity just as a tap
        // would.
        MainActivity opened = MainActivityTest.start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("https://www.site-one.example/p", opened.webView.getUrl());
    }

    @Test
    public void titleAndBodyFallBackToDataThenTheAppName() {
        Notification fromData = receive("title", "T", "body", "B").get(0);
        assertEquals("T", text(fromData, Notification.EXTRA_TITLE));
        assertEquals("B", text(fromData, Notification.EXTRA_TEXT));

        // With only a body, the title falls back to the app name, Portal.
        assertEquals("Portal", text(receive("gcm.notification.body", "Only body").get(0), Notification.EXTRA_TITLE));
        // A message with neither title nor body, in the notification part or in the data, posts
        // nothing.
        assertTrue(receive("url", "https://www.site-one.example/p").isEmpty());
    }

    @Test
    public void tokensAreRegisteredAtStartAndWhenRenewed() throws Exception {
        PushRegistrationServer server = new PushRegistrationServer(0);
        // The system property points registration at the local server; the finally block clears
        // it, so later tests do not post there.
        System.setProperty("push.register.url", server.registerUrl());
        try {
            String[] token = new String[1];
            // The stub Task calls back at once, so token[0] is set before the activity starts.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
            MainActivityTest.start(null);
            // Waiting on an empty task submitted to NotificationChannels.executor lets the
            // registration queued there ahead of it finish before the check.
            NotificationChannels.executor.submit(() -> { }).get();
            assertEquals(Map.of("token", token[0], "package", "com.af528.go2"), server.registrations.get(0));

            Robolectric.setupService(PushMessagingService.class).onNewToken("t1");
            NotificationChannels.executor.submit(() -> { }).get();
            assertEquals(Map.of("token", "t1", "package", "com.af528.go2"), server.registrations.get(1));
            // Exactly two posts, one per token, with none repeated.
            assertEquals(2, server.registrations.size());
        } finally {
            System.clearProperty("push.register.url");
            server.stop();
        }
    }
}
