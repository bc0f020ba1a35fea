/*
 * Carries one unit of work and its inputs into run(), which does it on whichever thread runs it;
 * only mode 3 does anything. Each registration is a single POST with no retry.
 */
package base;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Background work by mode. Mode 3 registers a push token: the token and the package name are
 * posted, form-encoded, to the address in the system property push.register.url.
 */
public final class IndexedRunnable implements Runnable {
    public static final String DEFAULT_REGISTER_URL = "https://portal.example/push/register";

    public final String token;
    public final int mode;
    public final String packageName;

    public IndexedRunnable(String token, int mode, String packageName) {
        this.token = token;
        this.mode = mode;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        if (mode == 3) {
            registerToken(token, packageName);
        }
    }

    // Failures are logged and dropped; a later token or start registers again.
    private static void registerToken(String token, String packageName) {
        HttpURLConnection connection = null;
        try {
            // Both values are URL-encoded, so a token "a b&c" is sent as token=a+b%26c.
            byte[] body = ("token=" + URLEncoder.encode(token, "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            // The property is read on each call; when it is unset, DEFAULT_REGISTER_URL is used.
            URL url = new URL(System.getProperty("push.register.url", DEFAULT_REGISTER_URL));
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The stream is closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx is logged: 204 passes, while 302 and 404 are logged, as is -1
            // for a reply that is not valid HTTP.
            if (code / 100 != 2) {
                Log.w("PushRegistrar", "register failed: HTTP " + code);
            }
        } catch (Exception e) {
            // Catches bad addresses and I/O errors alike; nothing is rethrown.
            Log.w("PushRegistrar", "register failed", e);
        } finally {
            // The connection is released whether the POST worked or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
