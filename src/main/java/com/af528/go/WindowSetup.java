package com.af528.go;

import android.view.WindowManager;

import androidx.fragment.app.n0_2;

import base.HostActivity;

public final class WindowSetup {
    private WindowSetup() {
    }

    // Keeps the window out of screenshots and recents, and makes the handler take back presses.
    public static void installSecureWindow(HostActivity activity, n0_2 backHandler) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        activity.backHandler = backHandler;
    }
}
