/* Stand-in for Google Play services (com.google.android.gms), which needs the Play services app on the device: the called members only. */
package com.google.android.gms.common;

import android.content.Context;

/** Play services are this stand-in, so they are always available. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
