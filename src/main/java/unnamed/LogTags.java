package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

    /** {name, address} of the first bonded device whose name starts with one of the prefixes, or null. */
    public static String[] findPairedDevice(String[] prefixes) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            for (String prefix : prefixes) {
                if (device.getName() != null && device.getName().startsWith(prefix)) {
                    return new String[]{device.getName(), device.getAddress()};
                }
            }
        }
        return null;
    }
}
