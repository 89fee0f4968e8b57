/*
 * Holds a platform USB device for UsbDeviceInfo, returns its single interfaceInfo field as a
 * one-element list, and keeps its simple class name as a tag.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class LoggingUsbDevice implements UsbDeviceInfo {
  private static final String TAG = LoggingUsbDevice.class.getSimpleName();
  private UsbDevice device;
  private UsbInterfaceInfo interfaceInfo;

  public LoggingUsbDevice(UsbDevice device) {
    this.device = device;
  }

  @Override
  public final UsbDevice getDevice() {
    return device;
  }

  @Override
  public final List<UsbInterfaceInfo> getInterfaces() {
    return Collections.singletonList(interfaceInfo);
  }
}
