/*
 * Builds UsbDeviceInfo wrappers for attached USB devices by looking up a device class for each
 * vendor and product id pair. create() fills a registry with the four known device classes.
 * findDevices then walks the UsbManager device list, and createDeviceInfo instantiates the
 * matching class by reflection. Devices with no registered class are left out.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class UsbDeviceFactory {
  private final DeviceTypeRegistry registry;

  private UsbDeviceFactory(DeviceTypeRegistry registry) {
    this.registry = registry;
  }

  /**
   * Each registered class needs a public constructor taking a UsbDevice, because createDeviceInfo
   * calls getConstructor(UsbDevice.class).
   */
  public static UsbDeviceFactory create() {
    DeviceTypeRegistry registry = new DeviceTypeRegistry();
    registry.register(GenericUsbDevice.class);
    registry.register(LoggingUsbDevice.class);
    registry.register(StandardUsbDevice.class);
    registry.register(AlternateUsbDevice.class);
    return new UsbDeviceFactory(registry);
  }

  public final List<UsbDeviceInfo> findDevices(UsbManager usbManager) {
    List<UsbDeviceInfo> devices = new ArrayList<UsbDeviceInfo>();
    // An unregistered device gives null from createDeviceInfo and is skipped, so the returned list
    // can be empty.
    for (UsbDevice device : usbManager.getDeviceList().values()) {
      UsbDeviceInfo deviceInfo = createDeviceInfo(device);
      if (deviceInfo != null) {
        devices.add(deviceInfo);
      }
    }
    return devices;
  }

  public final UsbDeviceInfo createDeviceInfo(UsbDevice usbDevice) {
    int vid = usbDevice.getVendorId();
    int pid = usbDevice.getProductId(); 
    // registered device classes are keyed by (vendor id, product id)
    Pair<Integer, Integer> key = Pair.create(vid, pid);
    Class<?> driverClass = registry.deviceTypes.get(key);
    if (driverClass != null) {  // only create known devices
      // Every reflection failure is rethrown unchecked, so a registered class without a usable
      // constructor stops the whole findDevices scan.
      try {
        Constructor<?> driverConstructor = driverClass.getConstructor(UsbDevice.class);
        UsbDeviceInfo driver = (UsbDeviceInfo) driverConstructor.newInstance(usbDevice);
        return driver;
      }  catch (NoSuchMethodException e) {  // constructor with corresponding arguments not existing
        throw new RuntimeException(e);
      }  catch (IllegalArgumentException e) {
        throw new RuntimeException(e);
      }  catch (InstantiationException e) {  // class is abstract or interface
        throw new RuntimeException(e);
      }  catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }  catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    } else {
      return null;
    }
  }
}
