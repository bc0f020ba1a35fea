/*
 * Logs a failed push token fetch as a warning with its exception; no state changes and no retry
 * follow.
 */
package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Mode 8 is MainActivity's failure listener for the push token fetch: it only logs.
 */
public final class TokenFailureListener implements OnFailureListener {
    public final int mode;

    public TokenFailureListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("PushRegistrar", "token fetch failed", e);
    }
}
