// Stand-in for Google Play services' ConnectionResult, written for this project.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0, SERVICE_MISSING = 1;
}
