package unnamed;

import android.os.Build;

/**
 * Device lookups of the SDK.
 */
public final class LogTags {

    private LogTags() {
    }

    /** The maker and model of this device, e.g. "Google Pixel 7". */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
