/*
 * One class stands for two callbacks told apart by mode; owner must be a Context when mode is 6.
 */
package listeners;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

import app.swipe.RefreshCallback;
import app.webview.NotificationChannels;
import base.IndexedRunnable;

/**
 * Mode 5 is MainActivity's refresh listener (SwipeRefreshAnimationListener reloads through its
 * owner). Mode 6 takes the fetched push token and registers it for the owner's package.
 */
public final class ActivityHolder implements RefreshCallback, OnSuccessListener<String> {
    public final int mode;
    public final Object owner;

    public ActivityHolder(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String token) {
        // Other modes, a null token and an empty token are all ignored.
        if (mode == 6 && token != null && !token.isEmpty()) {
            String packageName = ((Context) owner).getPackageName();
            // The POST goes to NotificationChannels.executor as an IndexedRunnable in mode 3.
            NotificationChannels.executor.execute(new IndexedRunnable(token, 3, packageName));
        }
    }
}
