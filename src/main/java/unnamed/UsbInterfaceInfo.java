package unnamed;

/**
 * Describes one USB interface: its owner, number and class code.
 */
public interface UsbInterfaceInfo {
  UsbDeviceInfo getDeviceInfo();
  int getInterfaceNumber();
  int getInterfaceClass();
}
