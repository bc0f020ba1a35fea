// Stand-in for Google Play services' ConnectionResult (the real library needs the Play services app).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
