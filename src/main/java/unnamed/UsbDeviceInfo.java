package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Wraps a platform USB device together with its interface descriptions.
 */
public interface UsbDeviceInfo {
  UsbDevice getDevice();
  List<UsbInterfaceInfo> getInterfaces();
}
