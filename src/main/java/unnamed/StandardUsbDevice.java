/*
 * Holds a platform USB device for UsbDeviceInfo and returns its single interfaceInfo field as a
 * one-element interface list.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class StandardUsbDevice implements UsbDeviceInfo {
  private UsbDevice device;
  private UsbInterfaceInfo interfaceInfo;

  public StandardUsbDevice(UsbDevice device) {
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
