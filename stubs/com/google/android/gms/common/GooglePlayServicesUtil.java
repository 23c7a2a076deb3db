// Stand-in for Google Play services' GooglePlayServicesUtil, written for this project.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    /** SUCCESS only when the Play services package is installed on this device. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Play services also reports outdated or disabled packages; this stub does not.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
