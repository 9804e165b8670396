// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-ins in this tree are the
// services, and they are always present, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed here; the real check can report missing services.
        return ConnectionResult.SUCCESS;
    }
}
