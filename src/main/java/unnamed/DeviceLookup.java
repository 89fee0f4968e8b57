package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

/**
 * Device lookups of the SDK.
 */
public final class DeviceLookup {

    private DeviceLookup() {
    }

    /** The maker and model of this device, e.g. "Google Pixel 7". */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The log tag of the reader bridge. */
    public static String tag() {
        return "CLBridgeServer port";
    }

    /** {name, Bluetooth address} of the paired reader whose name starts with one of the codes, or null. */
    public static String[] findReaderCompanion(String[] codes) {
        return findPairedDevice(codes);
    }

    /** {name, Bluetooth address} of the first bonded device whose name starts with one of the codes, or null. */
    public static String[] findPairedDevice(String[] codes) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            for (String code : codes) {
                if (device.getName() != null && device.getName().startsWith(code)) {
                    return new String[]{device.getName(), device.getAddress()};
                }
            }
        }
        return null;
    }
}
