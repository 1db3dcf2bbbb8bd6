// Stand-in for Google Play Services (not served by any registry; a device service and map renderer, not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
