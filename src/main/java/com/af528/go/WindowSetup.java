/*
 * Applies the window setup a HostActivity needs in one static call; the new handler replaces any
 * that was installed before.
 */
package com.af528.go;

import android.view.WindowManager;

import base.BackHandler;
import base.HostActivity;

public final class WindowSetup {
    private WindowSetup() {
    }

    // Keeps the window out of screenshots and recents, and makes the handler take back presses.
    public static void installSecureWindow(HostActivity activity, BackHandler backHandler) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        activity.backHandler = backHandler;
    }
}
