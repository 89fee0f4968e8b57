/* Stand-in for Google Play services (com.google.android.gms), which needs the Play services app on the device: the called members only. */
package com.google.android.gms.common.api;

/** An API a client is built with. */
public final class Api {

    public Api() {
    }
}
