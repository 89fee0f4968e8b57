/*
 * Static-only wrapper that sends verbose messages under the given tag straight to Android's Log.v.
 */
package com.prirerio.android.sdk.util;

import android.util.Log;

public final class CLLoggingHelper {

    private CLLoggingHelper() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }
}
